/**
 * The six tracks. Each is a closed route of points, route point 0 the start and finish line; the
 * road is the band within roadWidth of the route's segments. The statics hold the track tables and
 * the records that GameStateManager saves.
 */
final class TrackData {
    /**
     * Every per-track array here is indexed 0 to 5, in this order.
     */
    static final String[] trackNames = {"Green Hills", "Dockside", "Red Canyon", "Frost Lake", "Sky Bridge", "Lava Pass"};
    static final int[] lapCounts = {3, 3, 3, 3, 3, 3};
    /**
     * Not final: unlocking changes it, and it is saved with the records.
     */
    static boolean[] trackLocked = {false, true, false, true, true, true};
    /**
     * Best race and lap time of each track in milliseconds, 0 while there is none.
     */
    static long[] trackTimes = new long[6];
    /**
     * Best lap per track in milliseconds, 0 while there is none; checkCollision sets it for the
     * player's kart.
     */
    static long[] lapTimes = new long[6];

    /**
     * Route points as x, y pairs. The closing segment, from the last point to point 0, is straight
     * and holds the start grid.
     */
    static final float[][] routes = {
        {0, 0, 1200, 0, 1200, 900, -600, 900, -600, 0},
        {0, 0, 1000, 0, 1400, -300, 1800, 0, 1800, 900, 600, 900, 600, 1300, -600, 1300, -600, 0},
        {0, 0, 1000, 0, 1000, 800, 500, 800, 500, 1500, -400, 1500, -400, 0},
        {0, 0, 1200, 0, 1600, 400, 1200, 800, 1600, 1200, 1200, 1600, -500, 1600, -500, 0},
        {0, 0, 1500, 0, 1900, 400, 1900, 900, 1400, 1300, 800, 800, 200, 1300, -800, 1300, -800, 0},
        {0, 0, 1000, 0, 1400, -400, 2600, -400, 2600, 800, 2000, 1200, -400, 1200, -400, 0}
    };

    /**
     * Jumps as segment, ramp start, gap start and gap end, the last three measured along the
     * segment from its first point; null for a track without one. The gap is not road.
     */
    static final float[][] jumps = {null, null, {5, 500, 560, 610}, null, null, {5, 500, 560, 610}};

    /**
     * A half width: the road reaches 50 either side of the route line, so it is 100 wide.
     */
    static final float roadWidth = 50.0F;
    /**
     * A kart within this distance of a route point has reached it.
     */
    static final float reachDistance = 100.0F;
    /**
     * A brake point lies this far before the corner point along the segment leading into it.
     */
    static final float brakeDistance = 400.0F;

    /**
     * Heading in degrees of each track's closing segment, and five grid slots on it behind the
     * line, slot 0 the front.
     */
    static final float[] startAngles = new float[routes.length];
    static final float[][][] startPositions = new float[routes.length][5][2];

    static {
        for (int track = 0; track < routes.length; track++) {
            float[] route = routes[track];
            // The closing segment runs from the last point to point 0. Point 0 is the origin in
            // every route, so its direction is the negated last point. Track 0: last (-600, 0)
            // gives (1, 0).
            float[] dir = {-route[route.length - 2], -route[route.length - 1]};
            TrigTable.normalize2(dir);
            // acos gives 0 to 180 degrees; the sign of y extends this to -180..180. Track 0 gives
            // 0.
            startAngles[track] = (float) Math.toDegrees(TrigTable.acos(dir[0]));
            if (dir[1] < 0.0F) {
                startAngles[track] = -startAngles[track];
            }
            for (int slot = 0; slot < 5; slot++) {
                // Slots sit 50, 85, 120, 155 and 190 behind the line, alternating 25 to each side.
                // Track 0 slot 0 is (-50, 25) and slot 1 is (-85, -25).
                float back = 50.0F + 35.0F * slot;
                float side = slot % 2 == 0 ? 25.0F : -25.0F;
                startPositions[track][slot][0] = route[0] - back * dir[0] - side * dir[1];
                startPositions[track][slot][1] = route[1] - back * dir[1] + side * dir[0];
            }
        }
    }

    int trackIndex;
    int routePointCount;
    float[][] points;
    /**
     * Unit direction and length of the segment from each route point to the next.
     */
    float[][] directions;
    float[] lengths;
    /**
     * The AI's targets: x, y, 0, and 1 on a brake point, brakeDistance before a corner sharp
     * enough to brake for, else -1. They are the route points with a brake point before each such
     * corner.
     */
    float[][] checkpoints;
    int checkpointCount;

    TrackData(int index) {
        trackIndex = index;
        // Routes hold x, y pairs, so ten floats make five points.
        routePointCount = routes[index].length / 2;
        points = new float[routePointCount][];
        directions = new float[routePointCount][];
        lengths = new float[routePointCount];
        for (int i = 0; i < routePointCount; i++) {
            points[i] = new float[]{routes[index][2 * i], routes[index][2 * i + 1]};
        }
        for (int i = 0; i < routePointCount; i++) {
            // The modulo closes the loop: the last segment runs back to point 0.
            float[] next = points[(i + 1) % routePointCount];
            directions[i] = new float[]{next[0] - points[i][0], next[1] - points[i][1]};
            // Length is taken before normalizing, which overwrites the vector.
            lengths[i] = TrigTable.length2(directions[i]);
            TrigTable.normalize2(directions[i]);
        }
        // A turn of more than 72 degrees is sharp.
        boolean[] sharp = new boolean[routePointCount];
        // One checkpoint per route point plus one per sharp corner. Track 0 has five points and
        // four right-angle turns, giving 9.
        checkpointCount = routePointCount;
        for (int i = 0; i < routePointCount; i++) {
            // sharp[i] marks the turn at point i + 1, between segment i and the next.
            sharp[i] = TrigTable.dot2(directions[i], directions[(i + 1) % routePointCount]) < 0.3F;
            if (sharp[i]) {
                checkpointCount++;
            }
        }
        checkpoints = new float[checkpointCount][];
        for (int i = 0, c = 0; i < routePointCount; i++) {
            checkpoints[c++] = new float[]{points[i][0], points[i][1], 0.0F, -1.0F};
            if (sharp[i]) {
                // 400 before point i + 1. Track 0 segment 0 is 1200 long, so back is 800 and the
                // brake point is (800, 0).
                float back = lengths[i] - brakeDistance;
                checkpoints[c++] = new float[]{points[i][0] + back * directions[i][0], points[i][1] + back * directions[i][1], 0.0F, 1.0F};
            }
        }
    }

    final float[] routePoint(int i) {
        return points[i];
    }

    final boolean nearRoutePoint(float[] pos, int i) {
        return near(pos, points[i]);
    }

    final boolean reachedCheckpoint(float[] pos, int i) {
        return near(pos, checkpoints[i]);
    }

    private static final boolean near(float[] pos, float[] point) {
        float dx = pos[0] - point[0];
        float dy = pos[1] - point[1];
        return dx * dx + dy * dy < reachDistance * reachDistance;
    }

    /**
     * Distance of pos from segment i, and in along[0] how far along the segment it lies.
     */
    private final float distanceTo(float[] pos, int i, float[] along) {
        float dx = pos[0] - points[i][0];
        float dy = pos[1] - points[i][1];
        // along[0] is left unclamped and may be negative or beyond the segment's length.
        along[0] = dx * directions[i][0] + dy * directions[i][1];
        // Clamping to the segment measures distance past an end to that end point.
        float t = Math.max(0.0F, Math.min(lengths[i], along[0]));
        dx -= t * directions[i][0];
        dy -= t * directions[i][1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Which part of a jump lies along segment i at along: 0 the run-up, 1 the ramp, 2 the gap; -1
     * for the rest of the road.
     */
    private final int jumpPart(int i, float along) {
        float[] jump = jumps[trackIndex];
        // Anything past the gap's end is ordinary road. Before the ramp, even a negative along,
        // counts as run-up.
        if (jump == null || jump[0] != i || along >= jump[3]) {
            return -1;
        }
        return along < jump[1] ? 0 : along < jump[2] ? 1 : 2;
    }

    /**
     * The segment nearest pos; distance[0] takes pos's distance from it and distance[1] how far
     * along it pos lies.
     */
    private final int nearestSegment(float[] pos, float[] distance) {
        int nearest = 0;
        float[] along = new float[1];
        distance[0] = Float.MAX_VALUE;
        for (int i = 0; i < routePointCount; i++) {
            float d = distanceTo(pos, i, along);
            if (d < distance[0]) {
                nearest = i;
                distance[0] = d;
                distance[1] = along[0];
            }
        }
        return nearest;
    }

    /**
     * The segment whose road holds pos, or -1 off the track.
     */
    final int sectorAt(float[] pos) {
        float[] along = new float[1];
        for (int i = 0; i < routePointCount; i++) {
            // The first matching segment wins, so where two segments' roads overlap at a corner
            // the lower index is returned. The gap counts as off the road.
            if (distanceTo(pos, i, along) <= roadWidth && jumpPart(i, along[0]) != 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps a kart on the ground on the road: moving off it, wallNormal takes the direction of the
     * edge that was hit and -3 is returned; a ramp launches the kart. Then counts the route points
     * the kart reaches, its laps and its lap times, and returns the kart's segment.
     */
    final int checkCollision(Racer racer, float[] newPos) {
        int sector = sectorAt(newPos);
        // Only a kart on the ground is kept to the road, so an airborne kart passes over the gap.
        if (racer.altitude == 0.0F) {
            if (sector == -1) {
                float[] from = new float[2];
                float[] to = new float[2];
                // from and to take the old and new distance from the nearest segment, so the move
                // can be judged as away from the road or back onto it.
                nearestSegment(racer.position, from);
                int nearest = nearestSegment(newPos, to);
                float[] dir = directions[nearest];
                if (jumpPart(nearest, to[1]) == 2) {
                    // The edge of a gap runs across the road.
                    racer.wallNormal = new float[]{-dir[1], dir[0]};
                    return -3;
                }
                // A kart pushed off the road by a bounce is let back on.
                if (to[0] > from[0]) {
                    racer.wallNormal = new float[]{dir[0], dir[1]};
                    return -3;
                }
            } else {
                float[] along = new float[1];
                distanceTo(newPos, sector, along);
                int part = jumpPart(sector, along[0]);
                if (part == 1) {
                    // Called on every grounded frame spent on the ramp.
                    racer.saveSpeed();
                }
                // A kart that falls is put back where it was last on the road, but not on the
                // run-up to a jump, where from a standstill it could not clear the gap.
                if (part == -1) {
                    racer.targetPos[0] = newPos[0];
                    racer.targetPos[1] = newPos[1];
                }
            }
        }

        // prevCheckpointPos is the route point ahead, lastCheckpointPos the one reached last.
        if (nearRoutePoint(newPos, racer.waypointIndex)) {
            racer.lastCheckpointPos = racer.prevCheckpointPos;
            racer.lapCount++;
            if (racer.waypointIndex == 0) {
                racer.lapsDone++;
                // lap is the index of the lap just finished; a negative index records nothing.
                int lap = racer.lapsDone - 1;
                // The last lap's time is taken, and checked against the record, by RaceManager.
                if (lap >= 0 && lap < racer.lapTimes.length - 1) {
                    racer.lapTimes[lap] = racer.raceTime;
                    // raceTime is cumulative, so the earlier laps are subtracted. Race times 60000
                    // then 125000 give lap 1 as 65000.
                    for (int i = 0; i < lap; i++) {
                        racer.lapTimes[lap] -= racer.lapTimes[i];
                    }
                    if (racer == RaceManager.playerCar) {
                        ((RaceScreen) GameStateManager.screens[2]).countdown();
                        // 0 means no record yet, so the first lap is always stored.
                        if (lapTimes[trackIndex] == 0 || racer.lapTimes[lap] < lapTimes[trackIndex]) {
                            lapTimes[trackIndex] = racer.lapTimes[lap];
                        }
                    }
                }
            }
            // Wraps from the last route point back to point 0.
            racer.waypointIndex = (racer.waypointIndex + 1) % routePointCount;
            racer.prevCheckpointPos = points[racer.waypointIndex];
        }
        return sector;
    }
}
