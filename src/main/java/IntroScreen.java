/*
 * Shows the animated title over the live 3D scene until a key press starts loading. show() resets
 * the timer, starts track 0 and sets state 1. Each update() advances the scene animation and
 * counts introTimer up to introLength. paint() uses that count to slide the title pieces into
 * place and then blink the prompt.
 */
import javax.microedition.lcdui.Graphics;

final class IntroScreen implements Screen {
    SoundPlayer sound;
    int state = 0;
    int introTimer = 0;
    /**
     * Number of ticks the timer counts to before the title animation stops advancing.
     */
    int introLength = 118;
    int frameTick = 0;

    public IntroScreen(SoundPlayer sound) {
        this.sound = sound;
    }

    public final void show() {
        state = 0;
        RaceScene.selectView(0);
        introTimer = 0;
        sound.playTrack(0);
        state = 1;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // A press in the first 60 ticks jumps the timer to the end so the finished title shows at
        // once; a later press calls beginLoading(1).
        if (introTimer < 60) {
            introTimer = introLength;
        } else {
            GameStateManager.beginLoading(1);
        }
    }

    public final void update() {
        // Scene time is (62 + introTimer) * animSpeed, so once the timer stops at 118 the scene
        // holds at 180 * animSpeed.
        RaceScene.world.animate((62 + introTimer) * RaceScene.animSpeed);
        if (introTimer < introLength) {
            introTimer++;
        }

        // Copied here so the prompt's blink in paint follows the game's shared tick counter.
        frameTick = GameCanvas.tickCounter;
    }

    public final void paint(Graphics g) {
        if (state == 1) {
            RaceScene.renderFrame(g);
            int[] center = new int[]{120, 56};
            int x0 = 0;
            int y0 = 0;
            int x1 = 0;
            int y1 = 0;
            if (introTimer > 30) {
                // Title pieces appear only after 30 ticks; timer counts from that point.
                int timer = introTimer - 30;
                int top = center[1] - 17;
                int bot = center[1] + 17;
                if (timer > 25) {
                    g.drawImage(ImageBank.titleImages[5], center[0], center[1] - 8, Graphics.HCENTER | Graphics.VCENTER);
                }

                g.drawImage(ImageBank.titleImages[0], center[0], center[1], Graphics.HCENTER | Graphics.VCENTER);
                // During the first 17 ticks the top and bottom pieces close toward the centre. At
                // timer 5 top is 39 + 12 = 51 and bot is 73 - 12 = 61; from tick 17 they rest at
                // 39 and 73.
                if (timer < 17) {
                    top += 17 - timer;
                    bot -= 17 - timer;
                }

                g.drawImage(ImageBank.titleImages[1], center[0], top, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(ImageBank.titleImages[2], center[0], bot, Graphics.HCENTER | Graphics.TOP);
                if (timer >= 17) {
                    g.drawImage(ImageBank.titleImages[3], center[0], center[1], Graphics.HCENTER | Graphics.VCENTER);
                }

                if (timer > 30) {
                    // Shown for 3 of every 6 ticks.
                    if (frameTick % 6 < 3) {
                        g.drawImage(ImageBank.titleImages[4], center[0], center[1] - 17 - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        // Centres the 13 characters of the prompt across the 240-pixel width.
                        ImageBank.drawText(g, "Press any key", (240 - 13 * ImageBank.charSpacing[3]) / 2, 168, 3);
                    }
                }
            }
        } else {
            // Any state other than 1 draws a black screen with a loading label.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            ImageBank.drawText(g, "loading...", 240 - 7 * ImageBank.charSpacing[1] - 10, 300, 1);
        }
    }
}
