/*
 * Shows a 16 by 16 grid of the 256 palette colours with a foreground cursor (red frame) and a
 * background cursor (blue frame). On the default palette it can switch to a slider screen, where
 * hue, shade and grey values choose the two colours instead. The key handling in __keyPressed,
 * which __keyRepeated also reaches, changes the shared static state and then calls repaint and
 * serviceRepaints, so paint runs at once. paint draws the whole screen when needsRedraw is set;
 * otherwise it redraws only frames, markers and labels over what is already there. Key 5 or the
 * right soft key copies both indices into EditorCanvas and returns to the editor, and the left
 * soft key opens ColorPickerCanvas on the selected index.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Every field is static, so all instances share the cursors, slider values and flags. Creating a
 * new canvas does not reset them; it only sets needsRedraw, so the next paint draws everything.
 */
public class PaletteCanvas
extends Canvas
implements CommandListener, PublicKeys {

    /**
     * Full-screen mode is requested only when MainCanvas.getPlatform() returns 2, and any
     * exception from that request is swallowed so construction goes on. A failure in initialize is
     * printed, and the canvas is still returned.
     */
    public PaletteCanvas() {
        try {
            if (MainCanvas.getPlatform() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception exception) {}
        try {
            initialize();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Setting needsRedraw makes the first paint draw the title and the whole grid or slider bands,
     * not just the frames.
     */
    private void initialize()
    throws Exception {
        needsRedraw = true;
        setCommandListener(this);
    }

    /**
     * Both branches return, so whatever MultiME.previewCommandAction reports, a command has no
     * further effect on this screen.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(
                this,
                command,
                displayable
        )) {
            return;
        }
        return;
    }

    static {
        // Passes the string shown to MultiME.classLoaded when the class is initialised;
        // staticClinitSuperClone makes the same call.
        MultiME.classLoaded("tallavex.y");
    }

    /**
     * Set by initialize, by the left key that switches modes and by the right key that toggles
     * used-colour markers. paint clears it after drawing the title and the grid or bands, so later
     * paints touch only frames, markers and labels.
     */
    static boolean needsRedraw;
    /**
     * Set by __keyRepeated just before it calls __keyPressed. The slider branch reads it to choose
     * a larger step and then clears it.
     */
    static boolean keyRepeating = false;
    static int repeatCount = 0;
    /**
     * column and row are the loop counters paint uses for the grid, the used-colour scan and the
     * gradients; they do not hold a cursor position.
     */
    static int column;
    static int row;
    /**
     * Left edge of the grid, chosen so the 16 cells sit centred; recomputed on each full grid
     * redraw.
     */
    static int gridLeft;
    /**
     * Palette index 0..255 of the foreground colour. In the grid its cell is column fgCursor % 16
     * and row fgCursor / 16; in slider mode paint overwrites it from the slider values.
     */
    static int fgCursor;
    /**
     * Where the foreground cursor was before the last move. paint draws a grey frame there to
     * cover the old red frame, because without a full redraw the grid itself is not repainted.
     */
    static int savedFgCursor;
    static int bgCursor;
    static int savedBgCursor;
    static int lastKey;
    /**
     * Screen height minus 30. paint splits it into thirds for the hue band, the two shade bands
     * and the grey band.
     */
    static int slidersHeight;
    static int sliderWidth;
    static String statusText = "";
    /**
     * Amount a slider key adds or subtracts: 1 on a press, 5 on the first two repeats, 10 from the
     * third repeat on.
     */
    static int keyStep = 1;
    static boolean showUsedColors = false;
    /**
     * When true, paint redraws the two shade bands, which depend on the current hues.
     */
    static boolean redrawSliders = false;
    /**
     * Chooses which of the two colours the keys change. Each full redraw sets it back to true.
     */
    static boolean foregroundSelected;
    /**
     * Indexed by palette index. paint expects it to hold 256 entries whenever showUsedColors is
     * true.
     */
    static boolean[] usedColors;
    /**
     * True while the slider screen is shown instead of the grid; the left key only turns it on
     * when EditorCanvas reports the default palette.
     */
    static boolean sliderMode;
    static Image titleIcon;
    /**
     * Foreground hue, shade and grey, each kept in 0..255 by wrapping. fgGrayMode is 1 when the
     * grey slider was moved last and 0 otherwise; the background fields below work the same way.
     */
    static int fgHue = 0;
    static int fgShade = 0;
    static int fgGray = 0;
    static int fgGrayMode = 0;
    static int bgHue = 0;
    static int bgShade = 0;
    static int bgGray = 0;
    static int bgGrayMode = 0;
    /**
     * Output of hueToRgb, also reused in paint as the gradient endpoint. Each read must follow the
     * hueToRgb call it belongs to, because every later call overwrites them.
     */
    static int red;
    static int green;
    static int blue;
    /**
     * Background hue's RGB, copied out of red, green and blue so both shade bands can be drawn
     * after hueToRgb has run again for the foreground hue.
     */
    static int savedRed;
    static int savedGreen;
    static int savedBlue;

    /**
     * Wraps within the row: from the last column (index + 1 a multiple of 16) it goes back 15 to
     * the first. Example: 31 becomes 16, while 30 becomes 31.
     */
    public void moveRight() {
        if (foregroundSelected) {
            if ((fgCursor + 1) % 16 == 0) {
                fgCursor = fgCursor - 15;
            } else {
                ++fgCursor;
            }
        } else if ((bgCursor + 1) % 16 == 0) {
            bgCursor = bgCursor - 15;
        } else {
            ++bgCursor;
        }
    }

    /**
     * Wraps within the row the other way: 16 becomes 31, and 17 becomes 16.
     */
    public void moveLeft() {
        if (foregroundSelected) {
            if (fgCursor % 16 == 0) {
                fgCursor = fgCursor + 15;
            } else {
                --fgCursor;
            }
        } else if (bgCursor % 16 == 0) {
            bgCursor = bgCursor + 15;
        } else {
            --bgCursor;
        }
    }

    /**
     * Wraps over the bottom edge to the same column in the top row: 250 becomes 266 and then 10.
     */
    public void moveDown() {
        if (foregroundSelected) {
            fgCursor = fgCursor + 16;
            if (fgCursor > 255) {
                fgCursor = fgCursor - 256;
            }
        } else {
            bgCursor = bgCursor + 16;
            if (bgCursor > 255) {
                bgCursor = bgCursor - 256;
            }
        }
    }

    /**
     * Wraps over the top edge to the same column in the bottom row: 5 becomes -11 and then 245.
     */
    public void moveUp() {
        if (foregroundSelected) {
            fgCursor = fgCursor - 16;
            if (fgCursor < 0) {
                fgCursor = fgCursor + 256;
            }
        } else {
            bgCursor = bgCursor - 16;
            if (bgCursor < 0) {
                bgCursor = bgCursor + 256;
            }
        }
    }

    /**
     * Only the selected cursor is saved, so the grey erase frame for the other cursor stays where
     * it was last saved. Each move in __keyPressed calls this first, so the erase frame lands on
     * the starting cell.
     */
    public void saveCursor() {
        if (foregroundSelected) {
            savedFgCursor = fgCursor;
        } else {
            savedBgCursor = bgCursor;
        }
    }

    /**
     * This method only hands the event to MultiME; the repeat logic for this screen is in
     * __keyRepeated.
     */
    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }
    /**
     * Marks the event as a repeat and then runs the normal press handling, where the slider branch
     * turns the flag into a larger step.
     */
    public void __keyRepeated(int keyCode) {
        keyRepeating = true;
        __keyPressed(keyCode);
    }

    /**
     * Hands the press to MultiME; the key logic for this screen is in __keyPressed.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }
    /**
     * The checks do not exclude each other, so every block that matches the key code runs, in
     * order. The mode switch, the foreground/background swap and the commit are tested first in
     * both modes, and then the grid or slider handlers. The method ends with repaint and
     * serviceRepaints, so the screen is updated before it returns.
     */
    public void __keyPressed(int keyCode) {
        // The left key switches between grid and sliders only on the default palette. It repaints
        // at once, and the handlers below then run in the new mode.
        if ((keyCode == EditorCanvas.keyLeft)
                & EditorCanvas.isDefaultPalette()) {
            sliderMode = !sliderMode;
            redrawSliders = true;
            needsRedraw = true;
            repaint();
            serviceRepaints();
        }
        // & binds tighter than |. This condition reads as keyFire, or (game action UP and not
        // key '2'). Key '2' is excluded so that it only moves the cursor.
        if ((keyCode == EditorCanvas.keyFire)
                | (getGameAction(keyCode) == UP)
                & (keyCode != KEY_NUM2)) {
            foregroundSelected = !foregroundSelected;
            redrawSliders = true;
        }
        // Commits both cursors to the editor. The int indices are cast to byte, so 200 is stored
        // as -56 with the same 8 bits.
        if ((keyCode == EditorCanvas.keySoftRight)
                | (keyCode == KEY_NUM5)) {
            EditorCanvas.curColor = (byte) fgCursor;
            EditorCanvas.altColor = (byte) bgCursor;
            EditorCanvas.repaintAll = true;
            EditorCanvas.setDisplay(TallaVex.editor);
        }
        if (!sliderMode) {
            lastKey = keyCode;
            // The right key toggles the used-colour markers, and needsRedraw forces the whole grid
            // to be drawn again with or without them.
            if (keyCode == EditorCanvas.keyRight) {
                showUsedColors = !showUsedColors;
                needsRedraw = true;
                repaint();
                serviceRepaints();
            }
            // Keys 1, 3, 7 and 9 move diagonally by chaining a horizontal and a vertical move,
            // each with its own wrap. Example for key 1 from index 16: moveLeft gives 31, then
            // moveUp gives 15.
            if (keyCode == KEY_NUM1) {
                saveCursor();
                moveLeft();
                moveUp();
            }
            if (keyCode == KEY_NUM7) {
                saveCursor();
                moveLeft();
                moveDown();
            }
            if (keyCode == KEY_NUM3) {
                saveCursor();
                moveRight();
                moveUp();
            }
            if (keyCode == KEY_NUM9) {
                saveCursor();
                moveRight();
                moveDown();
            }
            if (keyCode == KEY_NUM6) {
                saveCursor();
                moveRight();
            }
            if (keyCode == KEY_NUM4) {
                saveCursor();
                moveLeft();
            }
            if (keyCode == KEY_NUM8) {
                saveCursor();
                moveDown();
            }
            if (keyCode == KEY_NUM2) {
                saveCursor();
                moveUp();
            }
            // Passes the selected index through ColorPickerCanvas's static colorIndex field, which
            // is set before the new canvas is created and shown.
            if (keyCode == EditorCanvas.keySoftLeft) {
                if (foregroundSelected) {
                    ColorPickerCanvas.colorIndex = fgCursor;
                } else {
                    ColorPickerCanvas.colorIndex = bgCursor;
                }
                EditorCanvas.setDisplay(new ColorPickerCanvas());
            }
        } else {
            // Example: a press gives step 1 and resets the count, and the following repeats give
            // 5, 5, 10, 10 and so on. This branch also clears redrawSliders before the key
            // handlers below; of those handlers, only keys 1 and 3 set it again.
            if (keyRepeating) {
                ++repeatCount;
                if (repeatCount < 3) {
                    keyStep = 5;
                } else {
                    keyStep = 10;
                }
                keyRepeating = false;
                redrawSliders = false;
            } else {
                keyStep = 1;
                repeatCount = 0;
            }
            // Hue wraps to the far end instead of by remainder: fgHue 3 minus step 5 gives -2,
            // which becomes 255, not 253. Any hue change also leaves grey mode.
            if (keyCode == KEY_NUM1) {
                redrawSliders = true;
                if (foregroundSelected) {
                    fgGrayMode = 0;
                    fgHue = fgHue - keyStep;
                    if (fgHue < 0) {
                        fgHue = 255;
                    }
                } else {
                    bgGrayMode = 0;
                    bgHue = bgHue - keyStep;
                    if (bgHue < 0) {
                        bgHue = 255;
                    }
                }
            }
            // With step 10, hue 250 becomes 260 and then 0.
            if (keyCode == KEY_NUM3) {
                redrawSliders = true;
                if (foregroundSelected) {
                    fgGrayMode = 0;
                    fgHue = fgHue + keyStep;
                    if (fgHue > 255) {
                        fgHue = 0;
                    }
                } else {
                    bgGrayMode = 0;
                    bgHue = bgHue + keyStep;
                    if (bgHue > 255) {
                        bgHue = 0;
                    }
                }
            }
            // Keys 4 and 6 adjust the shade value, 7 and 9 the grey value. These keys do not set
            // redrawSliders. Keys 1 and 3 do, because only the hue feeds the brightness gradients.
            if (keyCode == KEY_NUM4) {
                if (foregroundSelected) {
                    fgGrayMode = 0;
                    fgShade = fgShade - keyStep;
                    if (fgShade < 0) {
                        fgShade = 255;
                    }
                } else {
                    bgGrayMode = 0;
                    bgShade = bgShade - keyStep;
                    if (bgShade < 0) {
                        bgShade = 255;
                    }
                }
            }
            if (keyCode == KEY_NUM6) {
                if (foregroundSelected) {
                    fgGrayMode = 0;
                    fgShade = fgShade + keyStep;
                    if (fgShade > 255) {
                        fgShade = 0;
                    }
                } else {
                    bgGrayMode = 0;
                    bgShade = bgShade + keyStep;
                    if (bgShade > 255) {
                        bgShade = 0;
                    }
                }
            }
            if (keyCode == KEY_NUM7) {
                if (foregroundSelected) {
                    // Grey mode applies when the grey slider was moved last. paint() then builds
                    // the cursor from grey alone, until a hue or shade key sets the mode back to
                    // 0.
                    fgGrayMode = 1;
                    fgGray = fgGray - keyStep;
                    if (fgGray < 0) {
                        fgGray = 255;
                    }
                } else {
                    bgGrayMode = 1;
                    bgGray = bgGray - keyStep;
                    if (bgGray < 0) {
                        bgGray = 255;
                    }
                }
            }
            if (keyCode == KEY_NUM9) {
                if (foregroundSelected) {
                    fgGrayMode = 1;
                    fgGray = fgGray + keyStep;
                    if (fgGray > 255) {
                        fgGray = 0;
                    }
                } else {
                    bgGrayMode = 1;
                    bgGray = bgGray + keyStep;
                    if (bgGray > 255) {
                        bgGray = 0;
                    }
                }
            }
        }
        // Repaints once more after every key, so a key that already repainted above is drawn
        // twice.
        repaint();
        serviceRepaints();
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }
    public void __keyReleased(int keyCode) {
    }

    /**
     * Builds a six-digit uppercase hex string from the three channels EditorCanvas extracts for
     * the given index, padding single-digit channels with a leading zero. Example: channels 10,
     * 255 and 0 give 0AFF00. paint passes the cursor index, so the grid title shows the index and
     * its RGB.
     */
    static String toHexColor(int color) {
        String red = "";
        String green = "";
        String blue = "";
        red = Integer.toHexString(
                EditorCanvas.redOf(color)).toUpperCase();
        green = Integer.toHexString(
                EditorCanvas.greenOf(color)).toUpperCase();
        blue = Integer.toHexString(
                EditorCanvas.blueOf(color)).toUpperCase();
        if (red.length() == 1) red = "0"+red;
        if (green.length() == 1) green = "0"+green;
        if (blue.length() == 1) blue = "0"+blue;
        return red+green+blue;
    }

    /**
     * Maps h in 0..max around the colour wheel in six segments of about max/6 each: red to yellow,
     * to green, to cyan, to blue, to magenta and back to red. Within a segment one channel ramps
     * linearly, another stays at 255 and the third at 0, and the results go into the static red,
     * green and blue. Example with max 255 (segment 42): h 21 gives (255, 127, 0), and h 100 gives
     * (0, 255, 91).
     */
    static void hueToRgb(int h, int max) {
        if (h < max/6) {
            red = 255;
            green = h*255/(max/6);
            blue = 0;
        }
        if ((h >= max/6) & (h < max/3))     {
            red = ((max/6)-(h-(max/6)))*255/(max/6);
            green = 255;
            blue = 0;
        }
        if ((h >= max/3) & (h < max/2))     {
            red = 0;
            green = 255;
            blue = ((h-(max/3)))*255/(max/6);
        }
        if ((h >= max/2) & (h < max*2/3))   {
            red = 0;
            green = ((max/6)-(h-(max/2)))*255/(max/6);
            blue = 255;
        }
        if ((h >= max*2/3) & (h < max*5/6)) {
            red = ((h-(max*2/3)))*255/(max/6);
            green = 0;
            blue = 255;
        }
        if (h >= max*5/6)                   {
            red = 255;
            green = 0;
            blue = ((max/6)-(h-(max*5/6)))*255/(max/6);
        }
        // Integer division leaves the segment edges uneven, so the last segment can fall below
        // zero. With max 255, h 255 gives blue (42 - 43) * 255 / 42 = -6, which is clamped here to
        // 0.
        if (red < 0) {
            red = 0;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue < 0) {
            blue = 0;
        }
        if (red > 255) {
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }
    }

    // Packs the colour into a 3-3-2 bit palette index.
    static byte toPaletteIndex(int red, int green, int blue) {
        int r = 0;
        int g = 0;
        int b = 0;
        r = EditorCanvas.toUnsigned(red);
        g = EditorCanvas.toUnsigned(green);
        b = EditorCanvas.toUnsigned(blue);
        // Worked example: (200, 100, 50) gives r 6, g 3, b 0, so 6*32 + 3*4 + 0 = 204. Red sits in
        // the top three bits, green in the middle three, blue in the low two. The result is cast
        // to byte, so indexes from 128 up come back negative; callers pass it through
        // EditorCanvas.toUnsigned before treating it as 0..255.
        return (byte) (((r / 32) * 32) + ((g / 32) * 4) + (b / 64));
    }

    /**
     * Draws one of two screens from the shared state. In grid mode a full redraw paints the title,
     * the grid and any used-colour markers, and every call then updates the title, the bottom bar
     * and the cursor frames. In slider mode a full redraw paints the title, the hue band and the
     * grey band. Every slider-mode call then redraws the shade bands if redrawSliders is set,
     * recomputes both cursors from the slider values, and redraws swatches, markers and numbers.
     */
    protected void paint(Graphics g) {
        // On a full redraw, slider mode is turned off when EditorCanvas reports a non-default
        // palette, matching the check on the left key.
        if (needsRedraw & sliderMode) {
            if (!EditorCanvas.isDefaultPalette()) {
                sliderMode = false;
            }
        }
        if (!sliderMode) {
            if (needsRedraw) {
                needsRedraw = false;
                // A full redraw always starts with the foreground selected.
                foregroundSelected = true;
                UiPainter.drawTitleBarIcon(g, Strings.get(197), titleIcon);
                // Cell width is (screenWidth - 5) / 16, and gridLeft centres the 16 cells. Example
                // with width 176: cells are 10 pixels wide, and gridLeft is (176 - 160 + 1) / 2 =
                // 8.
                gridLeft = (EditorCanvas.screenWidth - 5) / 16;
                gridLeft = (EditorCanvas.screenWidth - (gridLeft * 16) + 1) / 2;
                // Setting the saved positions to the current ones makes the grey erase frames fall
                // under the coloured frames on this paint.
                savedFgCursor = fgCursor;
                savedBgCursor = bgCursor;
                // Used-colour markers take about a third of a cell's height, with a minimum of 1
                // pixel. Example with height 208: cell height is 178 / 16 = 11, so the marker
                // height is (11 - 1) / 3 = 3.
                int markerHeight = ((EditorCanvas.screenHeight - 30) / 16 - 1) / 3;
                if (markerHeight < 1) {
                    markerHeight = 1;
                }
                // Marks every palette index that occurs in the picture by scanning all pixels. The
                // array is cleared first, so markers for colours no longer in the picture
                // disappear.
                if (showUsedColors) {
                    for (column = 0; column < 256; ++column) {
                        usedColors[column] = false;
                    }
                    for (row = 0; row < EditorCanvas.pictureHeight; ++row) {
                        for (column = 0; column < EditorCanvas.pictureWidth; ++column) {
                            // pixels is indexed as [y][x] here. The outer loop runs over pictureHeight
                            // and the inner loop over pictureWidth.
                            usedColors[EditorCanvas.toUnsigned(EditorCanvas.pixels[column][row])] = true;
                        }
                    }
                }
                for (row = 0; row < 16; ++row) {
                    for (column = 0; column < 16; ++column) {
                        // Cell index is row * 16 + column, so index n sits at column n % 16 and
                        // row n / 16. Cells are drawn one pixel smaller than their step in each
                        // direction, which leaves a one-pixel gap, and the grid starts at y 17.
                        g.setColor(EditorCanvas.paletteColor(((row * 16) + column)));
                        g.fillRect(gridLeft + ((EditorCanvas.screenWidth - 5) / 16) * column, 17 + (row * ((EditorCanvas.screenHeight - 30) / 16)), ((EditorCanvas.screenWidth - 5) / 16) - 1, ((EditorCanvas.screenHeight - 30) / 16) - 1);
                        // A used colour gets a grey strip across the top of its cell, with a
                        // one-pixel black tick at each side; cellWidth - 2 is the last pixel
                        // column inside the cell.
                        if (showUsedColors & usedColors[row * 16 + column]) {
                            g.setColor(196, 196, 196);
                            g.fillRect(gridLeft + ((EditorCanvas.screenWidth - 5) / 16) * column, 17 + (row * ((EditorCanvas.screenHeight - 30) / 16)), ((EditorCanvas.screenWidth - 5) / 16) - 1, markerHeight);
                            g.setColor(0, 0, 0);
                            g.fillRect(gridLeft + ((EditorCanvas.screenWidth - 5) / 16) * column, 17 + (row * ((EditorCanvas.screenHeight - 30) / 16)), 1, markerHeight);
                            g.fillRect(gridLeft + ((EditorCanvas.screenWidth - 5) / 16) * column + ((EditorCanvas.screenWidth - 5) / 16) - 2, 17 + (row * ((EditorCanvas.screenHeight - 30) / 16)), 1, markerHeight);
                        }
                    }
                }
            }
            // The title shows the selected index in decimal and its colour in hex.
            String title = "";
            if (foregroundSelected) {
                title = Integer.toString(fgCursor) + " " + toHexColor(fgCursor);
            } else {
                title = Integer.toString(bgCursor) + " " + toHexColor(bgCursor);
            }
            UiPainter.drawTitleBarIconPlain(g, title, titleIcon);
            if (foregroundSelected) {
                statusText = Strings.get(198);
            } else {
                statusText = Strings.get(199);
            }
            UiPainter.drawThreeLabelBar(
                    g,
                    Strings.get(200),
                    true,
                    statusText,
                    true,
                    Strings.get(15),
                    true
            );
            // Grey frames at the saved positions cover the previous red and blue frames, and the
            // coloured frames are drawn after them so they win when the positions match. Each
            // frame starts one pixel left of and above its cell, and drawRect covers width + 1
            // pixels, so the frame encloses the cell. Example: cell width 10, height 11, gridLeft
            // 8 and index 37 (column 5, row 2) give a frame at (57, 38).
            g.setColor(196, 196, 196);
            g.drawRect(gridLeft - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (savedFgCursor % 16), 16 + ((EditorCanvas.screenHeight - 30) / 16) * (savedFgCursor / 16), ((EditorCanvas.screenWidth - 5) / 16), ((EditorCanvas.screenHeight - 30) / 16));
            g.drawRect(gridLeft - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (savedBgCursor % 16), 16 + ((EditorCanvas.screenHeight - 30) / 16) * (savedBgCursor / 16), ((EditorCanvas.screenWidth - 5) / 16), ((EditorCanvas.screenHeight - 30) / 16));
            g.setColor(255, 0, 0);
            g.drawRect(gridLeft - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (fgCursor % 16), 16 + ((EditorCanvas.screenHeight - 30) / 16) * (fgCursor / 16), ((EditorCanvas.screenWidth - 5) / 16), ((EditorCanvas.screenHeight - 30) / 16));
            // When both cursors share a cell, the blue frame is drawn dotted so the red
            // one under it stays visible. The stroke style is then reset for later drawing.
            if (fgCursor == bgCursor) {
                g.setStrokeStyle(Graphics.DOTTED);
            }
            g.setColor(0, 0, 255);
            g.drawRect(gridLeft - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (bgCursor % 16), 16 + ((EditorCanvas.screenHeight - 30) / 16) * (bgCursor / 16), ((EditorCanvas.screenWidth - 5) / 16), ((EditorCanvas.screenHeight - 30) / 16));
            g.setStrokeStyle(Graphics.SOLID);
        } else {
            // The hue band and the grey band do not depend on any slider value, so they are drawn
            // only on full redraws.
            if (needsRedraw) {
                needsRedraw = false;
                foregroundSelected = true;
                redrawSliders = true;
                UiPainter.drawTitleBarIcon(g, Strings.get(197), titleIcon);
                // sliderWidth is the horizontal span of the sliders: screenWidth
                // - 28. That leaves a 24-pixel column on the right for the swatches.
                sliderWidth = EditorCanvas.screenWidth - 28;
                red = 0;
                green = 0;
                blue = 0;
                slidersHeight = EditorCanvas.screenHeight - 30;
                // For each x, the hue band takes hueToRgb of the offset i over sliderWidth and
                // snaps it to the palette colour toPaletteIndex gives. The bottom band ramps from
                // black on the left, through grey 128 in the middle, to white on the right.
                for (column = 4; column < EditorCanvas.screenWidth - 24; ++column) {
                    int i = column - 4;
                    hueToRgb(i, sliderWidth);
                    g.setColor(EditorCanvas.paletteColor(toPaletteIndex(red, green, blue)));
                    g.drawLine(column, 18, column, 12 + (slidersHeight / 3));
                    // Setting red, green and blue to 128 here is what makes the bottom band grey;
                    // hueToRgb overwrites them on the next column.
                    red = 128;
                    green = 128;
                    blue = 128;
                    // The left half scales from black: with sliderWidth 148 the half is 74, and i
                    // 37 gives 128 * 37 / 74 = 64. The right half blends toward white: i 111 gives
                    // 128 + 37 * 127 / 74 = 191.
                    if (i < sliderWidth/2) {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((red*i/(sliderWidth/2)), (green*i/(sliderWidth/2)), (blue*i/(sliderWidth/2)))));
                    } else {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((red+(i-sliderWidth/2)*(255-red)/(sliderWidth/2)), (green+(i-sliderWidth/2)*(255-green)/(sliderWidth/2)), (blue+(i-sliderWidth/2)*(255-blue)/(sliderWidth/2)))));
                    }
                    g.drawLine(column, 18+(slidersHeight*2/3), column, 12+slidersHeight);
                }
            }
            if (foregroundSelected) {
                statusText = Strings.get(198);
            } else {
                statusText = Strings.get(199);
            }
            UiPainter.drawThreeLabelBar(
                    g,
                    "",
                    true,
                    statusText,
                    true,
                    Strings.get(15),
                    true
            );
            // The background RGB is computed first and saved, because the foreground call
            // overwrites red, green and blue, and the shade bands below need both.
            hueToRgb(bgHue, 255);
            savedRed = red;
            savedGreen = green;
            savedBlue = blue;
            hueToRgb(fgHue, 255);
            // The sliders map each 0..255 value onto sliderWidth pixels: x = 4 + value *
            // sliderWidth / 255.
            sliderWidth = EditorCanvas.screenWidth - 28;
            // The upper shade band (foreground) runs from 18 + slidersHeight/3 to 14 +
            // slidersHeight/2, and the lower one (background) from 15 + slidersHeight/2 to 12 +
            // 2*slidersHeight/3. Each uses the same black-to-colour-to-white ramp as the grey
            // band, built from its current hue.
            if (redrawSliders) {
                for (column = 4; column < EditorCanvas.screenWidth - 24; ++column) {
                    int i = column - 4;
                    if (i < sliderWidth/2) {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((red*i/(sliderWidth/2)), (green*i/(sliderWidth/2)), (blue*i/(sliderWidth/2)))));
                    } else {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((red+(i-sliderWidth/2)*(255-red)/(sliderWidth/2)), (green+(i-sliderWidth/2)*(255-green)/(sliderWidth/2)), (blue+(i-sliderWidth/2)*(255-blue)/(sliderWidth/2)))));
                    }
                    g.drawLine(column, 18+(slidersHeight/3), column, 14+(slidersHeight/2));
                    if (i < sliderWidth/2) {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((savedRed*i/(sliderWidth/2)), (savedGreen*i/(sliderWidth/2)), (savedBlue*i/(sliderWidth/2)))));
                    } else {
                        g.setColor(EditorCanvas.paletteColor(toPaletteIndex((savedRed+(i-sliderWidth/2)*(255-savedRed)/(sliderWidth/2)), (savedGreen+(i-sliderWidth/2)*(255-savedGreen)/(sliderWidth/2)), (savedBlue+(i-sliderWidth/2)*(255-savedBlue)/(sliderWidth/2)))));
                    }
                    g.drawLine(column, 15+(slidersHeight/2), column, 12+(slidersHeight*2/3));
                }
            }
            // Cleared here so the next paint skips the shade bands unless a key asks for them.
            redrawSliders = false;
            // The palette cursors are rebuilt from the slider values on every slider-mode paint.
            // Any grid position chosen earlier is therefore replaced by the nearest 3-3-2 colour.
            // A shade value below 128 scales the hue toward black, and 128 or above blends it
            // toward white. Example: hue red (255, 0, 0) with fgShade 192 gives (255, 127, 127).
            if (fgGrayMode == 0) {
                hueToRgb(fgHue, 255);
                if (fgShade < 128) {
                    fgCursor = EditorCanvas.toUnsigned(toPaletteIndex((red*fgShade/128), (green*fgShade/128), (blue*fgShade/128)));
                } else {
                    fgCursor = EditorCanvas.toUnsigned(toPaletteIndex((red+(fgShade-128)*(255-red)/128), (green+(fgShade-128)*(255-green)/128), (blue+(fgShade-128)*(255-blue)/128)));
                }
            } else {
                // In grey mode the hue and shade values are kept but not used for the cursor.
                fgCursor = EditorCanvas.toUnsigned(toPaletteIndex(fgGray, fgGray, fgGray));
            }
            if (bgGrayMode == 0) {
                hueToRgb(bgHue, 255);
                if (bgShade < 128) {
                    bgCursor = EditorCanvas.toUnsigned(toPaletteIndex((red*bgShade/128), (green*bgShade/128), (blue*bgShade/128)));
                } else {
                    bgCursor = EditorCanvas.toUnsigned(toPaletteIndex((red+(bgShade-128)*(255-red)/128), (green+(bgShade-128)*(255-green)/128), (blue+(bgShade-128)*(255-blue)/128)));
                }
            } else {
                bgCursor = EditorCanvas.toUnsigned(toPaletteIndex(bgGray, bgGray, bgGray));
            }
            // The right-hand column is filled grey, which also erases the previous numbers. The
            // foreground swatch (upper) and background swatch (lower) are then painted from the
            // computed indices, each with a light blue rounded frame.
            g.setColor(196, 196, 196);
            g.fillRect(EditorCanvas.screenWidth - 24, 15, 22, EditorCanvas.screenHeight - 28);
            g.setColor(EditorCanvas.paletteColor((byte) fgCursor));
            g.fillRect((EditorCanvas.screenWidth - 20), (EditorCanvas.screenHeight - 29), 15, 6);
            g.setColor(160, 160, 255);
            g.drawRoundRect((EditorCanvas.screenWidth - 21), (EditorCanvas.screenHeight - 30), 16, 7, 5, 5);
            g.setColor(EditorCanvas.paletteColor((byte) bgCursor));
            g.fillRect((EditorCanvas.screenWidth - 20), (EditorCanvas.screenHeight - 21), 15, 6);
            g.setColor(160, 160, 255);
            g.drawRoundRect((EditorCanvas.screenWidth - 21), (EditorCanvas.screenHeight - 22), 16, 7, 5, 5);
            // Unlike the grid title, this one shows both indices in decimal, each after its label
            // string.
            String title = Strings.get(198) + ":" + Integer.toString(EditorCanvas.toUnsigned(fgCursor)) + " " + Strings.get(199) + ":" + Integer.toString(EditorCanvas.toUnsigned(bgCursor));
            UiPainter.drawTitleBarIconPlain(g, title, titleIcon);
            // These grey strips erase the foreground markers from the previous paint, over the top
            // edges of the hue band, the upper shade band and the grey band. Foreground markers
            // point down from those edges.
            g.setColor(196, 196, 196);
            g.fillRect(2, 15+((EditorCanvas.screenHeight - 30)/3), 5+sliderWidth, 3);
            g.fillRect(2, 15, 4+sliderWidth, 3);
            g.fillRect(2, 15+(4*(EditorCanvas.screenHeight - 30)/6), 5+sliderWidth, 3);
            // Each marker is a small triangle with its tip at x = 4 + value * sliderWidth / 255,
            // plus a two-pixel black tip line. In grey mode only the grey marker is drawn, and the
            // hue and shade markers stay erased.
            if (fgGrayMode == 0) {
                g.setColor(255, 0, 0);
                g.drawLine(4+fgHue*sliderWidth/255, 17, 6+fgHue*sliderWidth/255, 15);
                g.drawLine(4+fgHue*sliderWidth/255, 17, 2+fgHue*sliderWidth/255, 15);
                g.drawLine(6+fgHue*sliderWidth/255, 15, 2+fgHue*sliderWidth/255, 15);
                g.drawLine(4+fgShade*sliderWidth/255, 17+slidersHeight/3, 6+fgShade*sliderWidth/255, 15+slidersHeight/3);
                g.drawLine(4+fgShade*sliderWidth/255, 17+slidersHeight/3, 2+fgShade*sliderWidth/255, 15+slidersHeight/3);
                g.drawLine(6+fgShade*sliderWidth/255, 15+slidersHeight/3, 2+fgShade*sliderWidth/255, 15+slidersHeight/3);
                g.setColor(0, 0, 0);
                g.drawLine(4+fgHue*sliderWidth/255, 17, 4+fgHue*sliderWidth/255, 16);
                g.drawLine(4+fgShade*sliderWidth/255, 17+slidersHeight/3, 4+fgShade*sliderWidth/255, 16+slidersHeight/3);
            } else {
                g.setColor(255, 0, 0);
                g.drawLine(4+fgGray*sliderWidth/255, 17+(slidersHeight*2/3), 6+fgGray*sliderWidth/255, 15+(slidersHeight*2/3));
                g.drawLine(4+fgGray*sliderWidth/255, 17+(slidersHeight*2/3), 2+fgGray*sliderWidth/255, 15+(slidersHeight*2/3));
                g.drawLine(6+fgGray*sliderWidth/255, 15+(slidersHeight*2/3), 2+fgGray*sliderWidth/255, 15+(slidersHeight*2/3));
                g.setColor(0, 0, 0);
                g.drawLine(4+fgGray*sliderWidth/255, 17+(slidersHeight*2/3), 4+fgGray*sliderWidth/255, 16+(slidersHeight*2/3));
            }
            // The same erasing for the background markers, which point up from the bottom edges of
            // the hue band, the lower shade band and the grey band.
            g.setColor(196, 196, 196);
            g.fillRect(2, 12+(slidersHeight/3), 5+sliderWidth, 3);
            g.fillRect(2, 12+(slidersHeight*2/3), 5+sliderWidth, 3);
            g.fillRect(2, 12+slidersHeight, 5+sliderWidth, 3);
            if (bgGrayMode == 0) {
                g.setColor(0, 0, 255);
                g.drawLine(4+bgHue*sliderWidth/255, 12+slidersHeight/3, 6+bgHue*sliderWidth/255, 14+slidersHeight/3);
                g.drawLine(4+bgHue*sliderWidth/255, 12+slidersHeight/3, 2+bgHue*sliderWidth/255, 14+slidersHeight/3);
                g.drawLine(6+bgHue*sliderWidth/255, 14+slidersHeight/3, 2+bgHue*sliderWidth/255, 14+slidersHeight/3);
                g.drawLine(4+bgShade*sliderWidth/255, 12+slidersHeight*2/3, 6+bgShade*sliderWidth/255, 14+slidersHeight*2/3);
                g.drawLine(4+bgShade*sliderWidth/255, 12+slidersHeight*2/3, 2+bgShade*sliderWidth/255, 14+slidersHeight*2/3);
                g.drawLine(6+bgShade*sliderWidth/255, 14+slidersHeight*2/3, 2+bgShade*sliderWidth/255, 14+slidersHeight*2/3);
                g.setColor(0, 0, 0);
                g.drawLine(4+bgHue*sliderWidth/255, 12+slidersHeight/3, 4+bgHue*sliderWidth/255, 12+slidersHeight/3 + 1);
                g.drawLine(4+bgShade*sliderWidth/255, 12+slidersHeight*2/3, 4+bgShade*sliderWidth/255, 12+slidersHeight*2/3 + 1);
            } else {
                g.setColor(0, 0, 255);
                g.drawLine(4+bgGray*sliderWidth/255, 12+slidersHeight, 6+bgGray*sliderWidth/255, 12+slidersHeight + 2);
                g.drawLine(4+bgGray*sliderWidth/255, 12+slidersHeight, 2+bgGray*sliderWidth/255, 12+slidersHeight + 2);
                g.drawLine(6+bgGray*sliderWidth/255, 12+slidersHeight + 2, 2+bgGray*sliderWidth/255, 12+slidersHeight + 2);
                g.setColor(0, 0, 0);
                g.drawLine(4+bgGray*sliderWidth/255, 12+slidersHeight, 4+bgGray*sliderWidth/255, 12+slidersHeight + 1);
            }
            // Only the selected colour's values are printed at the right edge, in dark red for the
            // foreground and dark blue for the background. In grey mode just the grey value is
            // printed, in the first row.
            if (foregroundSelected) {
                if (fgGrayMode == 0) {
                    UiPainter.drawShadowTextBold(g, Integer.toString(fgHue), (EditorCanvas.screenWidth - 2), 17, Graphics.TOP | Graphics.RIGHT, 128, 0, 0, false);
                    UiPainter.drawShadowTextBold(g, Integer.toString(fgShade), (EditorCanvas.screenWidth - 2), 30, Graphics.TOP | Graphics.RIGHT, 128, 0, 0, false);
                } else {
                    UiPainter.drawShadowTextBold(g, Integer.toString(fgGray), (EditorCanvas.screenWidth - 2), 17, Graphics.TOP | Graphics.RIGHT, 128, 0, 0, false);
                }
            } else {
                if (bgGrayMode == 0) {
                    UiPainter.drawShadowTextBold(g, Integer.toString(bgHue), (EditorCanvas.screenWidth - 2), 17, Graphics.TOP | Graphics.RIGHT, 0, 0, 128, false);
                    UiPainter.drawShadowTextBold(g, Integer.toString(bgShade), (EditorCanvas.screenWidth - 2), 30, Graphics.TOP | Graphics.RIGHT, 0, 0, 128, false);
                } else {
                    UiPainter.drawShadowTextBold(g, Integer.toString(bgGray), (EditorCanvas.screenWidth - 2), 17, Graphics.TOP | Graphics.RIGHT, 0, 0, 128, false);
                }
            }
        }
    }

    /**
     * Repeats the static initialiser: the same MultiME call, then every field that has an
     * initialiser set back to that value. Fields without one, such as the cursors and sliderMode,
     * keep their current values.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.y");

        keyRepeating = false;
        repeatCount = 0;
        statusText = "";
        keyStep = 1;
        showUsedColors = false;
        redrawSliders = false;
        fgHue = 0;
        fgShade = 0;
        fgGray = 0;
        fgGrayMode = 0;
        bgHue = 0;
        bgShade = 0;
        bgGray = 0;
        bgGrayMode = 0;
    }

    /**
     * Sets every static field to zero, false or null, so keyStep ends at 0 and statusText at null
     * instead of 1 and the empty string. A key press sets keyStep, and paint sets statusText,
     * before either is read.
     */
    public static void staticSuperCleaningRoutine() {
        needsRedraw = false;
        keyRepeating = false;
        repeatCount = 0;
        column = 0;
        row = 0;
        gridLeft = 0;
        fgCursor = 0;
        savedFgCursor = 0;
        bgCursor = 0;
        savedBgCursor = 0;
        lastKey = 0;
        slidersHeight = 0;
        sliderWidth = 0;
        foregroundSelected = false;
        statusText = null;
        usedColors = null;
        sliderMode = false;
        titleIcon = null;
        keyStep = 0;
        showUsedColors = false;
        redrawSliders = false;
        fgHue = 0;
        fgShade = 0;
        fgGray = 0;
        fgGrayMode = 0;
        bgHue = 0;
        bgShade = 0;
        bgGray = 0;
        bgGrayMode = 0;
        red = 0;
        green = 0;
        blue = 0;
        savedRed = 0;
        savedGreen = 0;
        savedBlue = 0;
    }

}
