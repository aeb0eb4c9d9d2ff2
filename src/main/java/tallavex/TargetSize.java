package tallavex;

/** The target size for crop, canvas size, resize and zoom. */
class TargetSize
{
  /**
   * Both start at 0 until something assigns them.
   */
  static int width;
  static int height;
}
