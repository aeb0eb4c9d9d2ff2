package tallavex;

/** The size of a new image. */
class NewImageSize
{
  /**
   * Static fields, so a single size is shared by every caller.
   */
  static int newWidth;
  static int newHeight;
}
