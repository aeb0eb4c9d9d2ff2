package tallavex;

import javax.microedition.lcdui.Image;

/**
 * The icon list that FileBrowser shows through UiPainter: names and their icons (count of them),
 * rows visible, top the first one shown and row the cursor row within the window.
 */
class BrowserState
{
  /**
   * Counted from top, so the selected entry is names[top + row].
   */
  int row;
  int top;
  int count;
  int rows;
  String[] names;
  Image[] icons;
}
