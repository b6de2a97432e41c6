/*
 * Stand-in for the registration library's thread, which is served nowhere. There is no
 * registration server to talk to, so the thread ends at once and registers nothing.
 */
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread {

    public RegThread(MIDlet midlet, GlomoRegistrator registrator) {
    }
}
