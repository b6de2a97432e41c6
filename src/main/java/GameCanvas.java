import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas with its own game loop thread; paint picks its drawing by
 * GameStateManager.currentScreen.
 */
final class GameCanvas extends Canvas implements Runnable {
    static GameMIDlet midlet;
    GameStateManager game;

    long frameTime = 0;
    long frameDuration = 0;

    Image bounceImage;
    static int tickCounter = 0;
    static boolean paused = false;

    SoundPlayer sound = null;

    int loadingTick = 0;

    GameCanvas(GameMIDlet gameMidlet) {
        setFullScreenMode(true);
        midlet = gameMidlet;

        sound = new SoundPlayer();

        try {
            bounceImage = Image.createImage("/mbounce.png");
        } catch (Exception eLoad) {
        }

        game = new GameStateManager(this);

        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            if (tickCounter++ > 100000) {
                tickCounter = 0;
            }

            frameTime = System.currentTimeMillis();

            game.updateScreen();
            repaint();
            frameDuration = System.currentTimeMillis() - frameTime;

            // keep each frame at least 50 ms long
            if (frameDuration < 50L) {
                try {
                    Thread.sleep(50L - frameDuration);
                } catch (InterruptedException interrupted) {
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        int mappedKey = keyCode;

        if (!paused) {
            // Soft keys -6 and -7 pass through. Direction keys or 2, 8, 4, 6 map to 1 up, 6 down,
            // 2 left, 5 right; fire or 5 maps to 8; others pass unchanged.
            if (keyCode == -6) {
                mappedKey = -6;
            } else if (keyCode == -7) {
                mappedKey = -7;
            } else if (gameAction != UP && keyCode != '2') {
                if (gameAction != DOWN && keyCode != '8') {
                    if (gameAction != LEFT && keyCode != '4') {
                        if (gameAction != RIGHT && keyCode != '6') {
                            if (gameAction == FIRE || keyCode == '5') {
                                mappedKey = 8;
                            }
                        } else {
                            mappedKey = 5;
                        }
                    } else {
                        mappedKey = 2;
                    }
                } else {
                    mappedKey = 6;
                }
            } else {
                mappedKey = 1;
            }

            game.pressKey(mappedKey);
        }
    }

    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        int mappedKey = keyCode;

        // The release that ends a pause only resumes sound and is not forwarded to the game.
        if (paused) {
            paused = false;
            sound.resumePlayback();
            return;
        }

        if (keyCode == -6) {
            mappedKey = -6;
        } else if (keyCode == -7) {
            mappedKey = -7;
        } else if (gameAction != UP && keyCode != '2') {
            if (gameAction != DOWN && keyCode != '8') {
                if (gameAction != LEFT && keyCode != '4') {
                    if (gameAction != RIGHT && keyCode != '6') {
                        if (gameAction == FIRE || keyCode == '5') {
                            mappedKey = 8;
                        }
                    } else {
                        mappedKey = 5;
                    }
                } else {
                    mappedKey = 2;
                }
            } else {
                mappedKey = 6;
            }
        } else {
            mappedKey = 1;
        }

        game.releaseKey(mappedKey);
    }

    public final void paint(Graphics g) {
        // Screen -99 is the first load; the bar fills loadProgress pixels of 100.
        if (GameStateManager.currentScreen == -99) {
            int posX = 70;
            int posY = 270;
            loadingTick++;
            if (loadingTick > 1000) {
                loadingTick = 0;
            }
            String dots = "";
            // Shows 0 to 3 dots, one more every 5 paints.
            for (int i = 0; i < loadingTick % 20 / 5; i++) {
                dots = dots + ".";
            }

            int barWidth = 100;
            int barHeight = 5;
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, 240, 320);

            g.drawImage(bounceImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Loading" + dots, posX + 30, posY - 20, Graphics.LEFT | Graphics.TOP);

            g.setFont(Font.getDefaultFont());
            g.setColor(0x00F08F28);
            g.fillRoundRect(posX, posY, GameStateManager.loadProgress, barHeight, 5, 5);
            g.setColor(0);
            g.drawRoundRect(posX, posY, barWidth, barHeight, 5, 5);
        } else if (GameStateManager.currentScreen == 4) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Right-aligned with a 10 px margin: 7 * 12 + 10 = 94, so x is 146.
            ImageBank.drawText(g, "loading", 240 - ("loading".length() * ImageBank.charSpacing[1] + 10), 300, 1);
        } else {
            try {
                GameStateManager.screens[GameStateManager.currentScreen].paint(g);
            } catch (Exception ePaint) {
                GameStateManager.logMessage(3, "paint exp:" + ePaint);
            }
        }

        if (paused) {
            ImageBank.drawMutedWarning(g);
        }
    }

    /**
     * On hide, music is paused and a race (screen 2) gets key -7; the game then waits for a key
     * release to unpause.
     */
    public final void hideNotify() {
        sound.pausePlayback();

        if (GameStateManager.currentScreen == 2) {
            GameStateManager.screens[2].keyPressed(-7);
        }

        paused = true;
    }
}
