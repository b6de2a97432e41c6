/*
 * Runs the game's front-end menus as a numbered state machine on top of a 3D race scene:
 * keyPressed turns keys into state changes, update advances the animation counters once per tick,
 * and paint draws the 2D menu over RaceScene's rendered frame. A screen change has two phases.
 * beginTransition starts a slide-out by making slideOffset negative, and update counts it up to -1
 * and calls setScreen. setScreen switches state and starts a slide-in with a positive slideOffset
 * that counts down to zero. Picking sideways on the track, record and vehicle screens uses the
 * same two-phase scheme on scrollOffset through scrollTo and selectItem. Choices are written into
 * static fields of RaceScreen, and applyCamera keeps RaceScene's light, animation time and node
 * orientations in step with the counters on every tick.
 */
import javax.microedition.lcdui.Graphics;

final class MenuScreen implements Screen {

    /**
     * Current screen: 15 loading, 0 main, 5 mode, 6 tournament, 7 track, 11 vehicle, 3 lap
     * records, 2 help, 13 instructions, 14 about, 1 sound; 12 and 4 only pass through setScreen,
     * which hands off to the loading state or to GameStateManager.
     */
    int state;
    /**
     * Target of the slide-out in progress; update passes it to setScreen once slideOffset reaches
     * -1.
     */
    int nextScreen;
    /**
     * Screen showing when the last transition began (15 after show()); paintHeader slides its
     * header out, the vehicle screen's back key returns to it, and the help screens test it to
     * skip their slide.
     */
    int previousState;
    final String[] mainItems;
    final String[] modeItems;
    final String[] soundItems;
    final String[] helpItems;
    /**
     * Highlighted entry of the current list; every setScreen resets it to 0.
     */
    int selection;
    /**
     * Slide counter: positive while a screen slides in, counting down from slideRange to 0;
     * negative while it slides out, counting up from -slideSpan to -1; zero when idle.
     */
    int slideOffset;
    /**
     * Same sign scheme for a sideways pick: negative counts up from -scrollSpan while the old
     * entry leaves, then selectItem sets it to +scrollSpan and it counts down while the new one
     * arrives.
     */
    int scrollOffset;
    /**
     * Length of a slide-in in ticks; setScreen always sets slideSpan, the slide-out length, to the
     * same value.
     */
    int slideRange;
    int slideSpan;
    /**
     * Length of the scroll-in and scroll-out; selectItem sets it per screen.
     */
    int scrollSpan;
    /**
     * Entry that selectItem applies when the scroll-out finishes.
     */
    int pendingSelection;
    /**
     * Set to plus or minus cursorStep on a move and moved one step toward 0 per idle tick;
     * paintItems spreads the selection's neighbours by cursorStep - cursorShift, and the
     * lap-record text is offset by it.
     */
    int cursorShift;
    int cursorStep;
    /**
     * Copy of GameCanvas.tickCounter; tickBase is the reference tick from which rotations and the
     * instruction text scroll are measured.
     */
    int tick;
    int tickBase;
    SoundPlayer sound;
    /**
     * Resting y of the help-page bars; baseY is the y of list row 0, each later row sits 22 pixels
     * lower, and the help bars rise from baseY to topY.
     */
    int topY;
    /**
     * Stagger of the list slide: row i starts itemBase + i*itemGap steps low, and list screens
     * slide for itemBase + items*itemGap ticks, e.g. main menu 10 + 5*2 = 20.
     */
    int itemBase;
    int itemGap;
    int baseY;

    MenuScreen(SoundPlayer sound) {
        // Starts in the loading state so nothing but the loading text is painted before show()
        // runs.
        this.state = 15;
        this.nextScreen = 0;
        this.previousState = 15;
        this.mainItems = new String[]{"New Game", "Options", "Help", "Lap Records", "Exit"};
        this.modeItems = new String[]{"Tournament", "Single Race", "Time Trial"};
        this.soundItems = new String[]{"Sound"};
        this.helpItems = new String[]{"Instruction", "About"};
        this.selection = 0;
        this.slideOffset = 0;
        this.scrollOffset = 0;
        this.slideRange = 40;
        this.slideSpan = 40;
        this.scrollSpan = 40;
        this.pendingSelection = 0;
        this.cursorShift = 0;
        this.cursorStep = 2;
        this.tick = 0;
        this.tickBase = 0;
        this.topY = 73;
        this.itemBase = 10;
        this.itemGap = 2;
        this.baseY = 87;
        this.sound = sound;
    }

    /**
     * Puts the screen into loading state 15 before image set 1 is loaded, calls
     * RaceManager.startRace(1), configures the scene for that state, starts sound track 1 and then
     * opens the main menu. previousState is set to 15 first, so paintHeader finds no previous
     * header to slide out on the first slide-in.
     */
    @Override
    public final void show() {
        this.state = 15;
        ImageBank.collectGarbage();
        ImageBank.loadImages(1);
        this.cursorShift = 0;
        RaceManager.startRace(1);
        this.setupScene();
        this.sound.playTrack(1);
        this.previousState = 15;
        this.setScreen(0);
    }

    /**
     * Key releases have no effect on the menus.
     */
    @Override
    public final void keyReleased(int key) {
    }

    /**
     * Acts on a key only when no slide or scroll is running; otherwise the key only cuts the
     * running animation short. Most cases call beginTransition or scrollTo rather than changing
     * state, so the change lands over the following updates; the help menu's select key is the
     * exception and calls setScreen at once.
     */
    @Override
    public final void keyPressed(final int key) {
        // A key pressed during a running transition jumps to its last step
        if (this.slideOffset > 0) {
            // Leaving 1 lets the next update count down to 0, ending the slide-in.
            this.slideOffset = 1;
            return;
        }
        if (this.slideOffset < 0) {
            // At -1 the next update calls setScreen(nextScreen) straight away.
            this.slideOffset = -1;
            return;
        }
        if (this.scrollOffset > 0) {
            // Same shortcut for the scroll; at -1 the next update runs selectItem.
            this.scrollOffset = 1;
            return;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = -1;
            return;
        }
        // Keys: -7 back, 1 up, 6 down, 2 left, 5 right, 8 select
        if (this.state == 0) {
            switch (key) {
                case 8: {
                    // Entries 0 to 4 lead to screens 5, 1, 2, 3 and 4; screen 4 only passes
                    // through setScreen to GameStateManager.
                    if (this.selection == 0) {
                        this.beginTransition(5);
                        return;
                    }
                    if (this.selection == 1) {
                        this.beginTransition(1);
                        return;
                    }
                    if (this.selection == 2) {
                        this.beginTransition(2);
                        return;
                    }
                    if (this.selection == 3) {
                        this.beginTransition(3);
                        return;
                    }
                    if (this.selection == 4) {
                        this.beginTransition(4);
                        return;
                    }
                    return;
                }
                case 1: {
                    // Adding length - 1 before the modulo wraps upward moves without a negative
                    // index: from 0 with five items, (0 + 4) % 5 = 4, the last entry.
                    this.selection = (this.selection + this.mainItems.length - 1) % this.mainItems.length;
                    // Restarts the neighbour-spread animation drawn by paintItems.
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case 6: {
                    this.selection = (this.selection + 1) % this.mainItems.length;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 5) {
            switch (key) {
                case 8: {
                    if (this.selection == 0) {
                        // Mode selection is stored as RaceScreen.gameMode; Single Race (1) and
                        // Time Trial (2) both go to track choice, and paintHeader uses the value 1
                        // to pick a different header there.
                        RaceScreen.gameMode = 0;
                        this.beginTransition(6);
                        return;
                    }
                    if (this.selection == 1) {
                        RaceScreen.gameMode = 1;
                        this.beginTransition(7);
                        return;
                    }
                    if (this.selection == 2) {
                        RaceScreen.gameMode = 2;
                        this.beginTransition(7);
                        return;
                    }
                    return;
                }
                case 1: {
                    this.selection = (this.selection + this.modeItems.length - 1) % this.modeItems.length;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case 6: {
                    this.selection = (this.selection + 1) % this.modeItems.length;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case -7: {
                    this.beginTransition(0);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 6) {
            // The loops below step a copy, so selection only changes once an allowed entry is
            // found.
            int sel = this.selection;
            switch (key) {
                case 8: {
                    // The tournament index is stored and the vehicle screen follows; its
                    // previousState will be 6, so back returns here.
                    RaceScreen.tournamentIndex = this.selection;
                    this.beginTransition(11);
                    return;
                }
                case 1: {
                    // Skips locked entries; if every entry were locked this loop would never end.
                    do {
                        sel = (sel + RaceScreen.difficultyNames.length - 1) % RaceScreen.difficultyNames.length;
                    } while (RaceScreen.tournamentLocked[sel]);
                    this.selection = sel;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case 6: {
                    do {
                        sel = (sel + 1) % RaceScreen.difficultyNames.length;
                    } while (RaceScreen.tournamentLocked[sel]);
                    this.selection = sel;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case -7: {
                    this.beginTransition(5);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 7) {
            int sel = this.selection;
            switch (key) {
                case 8: {
                    // Track choice also leads to vehicle screen 11, whose back key returns here
                    // through previousState.
                    RaceScreen.currentTrack = this.selection;
                    this.beginTransition(11);
                    return;
                }
                // Right steps forward past locked tracks and starts a scroll-out; selection itself
                // changes only when update runs selectItem at the end of it.
                case 5: {
                    do {
                        sel = (sel + 1) % TrackData.trackNames.length;
                    } while (TrackData.trackLocked[sel]);
                    this.scrollTo(sel);
                    return;
                }
                case 2: {
                    do {
                        sel = (sel + TrackData.trackNames.length - 1) % TrackData.trackNames.length;
                    } while (TrackData.trackLocked[sel]);
                    this.scrollTo(sel);
                    return;
                }
                case -7: {
                    this.beginTransition(5);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 11) {
            int sel = this.selection;
            switch (key) {
                case 8: {
                    // Screen 12 switches to the loading state and calls
                    // GameStateManager.beginLoading(2).
                    RaceScreen.selectedShip = this.selection;
                    this.beginTransition(12);
                    return;
                }
                case 5: {
                    do {
                        sel = (sel + 1) % Racer.vehicleNames.length;
                    } while (Racer.vehicleLocked[sel]);
                    this.scrollTo(sel);
                    return;
                }
                case 2: {
                    do {
                        sel = (sel + Racer.vehicleNames.length - 1) % Racer.vehicleNames.length;
                    } while (Racer.vehicleLocked[sel]);
                    this.scrollTo(sel);
                    return;
                }
                case -7: {
                    // Goes back to the screen that opened the vehicle choice, 6 or 7; the argument
                    // is read before beginTransition overwrites previousState with 11.
                    this.beginTransition(this.previousState);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 3) {
            int sel = this.selection;
            switch (key) {
                // On the lap-record screen, select and back both lead to the main menu.
                case 8: {
                    this.beginTransition(0);
                    return;
                }
                case 5: {
                    do {
                        sel = (sel + 1) % TrackData.trackNames.length;
                    } while (TrackData.trackLocked[sel]);
                    this.scrollTo(sel);
                    // With cursorStep 10 here, cursorShift +10 starts the record text 240 pixels
                    // to the left so it slides in from that side; left uses -10 for the other
                    // side.
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case 2: {
                    do {
                        sel = (sel + TrackData.trackNames.length - 1) % TrackData.trackNames.length;
                    } while (TrackData.trackLocked[sel]);
                    this.scrollTo(sel);
                    this.cursorShift = -this.cursorStep;
                    return;
                }
                case -7: {
                    this.beginTransition(0);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 2) {
            switch (key) {
                case 8: {
                    // Help entries open their page through setScreen directly, skipping the
                    // slide-out, and previousState is left unchanged.
                    if (this.selection == 0) {
                        this.setScreen(13);
                        return;
                    }
                    this.setScreen(14);
                    return;
                }
                case 1: {
                    this.selection = (this.selection + this.helpItems.length - 1) % this.helpItems.length;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case 6: {
                    this.selection = (this.selection + 1) % this.helpItems.length;
                    this.cursorShift = this.cursorStep;
                    return;
                }
                case -7: {
                    this.beginTransition(0);
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (this.state == 1) {
            // The sound screen has one entry; left and right change the volume through
            // adjustVolume only while it is highlighted, and paintItems draws the level bar.
            if (key == -7) {
                this.beginTransition(0);
            } else if (key == 2) {
                if (this.selection == 0) {
                    this.sound.adjustVolume(false);
                }
            } else if (key == 5 && this.selection == 0) {
                this.sound.adjustVolume(true);
            }
            return;
        } else {
            if (this.state == 13) {
                switch (key) {
                    case -7: {
                        this.beginTransition(2);
                        return;
                    }
                    case 1: {
                        // Raising tickBase by 15 moves the instruction text 15 pixels down, and
                        // lowering it by 10 pulls the text up; ignored while sliding.
                        if (this.slideOffset == 0) {
                            this.tickBase += 15;
                        }
                        return;
                    }
                    case 6: {
                        if (this.slideOffset == 0) {
                            this.tickBase -= 10;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            } else if (this.state == 14) {
                // The about page reacts only to back.
                switch (key) {
                    case -7: {
                        this.beginTransition(2);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts a scroll-out of the highlighted entry; the new index waits in pendingSelection until
     * update counts scrollOffset up to -1 and calls selectItem.
     */
    private final void scrollTo(final int item) {
        this.scrollOffset = -this.scrollSpan;
        this.pendingSelection = item;
    }

    /**
     * Starts a slide-out toward screen; the state recorded here is what paintHeader, the vehicle
     * back key and the help-page checks later read as previousState.
     */
    private final void beginTransition(final int screen) {
        this.slideOffset = -this.slideSpan;
        this.previousState = this.state;
        this.nextScreen = screen;
    }

    /**
     * Applies a newly picked entry and starts its scroll-in: scrollSpan is 6 on the track and
     * lap-record screens, 5 on the vehicle screen and 10 elsewhere, and scrollOffset starts at
     * that value so update counts it down. Resetting tickBase restarts the rotation angle that
     * applyCamera derives from tick - tickBase.
     */
    private final void selectItem(final int index) {
        this.selection = index;
        this.scrollSpan = 10;
        this.tickBase = this.tick;
        switch (this.state) {
            case 3:
            case 7: {
                this.scrollSpan = 6;
                // The track index goes to RaceScene.setLightLevel; the vehicle screen instead
                // shows the matching car and checkpoint.
                RaceScene.setLightLevel(this.selection);
                break;
            }
            case 11: {
                this.scrollSpan = 5;
                RaceScene.showCar(this.selection);
                RaceScene.showCheckpoint(this.selection);
                break;
            }
        }
        this.scrollOffset = this.scrollSpan;
    }

    /**
     * Switches to screen and starts its slide-in. Each case sets the slide lengths, and
     * slideOffset takes slideRange at the end; screens without a case, such as 2, 6 and 15, keep
     * 20.
     */
    private final void setScreen(final int screen) {
        this.state = screen;
        this.slideSpan = 20;
        this.slideRange = 20;
        this.cursorStep = 2;
        this.selection = 0;
        // The scene is rebuilt whenever the 3D track or vehicle views (3, 7, 11) are entered or
        // left; setupScene reads the new state and, since selection was just reset, entry 0.
        if (this.previousState == 11 || this.previousState == 7 || this.state == 11 || this.state == 7 || this.previousState == 3 || this.state == 3) {
            this.setupScene();
        }
        switch (this.state) {
            case 14: {
                this.slideSpan = 10;
                this.slideRange = 10;
                break;
            }
            case 13: {
                this.slideRange = 10;
                this.slideSpan = 10;
                break;
            }
            case 3: {
                this.slideSpan = 10;
                this.slideRange = 10;
                this.cursorStep = 10;
                // cursorStep 10 gives the lap-record text its 240-pixel sweep in ten ticks;
                // selectItem(0) starts the first scroll-in.
                this.selectItem(0);
                break;
            }
            case 7: {
                this.slideSpan = 10;
                this.slideRange = 10;
                this.cursorStep = 10;
                this.selectItem(0);
                break;
            }
            case 11: {
                this.slideSpan = 10;
                this.slideRange = 10;
                this.cursorStep = 10;
                this.selectItem(0);
                break;
            }
            case 0: {
                // List screens derive the slide length from their item count so that every
                // staggered row arrives: main 10 + 5*2 = 20 ticks, modes 16, sound 12.
                this.slideRange = this.itemBase + this.mainItems.length * this.itemGap;
                this.slideSpan = this.slideRange;
                break;
            }
            case 5: {
                this.slideRange = this.itemBase + this.modeItems.length * this.itemGap;
                this.slideSpan = this.slideRange;
                break;
            }
            case 1: {
                this.slideRange = this.itemBase + this.soundItems.length * this.itemGap;
                this.slideSpan = this.slideRange;
                break;
            }
            case 12: {
                // Screen 12 becomes loading state 15 at once; the nested call sets slideOffset to
                // 20, and the outer call sets it again from the same slideRange.
                this.setScreen(15);
                GameStateManager.beginLoading(2);
                break;
            }
            case 4: {
                // The exit entry hands over to GameStateManager screen 3.
                GameStateManager.showScreen(3);
                break;
            }
        }
        this.slideOffset = this.slideRange;
    }

    /**
     * Advances one animation step per call in a fixed order: slide counter, then scroll counter,
     * then applyCamera, which reads both.
     */
    @Override
    public final void update() {
        this.tick = GameCanvas.tickCounter;
        if (this.slideOffset > 0) {
            --this.slideOffset;
            // While sliding in, cursorShift stays at cursorStep so list neighbours rest unshifted,
            // and tickBase follows tick so rotations and the instruction text start from their
            // zero point when the slide ends.
            this.cursorShift = this.cursorStep;
            this.tickBase = this.tick;
        } else if (this.slideOffset < 0) {
            this.cursorShift = this.cursorStep;
            // At -1 the slide-out is over and setScreen starts the slide-in, so the counter never
            // reaches zero from below.
            if (this.slideOffset >= -1) {
                this.setScreen(this.nextScreen);
            } else {
                ++this.slideOffset;
            }
        } else if (this.cursorShift > 0) {
            // The cursor animation only advances when no slide is running.
            --this.cursorShift;
        } else if (this.cursorShift < 0) {
            ++this.cursorShift;
        }
        if (this.scrollOffset > 0) {
            --this.scrollOffset;
        } else if (this.scrollOffset < 0) {
            // At -1 the scroll-out ends; selectItem applies pendingSelection and makes
            // scrollOffset positive for the scroll-in.
            if (this.scrollOffset >= -1) {
                this.selectItem(this.pendingSelection);
            } else {
                ++this.scrollOffset;
            }
        }
        this.applyCamera();
    }

    /**
     * Sets the scene light from the slide position and drives the scene animation for the current
     * state.
     */
    private final void applyCamera() {
        // Help pages, and the help menu when coming back from one, stay at full light with no
        // fade.
        if (this.state == 14 || this.state == 13 || (this.state == 2 && this.previousState != 0 && this.nextScreen != 0)) {
            RaceScene.setLightLevel(RaceScene.lightIntensity);
        } else if (this.slideOffset > 0) {
            // Slide-in fades from 0 up to full: with slideRange 20 and slideOffset 15, the level
            // is lightIntensity*5/20, a quarter.
            RaceScene.setLightLevel(RaceScene.lightIntensity * (this.slideRange - this.slideOffset) / this.slideRange);
        } else if (this.slideOffset < 0) {
            // Slide-out fades from full toward 1/slideRange; it divides by slideRange, which
            // setScreen always keeps equal to slideSpan.
            RaceScene.setLightLevel(RaceScene.lightIntensity * -this.slideOffset / this.slideRange);
        } else {
            RaceScene.setLightLevel(RaceScene.lightIntensity);
        }
        switch (this.state) {
            case 15: {
                break;
            }
            case 3:
            case 7: {
                // On the track screens the world animation follows the scroll: scroll-in with span
                // 6 at offset 2 plays time (6 + 6 - 2)*animSpeed = 10*animSpeed, scroll-out uses
                // 13 + span + offset, and at rest it holds time 1908.
                if (this.scrollOffset > 0) {
                    RaceScene.world.animate((6 + this.scrollSpan - this.scrollOffset) * RaceScene.animSpeed);
                } else if (this.scrollOffset < 0) {
                    RaceScene.world.animate((13 + this.scrollSpan + this.scrollOffset) * RaceScene.animSpeed);
                } else {
                    RaceScene.world.animate(1908);
                }
                // The node of the highlighted track turns one degree per tick about z, starting
                // from 0 when tickBase was last reset.
                RaceScene.positionNodes[this.selection].setOrientation((this.tick - this.tickBase) % 360, 0.0f, 0.0f, 1.0f);
                break;
            }
            case 11: {
                if (this.scrollOffset > 0) {
                    // On the vehicle screen the world plays from 21 + span - offset during
                    // scroll-in and from 30 + span + offset during scroll-out, holding 3975 at
                    // rest.
                    RaceScene.world.animate((21 + this.scrollSpan - this.scrollOffset) * RaceScene.animSpeed);
                    // Checkpoint mesh 10 is only animated here once the slide-in is over.
                    if (this.slideOffset <= 0) {
                        RaceScene.checkpointMeshes[10].animate(6360);
                    }
                    // Each vehicle has its own ten-frame band on trackRoot: entry 2 rests at 35 +
                    // 20 = 55, and during scroll-in at offset 3 plays 30 + 20 + 5 - 3 = 52, all
                    // times animSpeed.
                    RaceScene.trackRoot.animate((30 + this.selection * 10 + this.scrollSpan - this.scrollOffset) * RaceScene.animSpeed);
                    break;
                }
                if (this.scrollOffset < 0) {
                    RaceScene.world.animate((30 + this.scrollSpan + this.scrollOffset) * RaceScene.animSpeed);
                    RaceScene.checkpointMeshes[10].animate(6360);
                    RaceScene.trackRoot.animate((36 + this.selection * 10 + this.scrollSpan + this.scrollOffset) * RaceScene.animSpeed);
                    break;
                }
                RaceScene.world.animate(3975);
                RaceScene.checkpointMeshes[10].animate(6360);
                RaceScene.trackRoot.animate((35 + this.selection * 10) * RaceScene.animSpeed);
                // At rest the highlighted kart node is translated by (-2, 2, 0) on every call and
                // spun with a 120-degree head start.
                RaceScene.kartNodes[this.selection].translate(-2.0f, 2.0f, 0.0f);
                RaceScene.kartNodes[this.selection].setOrientation((this.tick - this.tickBase + 120) % 360, 0.0f, 0.0f, 1.0f);
                break;
            }
            default: {
                // Every other state except loading advances the race started in show() through
                // RaceManager.updateRace(1).
                RaceManager.updateRace(1);
                break;
            }
        }
    }

    /**
     * Draws the 3D frame, except while loading, then the 2D layer of the current state over it;
     * all drawing assumes a 240x320 screen.
     */
    @Override
    public final void paint(final Graphics g) {
        if (this.state != 15) {
            RaceScene.renderFrame(g);
        }
        switch (this.state) {
            case 0: {
                this.paintMainMenu(g);
                break;
            }
            case 5: {
                this.paintModes(g);
                break;
            }
            case 6: {
                this.paintTournaments(g);
                break;
            }
            case 3: {
                this.paintLapRecords(g);
                break;
            }
            case 7: {
                this.paintTrackChoice(g);
                break;
            }
            case 11: {
                this.paintCars(g);
                break;
            }
            case 1: {
                this.paintSound(g);
                break;
            }
            case 2: {
                this.paintHelpMenu(g);
                break;
            }
            case 13: {
                this.paintInstructions(g);
                break;
            }
            case 14: {
                this.paintAbout(g);
                break;
            }
            case 15: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                // The x puts the end of the seven-letter word 10 pixels from the right edge, using
                // font 1's spacing.
                ImageBank.drawText(g, "loading", 240 - 7 * ImageBank.charSpacing[1] - 10, 300, 1);
                break;
            }
        }
    }

    /**
     * Paints the instructions page: the header, the two help bars with Instruction highlighted, a
     * text box rising from below, and the text scrolling up inside it.
     */
    private final void paintInstructions(final Graphics g) {
        g.setClip(0, 0, 240, 35);
        g.drawImage(ImageBank.headerImages[2], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
        final int[] barPos = {0, this.topY};
        int progress = 5;
        int boxSlide = 0;
        // progress counts ticks since the slide-in began, or ticks left of the slide-out; boxSlide
        // is how far the box is from rest, 0 when idle.
        if (this.slideOffset > 0) {
            progress = this.slideRange - this.slideOffset;
            boxSlide = this.slideOffset;
        } else if (this.slideOffset < 0) {
            progress = -this.slideOffset;
            boxSlide = this.slideSpan + this.slideOffset;
        }
        if (progress < 5) {
            // The bars move between baseY and topY over five ticks: progress 2 gives 87 - 2*14/5 =
            // 82.
            barPos[1] = this.baseY - progress * (this.baseY - this.topY) / 5;
        }
        final int[] txtPos = {17, barPos[1] - ImageBank.charWidths[0] / 4};
        final int arrowPhase = this.tick % 19;
        int col = 0;
        while (col < 13) {
            g.drawImage(ImageBank.barSelArrowImage, arrowPhase + col * 19, barPos[1], Graphics.LEFT | Graphics.VCENTER);
            ++col;
        }
        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, "Instruction", txtPos[0], txtPos[1], 0);
        ImageBank.drawArrow(g, 2 + this.tick % 3, barPos[1] - 4, 1);
        txtPos[1] = barPos[1] + 22 - ImageBank.charWidths[1] / 4;
        g.drawImage(ImageBank.barImage, barPos[0], barPos[1] + 22, Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, "About", txtPos[0], txtPos[1], 1);
        final int[] imgPos = {0, 320};
        if (boxSlide < 10) {
            // The box top moves between 320, off screen, and 140: boxSlide 5 gives 140 + 125 =
            // 265.
            imgPos[1] = 140 + 250 * boxSlide / 10;
        }
        g.drawImage(ImageBank.helpBoxImage, imgPos[0], imgPos[1], Graphics.LEFT | Graphics.TOP);
        // textScroll equals tickBase + 100 - tick, so the text starts 100 pixels below the box top
        // and rises one pixel per tick.
        final int textScroll = -(this.tick - this.tickBase - 100);
        final int[] textPos = {imgPos[0] + 15, imgPos[1] + 10};
        final int[] textSize = {210, 107};
        final int textHeight = ImageBank.drawWrappedText(g, "3D Speeder is an absolute racing game for engine-lovers. Players can choose among different tracks and machines for their competition. Hidden machines or tracks would be unlocked in Tournament mode.\n\nDuring the race, machines speed-up without any keypress and player can press '8' or DOWN to decelerate in front of corners, press '4'/'6' or LEFT/RIGHT to navigate.\n\nStart your engine and go for the challenge!", textPos[0], textPos[1] + textScroll, textPos[1], textSize[0], textSize[1], 2);
        // Restart the scrolling once the text has left the box
        if (textScroll > 100 || textScroll < -textHeight) {
            // Setting tickBase to tick makes textScroll 100 again; the up and down keys can also
            // push it past either limit.
            this.tickBase = this.tick;
        }
        this.paintBackButton(g);
    }

    /**
     * Same layout and slide as paintInstructions with About highlighted, 14 arrow copies instead
     * of 13, and a fixed image in the box instead of scrolling text.
     */
    private final void paintAbout(final Graphics g) {
        g.setClip(0, 0, 240, 35);
        g.drawImage(ImageBank.headerImages[2], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
        final int[] barPos = {0, this.topY};
        int progress = 5;
        int boxSlide = 0;
        if (this.slideOffset > 0) {
            progress = this.slideRange - this.slideOffset;
            boxSlide = this.slideOffset;
        } else if (this.slideOffset < 0) {
            progress = -this.slideOffset;
            boxSlide = this.slideSpan + this.slideOffset;
        }
        if (progress < 5) {
            barPos[1] = this.baseY - progress * (this.baseY - this.topY) / 5;
        }
        final int[] txtPos = {17, barPos[1] - ImageBank.charWidths[1] / 4};
        final int arrowPhase = this.tick % 19;
        g.drawImage(ImageBank.barImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, "Instruction", txtPos[0], txtPos[1], 1);
        txtPos[1] = barPos[1] + 22 - ImageBank.charWidths[0] / 4;
        int col = 0;
        while (col < 14) {
            g.drawImage(ImageBank.barSelArrowImage, arrowPhase + col * 19, barPos[1] + 22, Graphics.LEFT | Graphics.VCENTER);
            ++col;
        }
        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1] + 22, Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, "About", txtPos[0], txtPos[1], 0);
        ImageBank.drawArrow(g, 2 + this.tick % 3, barPos[1] + 22 - 4, 1);
        final int[] imgPos = {0, 320};
        if (boxSlide < 10) {
            imgPos[1] = 140 + 250 * boxSlide / 10;
        }
        g.drawImage(ImageBank.helpBoxImage, imgPos[0], imgPos[1], Graphics.LEFT | Graphics.TOP);
        g.drawImage(ImageBank.aboutImage, imgPos[0] + 14, imgPos[1] + 18, Graphics.LEFT | Graphics.TOP);
        this.paintBackButton(g);
    }

    private final void paintSound(final Graphics g) {
        this.paintHeader(g);
        this.paintItems(g, this.soundItems, this.selection);
        this.paintBackButton(g);
    }

    private final void paintHelpMenu(final Graphics g) {
        // Moving between the help pages skips the menu's own slide
        if (this.previousState != 0 && this.nextScreen != 0) {
            if (this.slideOffset < 0) {
                // At -1 the next update finishes the slide-out at once, and nothing is painted
                // this frame.
                this.slideOffset = -1;
                return;
            }
            if (this.slideOffset > 0) {
                // Zeroing the slide-in shows the menu in place immediately, matching the full
                // light that applyCamera keeps for this case.
                this.slideOffset = 0;
            }
        }
        this.paintHeader(g);
        this.paintItems(g, this.helpItems, this.selection);
        this.paintBackButton(g);
    }

    /**
     * Paints the selected track's name bar at y 72 with arrows, then its lap and track record
     * times centred below; the bar moves with the screen slide and the record text with
     * cursorShift.
     */
    private final void paintLapRecords(final Graphics g) {
        final int[] barPos = {0, 72};
        final int arrowPhase = this.tick % 19;
        this.paintHeader(g);
        if (this.slideOffset > 0) {
            // Slide-in moves the bar from x -240 to 0; slide-out moves it left again, e.g. span 10
            // at offset -5 gives -240*5/10 = -120.
            barPos[0] -= 240 * this.slideOffset / this.slideRange;
        } else if (this.slideOffset < 0) {
            barPos[0] -= 240 * (this.slideSpan + this.slideOffset) / this.slideSpan;
        }
        for (int col = 0; col < 13; ++col) {
            g.drawImage(ImageBank.barSelArrowImage, barPos[0] + arrowPhase + col * 19, barPos[1], Graphics.LEFT | Graphics.VCENTER);
        }
        final String trackName = TrackData.trackNames[this.selection];
        // Centres the name: (240 - spacing*length)/2, e.g. eight characters of spacing 10 start at
        // x 80.
        final int[] txtPos = {barPos[0] + (240 - ImageBank.charSpacing[0] * trackName.length()) / 2, barPos[1] - ImageBank.charWidths[0] / 4};
        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, trackName, txtPos[0], txtPos[1], 0);
        // The arrows sit 3 pixels either side of the name, a further 9 on the left, and bob 0 to 2
        // pixels outward with tick % 3.
        ImageBank.drawArrow(g, txtPos[0] - 3 - 9 - this.tick % 3, barPos[1] - 4, 0);
        ImageBank.drawArrow(g, txtPos[0] + 3 + ImageBank.charSpacing[0] * trackName.length() + this.tick % 3, barPos[1] - 4, 1);
        // After a right press cursorShift equals cursorStep, so the text starts at -240 and slides
        // in over ten ticks; a left press starts it at +240.
        final int recordX = barPos[0] - 240 * this.cursorShift / this.cursorStep;
        txtPos[1] = 160;
        final String lapLabel = "Lap Record:";
        ImageBank.drawText(g, lapLabel, recordX + (240 - ImageBank.charSpacing[2] * lapLabel.length()) / 2, txtPos[1], 2);
        txtPos[1] += 12;
        final String lapTime = TrigTable.formatTime(TrackData.lapTimes[this.selection]);
        ImageBank.drawText(g, lapTime, recordX + (240 - ImageBank.charSpacing[2] * lapTime.length()) / 2, txtPos[1], 2);
        txtPos[1] += 20;
        final String trackLabel = "Track Record:";
        ImageBank.drawText(g, trackLabel, recordX + (240 - ImageBank.charSpacing[2] * trackLabel.length()) / 2, txtPos[1], 2);
        txtPos[1] += 12;
        final String trackTime = TrigTable.formatTime(TrackData.trackTimes[this.selection]);
        ImageBank.drawText(g, trackTime, recordX + (240 - ImageBank.charSpacing[2] * trackTime.length()) / 2, txtPos[1], 2);
        this.paintBackButton(g);
    }

    /**
     * Same bar, arrows and slide as the lap-record screen, at y 87, without the record text.
     */
    private final void paintTrackChoice(final Graphics g) {
        final int[] barPos = {0, 87};
        final int arrowPhase = this.tick % 19;
        this.paintHeader(g);
        if (this.slideOffset > 0) {
            barPos[0] -= 240 * this.slideOffset / this.slideRange;
        } else if (this.slideOffset < 0) {
            barPos[0] -= 240 * (this.slideSpan + this.slideOffset) / this.slideSpan;
        }
        for (int col = 0; col < 13; ++col) {
            g.drawImage(ImageBank.barSelArrowImage, barPos[0] + arrowPhase + col * 19, barPos[1], Graphics.LEFT | Graphics.VCENTER);
        }
        final String trackName = TrackData.trackNames[this.selection];
        final int[] txtPos = {barPos[0] + (240 - ImageBank.charSpacing[0] * trackName.length()) / 2, barPos[1] - ImageBank.charWidths[0] / 4};
        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, trackName, txtPos[0], txtPos[1], 0);
        ImageBank.drawArrow(g, txtPos[0] - 3 - 9 - this.tick % 3, barPos[1] - 4, 0);
        ImageBank.drawArrow(g, txtPos[0] + 3 + ImageBank.charSpacing[0] * trackName.length() + this.tick % 3, barPos[1] - 4, 1);
        this.paintBackButton(g);
    }

    /**
     * Paints one marker per vehicle along the top, the selected vehicle's name bar, and an image
     * below it, all moving with the screen slide.
     */
    private final void paintCars(final Graphics g) {
        final int[] barPos = {0, 0};
        final int arrowPhase = this.tick % 19;
        this.paintHeader(g);
        if (this.slideOffset > 0) {
            barPos[0] -= 240 * this.slideOffset / this.slideRange;
            // While more than four slide-in ticks remain, scrollOffset is held at scrollSpan, so
            // the scene's scroll-in waits for the slide to near its end.
            if (this.slideOffset > 4) {
                this.scrollOffset = this.scrollSpan;
            }
        } else if (this.slideOffset < 0) {
            barPos[0] -= 240 * (this.slideSpan + this.slideOffset) / this.slideSpan;
        }
        barPos[1] = 67;
        // Columns are 240/n wide with the first marker at three quarters of a column: four names
        // give x 45, 105, 165 and 225.
        final int colW = 240 / Racer.vehicleNames.length;
        int x = barPos[0] + colW * 3 / 4;
        for (int i = 0; i < Racer.vehicleNames.length; ++i, x += colW) {
            // A 10-pixel clip with the image shifted by i*10 shows the i-th 10-pixel slice of
            // colImageA at each marker; the selected one gets the i-th 14-pixel slice of colImageB
            // on top.
            g.setClip(x - 5, 0, 10, 320);
            g.drawImage(ImageBank.colImageA, x - i * 10 - 5, barPos[1], Graphics.LEFT | Graphics.VCENTER);
            if (i == this.selection) {
                g.setClip(x - 7, 0, 14, 320);
                g.drawImage(ImageBank.colImageB, x - i * 14 - 7, barPos[1], Graphics.LEFT | Graphics.VCENTER);
            }
        }
        // Restores the full-screen clip before the bar is drawn.
        g.setClip(0, 0, 240, 320);
        barPos[1] = 87;
        for (int col = 0; col < 13; ++col) {
            g.drawImage(ImageBank.barSelArrowImage, barPos[0] + arrowPhase + col * 19, barPos[1], Graphics.LEFT | Graphics.VCENTER);
        }
        final String vehicleName = Racer.vehicleNames[this.selection];
        final int[] txtPos = {barPos[0] + 17, barPos[1] - ImageBank.charWidths[0] / 4};
        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
        ImageBank.drawText(g, vehicleName, txtPos[0], txtPos[1], 0);
        g.drawImage(ImageBank.attackImage, barPos[0] + 92, barPos[1] + 84, Graphics.HCENTER | Graphics.VCENTER);
        this.paintBackButton(g);
    }

    private final void paintTournaments(final Graphics g) {
        this.paintHeader(g);
        this.paintItems(g, RaceScreen.difficultyNames, this.selection);
        this.paintBackButton(g);
    }

    private final void paintModes(final Graphics g) {
        this.paintHeader(g);
        this.paintItems(g, this.modeItems, this.selection);
        this.paintBackButton(g);
    }

    private final void paintMainMenu(final Graphics g) {
        this.paintHeader(g);
        this.paintItems(g, this.mainItems, this.selection);
    }

    /**
     * Draws the header strip of the current screen and, during the first ten ticks of a slide-in,
     * pushes the previous screen's header out to the right while the new one enters from the left.
     */
    private final void paintHeader(final Graphics g) {
        final int[] pos = {0, 0};
        // Header image of the current screen and of the one left behind
        final int[] headerIds = {-1, -1};
        for (int i = 0; i < 2; ++i) {
            int screen = this.state;
            if (i == 1) {
                screen = this.previousState;
            }
            // Main menu and modes share header 0 and the help pages share 2; the track screen uses
            // 7 in mode 1 and 5 otherwise. A state without a case leaves -1, and for the previous
            // screen that means no second header.
            switch (screen) {
                case 0: {
                    headerIds[i] = 0;
                    break;
                }
                case 1: {
                    headerIds[i] = 1;
                    break;
                }
                case 2: {
                    headerIds[i] = 2;
                    break;
                }
                case 3: {
                    headerIds[i] = 3;
                    break;
                }
                case 5: {
                    headerIds[i] = 0;
                    break;
                }
                case 6: {
                    headerIds[i] = 4;
                    break;
                }
                case 7: {
                    if (RaceScreen.gameMode == 1) {
                        headerIds[i] = 7;
                        break;
                    }
                    headerIds[i] = 5;
                    break;
                }
                case 11: {
                    headerIds[i] = 6;
                    break;
                }
                case 13: {
                    headerIds[i] = 2;
                    break;
                }
                case 14: {
                    headerIds[i] = 2;
                    break;
                }
            }
        }
        if (this.slideOffset > 0) {
            // step runs from 10 down to 1 over the first ten slide-in ticks: with slideRange 20
            // and slideOffset 17, step is 7, the new header sits at -168 and the old one at 72.
            final int step = this.slideOffset - this.slideRange + 10;
            if (step <= 10 && step > 0) {
                pos[0] = -240 * step / 10;
            }
        } else if (this.slideOffset < 0) {
            // During a slide-out and at rest the current header stays at 0, and the previous one
            // is drawn at 240, outside the clip.
            pos[0] = 0;
        }
        pos[1] = 0;
        // Both headers are clipped to the 35-pixel strip at the top.
        g.setClip(0, 0, 240, 35);
        g.drawImage(ImageBank.headerImages[headerIds[0]], pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
        if (headerIds[1] != -1) {
            pos[0] += 240;
            pos[1] = 0;
            g.drawImage(ImageBank.headerImages[headerIds[1]], pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a vertical list of bars from baseY at 22-pixel spacing; the selected bar gets the
     * moving arrows and highlight font only when no slide is running.
     */
    private final void paintItems(final Graphics g, final String[] list, final int selection) {
        final int[] txtPos = {0, 0};
        final int[] barPos = {0, 0};
        int offset = 0;
        for (int i = 0; i < list.length; ++i) {
            // In the tournament list entries with the tournamentLocked flag are not drawn, matching
            // the keys that skip them.
            if (this.state != 6 || !RaceScreen.tournamentLocked[i]) {
                if (this.slideOffset > 0) {
                    // Slide-in: row i starts itemBase + i*itemGap steps low and lands when
                    // slideOffset falls to slideRange - itemBase - i*itemGap, so upper rows land
                    // first; on the main menu row 0 lands at offset 10 and row 4 at 2.
                    offset = this.itemBase + i * this.itemGap + this.slideOffset - this.slideRange;
                } else if (this.slideOffset < 0) {
                    // Slide-out: rows drop starting from the last; with span 20 at offset -1, row
                    // 4 of five is 17 steps low and row 0 is 9.
                    offset = this.slideOffset + this.slideSpan - (list.length - i) * this.itemGap;
                }
                if (offset < 0) {
                    offset = 0;
                }
                // Each step is 160/itemBase = 16 pixels, so 17 steps is 272. offset is only
                // assigned while sliding, so at rest it stays 0 for every row.
                offset *= 160 / this.itemBase;
                barPos[0] = 0;
                // A hidden tournament row keeps its 22-pixel slot, because y is based on i.
                barPos[1] = this.baseY + i * 22 + offset;
                if (i == selection) {
                    if (this.slideOffset == 0) {
                        txtPos[0] = 17;
                        txtPos[1] = barPos[1] - ImageBank.charWidths[0] / 4;
                        final int arrowPhase = this.tick % 19;
                        for (int col = 0; col < 13; ++col) {
                            g.drawImage(ImageBank.barSelArrowImage, arrowPhase + col * 19, barPos[1], Graphics.LEFT | Graphics.VCENTER);
                        }
                        g.drawImage(ImageBank.barSelImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
                        ImageBank.drawText(g, list[i], txtPos[0], txtPos[1], 0);
                        ImageBank.drawArrow(g, 2 + this.tick % 3, barPos[1] - 4, 1);
                    } else {
                        txtPos[0] = 17;
                        txtPos[1] = barPos[1] - ImageBank.charWidths[1] / 4;
                        g.drawImage(ImageBank.barImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
                        ImageBank.drawText(g, list[i], txtPos[0], txtPos[1], 1);
                    }
                } else {
                    if (i + 1 == selection) {
                        // The rows next to the selection spread apart by up to cursorStep pixels
                        // as cursorShift falls to 0 after a move.
                        barPos[1] -= this.cursorStep - this.cursorShift;
                    } else if (i - 1 == selection) {
                        barPos[1] += this.cursorStep - this.cursorShift;
                    }
                    txtPos[0] = 17;
                    txtPos[1] = barPos[1] - ImageBank.charWidths[1] / 4;
                    g.drawImage(ImageBank.barImage, barPos[0], barPos[1], Graphics.LEFT | Graphics.VCENTER);
                    ImageBank.drawText(g, list[i], txtPos[0], txtPos[1], 1);
                }
                if (this.state == 1) {
                    txtPos[1] = barPos[1];
                    if (i == 0) {
                        g.drawImage(ImageBank.soundBarImage, barPos[0] + 107, barPos[1], Graphics.LEFT | Graphics.VCENTER);
                        int x = barPos[0] + 108;
                        // One segment per 10 volume units, 6 pixels apart; volume 70 draws seven.
                        for (int step = 0; step < SoundPlayer.volume / 10; ++step) {
                            g.drawImage(ImageBank.soundBarImageAlt, x, barPos[1], Graphics.LEFT | Graphics.VCENTER);
                            x += 6;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the BACK button in the bottom-right corner, moving it down two pixels per remaining
     * slide step.
     */
    private final void paintBackButton(final Graphics g) {
        final int h = ImageBank.buttonImage.getHeight();
        final int w = ImageBank.buttonImage.getWidth();
        int y = 320 - h;
        int x = 240 - w;
        if (this.slideOffset > 0) {
            // Slide-in starts 2*slideOffset pixels low, 40 for a 20-step slide, and rises;
            // slide-out drops by 2*(slideOffset + slideSpan).
            y += 2 * this.slideOffset;
        } else if (this.slideOffset < 0) {
            y += 2 * (this.slideOffset + this.slideSpan);
        }
        // The label is placed 20 pixels right of and 2 pixels below the button image's corner.
        x += 20;
        y += 2;
        g.drawImage(ImageBank.buttonImage, x - 20, y - 2, Graphics.LEFT | Graphics.TOP);
        ImageBank.drawText(g, "BACK", x, y, 4);
    }

    /**
     * Configures scene nodes, camera and light for the new state: the intro camera on the track,
     * record and vehicle screens, and the player camera with race karts for all other states.
     */
    private final void setupScene() {
        switch (this.state) {
            case 3:
            case 7: {
                RaceScene.world.setActiveCamera(RaceScene.introCamera);
                RaceScene.setLightLevel(this.selection);
                RaceScene.hintNode.setRenderingEnable(true);
                RaceScene.showSign(-1);
                // The track views hide every kart and checkpoint node.
                for (int i = 0; i < RaceScene.kartNodes.length; ++i) {
                    RaceScene.kartNodes[i].setRenderingEnable(false);
                }
                for (int i = 0; i < RaceScene.checkpointMeshes.length; ++i) {
                    RaceScene.checkpointMeshes[i].setRenderingEnable(false);
                }
                break;
            }
            case 11: {
                RaceScene.world.setActiveCamera(RaceScene.introCamera);
                // The vehicle screen passes 6 to setLightLevel and shows the car and checkpoint of
                // the current selection.
                RaceScene.setLightLevel(6);
                RaceScene.hintNode.setRenderingEnable(true);
                RaceScene.showSign(-1);
                RaceScene.showCar(this.selection);
                RaceScene.showCheckpoint(this.selection);
                break;
            }
            default: {
                // Other states reset world time to 0 and render only the first five kart nodes, so
                // kartNodes must hold at least five; wheel nodes from index 5 on are enabled.
                RaceScene.world.animate(0);
                RaceScene.world.setActiveCamera(RaceScene.playerCamera);
                RaceScene.setLightLevel(0);
                RaceScene.showSign(0);
                for (int i = 0; i < RaceScene.kartNodes.length; ++i) {
                    RaceScene.kartNodes[i].setRenderingEnable(false);
                }
                for (int i = 0; i < 5; ++i) {
                    RaceScene.kartNodes[i].setRenderingEnable(true);
                }
                for (int i = 0; i < RaceScene.checkpointMeshes.length; ++i) {
                    RaceScene.checkpointMeshes[i].setRenderingEnable(false);
                }
                RaceScene.trackMesh.setRenderingEnable(false);
                for (int i = 5; i < RaceScene.wheelNodes.length; ++i) {
                    RaceScene.wheelNodes[i].setRenderingEnable(true);
                }
                break;
            }
        }
    }
}
