/*
 * Stand-in for the registration library, which is served nowhere. It checks the MIDlet's
 * descriptor for real; the registration server is not rebuilt, so the game is never registered.
 */
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator {

    public GlomoRegistrator(MIDlet midlet) {
    }

    /**
     * Returns "" when every given entry equals one of the MIDlet's MIDlet-n properties, else a
     * message naming the first entry that does not.
     */
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] midletNames) {
        for (int i = 0; i < midletNames.length; i++) {
            boolean found = false;
            String property;
            for (int n = 1; !found && (property = midlet.getAppProperty("MIDlet-" + n)) != null; n++) {
                found = property.equals(midletNames[i]);
            }
            if (!found) {
                return "MIDlet not in the descriptor: " + midletNames[i];
            }
        }
        return "";
    }

    /**
     * No demo runs are counted without the registration server.
     */
    public int getDemoModeElapsed() {
        return 0;
    }

    public boolean isRegistered() {
        return false;
    }
}
