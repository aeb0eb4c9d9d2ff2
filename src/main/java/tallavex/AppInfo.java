package tallavex;

import javax.microedition.lcdui.Image;

/** The version shown on the splash screen, and the update icon that MainCanvas loads. */
class AppInfo
{
  /**
   * Compared by equals with the first line the update address returns; any difference is reported
   * as a newer version.
   */
  static String version = "1.0";
  static Image updateIcon;
}
