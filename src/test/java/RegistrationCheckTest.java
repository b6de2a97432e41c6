import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class RegistrationCheckTest {

    @Test
    public void aDescriptorThatDoesNotListTheGameEndsItAtTheCheck() throws Exception {
        File jad = File.createTempFile("other", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Speeder, icon.png, GameMIDlet\nMIDlet-Name: Speeder\nMIDlet-Vendor: Other\n"
                + "MIDlet-Version: 1.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        out.close();
        GameHost.start(jad.getPath());
        assertNull("no canvas and no game thread", GameCanvas.midlet);
        assertNull(GameStateManager.screens[0]);
    }
}
