/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a camera's projection, kept as set.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PERSPECTIVE = 50;

    int projectionType = GENERIC;
    final float[] projection = new float[4];

    /**
     * Fills params with field of view, aspect ratio, near and far and returns the projection type.
     */
    public int getProjection(float[] params) {
        if (params != null) {
            System.arraycopy(projection, 0, params, 0, 4);
        }
        return projectionType;
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        projectionType = PERSPECTIVE;
        projection[0] = fovy;
        projection[1] = aspectRatio;
        projection[2] = near;
        projection[3] = far;
    }
}
