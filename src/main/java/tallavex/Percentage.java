package tallavex;

/** A percentage, 0 to 100: the spray density and the paste opacity. */
class Percentage
{
  /**
   * Static, so spray and paste share one value.
   */
  static int value;
}
