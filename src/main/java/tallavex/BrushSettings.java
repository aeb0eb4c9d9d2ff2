package tallavex;

/** The shadow's offset. */
class BrushSettings
{
  static int shadowX;
  static int shadowY;
}
