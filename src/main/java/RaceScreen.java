/*
 * Runs the race screen as a numbered state machine held in the static field state. The states are
 * loading (7), intro fade-in (10), ready count (0), racing (1), the pause, options and exit menus
 * (3 to 5), finish (6), result pages (8), next race (11) and tournament result (12). keyPressed
 * and keyReleased take input, update advances one frame of timers and RaceManager simulation, and
 * paint draws the scene and overlays through RaceScene and ImageBank. setState resets selection
 * and reloads timer from the state's duration. A positive timer counts down through an entry
 * phase, while transitionTo makes it negative so update counts up and enters pendingState at -1.
 * show starts the first race, and in tournament mode nextRace walks the tournament's track row
 * before state 12 unlocks content according to the player's standing.
 */
import javax.microedition.lcdui.Graphics;

final class RaceScreen implements Screen
{

  /**
   * Shared by all instances. keyPressed, update and paint all branch on it.
   */
  static int state = 0;
  /**
   * State that update enters once a negative timer started by transitionTo reaches -1. Like state,
   * it is static and shared by all instances.
   */
  static int pendingState = 0;
  /**
   * Five held flags. keyPressed sets them in state 1 and keyReleased clears them. update turns them
   * into holdFrames.
   */
  boolean[] keyHeld = { false, false, false, false, false };
  /**
   * Consecutive frames each keyHeld flag has been true. update adds one per frame while a key is
   * held and resets the count to 0 on release, and state 1 passes the array to
   * RaceManager.applyHeldKeys. A key held for three updates reads 3.
   */
  int[] holdFrames = { 0, 0, 0, 0, 0 };
  /**
   * Length in frames of the current state's timed phase, chosen per state in setState. The slide
   * and fade formulas divide by it, and the animated states 8, 10 and 12 give it a nonzero value.
   */
  int stateDuration = 30;
  /**
   * A positive value counts down to 0 in update as an entry phase. A negative value, set by
   * transitionTo, counts up and switches to pendingState at -1. At 0 the timer is idle, which is
   * when menus and result pages accept keys.
   */
  int timer = 30;
  /**
   * Highlighted menu row or result page. setState resets it to 0 on every change, so each menu
   * opens on its first row.
   */
  int selection = 0;
  /**
   * Copy of GameCanvas.tickCounter taken in update. The paint helpers use it modulo 3, 4, 6 and 19
   * for blinking and scrolling effects.
   */
  int frameCounter = 0;
  static final String[] difficultyNames = { "Beginners", "Pro", "Expert" };
  static final boolean[] difficultyUnlocked = { false, true, true };
  /**
   * Entry i is true while tournament i is locked. State 12 clears entry 1 or 2 when the player
   * wins the tournament before it.
   */
  static boolean[] tournamentLocked = { false, true, true };
  /**
   * Set by state 12 when the result opens something that was still locked. drawMedal uses it to
   * choose the closing message.
   */
  static boolean newUnlock = false;
  /**
   * One row per tournament, each a list of track numbers raced in order. raceIndex indexes into the
   * row.
   */
  static final int[][] tournamentTracks = { new int[] { 0, 2 }, new int[] { 1, 3 }, new int[] { 4, 5 } };
  /**
   * Position within the current tournament row. show resets it to 0 and nextRace advances it.
   */
  static int raceIndex = 0;
  /**
   * 0 takes the tournament path, with tracks from tournamentTracks and results followed by state
   * 11. Any other value leaves through state 9 after the result pages. It also sets the page
   * count: 2 for mode 1, 1 for mode 2, 3 otherwise.
   */
  static int gameMode = 1;
  static int selectedShip = 0;
  static int currentTrack = 0;
  static int tournamentIndex = 0;
  /**
   * Wall-clock milliseconds recorded when the ready count ends. Resume in the pause menu moves it
   * forward by the paused span.
   */
  static long raceStartTime = 0L;
  static long pauseStartTime = 0L;
  /**
   * Rows of the pause menu in state 3. Their order matches the selection values 0, 1 and 2 handled
   * in keyPressed.
   */
  String[] menuItems = { "Resume", "Options", "Exit" };
  SoundPlayer sound;

  /**
   * Keeps the sound player used for music tracks and volume changes.
   */
  RaceScreen(SoundPlayer sound)
  {
    this.sound = sound;
  }

  /**
   * Starts the first race. It sets state 7 while image set 2 loads, places the player's ship and
   * picks the track. It then starts RaceManager and music track 1 and ends in the intro state 10,
   * whose setState also resets the player camera.
   */
  public final void show()
  {
    this.setState(7);
    ImageBank.collectGarbage();
    ImageBank.loadImages(2);
    Racer.playerIndex = selectedShip;
    // Only a tournament takes its track from the tournament table. The other modes keep the
    // currentTrack already set.
    if(gameMode == 0)
      currentTrack = tournamentTracks[tournamentIndex][0];

    // Resetting here makes the first nextRace call move to the row's second entry.
    raceIndex = 0;
    RaceManager.startRace(0);
    RaceScene.selectView(2);
    this.sound.playTrack(1);
    // The intro lasts 60 frames, and update fades the light in over the first ten of them.
    this.setState(10);
  }

  /**
   * Moves to the next track of the current tournament. Once raceIndex passes the last entry it goes
   * to state 12 instead. With a row of two tracks, raceIndex 2 ends the tournament.
   */
  public final void nextRace()
  {
    ++raceIndex;
    if(raceIndex >= tournamentTracks[tournamentIndex].length)
      this.setState(12);
    else
    {
      // State 7 is set while the next race is prepared, as in show, and state 10 then replays the
      // intro for the new track.
      this.setState(7);
      currentTrack = tournamentTracks[tournamentIndex][raceIndex];
      RaceManager.startRace(2);
      RaceScene.selectView(2);
      this.setState(10);
    }
  }

  /**
   * Clears the held flag using the same key-to-index mapping keyPressed uses in state 1: key 1 to
   * 0, 6 to 1, 2 to 2 and 5 to 3. Releases are handled in every state, so a key released while
   * paused still clears its flag.
   */
  public final void keyReleased(int key)
  {
    switch(key)
    {
      case 1:
        this.keyHeld[0] = false;
        break;
      case 2:
        this.keyHeld[2] = false;
        break;
      case 5:
        this.keyHeld[3] = false;
      case 3:
      case 4:
      default:
        break;
      case 6:
        this.keyHeld[1] = false;
    }

  }

  /**
   * Handles a key according to the current state. Outside states 0, 1 and 6, a press during a
   * running timer only shortens that timer. Otherwise the key moves a selection, changes the
   * volume or starts another state.
   */
  public final void keyPressed(int key)
  {
    // Outside of racing, a key press skips the running transition
    if(state != 0 && state != 1 && state != 6)
    {
      // Setting the timer to 1 lets the next update bring it to 0, which ends an entry slide at
      // once. For example, state 8 entering with timer 10 jumps almost straight to its resting
      // box.
      if(this.timer > 0)
      {
        this.timer = 1;
        return;
      }

      // -1 makes the next update enter pendingState directly, skipping the remaining exit frames.
      if(this.timer < 0)
      {
        this.timer = -1;
        return;
      }
    }

    // In the states other than 0, 1 and 6, this switch is reached only with timer 0, so menu and
    // page keys act only after any slide has ended.
    switch(state)
    {
      case 0:
      default:
        break;
      case 1:
        switch(key)
        {
          case -7:
            // Marks when the pause began. Resume adds the paused span to raceStartTime.
            pauseStartTime = System.currentTimeMillis();
            this.setState(3);
            break;
          // Each handled key sets one keyHeld entry and returns. update turns the flag into a
          // holdFrames count on the next frame.
          case 1:
            this.keyHeld[0] = true;
            return;
          case 2:
            this.keyHeld[2] = true;
            return;
          case 3:
          case 4:
          default:
            return;
          case 5:
            this.keyHeld[3] = true;
            return;
          case 6:
            this.keyHeld[1] = true;
        }

        return;
      case 2:
        return;
      case 3:
        switch(key)
        {
          case 1:
            // Adding 2 modulo 3 steps back with wrap-around: selection 0 becomes 2, and 2 becomes
            // 1.
            this.selection = (this.selection + 2) % 3;
            return;
          case 6:
            this.selection = (this.selection + 1) % 3;
            return;
          case 8:
            // Fire acts on the highlighted row: 0 resumes, 1 opens options (state 4) and 2 opens
            // the exit prompt (state 5).
            if(this.selection == 0)
            {
              // Adds the time spent in the pause menu, now minus pauseStartTime, before going back
              // to racing.
              raceStartTime += System.currentTimeMillis() - pauseStartTime;
              this.setState(1);
            }
            else if(this.selection == 1)
              this.setState(4);
            else if(this.selection == 2)
              this.setState(5);
        }

        return;
      case 4:
        switch(key)
        {
          // Both -7 and 8 return to the pause menu. setState resets selection, so the menu reopens
          // on Resume.
          case -7:
          case 8:
            this.setState(3);
          default:
            break;
          case 2:
            // State 4 shows only row 0, Sound, and no key here changes selection, so keys 2 and 5
            // lower and raise the volume.
            if(this.selection == 0)
              this.sound.adjustVolume(false);

            return;
          case 5:
            if(this.selection == 0)
              this.sound.adjustVolume(true);
        }

        return;
      case 5:
        switch(key)
        {
          case 1:
          case 6:
            // Toggles between 0 (yes) and 1 (no).
            this.selection = 1 - this.selection;
            return;
          case 8:
            // Yes goes to state 9, which calls GameStateManager.beginLoading(1). No goes back to
            // the pause menu.
            if(this.selection == 0)
              this.setState(9);
            else
              this.setState(3);
        }

        return;
      case 6:
        return;
      case 7:
        return;
      case 8:
        // Number of result pages: 3 in mode 0, 2 in mode 1, 1 in mode 2. Moving
        // back adds optionCount - 1 so the modulus never goes negative.
        int optionCount = 3;
        if(gameMode == 1)
          optionCount = 2;
        else if(gameMode == 2)
          optionCount = 1;

        switch(key)
        {
          case 2:
            // With 3 pages, going back from page 0 gives (0 + 2) % 3 = 2, which wraps to the last
            // page.
            this.selection = (this.selection + optionCount - 1) % optionCount;
            return;
          case 5:
            this.selection = (this.selection + 1) % optionCount;
            return;
          case 8:
            // Fire slides the box out through transitionTo. A tournament then continues through
            // state 11 and nextRace, while other modes leave through state 9.
            if(gameMode == 0)
              this.transitionTo(11);
            else
              this.transitionTo(9);
        }

        return;
      case 9:
        return;
      case 10:
        // Switching straight to the ready state skips the rest of the intro fade.
        this.setState(0);
        return;
      case 11:
        return;
      case 12:
        // A standing below 3 gives two pages, the medal and then the message. The second press
        // moves on to state 9. Otherwise one press is enough.
        if(RaceManager.playerCar.standing < 3)
        {
          ++this.selection;
          if(this.selection > 1)
            this.transitionTo(9);
        }
        else
        {
          this.transitionTo(9);
        }

      case 13:
    }
  }

  /**
   * Advances one frame. It copies the tick counter, steps the timer, updates holdFrames and then
   * runs the per-state simulation. The timer step comes first, so a state entered through
   * pendingState already gets its own per-state work on that same frame.
   */
  public final void update()
  {
    this.frameCounter = GameCanvas.tickCounter;
    if(this.timer > 0)
      --this.timer;
    else if(this.timer < 0)
    {
      // The timer is exactly -1 here. For example, transitionTo in state 8 sets -10, nine updates
      // bring it to -1, and the tenth update enters the pending state.
      if(this.timer >= -1)
        this.setState(pendingState);
      else
        ++this.timer;
    }

    // A key held since the last frame adds one to its count, and a released key starts again from
    // 0.
    for(int i = 0; i < 5; ++i)
    {
      if(this.keyHeld[i])
        ++this.holdFrames[i];
      else
        this.holdFrames[i] = 0;
    }

    switch(state)
    {
      case 0:
        // Keeps the light at full during the ready count that follows the intro's fade-in.
        RaceScene.setLightLevel(RaceScene.lightIntensity);
        RaceManager.updateRace(0);
        if(this.timer <= 0)
        {
          // raceStartTime is stamped when the ready count reaches 0, just before racing begins.
          raceStartTime = System.currentTimeMillis();
          this.setState(1);
        }
        break;
      // While the pause, options or exit menu is open, nothing in RaceManager is updated.
      case 3:
      case 4:
      case 5:
        break;
      // Held keys reach the cars only in this racing state.
      case 1:
        RaceManager.updateRace(0);
        RaceManager.applyHeldKeys(this.holdFrames);
        RaceManager.updateCars();
        break;
      case 6:
        RaceManager.updateRace(0);
        RaceManager.updateCars();
        // The finish display runs its 30 frames, then the result pages open.
        if(this.timer <= 0)
          this.setState(8);
        break;
      case 8:
        RaceManager.updateRace(0);
        RaceManager.updateCars();
        // Fades the light out while leaving, except after the last track of a
        // tournament. At timer -10 with duration 10 the level is full, and at -1 it is a tenth.
        if((gameMode != 0 || raceIndex < tournamentTracks[tournamentIndex].length - 1) && this.timer < 0)
          RaceScene.setLightLevel(RaceScene.lightIntensity * -this.timer / this.stateDuration);
        break;
      case 10:
        RaceManager.updateRace(0);
        // Only the first 10 of the 60 intro frames fade. Timer 60 gives 0, timer 55 gives half and
        // timer 50 gives full light.
        if(this.stateDuration - this.timer <= 10)
          RaceScene.setLightLevel(RaceScene.lightIntensity * (this.stateDuration - this.timer) / 10.0F);

        if(this.timer <= 0)
          this.setState(0);
        break;
      case 12:
        RaceManager.updateRace(0);
        RaceManager.updateCars();
        // Uses the same fade as state 8, but applies it whenever the medal screen is leaving.
        if(this.timer < 0)
          RaceScene.setLightLevel(RaceScene.lightIntensity * -this.timer / this.stateDuration);
        break;
      default:
        RaceManager.updateRace(0);
        break;
    }
  }

  /**
   * Starts an exit phase instead of switching at once. The negative timer plays the slide-out, and
   * then update calls setState with nextState. stateDuration stays that of the current state, so
   * exits from states 8 and 12 take 10 frames.
   */
  public final void transitionTo(int nextState)
  {
    // A negative timer counts up until the pending state is entered
    this.timer = -this.stateDuration;
    pendingState = nextState;
  }

  /**
   * Switches state and applies its entry work. Every call resets selection to 0 and stateDuration
   * to 30 before the per-state choice, and it loads timer from stateDuration last.
   */
  public final void setState(int newState)
  {
    state = newState;
    this.stateDuration = 30;
    this.selection = 0;
    switch(state)
    {
      case 0:
        // Entering the ready count restores full light after the intro fade.
        RaceScene.setLightLevel(RaceScene.lightIntensity);
        this.stateDuration = 30;
        break;
      case 1:
        // Racing gets a 1-frame timer, so the lap display then depends on countdown to set a
        // longer one.
        this.stateDuration = 1;
        break;
      case 2:
      default:
        break;
      case 3:
      case 4:
      case 5:
        // Zero duration leaves the timer idle, so these menus take keys immediately.
        this.stateDuration = 0;
        break;
      case 6:
        this.stateDuration = 30;
        break;
      case 9:
        // Leaving the race goes through GameStateManager.beginLoading(1).
        GameStateManager.beginLoading(1);
        break;
      case 8:
        this.stateDuration = 10;
        break;
      case 10:
        this.stateDuration = 60;
        // The player camera is reset before the intro begins.
        RaceManager.playerCar.resetCamera();
        break;
      case 11:
        // nextRace sets the following state itself: 7 then 10, or 12 after the row's last track.
        this.nextRace();
        break;
      // standing is the player's place in the tournament, where 0 is first. newUnlock is set only
      // when the flag was still true before it is cleared, so a repeated result does not report it
      // again.
      case 12:
        this.stateDuration = 10;
        // The flag is cleared first, so only this result decides the message.
        newUnlock = false;
        int i;
        if(tournamentIndex == 0)
        {
          if(RaceManager.playerCar.standing == 0)
          {
            if(tournamentLocked[1])
              newUnlock = true;

            tournamentLocked[1] = false;

            // Unlocks every track in the next tournament's row, which for row 1 means tracks 1 and
            // 3.
            for(i = 0; i < tournamentTracks[1].length; ++i)
              TrackData.trackLocked[tournamentTracks[1][i]] = false;

            Racer.vehicleLocked[2] = false;
            Racer.vehicleLocked[3] = false;
            Racer.vehicleLocked[4] = false;
          }
          else if(RaceManager.playerCar.standing == 1)
          {
            // Only vehicle 3 is tested, because it is the one that second place adds over third.
            if(Racer.vehicleLocked[3])
              newUnlock = true;

            Racer.vehicleLocked[2] = false;
            Racer.vehicleLocked[3] = false;
          }
          else if(RaceManager.playerCar.standing == 2)
          {
            if(Racer.vehicleLocked[2])
              newUnlock = true;

            Racer.vehicleLocked[2] = false;
          }
        }
        else if(tournamentIndex == 1)
        {
          if(RaceManager.playerCar.standing == 0)
          {
            if(tournamentLocked[2])
              newUnlock = true;

            tournamentLocked[2] = false;

            // Row 2 lists tracks 4 and 5, so both are unlocked.
            for(i = 0; i < tournamentTracks[2].length; ++i)
              TrackData.trackLocked[tournamentTracks[2][i]] = false;

            Racer.vehicleLocked[5] = false;
            Racer.vehicleLocked[6] = false;
            Racer.vehicleLocked[7] = false;
          }
          else if(RaceManager.playerCar.standing == 1)
          {
            if(Racer.vehicleLocked[6])
              newUnlock = true;

            Racer.vehicleLocked[5] = false;
            Racer.vehicleLocked[6] = false;
          }
          else if(RaceManager.playerCar.standing == 2)
          {
            if(Racer.vehicleLocked[5])
              newUnlock = true;

            Racer.vehicleLocked[5] = false;
          }
        }
        else if(tournamentIndex == 2)
        {
          // Tournament 2 has no later tournament to open, so first and second place both unlock
          // only vehicles 8 and 9.
          if(RaceManager.playerCar.standing == 0)
          {
            if(Racer.vehicleLocked[9])
              newUnlock = true;

            Racer.vehicleLocked[8] = false;
            Racer.vehicleLocked[9] = false;
          }
          else if(RaceManager.playerCar.standing == 1)
          {
            if(Racer.vehicleLocked[9])
              newUnlock = true;

            Racer.vehicleLocked[8] = false;
            Racer.vehicleLocked[9] = false;
          }
          else if(RaceManager.playerCar.standing == 2)
          {
            if(Racer.vehicleLocked[8])
              newUnlock = true;

            Racer.vehicleLocked[8] = false;
          }
        }

        // Standings 0 to 2 play music track 2, and any other standing plays track 3.
        if(RaceManager.playerCar.standing < 3)
          this.sound.playTrack(2);
        else
          this.sound.playTrack(3);
    }

    // Set last because case 11 calls nextRace, which itself calls setState. The timer then matches
    // the state nextRace ended in: 60 for state 10, or 10 for state 12.
    this.timer = this.stateDuration;
  }

  /**
   * Every state except 7 draws the race scene first and puts its HUD, menu or result box on top.
   * State 7 instead fills the 240 by 320 screen with black.
   */
  public final void paint(Graphics graphics)
  {
    if(state != 7)
    {
      RaceScene.renderFrame(graphics);
      graphics.setColor(0x00808080);
    }

    int textX;
    switch(state)
    {
      case 0:
        this.drawRacers(graphics);
        this.drawTimer(graphics);
        this.drawSpeedometer(graphics);
        // Centres the five letters of "ready". With a spacing of 12, x = (240 - 60) / 2 = 90.
        textX = (240 - 5 * ImageBank.charSpacing[1]) / 2;
        ImageBank.drawText(graphics, "ready", textX, 160, 1);
        break;
      case 1:
        this.drawRacers(graphics);
        this.drawTimer(graphics);
        this.drawSpeedometer(graphics);
        this.drawLapInfo(graphics);
        this.drawWrongWay(graphics);
        graphics.setColor(255, 0, 0);
      case 2:
      default:
        break;
      case 3:
        this.drawMenu(graphics);
        break;
      case 4:
        this.drawMenu(graphics);
        break;
      case 5:
        this.drawMenu(graphics);
        break;
      case 6:
        this.drawRacers(graphics);
        this.drawTimer(graphics);
        this.drawSpeedometer(graphics);
        this.drawFinished(graphics);
        this.drawLapInfo(graphics);
        break;
      case 7:
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        // Right-aligns the seven characters of "loading" so they end 10 pixels from the right
        // edge.
        textX = 240 - 7 * ImageBank.charSpacing[1] - 10;
        ImageBank.drawText(graphics, "loading", textX, 300, 1);
        break;
      case 8:
        this.drawRecordsScreen(graphics);
        break;
      case 12:
        this.drawMedal(graphics);
    }

  }

  /**
   * Centred the same way as "ready", using eight characters.
   */
  private final void drawFinished(Graphics graphics)
  {
    int textX = (240 - 8 * ImageBank.charSpacing[1]) / 2;
    ImageBank.drawText(graphics, "finished", textX, 160, 1);
  }

  /**
   * Draws the position bar at the left, with one icon per car on the row given by its car_index
   * and an arrow beside the player's car. The bar slides in during the first 10 frames of state 0
   * and out during the last 10 of state 6.
   */
  private final void drawRacers(Graphics graphics)
  {
    int[] pos = new int[] { 0, 25 };
    int[] rowOffsets = new int[] { -2, 20, 42, 64, 82 };
    int[] columnOffsets = new int[] { 13, 13, 13, 13, 13 };
    // slide is 10 on entering state 0 (timer 30, duration 30) and falls to 1 at timer 21. x
    // therefore goes -44, -39 and so on to -4, then settles at 0.
    int slide = this.timer - this.stateDuration + 10;
    if(state == 6)
    {
      // In state 6 the bar leaves: timer 10 gives x 0, timer 5 gives -22 and timer 0 gives -44.
      if(this.timer >= 0 && this.timer <= 10)
        pos[0] = -44 + this.timer * 44 / 10;
    }
    else if(state == 0 && slide > 0 && slide <= 10)
    {
      pos[0] = -slide * 44 / 10;
    }

    graphics.drawImage(ImageBank.barPosImage, pos[0], pos[1], Graphics.LEFT | Graphics.TOP);

    for(int i = 0; i < RaceManager.cars.length; ++i)
    {
      // Cars with car_index below 3 use icon variant 0 and an arrow 6 pixels down. The others use
      // variant 1 and an arrow 4 pixels down. The player's car is found by matching vehicleIndex.
      if(RaceManager.cars[i].car_index < 3)
      {
        ImageBank.drawCarIcon(graphics, pos[0] + columnOffsets[RaceManager.cars[i].car_index], pos[1] + rowOffsets[RaceManager.cars[i].car_index], RaceManager.cars[i].vehicleIndex, 0);
        if(RaceManager.cars[i].vehicleIndex == RaceManager.playerCar.vehicleIndex)
          ImageBank.drawArrow(graphics, pos[0] + 2, pos[1] + rowOffsets[RaceManager.cars[i].car_index] + 6, 1);
      }
      else
      {
        ImageBank.drawCarIcon(graphics, pos[0] + columnOffsets[RaceManager.cars[i].car_index], pos[1] + rowOffsets[RaceManager.cars[i].car_index], RaceManager.cars[i].vehicleIndex, 1);
        if(RaceManager.cars[i].vehicleIndex == RaceManager.playerCar.vehicleIndex)
          ImageBank.drawArrow(graphics, pos[0] + 2, pos[1] + rowOffsets[RaceManager.cars[i].car_index] + 4, 1);
      }
    }

  }

  /**
   * Draws the time bar centred at the top with the player's raceTime. It slides 14 pixels upward
   * in the same frames as the position bar, so state 6 at timer 5 gives y = -14 + 7 = -7.
   */
  private final void drawTimer(Graphics graphics)
  {
    int[] pos = new int[] { 120, 0 };
    int slide = this.timer - this.stateDuration + 10;
    if(state == 6)
    {
      if(this.timer >= 0 && this.timer <= 10)
        pos[1] = -14 + this.timer * 14 / 10;
    }
    else if(state == 0 && slide > 0 && slide <= 10)
    {
      pos[1] = -slide * 14 / 10;
    }

    graphics.drawImage(ImageBank.barTimeImage, pos[0], pos[1], Graphics.HCENTER | Graphics.TOP);
    String text = "TIME " + TrigTable.formatTime(RaceManager.playerCar.raceTime);
    ImageBank.drawText(graphics, text, 68, pos[1] + 3, 4);
  }

  /**
   * Draws the speed and lap panel anchored to the bottom-right corner. It moves down 24 pixels in
   * the same frames as the other bars, reaching y 332 at state 6 timer 0.
   */
  private final void drawSpeedometer(Graphics graphics)
  {
    int[] pos = new int[] { 240, 308 };
    int slide = this.timer - this.stateDuration + 10;
    if(state == 6)
    {
      if(this.timer >= 0 && this.timer <= 10)
        pos[1] += (10 - this.timer) * 24 / 10;
    }
    else if(state == 0 && slide > 0 && slide <= 10)
    {
      pos[1] += slide * 24 / 10;
    }

    // pos is the bottom-right screen corner. The same image is drawn twice, 13 pixels apart.
    graphics.drawImage(ImageBank.barSpeedImage, pos[0], pos[1], Graphics.RIGHT | Graphics.BOTTOM);
    graphics.drawImage(ImageBank.barSpeedImage, pos[0], pos[1] - 13, Graphics.RIGHT | Graphics.BOTTOM);
    // Speed is scaled by 10 and truncated, so a speed of 12.34 is drawn as 123.
    ImageBank.drawNumber(graphics, (int)(RaceManager.playerCar.speed * 10.0F), 3, pos[0] - 61, pos[1] - 9, 4);
    ImageBank.drawText(graphics, "km/h", pos[0] - 34, pos[1] - 9, 4);
    int lap;
    // lapsDone + 1 is the lap in progress, kept within 1 to the lap count. With 3 laps and
    // lapsDone 3 it still reads "Lap 3/3".
    if((lap = RaceManager.playerCar.lapsDone + 1) <= 0)
      lap = 1;

    if(lap > TrackData.lapCounts[RaceManager.trackData.trackIndex])
      lap = TrackData.lapCounts[RaceManager.trackData.trackIndex];

    String text = "Lap " + lap + "/" + TrackData.lapCounts[RaceManager.trackData.trackIndex];
    ImageBank.drawText(graphics, text, pos[0] - 61, pos[1] - 22, 4);
  }

  /**
   * Draws the result box for state 8. The box slides in from the left while timer is positive and
   * out to the right while it is negative. selection picks the page: 0 records, 1 rankings,
   * anything else overall.
   */
  private final void drawRecordsScreen(Graphics graphics)
  {
    int[] boxPos = new int[] { 0, 96 };
    // With duration 10, timer 10 puts the box at -176 and timer 1 at -17. On exit, timer -1 puts
    // it at 240, off the right edge.
    if(this.timer > 0)
      boxPos[0] = -this.timer * 176 / this.stateDuration;
    else if(this.timer < 0)
      boxPos[0] = 240 + (this.timer + 1) * 176 / this.stateDuration;

    graphics.drawImage(ImageBank.helpBoxImage, boxPos[0], boxPos[1], Graphics.LEFT | Graphics.TOP);
    // 13 stripe images 19 pixels apart span 247 pixels, which covers the 240-pixel width while the
    // offset scrolls through 0 to 18.
    int stripeOffset = this.frameCounter % 19;
    int[] bannerPos = new int[] { boxPos[0], boxPos[1] - 8 };

    for(int stripe = 0; stripe < 13; ++stripe)
      graphics.drawImage(ImageBank.barSelArrowImage, bannerPos[0] + stripeOffset + stripe * 19, bannerPos[1], Graphics.LEFT | Graphics.VCENTER);

    int[] textPos = new int[] { boxPos[0] + 15, boxPos[1] + 10 };
    String title;
    int newRecordShown;
    int[] columns;
    if(this.selection == 0)
    {
      title = "Records";
      newRecordShown = 0;
      columns = new int[] { textPos[0], textPos[0] + 55, textPos[0] + 125 };
      ImageBank.drawText(graphics, "TOTAL:", columns[0], textPos[1], 3);
      // A total time at or below the track's stored time flashes "NEW!" in font 4 for 3 of every 6
      // frames.
      if(RaceManager.playerCar.elapsedTime <= TrackData.trackTimes[RaceManager.trackData.trackIndex])
      {
        if(this.frameCounter % 6 < 3)
        {
          ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.elapsedTime), columns[1], textPos[1], 4);
          ImageBank.drawText(graphics, "NEW!", columns[2], textPos[1], 4);
        }
        else
        {
          ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.elapsedTime), columns[1], textPos[1], 2);
        }
      }
      else
      {
        ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.elapsedTime), columns[1], textPos[1], 2);
      }

      textPos[1] += 18;

      for(int lap = 0; lap < RaceManager.playerCar.lapTimes.length; ++lap)
      {
        ImageBank.drawText(graphics, "LAP " + (lap + 1) + ":", columns[0], textPos[1], 3);
        // newRecordShown limits "NEW!" to the first lap that meets the lap time. Later qualifying
        // laps are drawn plainly.
        if(newRecordShown == 0 && RaceManager.playerCar.lapTimes[lap] <= TrackData.lapTimes[RaceManager.trackData.trackIndex])
        {
          newRecordShown = 1;
          if(this.frameCounter % 6 < 3)
          {
            ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.lapTimes[lap]), columns[1], textPos[1], 4);
            ImageBank.drawText(graphics, "NEW!", columns[2], textPos[1], 4);
          }
          else
          {
            ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.lapTimes[lap]), columns[1], textPos[1], 2);
          }
        }
        else
        {
          ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.lapTimes[lap]), columns[1], textPos[1], 2);
        }

        textPos[1] += 18;
      }
    }
    else if(this.selection == 1)
    {
      title = "Rankings";
      columns = new int[] { textPos[0], textPos[0] + 45, textPos[0] + 100 };
      textPos[1] += 18;

      for(int car = 0; car < RaceManager.cars.length; ++car)
      {
        // Rows are placed by car_index, so the list reads in rank order whatever the car
        // array order.
        int rowY = textPos[1] + RaceManager.cars[car].car_index * 18;
        // The player's row is skipped for 3 of every 6 frames, so it blinks.
        if(RaceManager.cars[car].vehicleIndex != RaceManager.playerCar.vehicleIndex || this.frameCounter % 6 >= 3)
        {
          ImageBank.drawText(graphics, "" + (RaceManager.cars[car].car_index + 1), columns[0], rowY, 3);
          ImageBank.drawCarIcon(graphics, columns[1], rowY - 2, RaceManager.cars[car].vehicleIndex, 1);
        }
      }
    }
    else
    {
      title = "Overall";
      columns = new int[] { textPos[0], textPos[0] + 45, textPos[0] + 115 };
      ImageBank.drawText(graphics, "SCORE", columns[2], textPos[1], 3);
      textPos[1] += 18;

      for(int car = 0; car < RaceManager.cars.length; ++car)
      {
        // The Overall page places rows by standing instead.
        int rowY = textPos[1] + RaceManager.cars[car].standing * 18;
        if(RaceManager.cars[car].vehicleIndex != RaceManager.playerCar.vehicleIndex || this.frameCounter % 6 >= 3)
        {
          ImageBank.drawText(graphics, "" + (RaceManager.cars[car].standing + 1), columns[0], rowY, 3);
          ImageBank.drawCarIcon(graphics, columns[1], rowY - 2, RaceManager.cars[car].vehicleIndex, 1);
          ImageBank.drawText(graphics, "" + RaceManager.cars[car].score, columns[2], rowY, 3);
        }
      }
    }

    // The title is centred across 240 pixels in font 0. The banner image is drawn after the
    // stripes, at the same y, so it covers them.
    textPos = new int[] { bannerPos[0] + (240 - ImageBank.charSpacing[0] * title.length()) / 2, bannerPos[1] - ImageBank.charWidths[0] / 4 };
    graphics.drawImage(ImageBank.barSelImage, bannerPos[0], bannerPos[1], Graphics.LEFT | Graphics.VCENTER);
    ImageBank.drawText(graphics, title, textPos[0], textPos[1], 0);
    // The arrows sit 3 pixels outside the title on each side and shift outward by frameCounter %
    // 3.
    ImageBank.drawArrow(graphics, textPos[0] - 3 - 9 - this.frameCounter % 3, bannerPos[1] - 4, 0);
    ImageBank.drawArrow(graphics, textPos[0] + 3 + ImageBank.charSpacing[0] * title.length() + this.frameCounter % 3, bannerPos[1] - 4, 1);
    // The proceed hint blinks and is hidden while the box slides out, when timer is negative.
    if(this.timer >= 0 && this.frameCounter % 4 < 2)
    {
      String hint = "Press 'FIRE'";
      ImageBank.drawText(graphics, hint, (240 - hint.length() * ImageBank.charSpacing[2]) / 2, boxPos[1] + 140, 2);
      hint = "to proceed";
      ImageBank.drawText(graphics, hint, (240 - hint.length() * ImageBank.charSpacing[2]) / 2, boxPos[1] + 150, 2);
    }

  }

  /**
   * Draws the tournament result box in state 12 with the same slide as the result pages. Standings
   * 0 to 2 show the medal page at selection 0 and then the closing message at selection 1. Any
   * other standing sees only the loss message.
   */
  private final void drawMedal(Graphics graphics)
  {
    int[] boxPos = new int[] { 0, 96 };
    if(this.timer > 0)
      boxPos[0] = -this.timer * 176 / this.stateDuration;
    else if(this.timer < 0)
      boxPos[0] = 240 + (this.timer + 1) * 176 / this.stateDuration;

    graphics.drawImage(ImageBank.helpBoxImage, boxPos[0], boxPos[1], Graphics.LEFT | Graphics.TOP);
    if(RaceManager.playerCar.standing < 3)
    {
      if(this.selection == 0)
      {
        String medalName = "GOLD";
        if(RaceManager.playerCar.standing == 1)
          medalName = "SILVER";
        else if(RaceManager.playerCar.standing == 2)
          medalName = "BRONZE";

        // Clip to a single 36-pixel medal out of the medal strip
        graphics.setClip(boxPos[0] + 102, 0, 36, 320);
        // Medals sit 36 pixels apart in one strip. Shifting left by standing * 36 brings gold (0),
        // silver (1) or bronze (2) under the clip.
        graphics.drawImage(ImageBank.medalsImage, boxPos[0] + 102 - RaceManager.playerCar.standing * 36, boxPos[1] + 64, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
        ImageBank.drawWrappedText(graphics, "You are awarded the " + medalName + " medal", boxPos[0] + 15 + 55, boxPos[1] + 37, boxPos[1] + 37, 140, 127, 2);
      }
      else
      {
        String message;
        if(newUnlock)
          message = "New ships and tracks are available!";
        else
          message = "Thanks for playing!";

        // Winning the last tournament replaces the unlock message.
        if(tournamentIndex == 2 && RaceManager.playerCar.standing == 0)
          message = "You have won all tournaments. Thanks for playing!";

        ImageBank.drawWrappedText(graphics, message, boxPos[0] + 15, boxPos[1] + 37, boxPos[1] + 37, 140, 127, 2);
      }
    }
    else
    {
      ImageBank.drawWrappedText(graphics, "You lost the tournament. Please try again later!", boxPos[0] + 15, boxPos[1] + 37, boxPos[1] + 37, 140, 127, 2);
    }

  }

  /**
   * Gives the timer 50 frames. In state 1 keys never shorten it, and drawLapInfo shows the last
   * lap time while it runs.
   */
  public final void countdown()
  {
    this.timer = 50;
  }

  /**
   * While the timer is positive, draws the last completed lap's time at (160, 20), with a blinking
   * note when it meets the stored lap time.
   */
  private final void drawLapInfo(Graphics graphics)
  {
    int[] pos = new int[] { 160, 20 };
    int lap;
    // lapsDone - 1 is the lap just completed. Nothing is drawn before the first lap is done.
    if(this.timer > 0 && (lap = RaceManager.playerCar.lapsDone - 1) >= 0)
    {
      ImageBank.drawText(graphics, TrigTable.formatTime(RaceManager.playerCar.lapTimes[lap]), pos[0], pos[1], 2);
      if(RaceManager.playerCar.lapTimes[lap] <= TrackData.lapTimes[RaceManager.trackData.trackIndex] && this.frameCounter % 6 < 3)
        ImageBank.drawText(graphics, "new record!", pos[0], pos[1] + 10, 2);

      // With a lap count of 3, lap index 1 means two laps are done, so "final lap" flashes as the
      // third lap begins.
      if(lap == TrackData.lapCounts[RaceManager.trackData.trackIndex] - 2 && this.frameCounter % 6 < 3)
      {
        int textX = (240 - 9 * ImageBank.charSpacing[1]) / 2;
        ImageBank.drawText(graphics, "final lap", textX, 160, 1);
      }
    }

  }

  /**
   * Draws the pause, options and exit menus on the help box. The highlighted row gets the
   * scrolling stripes, the selection bar, an arrow and font 0, while other rows use font 1. Rows
   * are 22 pixels apart.
   */
  private final void drawMenu(Graphics graphics)
  {
    int[] boxPos = new int[] { 0, 70 };
    int[] textPos = new int[] { boxPos[0] + 20, boxPos[1] + 25 };
    String[] labels = new String[] { "Sound", "Vibrate" };
    graphics.drawImage(ImageBank.helpBoxImage, boxPos[0], boxPos[1], Graphics.LEFT | Graphics.TOP);
    int item;
    int stripe;
    int stripeOffset;
    switch(state)
    {
      case 3:
        for(item = 0; item < this.menuItems.length; ++item)
        {
          if(item == this.selection)
          {
            stripeOffset = this.frameCounter % 19;

            for(stripe = 0; stripe < 13; ++stripe)
              graphics.drawImage(ImageBank.barSelArrowImage, stripeOffset + stripe * 19, textPos[1], Graphics.LEFT | Graphics.VCENTER);

            graphics.drawImage(ImageBank.barSelImage, boxPos[0], textPos[1], Graphics.LEFT | Graphics.VCENTER);
            ImageBank.drawArrow(graphics, 2 + this.frameCounter % 3, textPos[1] - 4, 1);
            // The text is raised by a quarter of the charWidths entry for its font, so it lines up
            // with the bar, which is vertically centred on textPos[1].
            ImageBank.drawText(graphics, this.menuItems[item], textPos[0], textPos[1] - ImageBank.charWidths[0] / 4, 0);
          }
          else
          {
            ImageBank.drawText(graphics, this.menuItems[item], textPos[0], textPos[1] - ImageBank.charWidths[1] / 4, 1);
          }

          textPos[1] += 22;
        }

        return;
      case 4:
        // The options screen shows only row 0, Sound, placed 33 pixels lower than the pause menu
        // rows.
        for(item = 0; item < 1; ++item)
        {
          if(item == this.selection)
          {
            stripeOffset = this.frameCounter % 19;

            for(stripe = 0; stripe < 13; ++stripe)
              graphics.drawImage(ImageBank.barSelArrowImage, stripeOffset + stripe * 19, textPos[1] + 33, Graphics.LEFT | Graphics.VCENTER);

            graphics.drawImage(ImageBank.barSelImage, boxPos[0], textPos[1] + 33, Graphics.LEFT | Graphics.VCENTER);
            ImageBank.drawArrow(graphics, 2 + this.frameCounter % 3, textPos[1] - 4 + 33, 1);
            ImageBank.drawText(graphics, labels[item], textPos[0], textPos[1] - ImageBank.charWidths[0] / 4 + 33, 0);
          }
          else
          {
            ImageBank.drawText(graphics, labels[item], textPos[0], textPos[1] - ImageBank.charWidths[1] / 4 + 33, 1);
          }

          if(item == 0)
          {
            // Volume bar: one segment per 10 volume units
            graphics.drawImage(ImageBank.soundBarImage, boxPos[0] + 107, textPos[1] + 33, Graphics.LEFT | Graphics.VCENTER);
            int barX = boxPos[0] + 108;

            // Draws one segment per 10 volume units, so volume 45 gives 4 segments at x 108, 114,
            // 120 and 126.
            for(int step = 0; step < SoundPlayer.volume / 10; ++step)
            {
              graphics.drawImage(ImageBank.soundBarImageAlt, barX, textPos[1] + 33, Graphics.LEFT | Graphics.VCENTER);
              barX += 6;
            }
          }

          textPos[1] += 22;
        }

        return;
      case 5:
        // Reuses the labels array for the exit prompt, with row 0 yes and row 1 no, matching
        // keyPressed in state 5.
        labels[0] = "yes";
        labels[1] = "no";
        for(item = 0; item < 2; ++item)
        {
          if(item == this.selection)
          {
            stripeOffset = this.frameCounter % 19;

            for(stripe = 0; stripe < 13; ++stripe)
              graphics.drawImage(ImageBank.barSelArrowImage, stripeOffset + stripe * 19, textPos[1], Graphics.LEFT | Graphics.VCENTER);

            graphics.drawImage(ImageBank.barSelImage, boxPos[0], textPos[1], Graphics.LEFT | Graphics.VCENTER);
            ImageBank.drawArrow(graphics, 2 + this.frameCounter % 3, textPos[1] - 4, 1);
            ImageBank.drawText(graphics, labels[item], textPos[0], textPos[1] - ImageBank.charWidths[0] / 4, 0);
          }
          else
          {
            ImageBank.drawText(graphics, labels[item], textPos[0], textPos[1] - ImageBank.charWidths[1] / 4, 1);
          }

          textPos[1] += 22;
        }
      case 6:
      default:
    }
  }

  /**
   * Blinks for 3 of every 6 frames. For turnCategory 1 or 2, a clip shows one 41-pixel-wide part
   * of arrowSprite. Category 1 shows the sprite's left 41 columns at x 70. Category 2 draws the
   * sprite at x 88, so its columns from 41 onward appear at x 129. Category 3 shows "wrong way"
   * centred, and the clip is restored to the full screen after each sprite draw.
   */
  private final void drawWrongWay(Graphics graphics)
  {
    int direction;
    if(this.frameCounter % 6 < 3)
    {
      int arrowX = 0;
      if((direction = RaceManager.playerCar.turnCategory()) == 1)
      {
        arrowX = 70;
        graphics.setClip(70, 0, 41, 320);
        graphics.drawImage(ImageBank.arrowSprite, arrowX, 70, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
      }
      else if(direction == 2)
      {
        arrowX = 88;
        graphics.setClip(129, 0, 41, 320);
        graphics.drawImage(ImageBank.arrowSprite, arrowX, 70, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
      }
      else if(direction == 3)
      {
        int textX = (240 - 9 * ImageBank.charSpacing[1]) / 2;
        ImageBank.drawText(graphics, "wrong way", textX, 160, 1);
      }
    }

  }
}
