import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Races run frame by frame as the game thread runs them, through GameStateManager, RaceScreen,
 * RaceManager, Racer and TrackData, with the player's kart steered by key presses; then the rules
 * the races rest on. No display is needed: the images and music the race loads are not drawn.
 */
public class RaceTest {
    static GameStateManager game;
    static RaceScreen race;

    @BeforeClass
    public static void loadGame() throws Exception {
        TrigTable.initTables();
        RaceScene.loadScene();
        game = new GameStateManager(null);
        race = new RaceScreen(new SoundPlayer());
        GameStateManager.screens[2] = race;
    }

    @Before
    public void lockAsNew() {
        RaceScreen.tournamentLocked = new boolean[]{false, true, true};
        TrackData.trackLocked = new boolean[]{false, true, false, true, true, true};
        Racer.vehicleLocked = new boolean[]{false, false, true, true, true, true, true, true, true, true};
    }

    /**
     * Starts a race as the menu does once a vehicle is chosen.
     */
    private static void startRace(int mode, int track, int vehicle) {
        RaceScreen.gameMode = mode;
        RaceScreen.currentTrack = track;
        RaceScreen.tournamentIndex = 0;
        RaceScreen.selectedShip = vehicle;
        GameStateManager.showScreen(2);
    }

    /**
     * Runs frames until the race screen is in the given state, holding left or right toward the
     * next point of the road as a player does, allowing for the kart's turn already under way.
     */
    private static void drive(int untilState) throws InterruptedException {
        for (int frame = 0; RaceScreen.state != untilState; frame++) {
            assertTrue("the race goes on", frame < 20000);
            step();
        }
    }

    private static void step() throws InterruptedException {
        if (RaceScreen.state == 1) {
            Racer kart = RaceManager.playerCar;
            TrackData track = RaceManager.trackData;
            int sector = track.sectorAt(kart.position);
            int next = sector < 0 ? kart.waypointIndex : (sector + 1) % track.routePointCount;
            if (track.nearRoutePoint(kart.position, next)) {
                next = (next + 1) % track.routePointCount;
            }
            float[] target = track.routePoint(next);
            float[] toTarget = {target[0] - kart.position[0], target[1] - kart.position[1]};
            float turn = TrigTable.angleBetween(kart.heading, toTarget) - 3.6F * kart.angularVel;
            game.releaseKey(2);
            game.releaseKey(5);
            if (turn > 5) {
                game.pressKey(2);
            } else if (turn < -5) {
                game.pressKey(5);
            }
        }
        game.updateScreen();
        // Lap times are clock times: let the clock run.
        Thread.sleep(1);
    }

    /**
     * Runs frames until the page that slides in has arrived and takes keys.
     */
    private static void settle() throws InterruptedException {
        while (race.timer > 0) {
            step();
        }
    }

    @Test
    public void timeTrialCountsLapsAndKeepsBestTimes() throws Exception {
        TrackData.lapTimes[0] = 0;
        TrackData.trackTimes[0] = 1;
        startRace(2, 0, 1);
        assertEquals(1, RaceManager.cars.length);
        Racer kart = RaceManager.playerCar;
        while (kart.lapsDone < 1) {
            drive(1);
            step();
        }
        // The first lap's time shows on the HUD for 50 frames.
        assertEquals(50, race.timer);
        assertTrue(kart.lapTimes[0] > 0 && kart.lapTimes[0] <= kart.raceTime);

        while (kart.lapsDone < 2) {
            step();
        }
        // A slow last lap: the record is the best lap, not the last.
        Thread.sleep(kart.lapTimes[0] + kart.lapTimes[1]);
        drive(8);
        assertEquals(3, kart.lapsDone);
        assertTrue(kart.finished);
        assertEquals(kart.elapsedTime, kart.lapTimes[0] + kart.lapTimes[1] + kart.lapTimes[2]);
        assertEquals(Math.min(kart.lapTimes[0], kart.lapTimes[1]), TrackData.lapTimes[0]);
        assertEquals("a better record stays", 1, TrackData.trackTimes[0]);

        // One page of records; fire leaves for the menu.
        settle();
        game.pressKey(5);
        assertEquals(0, race.selection);
        game.pressKey(8);
        drive(9);
        assertEquals(4, GameStateManager.currentScreen);
    }

    @Test
    public void singleRaceRanksFourRandomOpponents() throws Exception {
        startRace(1, 2, 0);
        assertEquals(5, RaceManager.cars.length);
        boolean[] taken = new boolean[10];
        for (int i = 0; i < 5; i++) {
            assertFalse("each vehicle races once", taken[RaceManager.cars[i].vehicleIndex]);
            taken[RaceManager.cars[i].vehicleIndex] = true;
        }
        assertEquals(0, RaceManager.playerCar.vehicleIndex);

        drive(6);
        Racer player = RaceManager.playerCar;
        boolean[] places = new boolean[5];
        for (int i = 0; i < 5; i++) {
            Racer kart = RaceManager.cars[i];
            places[kart.car_index] = true;
            assertTrue("opponents drive the track", kart.lapCount > 0);
            if (kart != player) {
                assertEquals("karts that finished first rank ahead", kart.finished, kart.car_index < player.car_index);
            }
        }
        assertTrue(places[0] && places[1] && places[2] && places[3] && places[4]);

        // Records and Rankings pages.
        drive(8);
        settle();
        game.pressKey(5);
        assertEquals(1, race.selection);
        game.pressKey(5);
        assertEquals(0, race.selection);
    }

    @Test
    public void tournamentScoresAndStartsTheNextTrackByStanding() throws Exception {
        startRace(0, 0, 0);
        drive(8);
        int[] points = {8, 4, 2, 1, 0};
        for (int i = 0; i < 5; i++) {
            Racer kart = RaceManager.cars[i];
            assertEquals(points[kart.car_index], kart.score);
            assertEquals("the standing follows the points", kart.car_index, kart.standing);
        }

        settle();
        game.pressKey(8);
        drive(10);
        assertEquals(2, RaceScreen.currentTrack);
        for (int i = 0; i < 5; i++) {
            Racer kart = RaceManager.cars[i];
            assertEquals(kart.standing, kart.car_index);
            assertEquals(TrackData.startPositions[2][kart.standing][0], kart.position[0], 0.01F);
        }

        drive(8);
        settle();
        game.pressKey(8);
        drive(12);
        int place = RaceManager.playerCar.standing;
        assertEquals("bronze or better unlocks vehicle 2", place > 2, Racer.vehicleLocked[2]);
        settle();
        game.pressKey(8);
        if (place < 3) {
            assertEquals("the medal, then the message", 1, race.selection);
            game.pressKey(8);
        }
        drive(9);
    }

    @Test
    public void tournamentStandingsFollowThePointsWhateverTheFinishingOrder() throws Exception {
        startRace(0, 0, 0);
        drive(1);
        // You finish 4th after the others, in array order 5th, 3rd, 2nd and 1st: points 1, 0, 2, 4, 8.
        int[] ranks = {3, 4, 2, 1, 0};
        for (int i = 0; i < 5; i++) {
            RaceManager.cars[i].car_index = ranks[i];
            RaceManager.cars[i].finished = i > 0;
        }
        RaceManager.playerCar.lapsDone = TrackData.lapCounts[0];
        drive(6);
        for (int i = 0; i < 5; i++) {
            assertEquals(ranks[i], RaceManager.cars[i].standing);
        }
    }

    @Test
    public void tournamentPlacesUnlockTheNextTournamentAndVehicles() {
        startRace(0, 0, 0);
        RaceManager.playerCar.standing = 0;
        race.setState(12);
        assertFalse(RaceScreen.tournamentLocked[1]);
        assertFalse(TrackData.trackLocked[1]);
        assertFalse(TrackData.trackLocked[3]);
        assertFalse(Racer.vehicleLocked[2] || Racer.vehicleLocked[3] || Racer.vehicleLocked[4]);
        assertTrue(Racer.vehicleLocked[5]);
        assertTrue(RaceScreen.newUnlock);

        // Second place in the last tournament also gets what third place gets.
        RaceScreen.tournamentIndex = 2;
        RaceManager.playerCar.standing = 1;
        race.setState(12);
        assertFalse(Racer.vehicleLocked[8] || Racer.vehicleLocked[9]);
    }

    @Test
    public void wallTurnsBackTheKartAlongTheEdge() throws Exception {
        startRace(2, 0, 0);
        drive(1);
        Racer kart = RaceManager.playerCar;
        // On the first straight, along x, heading for the edge at y = 50.
        kart.position[0] = 400;
        kart.position[1] = 42;
        kart.angle = 60;
        kart.heading[0] = TrigTable.cosDeg(60);
        kart.heading[1] = TrigTable.sinDeg(60);
        kart.velocity[0] = 6;
        kart.velocity[1] = 10;
        kart.update();
        assertEquals(1.0F, kart.wallNormal[0], 0.001F);
        assertTrue("turned back from the edge", kart.velocity[1] < 0);
        assertTrue("still going along it", kart.velocity[0] > 0);
        assertEquals(0, RaceManager.trackData.sectorAt(kart.position));
    }

    @Test
    public void wrongWayAndTurnArrowsFollowTheHeading() throws Exception {
        startRace(2, 0, 0);
        drive(1);
        Racer kart = RaceManager.playerCar;
        // On the first straight, with route point 1, ahead along x, next.
        kart.position[0] = 400;
        kart.position[1] = 0;
        kart.routeIndex = 1;
        float[] angles = {20, 180, -125, 125};
        int[] shown = {0, 3, 1, 2};
        for (int i = 0; i < angles.length; i++) {
            kart.heading[0] = TrigTable.cosDeg(angles[i]);
            kart.heading[1] = TrigTable.sinDeg(angles[i]);
            assertEquals(shown[i], kart.turnCategory());
        }
    }

    @Test
    public void kartTooSlowForTheJumpFallsAndIsPutBackBeforeIt() throws Exception {
        startRace(2, 2, 0);
        Racer kart = RaceManager.playerCar;
        TrackData track = RaceManager.trackData;
        // Track 2 jumps on segment 5, from (-400, 1500) down y: ramp 500 to 560, gap to 610.
        drive(1);
        while (kart.waypointIndex != 6) {
            step();
        }
        kart.position[0] = -400;
        kart.position[1] = 1030;
        kart.angle = -90;
        kart.heading[0] = 0;
        kart.heading[1] = -1;
        kart.velocity[0] = 0;
        kart.velocity[1] = -4;
        boolean launched = false;
        for (int frame = 0; kart.respawnTimer == 0; frame++) {
            assertTrue(frame < 200);
            step();
            launched |= kart.altitude > 0;
        }
        assertTrue(launched);
        assertEquals("put back on the segment", -400, kart.position[0], 0.01F);
        assertTrue("well before the ramp", kart.position[1] > 1400);
        while (kart.respawnTimer > 0) {
            float held = kart.position[1];
            step();
            assertEquals("the blinking kart waits", held, kart.position[1], 0.001F);
        }

        // From there, at speed, it clears the gap.
        while (kart.waypointIndex == 6) {
            step();
            assertEquals(0, kart.respawnTimer);
        }
    }

    @Test
    public void positionsFollowProgressThenDistance() throws Exception {
        startRace(1, 0, 0);
        drive(0);
        for (int i = 0; i < 5; i++) {
            Racer kart = RaceManager.cars[i];
            kart.position[0] = 100 + 110 * i;
            kart.position[1] = 0;
            kart.lapCount = 1;
            kart.waypointIndex = 1;
            kart.prevCheckpointPos = RaceManager.trackData.routePoint(1);
        }
        RaceManager.cars[0].lapCount = 2;
        for (int frame = 0; frame < 5; frame++) {
            RaceManager.updateRace(0);
        }
        assertEquals("more route points ranks first", 0, RaceManager.cars[0].car_index);
        for (int i = 1; i < 5; i++) {
            assertEquals("then the nearer to the next point", 5 - i, RaceManager.cars[i].car_index);
        }
    }

    @Test
    public void kartsBounceOffEachOther() throws Exception {
        startRace(1, 0, 0);
        drive(0);
        Racer a = RaceManager.cars[1];
        Racer b = RaceManager.cars[2];
        a.position[0] = 300;
        a.position[1] = 0;
        b.position[0] = 302;
        b.position[1] = 0;
        a.velocity[0] = 5;
        b.velocity[0] = -5;
        RaceManager.resolveCollision(a, b);
        assertTrue(a.position[0] < 300);
        assertTrue(a.pendingNudge[0] < 0);
        assertTrue(b.pendingNudge[0] > 0);
        a.update();
        b.update();
        assertTrue("they part", a.velocity[0] < 0 && b.velocity[0] > 0);
    }

    @Test
    public void sceneLookupsHaveTheirTypes() {
        // loadScene casts every lookup; the player's camera is moved from its group to the world.
        assertSame(RaceScene.world, RaceScene.playerCamera.getParent());
        assertNotEquals(RaceScene.playerCamera, RaceScene.introCamera);
        for (int i = 0; i < RaceScene.carNodeIds.length; i++) {
            assertTrue(RaceScene.kartNodes[i] != null && RaceScene.kartPivots[i] != null && RaceScene.wheelNodes[i] != null);
        }
        assertTrue(RaceScene.signMeshes[2].getAppearance(0) != null);
    }

    @Test(timeout = 10000)
    public void wrappedTextBreaksAWordLongerThanTheLine() {
        // Five characters of font 2 fit in 40 pixels; the window is below the text, so nothing is drawn.
        assertEquals(2 * 8, ImageBank.drawWrappedText(null, "Speeders", 0, 0, 1000, 40, 8, 2));
    }

    @Test
    public void anglesAndTimes() {
        assertEquals(90, TrigTable.angleBetween(new float[]{1, 0}, new float[]{0, 1}), 0.01F);
        assertEquals(-135, TrigTable.angleBetween(new float[]{1, 0}, new float[]{-1, -1}), 0.01F);
        assertEquals(0.5F, TrigTable.sinDeg(-330), 0.001F);
        assertEquals("01:23.45", TrigTable.formatTime(83456));
    }
}
