package tallavex;

/** The shadow's offset. */
class ShadowSettings
{
  static int shadowX;
  static int shadowY;
}
