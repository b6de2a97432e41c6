import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The running game driven by key presses on its canvas: intro, menus, options, help, lap records,
 * the pause menu, an interruption and the exit. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws InterruptedException {
        GameHost.start(GameHost.descriptor);
        // screens[0] being set shows the screens have been built.
        GameHost.waitFor(() -> GameCanvas.midlet != null && GameStateManager.screens[0] != null);
        canvas = GameCanvas.midlet.canvas;
    }

    @Test
    public void a_startShowsIntroThenMenu() throws Exception {
        // The intro track has loaded once the player exists.
        GameHost.waitFor(() -> GameStateManager.currentScreen == 0 && canvas.sound.player != null);
        // A new record store holds nothing: its first read resets it, and nothing else is logged.
        String logged = GameStateManager.messages[3];
        assertTrue(logged, logged == null || logged.startsWith("getRank exp"));

        IntroScreen intro = (IntroScreen) GameStateManager.screens[0];
        // The intro is still running when the test first sees it.
        assertTrue(intro.introTimer < 60);
        // The first key jumps the intro to its end without leaving it; the second leaves it.
        GameHost.press('5');
        assertEquals(intro.introLength, intro.introTimer);
        assertEquals(0, GameStateManager.currentScreen);

        // The intro track plays once; the menu track loops.
        canvas.sound.player.stop();
        canvas.sound.playerUpdate(canvas.sound.player, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.PREFETCHED, canvas.sound.player.getState());

        GameHost.press('5');
        assertEquals(4, GameStateManager.currentScreen);
        GameHost.waitForMenu(0);
        canvas.sound.player.stop();
        canvas.sound.playerUpdate(canvas.sound.player, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
    }

    @Test
    public void b_mainMenuCursorWraps() throws Exception {
        // Up from the first entry wraps to the last of five; down wraps back.
        GameHost.pressInMenu('2', 0);
        assertEquals(4, GameHost.menu().selection);
        GameHost.pressInMenu('8', 0);
        assertEquals(0, GameHost.menu().selection);
    }

    @Test
    public void c_eachEntryOpensAndBackReturns() throws Exception {
        // The menu state each of entries 0 to 3 opens. Entry 4 exits the game, so
        // z_exitSavesRecordsAndEnds runs last.
        int[] opens = {5, 1, 2, 3};
        for (int item = 0; item < opens.length; item++) {
            // Counts down from the top, so this relies on back returning the cursor to entry 0.
            for (int i = 0; i < item; i++) {
                GameHost.pressInMenu('8', 0);
            }
            GameHost.pressInMenu('5', opens[item]);
            GameHost.pressInMenu(-7, 0);
        }
    }

    @Test
    public void d_newGameOffersOnlyUnlockedChoices() throws Exception {
        GameHost.pressInMenu('5', 5);
        // Tournament: only the first of the three is open.
        GameHost.pressInMenu('5', 6);
        GameHost.pressInMenu('8', 6);
        assertEquals(0, GameHost.menu().selection);
        GameHost.pressInMenu('5', 11);
        // Vehicles 0 and 1 are open; the others are skipped.
        GameHost.pressInMenu('6', 11);
        assertEquals(1, GameHost.menu().selection);
        GameHost.pressInMenu('6', 11);
        assertEquals(0, GameHost.menu().selection);
        GameHost.pressInMenu(-7, 6);
        GameHost.pressInMenu(-7, 5);

        // Single Race: tracks 0 and 2 are open.
        GameHost.pressInMenu('8', 5);
        GameHost.pressInMenu('5', 7);
        GameHost.pressInMenu('6', 7);
        assertEquals(2, GameHost.menu().selection);
        GameHost.pressInMenu('5', 11);
        GameHost.pressInMenu(-7, 7);
        GameHost.pressInMenu(-7, 5);
        GameHost.pressInMenu(-7, 0);
    }

    @Test
    public void e_optionsChangeVolume() throws Exception {
        GameHost.pressInMenu('8', 0);
        GameHost.pressInMenu('5', 1);
        // Read at the start, since the level may already be 100.
        int start = SoundPlayer.volume;
        GameHost.pressInMenu('6', 1);
        assertEquals(Math.min(start + 10, 100), SoundPlayer.volume);
        // 12 steps of 10 reach 0 from any level up to 100.
        for (int i = 0; i < 12; i++) {
            GameHost.pressInMenu('4', 1);
        }
        assertEquals(0, SoundPlayer.volume);
        // Raising the volume from 0 rebuilds and restarts the player.
        Player silent = canvas.sound.player;
        GameHost.pressInMenu('6', 1);
        assertEquals(10, SoundPlayer.volume);
        assertNotSame(silent, canvas.sound.player);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        for (int i = 0; i < 12; i++) {
            GameHost.pressInMenu('6', 1);
        }
        assertEquals(100, SoundPlayer.volume);
        // Leaves 50, so later tests can lower the volume by 10 without clamping.
        for (int i = 0; i < 5; i++) {
            GameHost.pressInMenu('4', 1);
        }
        GameHost.pressInMenu(-7, 0);
    }

    @Test
    public void f_helpScrollsAndShowsAbout() throws Exception {
        GameHost.pressInMenu('8', 0);
        GameHost.pressInMenu('8', 0);
        GameHost.pressInMenu('5', 2);
        GameHost.pressInMenu('5', 13);
        // Down and up nudge the scrolling text while it runs.
        int tickBase = GameHost.menu().tickBase;
        GameHost.press('8');
        assertEquals(tickBase - 10, GameHost.menu().tickBase);
        Thread.sleep(1000);
        tickBase = GameHost.menu().tickBase;
        GameHost.press('2');
        assertEquals(tickBase + 15, GameHost.menu().tickBase);
        GameHost.pressInMenu(-7, 2);
        GameHost.pressInMenu('8', 2);
        GameHost.pressInMenu('5', 14);
        GameHost.pressInMenu(-7, 2);
        GameHost.pressInMenu(-7, 0);
    }

    @Test
    public void g_lapRecordsStepThroughUnlockedTracks() throws Exception {
        for (int i = 0; i < 3; i++) {
            GameHost.pressInMenu('8', 0);
        }
        GameHost.pressInMenu('5', 3);
        assertEquals(0, GameHost.menu().selection);
        // Right skips locked track 1 and wraps from 2 to 0 past locked tracks 3 to 5; left wraps
        // back to 2.
        GameHost.pressInMenu('6', 3);
        assertEquals(2, GameHost.menu().selection);
        GameHost.pressInMenu('6', 3);
        assertEquals(0, GameHost.menu().selection);
        GameHost.pressInMenu('4', 3);
        assertEquals(2, GameHost.menu().selection);
        GameHost.pressInMenu(-7, 0);
    }

    @Test
    public void h_pauseMenuInRace() throws Exception {
        startTimeTrial();
        // Back during a race opens the pause menu, state 3.
        GameHost.press(-7);
        assertEquals(3, RaceScreen.state);
        long racing = RaceScreen.raceStartTime;
        Thread.sleep(500);
        GameHost.press('5');
        assertEquals(1, RaceScreen.state);
        // raceStartTime is moved forward by at least the time spent paused.
        assertTrue("the paused time does not count", RaceScreen.raceStartTime - racing >= 500);

        // Options: left lowers the volume; back returns to the pause menu.
        int volume = SoundPlayer.volume;
        GameHost.press(-7);
        GameHost.press('8');
        GameHost.press('5');
        assertEquals(4, RaceScreen.state);
        GameHost.press('4');
        // Still 50 from e_optionsChangeVolume, so this step is not clamped.
        assertEquals(volume - 10, SoundPlayer.volume);
        GameHost.press(-7);
        assertEquals(3, RaceScreen.state);

        // Exit: no returns to the pause menu, yes to the main menu.
        GameHost.press('2');
        GameHost.press('5');
        assertEquals(5, RaceScreen.state);
        GameHost.press('8');
        GameHost.press('5');
        assertEquals(3, RaceScreen.state);
        GameHost.press('2');
        GameHost.press('5');
        GameHost.press('5');
        GameHost.waitForMenu(0);
    }

    @Test
    public void i_interruptionMutesAndPauses() throws Exception {
        startTimeTrial();
        // hideNotify is what the platform calls on a canvas hidden by an interruption.
        canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        // pausePlayback stores volume 0.
        assertEquals(0, SoundPlayer.volume);
        assertEquals(3, RaceScreen.state);
        // Keys are not taken while the notice shows; the next release restarts the player.
        canvas.keyPressed('8');
        assertEquals(0, ((RaceScreen) GameStateManager.screens[2]).selection);
        canvas.keyReleased('8');
        assertFalse(GameCanvas.paused);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        // resumePlayback does not restore the level.
        assertEquals(0, SoundPlayer.volume);
        // After the pause the race track loops again.
        canvas.sound.player.stop();
        // resumeFlag was cleared on resume, so track 1 restarts at its end.
        canvas.sound.playerUpdate(canvas.sound.player, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.STARTED, canvas.sound.player.getState());

        GameHost.press('2');
        GameHost.press('5');
        GameHost.press('5');
        GameHost.waitForMenu(0);
    }

    @Test
    public void z_exitSavesRecordsAndEnds() throws Exception {
        // A non-zero record, so the saved value shows it was written.
        TrackData.lapTimes[2] = 61230;
        // Up from entry 0 wraps to entry 4, the exit.
        GameHost.pressInMenu('2', 0);
        GameHost.press('5');
        GameHost.waitFor(() -> GameCanvas.paused);
        assertEquals(4, GameHost.menu().state);
        String[] saved = new ScoreStore().readAll();
        // The exit writes every record: 33 in all, with track 2's lap record at index 27.
        assertEquals(33, saved.length);
        assertEquals("61230", saved[10 + 3 + 6 + 6 + 2]);
    }

    /**
     * Main menu, New Game, Time Trial, the first track and vehicle; waits until the race runs.
     */
    private static void startTimeTrial() throws InterruptedException {
        GameHost.pressInMenu('5', 5);
        GameHost.pressInMenu('2', 5);
        GameHost.pressInMenu('5', 7);
        GameHost.pressInMenu('5', 11);
        // Starting the race changes screens, so the wait is on RaceScreen.state rather than a menu
        // state.
        GameHost.press('5');
        GameHost.waitFor(() -> GameStateManager.currentScreen == 2 && RaceScreen.state == 1);
    }
}
