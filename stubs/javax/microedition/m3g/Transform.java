/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a 4x4 matrix in row-major order.
 */
package javax.microedition.m3g;

public class Transform {
    final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public void set(float[] matrix) {
        // An array shorter than 16 throws IndexOutOfBoundsException here, where JSR 184 throws
        // IllegalArgumentException.
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }
}
