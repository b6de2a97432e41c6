import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter {

    private static GlomoRegistrator registrator = null;
    private static String midletNames = "3D speeder, icon.png, GameMIDlet";

    public static boolean start(MIDlet midlet) {
        boolean securityOk = false;
        String securityErr;
        // An empty string from the check means it passed; only then is a registrator created.
        if ((securityErr = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[]{midletNames})).compareTo("") == 0) {
            securityOk = true;
            registrator = new GlomoRegistrator(midlet);
        }

        if (securityOk) {
            RegThread regThread = new RegThread(midlet, registrator);
                // The registration thread starts while the demo elapsed count is below 3, or while
                // the application is not registered.
                if (registrator.getDemoModeElapsed() < 3 || !registrator.isRegistered()) {
                    regThread.start();
                }
        } else {
            // If the check fails, the application closes itself; any exception here is only
            // printed.
            try {
                Display.getDisplay(midlet).setCurrent(null);
                midlet.notifyDestroyed();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return securityOk;
    }
}
