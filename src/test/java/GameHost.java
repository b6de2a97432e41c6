import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no window, as the emulator starts it, and presses keys on
 * its canvas as a user does.
 */
final class GameHost {
    static final String descriptor = "src/main/jad/GameMIDlet.jad";

    /**
     * Starts the MIDlet with the descriptor's properties; its classes are the test's own, so the
     * test sees the game's statics.
     */
    static void start(String jad) {
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad, "GameMIDlet"});
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    static void press(int keyCode) {
        // Both events go in together, so every tap is a full press and release.
        GameCanvas.midlet.canvas.keyPressed(keyCode);
        GameCanvas.midlet.canvas.keyReleased(keyCode);
    }

    static MenuScreen menu() {
        return (MenuScreen) GameStateManager.screens[1];
    }

    /**
     * Waits until the menu shows the given state with no slide or scroll running.
     */
    static void waitForMenu(int state) throws InterruptedException {
        waitFor(() -> GameStateManager.currentScreen == 1 && menu().state == state && menu().slideOffset == 0 && menu().scrollOffset == 0);
    }

    /**
     * Presses a key in the menu and waits for the state it leads to.
     */
    static void pressInMenu(int keyCode, int nextState) throws InterruptedException {
        press(keyCode);
        // When nextState is the state already shown, the wait could pass at once. The pause gives
        // the game frames to start any slide or scroll the key causes.
        Thread.sleep(60);
        waitForMenu(nextState);
    }
}
