/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): a light's colour and intensity, kept as set.
 */
package javax.microedition.m3g;

public class Light extends Node {
    float intensity = 1;
    int color = 0xFFFFFF;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }
}
