// Stand-in for MMAPI's video control (JSR-135 javax.microedition.media.control.VideoControl),
// which MicroEmulator lacks; on the compile path only, so that it is found on a phone with video
// alone. Declared as far as the editor calls it.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}
