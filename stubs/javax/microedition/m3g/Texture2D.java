/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a texture of an image whose sides are powers
 * of two.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    final Image2D image;

    public Texture2D(Image2D image) {
        // No upper size is checked, unlike JSR 184, which rejects sides above the maximum texture
        // dimension.
        if ((image.width & (image.width - 1)) != 0 || (image.height & (image.height - 1)) != 0) {
            throw new IllegalArgumentException("texture sides must be powers of two");
        }
        this.image = image;
    }
}
