package tallavex;

/** Red, green and blue scales for the colour filters; 50 leaves a channel unchanged. */
class ToneParams
{
  /**
   * Index 0 is red, 1 green and 2 blue, in the order the class comment gives.
   */
  static int[] values = {50, 50, 50};
}
