/*
 * Scales an image by nearest-neighbour sampling into a new RGB image and keeps no state of its
 * own.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageEffects {

    static {
        MultiME.classLoaded("ImageEffects");
    }

    /** Nearest-neighbour scaling to w by h; processAlpha keeps the transparency. */
    static Image resizeImage(Image src, int w, int h, boolean processAlpha) {
        int sw = src.getWidth(), sh = src.getHeight();
        int[] in = new int[sw * sh];
        int[] out = new int[w * h];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < h; y++) {
            // Each output pixel takes source column x * sw / w and row y * sh / h, truncated;
            // shrinking 8 columns to 4 samples columns 0, 2, 4 and 6.
            for (int x = 0; x < w; x++) out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
        }
        return Image.createRGBImage(out, w, h, processAlpha);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ImageEffects");
    }

    public static void staticSuperCleaningRoutine() {}
}
