package tallavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageBridge's MIDP 2 backend. The prepared image is a 1-bit mark buffer: a white pixel reads 0,
 * any other colour 1; writing 1 paints the pixel black, 0 white.
 */
class Midp2ImageOps
{
  static Graphics graphics;
  static int[] rgb;
  static int width;

  static void prepareImage(Image i)
  {
    graphics = i.getGraphics();
    width = i.getWidth();
    // One int per pixel in row order, so pixel x,y sits at index y * width + x.
    rgb = new int[width * i.getHeight()];
    i.getRGB(rgb, 0, width, 0, 0, width, i.getHeight());
  }

  static int getPixel(int x, int y)
  {
    return (rgb[y * width + x] & 0xFFFFFF) == 0xFFFFFF ? 0 : 1;
  }

  static void setPixel(int x, int y, int v)
  {
    // Updates the copy as well as the image, so getPixel sees the change without reading the image
    // again.
    rgb[y * width + x] = v == 0 ? 0xFFFFFFFF : 0xFF000000;
    graphics.setColor(v == 0 ? 0xFFFFFF : 0);
    graphics.fillRect(x, y, 1, 1);
  }
}
