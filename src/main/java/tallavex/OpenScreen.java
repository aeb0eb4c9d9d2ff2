package tallavex;

/** The size of a new image. */
class OpenScreen
{
  static int newWidth;
  static int newHeight;
}
