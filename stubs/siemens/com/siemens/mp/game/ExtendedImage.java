// Stand-in for the Siemens device API (com.siemens.mp.game.ExtendedImage, pixel access and direct
// screen output for an image), on the compile path only, so that ImageBridge finds it on a Siemens phone alone.
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class ExtendedImage {
    public ExtendedImage(Image image) {}
    /**
     * Always 0 here, and setPixel and blitToScreen do nothing; a Siemens phone reads and draws
     * real pixels.
     */
    public int getPixel(int x, int y) { return 0; }
    public void setPixel(int x, int y, byte color) {}
    public void blitToScreen(int x, int y) {}
}
