/*
 * Simulates one kart per instance: its stats come from static per-vehicle tables indexed by
 * vehicleIndex, and its track data comes from RaceManager.trackData. Input methods
 * (steerLeft/steerRight, setAccelerate, setBrake) or the AI in steerToCheckpoint only set flags
 * and the steer value. The next update() uses them to apply drag, thrust or braking, grip,
 * gravity, wall bounce and turning, then clears them. Because of this, input must be given again
 * each frame before update(). updateNodes() copies position, heading, altitude and steering onto
 * the scene nodes and, for the player's kart, moves the camera.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

final class Racer {
    /**
     * Ten entries, one per vehicle, in the same order as vehicleNames. Each is scaled by 0.1 into
     * maxThrust.
     */
    static final float[] baseAccel = new float[] { 13.0F, 15.0F, 14.0F, 13.0F, 14.0F, 15.0F, 17.0F, 21.0F, 15.0F, 17.0F };
    /**
     * initStats reads only index 2 of this table and of gripLevels.
     */
    static final float[] steerLevels = new float[]{ 3.0F, 3.3F, 3.6F };
    static final float[] gripLevels = new float[]{ 0.08F, 0.15F, 0.25F };
    static final int[] massTable;
    static final int[] radiusTable;
    static final float[] speedTable;
    static final String[] vehicleNames;
    static final boolean[] lockedTable;
    /**
     * Starts with the same values as lockedTable, but can be changed.
     */
    static boolean[] vehicleLocked;
    int waypointIndex;
    int lapCount;
    int nextCheckpoint;
    int routeIndex;
    float[] lastCheckpointPos = new float[2];
    float[] prevCheckpointPos = new float[2];
    int lapsDone = -1;
    long[] lapTimes = null;
    long elapsedTime = 0L;
    long raceTime = 0L;
    int car_index = 0;
    boolean finished = false;
    int score = 0;
    int standing = 0;
    float[] position = new float[2];
    float[] velocity = new float[2];
    /**
     * Added to velocity once in update, then zeroed at the end of that frame.
     */
    float[] pendingNudge = new float[2];
    float[] heading = new float[2];
    float[] targetPos = new float[] { 0.0F, 0.0F };
    /**
     * Set to null by reset and respawn. update reads it only when checkCollision returns -3.
     */
    float[] wallNormal = new float[2];
    int currentSector = -1;
    float fallSpeed = 0.0F;
    float baseHeight = 0.0F;
    /**
     * Zero means grounded (isStopped). Positive means airborne and negative means falling off the
     * track; below -200 a respawn starts.
     */
    float altitude = 0.0F;
    float maxThrust;
    float minThrust;
    float accelDivisor;
    float thrust;
    float speed;
    float speedFactor;
    float angle = 0.0F;
    float angularVel = 0.0F;
    float steer;
    boolean braking = false;
    boolean accelerating = false;
    boolean steerInput = false;
    float slideTimer = 0.0F;
    float flashTimer = 0.0F;
    float radius = 10.0F;
    int mass = 80;
    float maxSteer = 5.0F;
    float speedLimit = 10.0F;
    Node bodyNode;
    Node wheelNode;
    int vehicleIndex;
    static int playerIndex;
    /**
     * Counts the 15 respawn frames down to zero.
     */
    int respawnTimer = 0;
    boolean ready = true;
    float grip = 0.5F;
    /**
     * Angle bands, in degrees, that steerToCheckpoint uses to pick how hard to turn.
     */
    static float nearDist;
    static float midDist;
    static float farDist;
    static float farthestDist;
    static float nudgeFactor;
    int frameCount = 0;
    /**
     * Chase camera position, eased toward a target each frame by updateCamera.
     */
    float[] cameraPos = new float[] { 0.0F, 0.0F, 10.0F };

    static {
        massTable = new int[] { 10, 7, 13, 13, 16, 13, 16, 16, 19, 19 };
        radiusTable = new int[] { 8, 7, 9, 8, 11, 8, 7, 9, 8, 11 };
        speedTable = new float[] { 3.7F, 3.5F, 3.5F, 3.5F, 3.3F, 5.0F, 3.9F, 3.7F, 3.9F, 3.7F };
        vehicleNames = new String[] { "Twister", "Rabbit", "GearX", "Neon", "BigJet", "Twister ex", "Rabbit ex", "GearX ex", "Neon ex", "BigJet ex" };
        lockedTable = new boolean[] { false, false, true, true, true, true, true, true, true, true };
        vehicleLocked = new boolean[] { false, false, true, true, true, true, true, true, true, true };
        playerIndex = 0;
        nearDist = 15.0F;
        midDist = 25.0F;
        farDist = 40.0F;
        farthestDist = 90.0F;
        nudgeFactor = 0.24F;
    }

    Racer(int index) {
        vehicleIndex = index;
        bodyNode = RaceScene.kartNodes[vehicleIndex];
        wheelNode = RaceScene.kartPivots[vehicleIndex];
        baseHeight = RaceScene.startHeights[vehicleIndex];
        initStats();
    }

    public final void setDifficulty(boolean cpuOnly) {
        // Only computer karts are changed here. When cpuOnly is false the multiplier is 1 + (4 -
        // car_index) * 0.1, so car_index 0 gives 1.4 and 4 gives 1.0. Otherwise game mode 0 uses
        // the tournament index, and other modes use the tournamentLocked flags.
        if (vehicleIndex != RaceManager.playerCar.vehicleIndex) {
            float diffMult = 1.0F;
            if (!cpuOnly) {
                diffMult = 1.0F + (4 - car_index) * 0.1F;
            } else if (RaceScreen.gameMode == 0) {
                if (RaceScreen.tournamentIndex == 0) {
                    diffMult = 0.9F;
                } else if (RaceScreen.tournamentIndex == 1) {
                    diffMult = 0.95F;
                }
            } else if (RaceScreen.tournamentLocked[1]) {
                diffMult = 0.9F;
            } else if (RaceScreen.tournamentLocked[2]) {
                diffMult = 0.95F;
            }

            maxThrust = baseAccel[vehicleIndex] * 0.1F * diffMult;
            speedFactor = 1.0F + speedTable[vehicleIndex] * 0.1F * diffMult;
            minThrust = speedTable[vehicleIndex] * 0.1F * diffMult;
            maxSteer = 4.0F;
            grip = 0.1F;
        }
    }

    /**
     * Vehicle 0 gives maxThrust 1.3, speedFactor 1.37, minThrust 0.37, radius 8 / 5 = 1.6, mass
     * 100 and accelDivisor 1.3 / 0.08 = 16.25. RaceScene and RaceManager.trackData must be ready
     * before construction, because the constructor and reset read them.
     */
    private final void initStats() {
        if (vehicleIndex == playerIndex) {
            maxThrust = baseAccel[vehicleIndex] * 0.1F;
            speedFactor = 1.0F + speedTable[vehicleIndex] * 0.1F;
            minThrust = speedTable[vehicleIndex] * 0.1F;
            maxSteer = steerLevels[2];
            grip = gripLevels[2];
        } else {
            maxThrust = baseAccel[vehicleIndex] * 0.1F;
            speedFactor = 1.0F + speedTable[vehicleIndex] * 0.1F;
            minThrust = speedTable[vehicleIndex] * 0.1F;
            maxSteer = steerLevels[2];
            grip = gripLevels[2];
        }

        radius = radiusTable[vehicleIndex] / 5.0F;
        mass = massTable[vehicleIndex] * 10;
        accelDivisor = maxThrust / 0.08F;
        reset();
    }

    public final void reset() {
        waypointIndex = 0;
        nextCheckpoint = 0;
        routeIndex = 0;
        lapCount = 0;
        resetRoute();
        // One slot per lap of the current track.
        lapTimes = new long[TrackData.lapCounts[RaceManager.trackData.trackIndex]];
        elapsedTime = 0L;
        lapsDone = -1;
        raceTime = 0L;
        finished = false;
        angle = TrackData.startAngles[RaceManager.trackData.trackIndex];
        heading[0] = TrigTable.cosDeg(angle);
        heading[1] = TrigTable.sinDeg(angle);
        // Every racer is placed at start position 0 of the track.
        position[0] = TrackData.startPositions[RaceManager.trackData.trackIndex][0][0];
        position[1] = TrackData.startPositions[RaceManager.trackData.trackIndex][0][1];
        flashTimer = 0.0F;
        velocity[0] = 0.0F;
        velocity[1] = 0.0F;
        thrust = 0.0F;
        accelerating = false;
        steerInput = false;
        altitude = 0.0F;
        fallSpeed = 0.0F;
        angularVel = 0.0F;
        steer = 0.0F;
        wallNormal = null;
        currentSector = RaceManager.trackData.sectorAt(position);
        speedLimit = 10.0F;
        // Mode 0 caps the AI braking speed by tournament: 7 for index 0, 8.5 for index 1,
        // otherwise 10. Other modes take 7 or 8.5 from tournamentLocked[1] or [2].
        if (RaceScreen.gameMode == 0) {
            if (RaceScreen.tournamentIndex == 0) {
                speedLimit = 7.0F;
                return;
            }

            if (RaceScreen.tournamentIndex == 1) {
                speedLimit = 8.5F;
                return;
            }
        } else {
            if (RaceScreen.tournamentLocked[1]) {
                speedLimit = 7.0F;
                return;
            }

            if (RaceScreen.tournamentLocked[2]) {
                speedLimit = 8.5F;
            }
        }

    }

    /**
     * acos gives 0 to 180 degrees, and the sign follows y, so the result lies in -180 to 180. For
     * example (0, -1) gives acos(0) = 90, returned as -90.
     */
    private final float headingOf(float[] dir) {
        float angleVal = (float)Math.toDegrees(TrigTable.acos(dir[0] / TrigTable.length2(dir)));
        if (dir[1] < 0.0F) {
            angleVal = -angleVal;
        }

        return angleVal;
    }

    /**
     * Puts the kart on the line from lastCheckpointPos toward prevCheckpointPos, facing along it.
     * Its distance along the line equals targetPos's distance from lastCheckpointPos, or 0.1 if
     * that is longer than the segment. With last (0,0), prev (10,0) and target (3,4), the distance
     * is 5, giving position (5,0) and angle 0.
     */
    public final void respawn() {
        float[] dirA = new float[] { targetPos[0] - lastCheckpointPos[0], targetPos[1] - lastCheckpointPos[1] };
        float[] toPrev = new float[] { prevCheckpointPos[0] - lastCheckpointPos[0], prevCheckpointPos[1] - lastCheckpointPos[1] };
        float lenPrev = TrigTable.length2(toPrev);
        float lenTarget = TrigTable.length2(dirA);
        flashTimer = 0.0F;
        if (lenTarget > lenPrev) {
            lenTarget = 0.1F;
        }

        TrigTable.normalize2(toPrev);
        toPrev[0] *= lenTarget;
        toPrev[1] *= lenTarget;
        position[0] = lastCheckpointPos[0] + toPrev[0];
        position[1] = lastCheckpointPos[1] + toPrev[1];
        angle = headingOf(toPrev);
        heading[0] = TrigTable.cosDeg(angle);
        heading[1] = TrigTable.sinDeg(angle);
        velocity[0] = 0.0F;
        velocity[1] = 0.0F;
        altitude = 0.0F;
        fallSpeed = 0.0F;
        thrust = 0.0F;
        accelerating = false;
        steerInput = false;
        angularVel = 0.0F;
        steer = 0.0F;
        wallNormal = null;
        currentSector = RaceManager.trackData.sectorAt(position);
    }

    public final void setAccelerate(float accelInput) {
        // Only the flag is set; the next update turns it into thrust and then clears it.
        accelerating = true;
    }

    public final void setStalled() {
        thrust = -2.0F;
    }

    public final void steerRight(float amount) {
        // Marking input stops update from decaying steer this frame; steer is clamped to plus or
        // minus maxSteer.
        steerInput = true;
        steer += amount;
        if (steer > maxSteer) {
            steer = maxSteer;
        }

    }

    public final void setBrake() {
        braking = true;
    }

    public final void steerRightFull() {
        steerRight(1.0F);
    }

    public final void steerLeft(float amount) {
        steerInput = true;
        steer -= amount;
        if (steer < -maxSteer) {
            steer = -maxSteer;
        }

    }

    public final void steerLeftFull() {
        steerLeft(1.0F);
    }

    /**
     * Moves on when the current checkpoint is reached, wrapping to 0 after the last one. It then
     * chooses the steering from the signed angle between heading and the checkpoint. For example,
     * -30 degrees falls in the 25 to 40 band, so it steers fully left and accelerates.
     */
    public final void steerToCheckpoint() {
        if (RaceManager.trackData.reachedCheckpoint(position, nextCheckpoint)) {
            ++nextCheckpoint;
        }

        if (nextCheckpoint >= RaceManager.trackData.checkpointCount) {
            nextCheckpoint = 0;
        }

        int lastCheckpoint;
        if ((lastCheckpoint = nextCheckpoint - 1) < 0) {
            lastCheckpoint = RaceManager.trackData.checkpointCount - 1;
        }

        float[] toKart = new float[] { RaceManager.trackData.checkpoints[nextCheckpoint][0] - position[0], RaceManager.trackData.checkpoints[nextCheckpoint][1] - position[1] };
        float absDelta;
        if ((absDelta = TrigTable.angleBetween(heading, toKart)) < 0.0F) {
            float angleMag;
            if ((angleMag = -absDelta) < nearDist) {
                // Errors under nearDist are taken out by rotating angle directly; update rebuilds
                // heading from angle.
                angle -= angleMag;
                setAccelerate(1.0F);
            } else if (angleMag >= nearDist && angleMag < midDist) {
                steerLeft(nudgeFactor);
                setAccelerate(1.0F);
            } else if (angleMag >= midDist && angleMag < farDist) {
                steerLeft(1.0F);
                setAccelerate(1.0F);
            } else if (angleMag >= farDist && angleMag < farthestDist) {
                steerLeft(1.0F);
            } else {
                // At farthestDist or more the kart turns fully without accelerating.
                steerLeft(1.0F);
                setStalled();
            }
        } else if (absDelta < nearDist) {
            angle += absDelta;
            setAccelerate(1.0F);
        } else if (absDelta >= nearDist && absDelta < midDist) {
            steerRight(nudgeFactor);
            setAccelerate(1.0F);
        } else if (absDelta >= midDist && absDelta < farDist) {
            steerRight(1.0F);
            setAccelerate(1.0F);
        } else if (absDelta >= farDist && absDelta < farthestDist) {
            steerRight(1.0F);
        } else {
            steerRight(1.0F);
            setStalled();
        }

        // Brakes when the checkpoint just passed has field 3 set to something other than -1 and
        // last frame's speed is above speedLimit.
        if (RaceManager.trackData.checkpoints[lastCheckpoint][3] != -1.0F && speed > speedLimit) {
            setBrake();
        }

    }

    private final void resetRoute() {
        waypointIndex = 0;
        // The respawn segment starts as the last route point and route point 0.
        lastCheckpointPos = RaceManager.trackData.routePoint(RaceManager.trackData.routePointCount - 1);
        prevCheckpointPos = RaceManager.trackData.routePoint(waypointIndex);
    }

    public final void startRespawn() {
        // update calls respawn on the first tick, while the counter still reads 15, and blinks the
        // kart for the other 14.
        respawnTimer = 15;
    }

    public final boolean isRespawning() {
        return respawnTimer > 0;
    }

    public final boolean isStopped() {
        // Compares altitude exactly with 0; landing code sets it to exactly 0 so this holds.
        return altitude == 0.0F;
    }

    public final boolean isFalling() {
        return altitude < 0.0F;
    }

    public final void update() {
        ++frameCount;
        if (altitude < -200.0F) {
            startRespawn();
        }

        if (respawnTimer > 0) {
            // The post-decrement runs respawn only in the frame the timer goes from 15 to 14. On
            // the last tick it reaches 0, which is even, so the kart ends up visible.
            if (respawnTimer-- == 15) {
                respawn();
            }

            updateNodes();
            // blink the kart while respawning
            bodyNode.setRenderingEnable(respawnTimer % 2 == 0);
            if (respawnTimer < 0) {
                respawnTimer = 0;
            }

        } else {
            // Both branches remove 8% of velocity per frame, so a component of 10 becomes 9.2.
            float drag = 0.08F;
            if (isStopped()) {
                velocity[0] -= velocity[0] * drag;
                velocity[1] -= velocity[1] * drag;
            } else {
                velocity[0] -= velocity[0] * drag;
                velocity[1] -= velocity[1] * drag;
            }

            // Uses speed from the previous frame. Above 1 it cuts a further 10% and starts the
            // slide wobble; at 1 or below it sets a slow reverse of 0.5 against the heading.
            if (braking) {
                if (speed > 1.0F) {
                    velocity[0] -= velocity[0] * 0.1F;
                    velocity[1] -= velocity[1] * 0.1F;
                    slideTimer = 10.0F;
                } else {
                    velocity[0] = heading[0] * -0.5F;
                    velocity[1] = heading[1] * -0.5F;
                }
            } else if (accelerating) {
                // Since accelDivisor is maxThrust / 0.08 after initStats, this is 0.08 *
                // speedFactor * speed, clamped to the range minThrust to maxThrust. For vehicle 0
                // it reaches 1.3 at a speed of about 11.9.
                thrust = maxThrust * speedFactor * speed / accelDivisor;
                if (thrust < minThrust) {
                    thrust = minThrust;
                }

                if (thrust >= maxThrust) {
                    thrust = maxThrust;
                }

                velocity[0] += heading[0] * thrust;
                velocity[1] += heading[1] * thrust;
            }

            // Each input lasts only one frame.
            braking = false;
            accelerating = false;
            if (slideTimer > 0.0F) {
                if (slideTimer-- <= 0.0F) {
                    slideTimer = 0.0F;
                }
            }

            // blend velocity toward the heading direction according to grip
            float dot = TrigTable.dot2(velocity, heading);
            // The forward part (dot) is kept, while the sideways part shrinks by grip each frame.
            // With grip 0.25, velocity (0,4) and heading (1,0) become (0,3).
            velocity[0] = velocity[0] * (1.0F - grip) + heading[0] * dot * grip;
            velocity[1] = velocity[1] * (1.0F - grip) + heading[1] * dot * grip;
            velocity[0] += pendingNudge[0];
            velocity[1] += pendingNudge[1];
            float[] newPos = new float[] { position[0] + velocity[0], position[1] + velocity[1] };
            // A grounded kart stays grounded; an airborne one loses 2 from fallSpeed per frame.
            // When altitude crosses from above 0 to 0 or below, the kart lands only if newPos is
            // inside a sector. Otherwise an exact 0 becomes -0.01, so the kart keeps falling until
            // the -200 respawn.
            if (isStopped()) {
                altitude = 0.0F;
                fallSpeed = 0.0F;
            } else {
                fallSpeed -= 2.0F;
                float oldH = altitude;
                altitude += fallSpeed;
                if (oldH > 0.0F && altitude <= 0.0F) {
                    int sector;
                    if ((sector = RaceManager.trackData.sectorAt(newPos)) != -1) {
                        fallSpeed = 0.0F;
                        altitude = 0.0F;
                        currentSector = sector;
                        flashTimer = 4.0F;
                    } else if (altitude == 0.0F) {
                        altitude = -0.01F;
                    }
                }
            }

            // Starts at 4 on landing and drops once in the same frame, so the landing wobble runs
            // for 3 more frames.
            if (flashTimer > 0.0F) {
                if (flashTimer-- <= 0.0F) {
                    flashTimer = 0.0F;
                }
            }

            int action = RaceManager.trackData.checkCollision(this, newPos);
            if (action == -3) {
                // bounce off the wall
                dot = TrigTable.dot2(velocity, wallNormal);

                for (int i = 0; i < 2; ++i) {
                    // Reflects velocity about the wall normal, halves it, then moves each
                    // component 0.2 further from zero. Velocity (2,0) with normal (0,1) gives
                    // (-1,0), then (-1.2, 0.2).
                    velocity[i] = (2.0F * dot * wallNormal[i] - velocity[i]) * 0.5F;
                    if (velocity[i] < 0.0F) {
                        velocity[i] -= 0.2F;
                    } else {
                        velocity[i] += 0.2F;
                    }
                }
            }

            for (int j = 0; j < 2; ++j) {
                // Tiny components are zeroed so drift does not build up forever.
                if (velocity[j] != 0.0F && Math.abs(velocity[j]) < 1.0E-4F) {
                    velocity[j] = 0.0F;
                }
            }

            // Measured after the bounce; next frame's braking, thrust and the AI use it.
            speed = TrigTable.length2(velocity);
            position[0] += velocity[0];
            position[1] += velocity[1];
            // The turn rate settles at steer * maxSteer degrees per frame. For example steer 3.6
            // with maxSteer 3.6 settles near 12.96.
            float turnDrag = 1.0F / maxSteer;
            angularVel += steer - angularVel * turnDrag;
            angle += angularVel;
            // A single wrap keeps angle between -360 and 360, because one frame's turn is far
            // below 360.
            if (angle > 360.0F) {
                angle -= 360.0F;
            }

            if (angle < -360.0F) {
                angle += 360.0F;
            }

            heading[0] = TrigTable.cosDeg(angle);
            heading[1] = TrigTable.sinDeg(angle);
            updateNodes();
            if (!steerInput) {
                // With no input this frame, steer falls to 20% each frame.
                steer *= 0.2F;
            }

            steerInput = false;
            if (steer != 0.0F && Math.abs(steer) < 1.0E-4F) {
                steer = 0.0F;
            }

            pendingNudge[0] = 0.0F;
            pendingNudge[1] = 0.0F;
        }
    }

    public final void saveSpeed() {
        // Launches the kart: altitude and upward speed both equal the current speed, capped at 10.
        // At speed 6 the next update gives fallSpeed 4 and altitude 10.
        fallSpeed = speed;
        if (fallSpeed > 10.0F) {
            fallSpeed = 10.0F;
        }

        altitude = fallSpeed;
    }

    public final void updateCamera(int mode) {
        float[] delta;
        float[] target;
        // Mode 0 aims 10 behind and 10 above the kart. Farther than 5 from that point, the camera
        // is put exactly 2 (5 * 0.4) from it along the same line; otherwise it moves 60% of the
        // way there.
        if (mode == 0) {
            float smooth = 0.6F;
            float maxDist = 5.0F;
            target = new float[] { position[0] - 10.0F * heading[0], position[1] - 10.0F * heading[1], altitude + 10.0F };
            delta = new float[] { target[0] - cameraPos[0], target[1] - cameraPos[1], target[2] - cameraPos[2] };

            for (int j = 0; j < 3; ++j) {
                if (delta[j] != 0.0F && Math.abs(delta[j]) < 1.0E-4F) {
                    delta[j] = 0.0F;
                }
            }

            // keep the chase camera within maxDist of its target
            float dist;
            if ((dist = (float)Math.sqrt(TrigTable.dot3(delta, delta))) > maxDist) {
                for (int j = 0; j < 3; ++j) {
                    cameraPos[j] = target[j] - delta[j] * (maxDist * (1.0F - smooth)) / dist;
                }
            } else {
                for (int j = 0; j < 3; ++j) {
                    cameraPos[j] += delta[j] * smooth;
                }
            }

            placeCamera(RaceScene.playerCamera, cameraPos[0], cameraPos[1], cameraPos[2], position[0], position[1], altitude + 6.0F, 0.0F, 0.0F, 1.0F);
            return;
        }

        if (mode == 1) {
            // Mode 1 eases 30% per frame toward a fixed offset of +20, +20, +15 and looks slightly
            // lower at the kart.
            target = new float[] { position[0] + 20.0F, position[1] + 20.0F, altitude + 15.0F };
            delta = new float[] { target[0] - cameraPos[0], target[1] - cameraPos[1], target[2] - cameraPos[2] };

            for (int j = 0; j < 3; ++j) {
                if (delta[j] != 0.0F && Math.abs(delta[j]) < 1.0E-4F) {
                    delta[j] = 0.0F;
                }
            }

            float h = 0.3F;

            for (int j = 0; j < 3; ++j) {
                cameraPos[j] += delta[j] * h;
            }

            placeCamera(RaceScene.playerCamera, cameraPos[0], cameraPos[1], cameraPos[2], position[0], position[1], altitude + 4.0F, 0.0F, 0.0F, 1.0F);
            return;
        }

        // Any other mode uses mode 0's target but eases only 10% per frame.
        float h = 0.1F;
        target = new float[] { position[0] - 10.0F * heading[0], position[1] - 10.0F * heading[1], altitude + 10.0F };
        delta = new float[] { target[0] - cameraPos[0], target[1] - cameraPos[1], target[2] - cameraPos[2] };

        for (int j = 0; j < 3; ++j) {
            if (delta[j] != 0.0F && Math.abs(delta[j]) < 1.0E-4F) {
                delta[j] = 0.0F;
            }
        }

        for (int j = 0; j < 3; ++j) {
            cameraPos[j] += delta[j] * h;
        }

        placeCamera(RaceScene.playerCamera, cameraPos[0], cameraPos[1], cameraPos[2], position[0], position[1], altitude + 6.0F, 0.0F, 0.0F, 1.0F);
    }

    public final void advanceRoute() {
        int count = RaceManager.trackData.routePointCount;
        // Moves forward when the current route point is near. When the point two back is near it
        // steps back one; with 10 points and routeIndex 0 it checks point 8 and moves to 9.
        if (RaceManager.trackData.nearRoutePoint(position, routeIndex)) {
            routeIndex = (routeIndex + 1) % count;
        } else if (RaceManager.trackData.nearRoutePoint(position, (routeIndex + count - 2) % count)) {
            routeIndex = (routeIndex + count - 1) % count;
        }

    }

    /**
     * Aims at the previous route point when the kart is farther from the next point than the
     * segment is long, and otherwise at the next one. The angle from heading gives: under 110
     * returns 0, 110 to 140 returns 1 for a positive angle and 2 for a negative one, and 140 or
     * more returns 3.
     */
    public final int turnCategory() {
        int prev = (routeIndex + RaceManager.trackData.routePointCount - 1) % RaceManager.trackData.routePointCount;
        float[] nextPt = RaceManager.trackData.routePoint(routeIndex);
        float[] prevPt = RaceManager.trackData.routePoint(prev);
        float[] segmentDir = new float[] { nextPt[0] - prevPt[0], nextPt[1] - prevPt[1] };
        float[] wheelToSeg = new float[] { nextPt[0] - position[0], nextPt[1] - position[1] };
        float delta = 0.0F;
        float[] toTarget;
        float absDelta;
        if (TrigTable.dot2(wheelToSeg, wheelToSeg) > TrigTable.dot2(segmentDir, segmentDir)) {
            toTarget = new float[] { prevPt[0] - position[0], prevPt[1] - position[1] };
            delta = TrigTable.angleBetween(heading, toTarget);
        } else {
            toTarget = new float[] { nextPt[0] - position[0], nextPt[1] - position[1] };
            delta = TrigTable.angleBetween(heading, toTarget);
        }

        if ((absDelta = Math.abs(delta)) < 110.0F) {
            return 0;
        } else if (absDelta < 140.0F) {
            return delta > 0.0F ? 1 : 2;
        } else {
            return 3;
        }
    }

    public final void resetCamera() {
        // Starts the camera far behind and high. Mode 0 pulls it to within 2 of its target on the
        // next update, while mode 2 sweeps in at 10% per frame.
        float backDist = 300.0F;
        cameraPos[0] = position[0] - backDist * heading[0];
        cameraPos[1] = position[1] - backDist * heading[1];
        cameraPos[2] = altitude + 200.0F;
    }

    static final void placeCamera(Node node, float ex, float ey, float ez, float tx, float ty, float tz, float ux, float uy, float uz) {
        // Builds a look-at basis: right is forward × up and the new up is right × forward.
        // Transform.set takes the values row by row, so the node's X, Y and Z axes map to right,
        // up and -forward, and the M3G camera looks down its -Z axis toward the target.
        float[] forward = new float[] { tx - ex, ty - ey, tz - ez };
        TrigTable.normalize3(forward);
        float[] right = new float[3];
        float[] up = new float[3];
        TrigTable.cross3(forward[0], forward[1], forward[2], ux, uy, uz, right);
        TrigTable.cross3(right[0], right[1], right[2], forward[0], forward[1], forward[2], up);
        float[] m = new float[16];
        m[0] = right[0];
        m[1] = up[0];
        m[2] = -forward[0];
        m[3] = 0.0F;
        m[4] = right[1];
        m[5] = up[1];
        m[6] = -forward[1];
        m[7] = 0.0F;
        m[8] = right[2];
        m[9] = up[2];
        m[10] = -forward[2];
        m[11] = 0.0F;
        m[12] = 0.0F;
        m[13] = 0.0F;
        m[14] = 0.0F;
        m[15] = 1.0F;
        // Orientation is set back to identity so the rotation comes only from the matrix;
        // translation is set separately afterward.
        node.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
        Transform t = new Transform();
        t.set(m);
        node.setTransform(t);
        node.setTranslation(ex, ey, ez);
    }

    private final void updateNodes() {
        try {
            // Both nodes are reset each frame so the preRotate calls below do not build up.
            bodyNode.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
            wheelNode.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
            float frac = steer / maxSteer;
            // The wheel node tilts up to 20 degrees in proportion to steer / maxSteer.
            wheelNode.preRotate(20.0F * frac, -1.0F, 0.0F, 1.0F);
            if (isStopped()) {
                if (flashTimer > 0.0F) {
                    // flashTimer counts down by whole steps, so the tilt alternates between +10
                    // and -10 degrees each frame after landing.
                    if (flashTimer % 2.0F == 0.0F) {
                        wheelNode.preRotate(10.0F, 1.0F, 0.0F, 0.0F);
                    } else {
                        wheelNode.preRotate(-10.0F, 1.0F, 0.0F, 0.0F);
                    }
                } else {
                    wheelNode.preRotate(slideTimer, 0.0F, 1.0F, 0.0F);
                }
            } else if (altitude > 0.0F) {
                // While airborne the node pitches by the current height in degrees.
                wheelNode.preRotate(-altitude, 0.0F, 1.0F, 0.0F);
            }

            bodyNode.setTranslation(position[0], position[1], baseHeight + altitude);
            bodyNode.preRotate(angle, 0.0F, 0.0F, 1.0F);
            // Only the player's kart drives the camera: mode 1 after finishing, mode 2 while
            // RaceScreen.state is 10, otherwise mode 0.
            if (vehicleIndex == playerIndex) {
                if (finished) {
                    updateCamera(1);
                } else if (RaceScreen.state == 10) {
                    updateCamera(2);
                } else {
                    updateCamera(0);
                }
            }
        } catch (Exception exRef) {
            // Errors are logged so one bad frame does not stop the game loop.
            GameStateManager.logMessage(3, "update exp: " + exRef);
        } catch (Error errRef) {
            GameStateManager.logMessage(3, "update err: " + errRef);
        }

    }
}
