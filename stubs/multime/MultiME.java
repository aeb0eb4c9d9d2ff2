// Stand-in for the MultiME runtime: the calls that a bundled program makes to it. Each one hands on
// to the MIDP call that it wraps; keys go straight to the canvas's own handlers.
package multime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public class MultiME {

    public static PrintStream out = System.out;

    public static void classLoaded(String name) {
    }

    public static void globalKeyPressed(PublicKeys canvas, int key) {
        canvas.__keyPressed(key);
    }

    public static void globalKeyRepeated(PublicKeys canvas, int key) {
        canvas.__keyRepeated(key);
    }

    public static void globalKeyReleased(PublicKeys canvas, int key) {
        canvas.__keyReleased(key);
    }

    /** The runtime owns no commands of its own, so it consumes none. */
    public static boolean previewCommandAction(Object owner, Command command, Displayable displayable) {
        return false;
    }

    public static Image createImage(String path, String owner) throws IOException {
        return Image.createImage(path);
    }

    /** Resources are the bundle's, whatever class asks: they are looked up beside the runtime. */
    public static InputStream getResourceAsStream(Class c, String path, String owner) {
        return MultiME.class.getResourceAsStream(path);
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner)
            throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }
}
