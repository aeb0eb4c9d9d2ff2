package tallavex;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/** One frame of the camera ("capture://video") or of a video file, through MMAPI; called only
 * once EditorCanvas.hasVideoSupport() has found VideoControl. */
class VideoSnapshot
{
  /** The frame as image bytes, in the phone's default snapshot format. */
  static byte[] take(String locator) throws Exception
  {
    // Each call creates, realizes and starts its own player, then closes it after the one frame.
    Player player = Manager.createPlayer(locator);
    player.realize();
    VideoControl control = (VideoControl) player.getControl("VideoControl");
    // Direct video needs a Canvas to show on, so the editor's canvas is handed in here.
    control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, TallaVex.editor);
    player.start();
    byte[] bytes = control.getSnapshot(null);
    player.close();
    return bytes;
  }
}
