import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The records GameStateManager keeps in its ScoreStore between runs, on the emulator's record
 * store.
 */
public class RecordsTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws InterruptedException {
        GameHost.start(GameHost.descriptor);
        canvas = GameCanvas.midlet.canvas;
        GameHost.waitFor(() -> GameStateManager.screens[0] != null && GameStateManager.currentScreen == 0);
    }

    /**
     * Starts the game anew on the same canvas, as the next run does, and waits for its intro.
     */
    private static void restart() throws InterruptedException {
        Screen intro = GameStateManager.screens[0];
        canvas.game = new GameStateManager(canvas);
        GameHost.waitFor(() -> GameStateManager.screens[0] != intro && GameStateManager.currentScreen == 0);
    }

    @Test
    public void recordsComeBackAtTheNextStart() throws Exception {
        SoundPlayer.volume = 30;
        TrackData.lapTimes[2] = 45670;
        TrackData.trackTimes[2] = 140020;
        TrackData.trackLocked[3] = false;
        RaceScreen.tournamentLocked[1] = false;
        Racer.vehicleLocked[4] = false;
        canvas.game.saveRecords();

        SoundPlayer.volume = 50;
        TrackData.lapTimes[2] = 0;
        TrackData.trackTimes[2] = 0;
        TrackData.trackLocked[3] = true;
        RaceScreen.tournamentLocked[1] = true;
        Racer.vehicleLocked[4] = true;
        restart();
        assertEquals(30, SoundPlayer.volume);
        assertEquals(45670, TrackData.lapTimes[2]);
        assertEquals(140020, TrackData.trackTimes[2]);
        assertFalse(TrackData.trackLocked[3]);
        assertFalse(RaceScreen.tournamentLocked[1]);
        assertFalse(Racer.vehicleLocked[4]);
        assertTrue(Racer.vehicleLocked[5]);
    }

    @Test
    public void aWordInTheStoreResetsItAndKeepsWhatWasRead() throws Exception {
        TrackData.trackTimes[0] = 52000;
        canvas.game.saveRecords();
        // Record 21 holds the best race time of track 1.
        ScoreStore store = new ScoreStore();
        store.setRecord("fast", 21);
        store.save();

        TrackData.trackTimes[0] = 0;
        TrackData.trackTimes[1] = 777;
        restart();
        assertEquals("read before the fault", 52000, TrackData.trackTimes[0]);
        assertEquals("not read", 777, TrackData.trackTimes[1]);
        assertTrue(GameStateManager.messages[3].startsWith("getRank exp"));
        assertEquals(0, new ScoreStore().readAll().length);
    }
}
