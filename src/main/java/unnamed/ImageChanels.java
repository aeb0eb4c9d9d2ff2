/*
 * Builds new images from the ARGB pixels of a source image. Most operations read every pixel with
 * pixels(), change that int array in place and wrap it in a new RGB image with alpha processing
 * on, so the source image is left as it was. The histogram graph is the exception: it draws bars
 * onto a fresh 256 by 100 image. The methods share no state, and each call works only on the image
 * it is given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/** Per-pixel adjustments of PhotoAdjust's modes; each returns a new Image. */
public class ImageChanels {

    static {
        MultiME.classLoaded("ImageChanels");
    }

    /**
     * Reads the whole image into one row-major array with the scan length equal to the width, so
     * pixel (x, y) sits at index y * width + x.
     */
    static int[] pixels(Image image) {
        int[] p = new int[image.getWidth() * image.getHeight()];
        image.getRGB(p, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return p;
    }

    /**
     * Keeps a channel in 0..255, for example -20 becomes 0 and 300 becomes 255; the arithmetic in
     * adjust and histogram can leave that range.
     */
    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Mode 1 saturation, 2 contrast, 3 brightness (value -128..128, 0 keeps the image), 4 alpha
     * (value 0..255 becomes every pixel's alpha).
     */
    static Image adjust(Image image, int value, int mode) {
        int[] p = pixels(image);
        for (int i = 0; i < p.length; i++) {
            // Alpha uses >>> so a set top bit does not sign-extend: 0xFF000000 gives 255, not -1.
            int a = p[i] >>> 24, r = (p[i] >> 16) & 0xFF, g = (p[i] >> 8) & 0xFF, b = p[i] & 0xFF;
            // The weights add up to 256, so >> 8 divides by their total; white gives (255 * 256)
            // >> 8 = 255.
            int gray = (r * 77 + g * 151 + b * 28) >> 8;
            if (mode == 1) {
                // Scales each channel's distance from the pixel's own gray by (128 + value) / 128;
                // for example r 200, gray 100 and value 64 give 100 + 100 * 192 / 128 = 250, and
                // value -128 leaves plain gray.
                r = gray + (r - gray) * (128 + value) / 128;
                g = gray + (g - gray) * (128 + value) / 128;
                b = gray + (b - gray) * (128 + value) / 128;
            } else if (mode == 2) {
                // The same scaling, but around mid-gray 128: r 200 with value 64 gives 128 + 72 *
                // 192 / 128 = 236.
                r = 128 + (r - 128) * (128 + value) / 128;
                g = 128 + (g - 128) * (128 + value) / 128;
                b = 128 + (b - 128) * (128 + value) / 128;
            } else if (mode == 3) {
                r += value;
                g += value;
                b += value;
            } else if (mode == 4) {
                a = value;
            }
            // Only the colour channels are clamped; alpha goes back as read unless mode 4 set it,
            // and any other mode returns the pixel unchanged.
            p[i] = a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
        }
        return Image.createRGBImage(p, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Levels: input black goes to 0 and input 255-white to 255. With graph, returns instead the
     * 256-wide histogram of the result's brightness.
     */
    static Image histogram(Image image, int white, int black, boolean graph) {
        int[] p = pixels(image);
        int[] count = new int[256];
        // Kept at least 1 so the division below never divides by zero when white + black reaches
        // 255; black 20 and white 35 give 200, so input 120 maps to 100 * 255 / 200 = 127.
        int range = Math.max(1, 255 - white - black);
        for (int i = 0; i < p.length; i++) {
            int r = clamp((((p[i] >> 16) & 0xFF) - black) * 255 / range);
            int g = clamp((((p[i] >> 8) & 0xFF) - black) * 255 / range);
            int b = clamp(((p[i] & 0xFF) - black) * 255 / range);
            p[i] = (p[i] & 0xFF000000) | r << 16 | g << 8 | b;
            // Uses the same brightness weights as adjust, so the index is at most 255 and fits the
            // 256 bins.
            count[(r * 77 + g * 151 + b * 28) >> 8]++;
        }
        if (!graph) return Image.createRGBImage(p, image.getWidth(), image.getHeight(), true);
        // Starting at 1 keeps the bar scaling from dividing by zero on an image with no pixels.
        int max = 1;
        for (int i = 0; i < 256; i++) max = Math.max(max, count[i]);
        Image out = Image.createImage(256, 100);
        Graphics gr = out.getGraphics();
        gr.fillRect(0, 0, 256, 100);
        gr.setColor(0xEEEEEE);
        // Column i rises from the bottom row 99 by count * 99 / max, so the fullest bin reaches
        // row 0.
        for (int i = 0; i < 256; i++) gr.drawLine(i, 99, i, 99 - count[i] * 99 / max);
        return out;
    }

    /** Rotates by angle degrees clockwise into the bounding box; uncovered corners are transparent. */
    static Image rotateImage(Image image, int angle) {
        int w = image.getWidth(), h = image.getHeight();
        int[] p = pixels(image);
        double sin = Math.sin(Math.toRadians(angle)), cos = Math.cos(Math.toRadians(angle));
        // Size of the rotated rectangle's bounding box, rounded: w 4 and h 2 at 90 degrees give nw
        // 2 and nh 4.
        int nw = (int) (Math.abs(w * cos) + Math.abs(h * sin) + 0.5);
        int nh = (int) (Math.abs(w * sin) + Math.abs(h * cos) + 0.5);
        int[] out = new int[nw * nh];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                // Maps backwards from each output pixel's centre, taken relative to the output's
                // centre, into source coordinates; pixels that fall outside the source keep the
                // array's 0, which is fully transparent.
                double dx = x - nw / 2.0 + 0.5, dy = y - nh / 2.0 + 0.5;
                int sx = (int) Math.floor(dx * cos + dy * sin + w / 2.0);
                int sy = (int) Math.floor(-dx * sin + dy * cos + h / 2.0);
                if (sx >= 0 && sx < w && sy >= 0 && sy < h) out[y * nw + x] = p[sy * w + sx];
            }
        }
        return Image.createRGBImage(out, nw, nh, true);
    }

    /** Inverts the chosen channels. */
    static Image invertChanels(Image image, boolean red, boolean green, boolean blue) {
        int[] p = pixels(image);
        // XOR with 0xFF gives 255 minus the channel and leaves alpha alone; red only turns
        // 0xFF336699 into 0xFFCC6699.
        int mask = (red ? 0xFF0000 : 0) | (green ? 0xFF00 : 0) | (blue ? 0xFF : 0);
        for (int i = 0; i < p.length; i++) p[i] ^= mask;
        return Image.createRGBImage(p, image.getWidth(), image.getHeight(), true);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ImageChanels");
    }

    public static void staticSuperCleaningRoutine() {}
}
