/*
 * Draws an RGB colour mixer: a swatch filled with the current colour, the three channel values
 * with the selected one in bold, and the colour as a six-digit hex code. Key events are handed to
 * MultiME first. The __-prefixed handlers move the selection with LEFT and RIGHT, change the
 * selected channel with UP and DOWN, and call MC.exit on the 0 key. The colour, the selection and
 * the cached screen size are static, so paint and the handlers share them across instances, and
 * the two static routines reset them.
 */
package zalvetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class MixerCanvas
        extends Canvas implements CommandListener, PublicKeys {

    /**
     * Set by __keyRepeated just before it calls __keyPressed, which reads it to pick the step and
     * then clears it.
     */
    static boolean repeating;

    /**
     * Amount one UP or DOWN press adds or removes: 1 for a plain press, 20 for a repeat.
     */
    static int step;

    static boolean firstPaint;

    /**
     * Channel under edit: 0 is red, 1 is green and 2 is blue. RIGHT and LEFT wrap it within that
     * range.
     */
    static int selected;

    /**
     * Each channel stays within 0 to 255, the range Graphics.setColor takes for each component.
     */
    static int red;

    static int green;

    static int blue;

    static int height;

    static int width;

    /**
     * Two-digit hex text for a channel, rebuilt on every paint.
     */
    static String greenHex;

    static String redHex;

    static String blueHex;

    static int fontHeight;

    static {
        MultiME.classLoaded("zalvetra.a");
        repeating = false;
        firstPaint = true;
        selected = 0;
        red = 0;
        green = 0;
        blue = 0;
        fontHeight = 0;
    }

    public MixerCanvas() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Nothing follows the check, so a command that passes the preview is ignored here.
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
    }

    private void init() throws Exception {
        setCommandListener(this);
    }

    public void keyPressed(int key) {
        // Presses are passed to MultiME.globalKeyPressed with this canvas instead of being handled
        // here.
        MultiME.globalKeyPressed(this, key);
    }

    public void keyRepeated(int key) {
        MultiME.globalKeyRepeated(this, key);
    }

    /**
     * All fields are static, so every instance shares the colour and the selection. Size and font
     * height are read on the first paint only, and again only after staticClinitSuperClone sets
     * firstPaint back to true.
     */
    protected void paint(Graphics g) {
        if (firstPaint) {
            firstPaint = false;
            width = getWidth();
            height = getHeight();
            // The font height spaces the two text rows above the hex code and the two title lines.
            fontHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL).getHeight();
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(127, 127, 127);
        // With width 240 and height 320, the dotted outline is drawn at 60,5 sized 120 by 160. The
        // fill at 61,6 sized 119 by 159 sits inside it, so the grey border stays visible.
        g.drawRect(width / 4, 5, width / 2, height / 2);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(red, green, blue);
        g.fillRect(width / 4 + 1, 6, width / 2 - 1, height / 2 - 1);

        g.setColor(255, 255, 255);
        // Bold marks the selected channel, and each of the three tests sets the font for its own
        // label.
        if (selected != 0) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL));
        } else {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL));
        }
        // Labels and values sit at the quarter, half and three-quarter points, two rows and one row
        // above the bottom edge.
        g.drawString("R", width / 4, height - 2 * fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(Integer.toString(red), width / 4, height - fontHeight,
                     Graphics.BOTTOM | Graphics.HCENTER);
        if (selected != 1) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL));
        } else {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL));
        }
        g.drawString("G", width / 2, height - 2 * fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(Integer.toString(green), width / 2, height - fontHeight,
                     Graphics.BOTTOM | Graphics.HCENTER);
        if (selected != 2) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL));
        } else {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL));
        }
        g.drawString("B", 3 * width / 4, height - 2 * fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(Integer.toString(blue), 3 * width / 4, height - fontHeight,
                     Graphics.BOTTOM | Graphics.HCENTER);

        redHex = Integer.toHexString(red);
        // Pads to two digits: red 10 gives "a", then "0a", so red 10, green 255 and blue 0 show as
        // #0aff00.
        if (redHex.length() < 2) {
            redHex = "0" + redHex;
        }
        greenHex = Integer.toHexString(green);
        if (greenHex.length() < 2) {
            greenHex = "0" + greenHex;
        }
        blueHex = Integer.toHexString(blue);
        if (blueHex.length() < 2) {
            blueHex = "0" + blueHex;
        }

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                               Font.SIZE_SMALL));
        g.drawString("#" + redHex + greenHex + blueHex, width / 2, height,
                     Graphics.BOTTOM | Graphics.HCENTER);

        // Each label is drawn twice: a dark shadow first, then the bright text.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                               Font.SIZE_SMALL));
        g.setColor(0, 0, 127);
        g.drawString("MC", 1, 3, Graphics.TOP | Graphics.LEFT);
        g.drawString("v1.0", 1, 3 + fontHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 255);
        g.drawString("MC", 0, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("v1.0", 0, 2 + fontHeight, Graphics.TOP | Graphics.LEFT);

        g.setColor(128, 64, 0);
        // Right-aligned at width, so this shadow at width + 1 falls one pixel past the edge,
        // matching the one-pixel down-right offset of the left labels.
        g.drawString("Quill", width + 1, 3, Graphics.TOP | Graphics.RIGHT);
        g.drawString("2006", width + 1, 3 + fontHeight, Graphics.TOP | Graphics.RIGHT);
        g.setColor(255, 128, 0);
        g.drawString("Quill", width, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString("2006", width, 2 + fontHeight, Graphics.TOP | Graphics.RIGHT);
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("zalvetra.a");
        repeating = false;
        firstPaint = true;
        selected = 0;
        red = 0;
        green = 0;
        blue = 0;
        fontHeight = 0;
    }

    public void __keyPressed(int key) {
        // A held key changes the value in larger steps.
        if (repeating) {
            step = 20;
        } else {
            step = 1;
        }
        // Cleared here so that the next plain press steps by 1 again.
        repeating = false;
        if (getGameAction(key) == RIGHT) {
            selected++;
            if (selected > 2) selected = 0;
            // repaint followed by serviceRepaints makes the new bold label show before the handler
            // returns.
            repaint();
            serviceRepaints();
        }
        if (getGameAction(key) == LEFT) {
            selected--;
            if (selected < 0) selected = 2;
            repaint();
            serviceRepaints();
        }
        if (getGameAction(key) == UP) {
            if (selected == 0) {
                // Going past 255 wraps straight to 0, not by the overflow: red 250 with UP held
                // gives 270, then 0.
                red += step; if (red > 255) red = 0;
            }
            if (selected == 1) {
                green += step; if (green > 255) green = 0;
            }
            if (selected == 2) {
                blue += step; if (blue > 255) blue = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (getGameAction(key) == DOWN) {
            if (selected == 0) {
                // Going below 0 wraps straight to 255: red 5 with the repeat step of 20 gives -15,
                // then 255.
                red -= step; if (red < 0) red = 255;
            }
            if (selected == 1) {
                green -= step; if (green < 0) green = 255;
            }
            if (selected == 2) {
                blue -= step; if (blue < 0) blue = 255;
            }
            repaint();
            serviceRepaints();
        }
        // Checked by raw key code after the game actions. It ends the MIDlet through the instance
        // MC recorded.
        if (key == Canvas.KEY_NUM0) MC.exit();
    }

    public void __keyRepeated(int key) {
        // Marks the event as a repeat so the shared handler uses the larger step.
        repeating = true;
        __keyPressed(key);
    }

    public void keyReleased(int key) {
        MultiME.globalKeyReleased(this, key);
    }

    /**
     * Key releases change no state.
     */
    public void __keyReleased(int key) {
    }

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        // Unlike staticClinitSuperClone, this leaves firstPaint false, so paint keeps the zeroed
        // width, height and fontHeight until staticClinitSuperClone runs.
        blue = 0;
        blueHex = null;
        selected = 0;
        fontHeight = 0;
        green = 0;
        greenHex = null;
        firstPaint = false;
        red = 0;
        redHex = null;
        repeating = false;
        step = 0;
        height = 0;
        width = 0;
    }
}
