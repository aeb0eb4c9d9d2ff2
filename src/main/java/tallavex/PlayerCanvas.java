/*
 * Displays one quarter-height strip of an image at a time and lets the pound and star keys step
 * forward and back through the four strips, wrapping at either end. Key events are passed to
 * MultiME, and the underscore handlers hold this canvas's own logic. A press sets a flag so that
 * paint draws that key's box highlighted. The release clears the flag, moves tab and repaints the
 * new strip. tab, firstPaint and the screen size are static, so every instance shares them; the
 * constructor resets tab to 0 but leaves firstPaint alone.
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

public class PlayerCanvas
        extends Canvas implements CommandListener, PublicKeys {

    /**
     * Because this is static, the title bar and type icon are drawn on the first paint after class
     * load or after staticClinitSuperClone, not on the first paint of each instance.
     */
    static boolean firstPaint;

    /**
     * The index of the strip shown. The wraparound in __keyReleased keeps it in 0..3, and it sets
     * both the image offset and the "1".."4" label.
     */
    static int tab;

    /**
     * The screen size, used to place the pound box, centre the strip and reset the clip to the
     * whole screen.
     */
    static int width;

    static int height;

    // The picture played, with its width and height: four strips a quarter of its height each.
    Image image;

    int imageWidth;

    int imageHeight;

    /**
     * These are true between a press and its release. While either is set, paint only redraws the
     * highlighted box and leaves the strip as it was.
     */
    boolean starPressed = false;

    boolean hashPressed = false;

    static {
        MultiME.classLoaded("tallavex.a0");
        firstPaint = true;
    }

    public PlayerCanvas(Image image, int imageWidth, int imageHeight) {
        this.image = image;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        try {
            // Only platform 2 switches to full screen. Any exception from the check or the switch
            // is ignored, so construction goes on.
            if (MainCanvas.getPlatform() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }
        tab = 0;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        if (firstPaint) {
            UiPainter.drawTitleBarIcon(g, Strings.get(289), EditorCanvas.
                                       appIcon);
            g.drawImage(EditorCanvas.typeIcons[2], 25, 20, Graphics.TOP | Graphics.LEFT);
            firstPaint = false;
        }
        if (starPressed) {
            UiPainter.drawLabelBox(g, "*", 4, 32, 20, 48, true, false);
        }
        if (hashPressed) {
            UiPainter.drawLabelBox(g, "#", width - 21, 32, width - 5, 48, true,
                                   false);
        }
        if (!starPressed & !hashPressed) {
            UiPainter.drawLabelBox(g, "#", width - 21, 32, width - 5, 48, false,
                                   false);
            UiPainter.drawLabelBox(g, "*", 4, 32, 20, 48, false, false);
            // imageWidth is the strip's width and imageHeight/4 its height. Each of the four tabs
            // shows one quarter of the image. With imageHeight 64, stripY is 32, the clip is 17 high,
            // and tab 2 shifts the image up by 32.
            int stripY = (40 - imageHeight / 8);
            // This centres the strip. With width 128 and imageWidth 40, stripX is 64 - 20 = 44.
            int stripX = width / 2 - (imageWidth / 2);
            // Show only the strip of the image that belongs to the current tab.
            g.clipRect(stripX, stripY, imageWidth,
                       1 + (imageHeight / 4));
            g.drawImage(image, stripX,
                        stripY + 1 - tab * imageHeight / 4,
                        Graphics.TOP | Graphics.LEFT);
            // The clip must go back to the whole screen before the frame, the label and the arrows
            // are drawn, or they would be cut to the strip's rectangle.
            g.setClip(0, 0, width, height);
            g.setColor(160, 255, 160);
            g.drawRoundRect(stripX - 1, stripY, 1 + imageWidth,
                            1 + imageHeight / 4, 5, 5);
            // The grey rectangle spans width/2-10 to width/2+30, centred on the label's x of
            // width/2+10. It erases the previous tab number before the new one is drawn.
            g.setColor(196, 196, 196);
            g.fillRect(width / 2 - 10, 20, 40, 11);
            UiPainter.drawShadowTextBold(g,
                                         Strings.get(34) + (1 + tab),
                                         width / 2 + 10, 20,
                                         Graphics.TOP | Graphics.HCENTER, 0, 0, 0,
                                         true);
            UiPainter.drawLabelBox(g, "*", 4, 32, 20, 48, false, false);
            UiPainter.drawLabelBox(g, "#", width - 21, 32, width - 5, 48, false,
                                   false);
        }
        UiPainter.drawShadowTextBold(g, "<<", 12, width / 2,
                                     Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
        UiPainter.drawShadowTextBold(g, ">>", width - 13, width / 2,
                                     Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
        // Only the right label is shown, matching the right soft key that returns to the editor in
        // __keyReleased.
        UiPainter.drawTwoLabelShadowBar(g, "", true, Strings.get(2), true);
    }

    private void init() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
    }

    public void keyPressed(int key) {
        MultiME.globalKeyPressed(this, key);
    }

    public void keyRepeated(int key) {
        MultiME.globalKeyRepeated(this, key);
    }

    public void keyReleased(int key) {
        MultiME.globalKeyReleased(this, key);
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.a0");
        firstPaint = true;
    }

    /**
     * Calling serviceRepaints right after repaint makes the highlighted box appear at once, while
     * the key is still held.
     */
    public void __keyPressed(int key) {
        if (key == Canvas.KEY_POUND) {
            hashPressed = true;
            repaint();
            serviceRepaints();
        }
        if (key == Canvas.KEY_STAR) {
            starPressed = true;
            repaint();
            serviceRepaints();
        }
    }

    public void __keyRepeated(int key) {
    }

    public void __keyReleased(int key) {
        // The right soft key sets repaintAll and returns to the editor.
        if (key == EditorCanvas.keySoftRight) {
            EditorCanvas.repaintAll = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        // Pound moves forward and star moves back, each with wraparound: tab 3 plus one becomes 0,
        // and tab 0 minus one becomes 3.
        if (key == Canvas.KEY_POUND) {
            tab++;
            hashPressed = false;
            if (tab > 3) {
                tab = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (key == Canvas.KEY_STAR) {
            tab--;
            starPressed = false;
            if (tab < 0) {
                tab = 3;
            }
            repaint();
            serviceRepaints();
        }
    }

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        // The static initializer sets firstPaint to true, but this leaves it false. No header is
        // then drawn until staticClinitSuperClone runs.
        tab = 0;
        width = 0;
        height = 0;
        firstPaint = false;
    }
}
