package tallavex;

/** The screen size, set by MainCanvas. */
class ViewportSettings
{
  static int width;
  static int height;
}
