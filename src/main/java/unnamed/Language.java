/*
 * Holds the photo editor's English texts in one array, and the TXT_ constants are their indexes,
 * running 0 to 11 in the same order as TEXTS.
 */
package unnamed;

import multime.MultiME;

/** The photo editor's texts, in English. */
public class Language {
    static final int TXT_ADJUST_TITLE = 0;
    static final int TXT_ADJUST_OK = 1;
    static final int TXT_ADJUST_CANCEL = 2;
    static final int TXT_ADJUST_SATURATION = 3;
    static final int TXT_ADJUST_CONTRAST = 4;
    static final int TXT_ADJUST_BRIGHTNESS = 5;
    static final int TXT_ADJUST_ALPHA = 6;
    static final int TXT_ADJUST_HISTOGRAM = 7;
    static final int TXT_ADJUST_RANGE_WHITE = 8;
    static final int TXT_ADJUST_RANGE_BLACK = 9;
    static final int TXT_ADJUST_ROTATE = 10;
    static final int TXT_ADJUST_INVERS = 11;

    static final String[] TEXTS = {"Adjust", "OK", "Cancel", "Saturation: ", "Contrast: ",
        "Brightness: ", "Alpha: ", "Histogram shift: ", "White point: ", "Black point: ", "Rotate: ",
        "Invert: 1 red, 3 green, 9 blue"};

    static {
        MultiME.classLoaded("Language");
    }

    /**
     * Indexes the array with no range check, so an id outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    String getString(int id) {
        return TEXTS[id];
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Language");
    }

    public static void staticSuperCleaningRoutine() {}
}
