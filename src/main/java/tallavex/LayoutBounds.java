package tallavex;

/** The screen size, set by MainCanvas. */
class LayoutBounds
{
  /**
   * Both stay 0 until MainCanvas assigns them.
   */
  static int width;
  static int height;
}
