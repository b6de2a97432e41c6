import java.util.Random;

/**
 * Sine table in whole degrees and the vector helpers of the kart physics. CLDC 1.1 has no acos or
 * atan2, so acos is a polynomial fit (error below 0.0001 radians).
 */
final class TrigTable {
    /**
     * sin of 0 to 361 degrees; the extra entries let sinDeg interpolate up to 360 without a wrap.
     */
    static final float[] sinTable = new float[362];
    static final Random random = new Random();

    static final void initTables() {
        // sinDeg reads zeros until this has run.
        for (int i = 0; i < sinTable.length; i++) {
            sinTable[i] = (float) Math.sin(Math.toRadians(i));
        }
    }

    /**
     * Sine of any angle in degrees, interpolated between whole degrees.
     */
    static final float sinDeg(float angle) {
        // Java's % keeps the sign, so -30 stays -30 here and becomes 330 below.
        angle %= 360.0F;
        if (angle < 0.0F) {
            angle += 360.0F;
        }
        // A tiny negative angle plus 360 can round to exactly 360.0F. i then reaches 360 and reads
        // entry 361.
        int i = (int) angle;
        return sinTable[i] + (sinTable[i + 1] - sinTable[i]) * (angle - i);
    }

    static final float cosDeg(float angle) {
        return sinDeg(angle + 90.0F);
    }

    /**
     * Arc cosine in radians of a value clamped to -1..1.
     */
    static final float acos(float x) {
        // The fit covers 0..1; acos(-x) = pi - acos(x) covers the rest.
        boolean negative = x < 0.0F;
        if (negative) {
            x = -x;
        }
        // Rounding on normalized vectors can push x just above 1, where sqrt(1 - x) would be NaN.
        if (x > 1.0F) {
            x = 1.0F;
        }
        // At x = 0 this gives 1.5707288, and at x = 1 it gives 0.
        float angle = (float) Math.sqrt(1.0F - x) * (1.5707288F + x * (-0.2121144F + x * (0.0742610F - 0.0187293F * x)));
        return negative ? (float) Math.PI - angle : angle;
    }

    /**
     * Signed angle in degrees that turns a onto b, counter-clockwise positive; 0 for a zero vector.
     */
    static final float angleBetween(float[] a, float[] b) {
        float lengths = length2(a) * length2(b);
        if (lengths == 0.0F) {
            return 0.0F;
        }
        float angle = (float) Math.toDegrees(acos(dot2(a, b) / lengths));
        // The sign of the 2D cross product gives the turn direction. a = (1, 0) and b = (0, 1)
        // give +90.
        return a[0] * b[1] - a[1] * b[0] < 0.0F ? -angle : angle;
    }

    static final float dot2(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }

    static final float dot3(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static final float length2(float[] v) {
        return (float) Math.sqrt(dot2(v, v));
    }

    static final void normalize2(float[] v) {
        float length = length2(v);
        if (length != 0.0F) {
            v[0] /= length;
            v[1] /= length;
        }
    }

    static final void normalize3(float[] v) {
        float length = (float) Math.sqrt(dot3(v, v));
        if (length != 0.0F) {
            v[0] /= length;
            v[1] /= length;
            v[2] /= length;
        }
    }

    static final void cross3(float ax, float ay, float az, float bx, float by, float bz, float[] out) {
        out[0] = ay * bz - az * by;
        out[1] = az * bx - ax * bz;
        out[2] = ax * by - ay * bx;
    }

    /**
     * Puts the values in a random order, in place.
     */
    static final void shuffle(int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            // The bound includes i, so an element may stay in place, as every order needs.
            int j = random.nextInt(i + 1);
            int temp = values[i];
            values[i] = values[j];
            values[j] = temp;
        }
    }

    /**
     * Milliseconds as minutes, seconds and hundredths, e.g. 83456 gives "01:23.45".
     */
    static final String formatTime(long ms) {
        long hundredths = ms / 10;
        // Minutes are not capped, so 6000000 ms gives "100:00.00".
        return twoDigits(hundredths / 6000) + ":" + twoDigits(hundredths / 100 % 60) + "." + twoDigits(hundredths % 100);
    }

    private static final String twoDigits(long value) {
        // Pads only to two digits; larger values keep all their digits.
        return (value < 10 ? "0" : "") + value;
    }
}
