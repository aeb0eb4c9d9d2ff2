package tallavex;

import javax.microedition.lcdui.Image;

/**
 * ImageBridge's backend for Siemens MIDP 2 phones: Midp2ImageOps's mark buffer, but read through a
 * 16-bit (5-6-5) display, where white comes back as 0xF8FCF8 and not 0xFFFFFF.
 */
class SiemensMidp2ImageOps
{
  static void prepareImage(Image i)
  {
    Midp2ImageOps.prepareImage(i);
  }

  static int getPixel(int x, int y)
  {
    // The mask keeps only the bits a 5-6-5 display can hold, so only a pixel read back as white
    // gives 0 and any other colour gives 1.
    return (Midp2ImageOps.rgb[y * Midp2ImageOps.width + x] & 0xF8FCF8) == 0xF8FCF8 ? 0 : 1;
  }

  static void setPixel(int x, int y, int v)
  {
    Midp2ImageOps.setPixel(x, y, v);
  }
}
