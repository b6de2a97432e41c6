/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a node with one appearance a submesh; its
 * geometry is not kept, as nothing is rendered.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    /**
     * Starts empty, so any index throws, unlike a JSR 184 mesh, which has at least one submesh.
     */
    Appearance[] appearances = new Appearance[0];

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
