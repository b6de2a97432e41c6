/**
 * Screen ids: -99 first load, 0 intro, 1 menu, 2 race, 3 quit, 4 short loading screen before
 * pendingScreen.
 */
final class GameStateManager {
    static boolean initialized = true;

    static int currentScreen;
    private static int pendingScreen;
    static int loadTimer = 0;

    static Screen[] screens = new Screen[3];
    ScoreStore records = null;
    static int loadProgress = 0;
    static String[] messages = new String[10];

    GameCanvas canvas;

    /**
     * Index 3 also goes to standard output.
     */
    public static final void logMessage(int index, String message) {
        messages[index] = message;
        if (index == 3) {
            System.out.println(message);
        }
    }

    public GameStateManager(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        currentScreen = -99;
        loadProgress = 0;
    }

    /**
     * Runs on the game thread at the first update. Records load first, so the saved volume is set
     * before the screens get the sound object. A scene load failure quits through screen 3.
     */
    private final void initGame() {
        records = new ScoreStore();
        loadRecords();
        loadProgress = 5;
        canvas.repaint();
        loadProgress = 20;
        canvas.repaint();

        TrigTable.initTables();

        ImageBank.loadImages(0);
        loadProgress = 40;
        canvas.repaint();

        try {
            RaceScene.loadScene();
        } catch (Exception eLoadScene) {
            logMessage(3, "load Models exp: " + eLoadScene);
            showScreen(3);
            return;
        } catch (Error eLoadScene) {
            logMessage(3, "load Models err: " + eLoadScene);
            showScreen(3);
            return;
        }
        loadProgress = 90;
        canvas.repaint();

        screens[0] = new IntroScreen(canvas.sound);
        screens[1] = new MenuScreen(canvas.sound);
        screens[2] = new RaceScreen(canvas.sound);
        loadProgress = 100;
        canvas.repaint();

        showScreen(0);
    }

    public final void releaseKey(int keyCode) {
        if (currentScreen != -99 && currentScreen != 4) {
            screens[currentScreen].keyReleased(keyCode);
        }
    }

    public final void pressKey(int keyCode) {
        if (currentScreen != -99 && currentScreen != 4) {
            screens[currentScreen].keyPressed(keyCode);
        }
    }

    public final void updateScreen() {
        if (!GameCanvas.paused) {
            if (currentScreen == -99) {
                initGame();
            } else if (currentScreen == 4) {
                // The loading screen lasts 12 updates, about 600 ms at 50 ms per frame, before
                // switching.
                if (loadTimer++ > 10) {
                    showScreen(pendingScreen);
                }
            } else {
                screens[currentScreen].update();
            }
        }
    }

    public static final void beginLoading(int targetScreen) {
        currentScreen = 4;
        pendingScreen = targetScreen;
        loadTimer = 0;
    }

    public static final void showScreen(int screenId) {
        if (screenId == -99) {
            return;
        }
        // screen 3 means a fatal load error: quit the application
        if (screenId == 3) {
            GameCanvas.midlet.destroyApp(true);
            return;
        }

        currentScreen = screenId;
        screens[currentScreen].show();
    }

    /**
     * Records form one flat list read in fixed group order; any parse error or short list resets
     * the store, keeping values already assigned.
     */
    private final void loadRecords() {
        String[] values = records.readAll();
        int index = 0;
        int[] counts = new int[]{
                Racer.vehicleLocked.length,
                RaceScreen.tournamentLocked.length,
                TrackData.trackLocked.length,
                TrackData.trackTimes.length,
                TrackData.lapTimes.length,
                1,
                1
        };

        try {
            for (int type = 0; type < counts.length; type++) {
                for (int i = 0; i < counts[type]; i++) {
                    String record = values[index + i];
                    switch (type) {
                        case 0:
                            if (Integer.parseInt(record) == 1) {
                                Racer.vehicleLocked[i] = true;
                            } else {
                                Racer.vehicleLocked[i] = false;
                            }
                            break;
                        case 1:
                            if (Integer.parseInt(record) == 1) {
                                RaceScreen.tournamentLocked[i] = true;
                            } else {
                                RaceScreen.tournamentLocked[i] = false;
                            }
                            break;
                        case 2:
                            if (Integer.parseInt(record) == 1) {
                                TrackData.trackLocked[i] = true;
                            } else {
                                TrackData.trackLocked[i] = false;
                            }
                            break;
                        case 3:
                            TrackData.trackTimes[i] = Long.parseLong(record);
                            break;
                        case 4:
                            TrackData.lapTimes[i] = Long.parseLong(record);
                            break;
                        case 5:
                            SoundPlayer.volume = Integer.parseInt(record);
                            break;
                        default:
                            break;
                    }
                }
                index += counts[type];
            }
        } catch (Exception readError) {
            logMessage(3, "getRank exp: " + readError);
            records.reset();
        }
    }

    final void saveRecords() {
        int[] counts = new int[]{
                Racer.vehicleLocked.length,
                RaceScreen.tournamentLocked.length,
                TrackData.trackLocked.length,
                TrackData.trackTimes.length,
                TrackData.lapTimes.length,
                1,
                1
        };
        int index = 0;

        for (int type = 0; type < counts.length; type++) {
            for (int i = 0; i < counts[type]; i++) {
                // Store slots are 1-based, while the array from readAll is read from index 0.
                int recordIndex = index + i + 1;
                switch (type) {
                    case 0:
                        if (Racer.vehicleLocked[i]) {
                            records.setRecord("1", recordIndex);
                        } else {
                            records.setRecord("0", recordIndex);
                        }
                        break;
                    case 1:
                        if (RaceScreen.tournamentLocked[i]) {
                            records.setRecord("1", recordIndex);
                        } else {
                            records.setRecord("0", recordIndex);
                        }
                        break;
                    case 2:
                        if (TrackData.trackLocked[i]) {
                            records.setRecord("1", recordIndex);
                        } else {
                            records.setRecord("0", recordIndex);
                        }
                        break;
                    case 3:
                        records.setRecord(TrackData.trackTimes[i] + "", recordIndex);
                        break;
                    case 4:
                        records.setRecord(TrackData.lapTimes[i] + "", recordIndex);
                        break;
                    case 5:
                        records.setRecord(SoundPlayer.volume + "", recordIndex);
                        break;
                    case 6:
                        // The last group always writes 1; loading ignores it.
                        records.setRecord("1", recordIndex);
                        break;
                }
            }
            index += counts[type];
        }
        records.save();
    }
}
