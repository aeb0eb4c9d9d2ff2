package tallavex;

/** The screen size, set by MainCanvas. */
class ViewportState
{
  static int width;
  static int height;
}
