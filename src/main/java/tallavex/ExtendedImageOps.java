package tallavex;

import javax.microedition.lcdui.Image;

import com.siemens.mp.game.ExtendedImage;

/**
 * ImageBridge's backend over the Siemens ExtendedImage: the mark buffer is read and written through
 * its pixel access (0 white, 1 black).
 */
class ExtendedImageOps
{
  static ExtendedImage image;

  static void prepareImage(Image i)
  {
    // Must run before getPixel or setPixel. One static image is shared, so a new call replaces the
    // previous one.
    image = new ExtendedImage(i);
  }

  static int getPixel(int x, int y)
  {
    return image.getPixel(x, y);
  }

  static void setPixel(int x, int y, int v)
  {
    image.setPixel(x, y, (byte) v);
  }

  /** Puts i straight on the screen at x, y, while a long job keeps paint from running. */
  static void blitToScreen(Image i, int x, int y)
  {
    // Uses its own wrapper and leaves image unchanged.
    new ExtendedImage(i).blitToScreen(x, y);
  }
}
