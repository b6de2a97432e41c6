/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): an image's format and size.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    final int format;
    final int width;
    final int height;

    public Image2D(int format, Object image) {
        this.format = format;
        width = ((Image) image).getWidth();
        height = ((Image) image).getHeight();
    }
}
