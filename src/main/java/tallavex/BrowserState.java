package tallavex;

import javax.microedition.lcdui.Image;

/**
 * The icon list that FileBrowser shows through UiPainter: caption3 the names and eye1 their icons
 * (y1 of them), y3 rows visible, y6 the first one shown and r the cursor row within the window.
 */
class BrowserState
{
  int r;
  int y6;
  int y1;
  int y3;
  String[] caption3;
  Image[] eye1;
}
