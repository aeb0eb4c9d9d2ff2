/*
 * Ties the photo editor together. startApp shows the canvas, showAdjust opens a PhotoAdjust screen
 * on the canvas's working image, and each apply method replaces canvas.image with a new image from
 * ImageChanels before returning through closeAdjust. The canvas and the adjust screen reach the
 * paths, texts, fonts and key tests through this object.
 */
package unnamed;

import java.io.InputStream;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Start class of the photo editor: holds the settings, the key tests and the adjustments that
 * PhotoAdjust applies to the canvas's working image.
 */
public class PhotoEditorMIDlet extends FakeMIDlet {
    String imageDir = "/";
    String iconDir = "/";
    String frameDir = "/";
    boolean thumbnails = true;
    Language lng = new Language();
    byte[][] fonts = new byte[2][];
    PhotoCanvas canvas;
    PhotoAdjust adjust;

    static {
        MultiME.classLoaded("PhotoEditorMIDlet");
    }

    public void startApp() {
        // The canvas is created only once, so a later startApp call keeps the image already
        // loaded.
        if (canvas == null) canvas = new PhotoCanvas(this);
        FakeDisplay.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * These are raw key codes: -6 is the left soft key, -7 the right soft key, -8 clear and -11
     * back.
     */
    boolean LEFT_SOFT_KEY(int key) { return key == -6; }
    boolean RIGHT_SOFT_KEY(int key) { return key == -7; }
    boolean CLEAR_KEY(int key) { return key == -8; }
    boolean BACK_KEY(int key) { return key == -11; }

    void showAdjust() {
        adjust = new PhotoAdjust(this, canvas.image);
        FakeDisplay.getDisplay(this).setCurrent(adjust);
    }

    /** Stops the adjust thread and returns to the canvas. */
    void closeAdjust() {
        // Needs showAdjust to have run first, since adjust is only set there.
        adjust.stopped = true;
        FakeDisplay.getDisplay(this).setCurrent(canvas);
    }

    void setHistogram(int white, int black) {
        canvas.image = ImageChanels.histogram(canvas.image, white, black, false);
        closeAdjust();
    }

    void invertChanels(boolean red, boolean green, boolean blue) {
        canvas.image = ImageChanels.invertChanels(canvas.image, red, green, blue);
        closeAdjust();
    }

    void rotateImage(int angle) {
        canvas.image = ImageChanels.rotateImage(canvas.image, angle);
        closeAdjust();
    }

    void setAdjust(int value, int mode) {
        canvas.image = ImageChanels.adjust(canvas.image, value, mode);
        closeAdjust();
    }

    /** Keeps the bytes of a .fnt file in font slot i. */
    void createFont(int i, InputStream is) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1; i must be 0 or 1, because fonts has two
        // slots.
        for (int b = is.read(); b != -1; b = is.read()) out.write(b);
        fonts[i] = out.toByteArray();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PhotoEditorMIDlet");
    }

    public static void staticSuperCleaningRoutine() {}
}
