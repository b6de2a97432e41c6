/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a node holding child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    final Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this || (child.parent != null && child.parent != this)) {
            throw new IllegalArgumentException("a node has one parent");
        }
        if (child.parent == null) {
            child.parent = this;
            children.addElement(child);
        }
    }

    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            child.parent = null;
            children.removeElement(child);
        }
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = ((Node) children.elementAt(i)).find(userID);
        }
        return found;
    }
}
