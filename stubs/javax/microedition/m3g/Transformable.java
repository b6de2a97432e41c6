/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): translation, orientation (a unit quaternion
 * x, y, z, w), scale and general transform, kept as set.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    final float[] translation = new float[3];
    final float[] scale = {1, 1, 1};
    final float[] orientation = {0, 0, 0, 1};
    final Transform transform = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void getTranslation(float[] xyz) {
        // An array shorter than 3 throws IndexOutOfBoundsException here, where JSR 184 throws
        // IllegalArgumentException.
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        System.arraycopy(rotation(angle, ax, ay, az), 0, orientation, 0, 4);
    }

    /**
     * Multiplies the orientation from the left by the given rotation.
     */
    public void preRotate(float angle, float ax, float ay, float az) {
        float[] r = rotation(angle, ax, ay, az);
        float[] q = {orientation[0], orientation[1], orientation[2], orientation[3]};
        orientation[0] = r[3] * q[0] + r[0] * q[3] + r[1] * q[2] - r[2] * q[1];
        orientation[1] = r[3] * q[1] - r[0] * q[2] + r[1] * q[3] + r[2] * q[0];
        orientation[2] = r[3] * q[2] + r[0] * q[1] - r[1] * q[0] + r[2] * q[3];
        orientation[3] = r[3] * q[3] - r[0] * q[0] - r[1] * q[1] - r[2] * q[2];
    }

    public void setTransform(Transform transform) {
        this.transform.set(transform == null ? new Transform().matrix : transform.matrix);
    }

    /**
     * The rotation of angle degrees about the axis as a quaternion; an angle of 0 needs no axis.
     */
    private static float[] rotation(float angle, float ax, float ay, float az) {
        if (angle == 0) {
            return new float[]{0, 0, 0, 1};
        }
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0) {
            throw new IllegalArgumentException("rotation axis is zero");
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / length;
        return new float[]{ax * s, ay * s, az * s, (float) Math.cos(half)};
    }
}
