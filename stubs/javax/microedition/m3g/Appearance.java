/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): the textures of a submesh.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    final Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
