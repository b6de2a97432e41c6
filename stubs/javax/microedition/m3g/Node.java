/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a scene graph node with one parent.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent = null;
    boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public Node getParent() {
        return parent;
    }
}
