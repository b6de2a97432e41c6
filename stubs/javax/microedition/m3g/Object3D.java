/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only the members
 * the game calls. The scene graph does its real work; nothing is rendered.
 */
package javax.microedition.m3g;

public abstract class Object3D {
    int userID = 0;

    /**
     * Returns this object or the first object reachable from it with the given user ID.
     */
    public Object3D find(int userID) {
        // Checks only this object, unlike JSR 184, which also searches the objects it references.
        return this.userID == userID ? this : null;
    }

    /**
     * Applies the object's animation tracks at the given time. The stand-in's Loader reads no
     * AnimationTrack objects, so the objects it makes have none and nothing changes.
     */
    public final int animate(int time) {
        return Integer.MAX_VALUE;
    }
}
