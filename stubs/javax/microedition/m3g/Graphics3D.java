/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184). The renderer is not rebuilt: render clears
 * the bound target to black, as a World with no Background is cleared, and draws no geometry.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance = null;
    private Graphics target = null;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(World world) {
        if (target == null || world.activeCamera == null) {
            throw new IllegalStateException("no target is bound or the world has no camera");
        }
        target.setColor(0);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }
}
