/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): the scene root with its active camera.
 */
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera = null;

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException("camera is null");
        }
        activeCamera = camera;
    }
}
