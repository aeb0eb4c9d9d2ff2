/*
 * Shows a two-option choice screen whose title, caption and labels are picked by the static
 * menuIndex, and turns the choice into settings on EditorCanvas. Up and down flip firstChosen. The
 * right soft key or fire then writes a flag or a commandToken for the current index and switches
 * the display back to TallaVex.editor; the left soft key or back switches back without writing
 * anything. keyPressed hands each key to MultiME.globalKeyPressed, and the screen's own reactions
 * sit in __keyPressed. All state is static, so the last choice stays in firstChosen between
 * showings until one of the two static reset routines runs.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * A canvas that goes full screen on platform 2, draws itself with UiPainter helpers, and compares
 * key codes against the EditorCanvas key fields.
 */
public class Options
        extends Canvas implements CommandListener, PublicKeys {

    /**
     * firstChosen marks the first of the two radio options when true and the second when false.
     */
    static boolean firstChosen;

    /**
     * One-shot flag: when true, the next paint draws message string 479 in place of the caption,
     * radios and bottom bar, then clears it, so the paint after that shows the normal screen
     * again.
     */
    static boolean messagePending;

    /**
     * Read by both paint and __keyPressed, so the value in place when the screen is shown must
     * stay the same until a key commits. Indices 0..13 have screens. In this class only
     * staticSuperCleaningRoutine writes it, setting it to 0.
     */
    static int menuIndex;

    /**
     * colorBits and colorCount are read only by index 11 of paint, to build the second option
     * label. The static initializer starts them at 8 and 256, and in this class only the two reset
     * routines change them.
     */
    static int colorBits;

    static int colorCount;

    static {
        // Registers the class with MultiME under the same name that staticClinitSuperClone passes.
        MultiME.classLoaded("tallavex.a1");
        // Starting true marks the first option the first time the screen is shown.
        firstChosen = true;
        messagePending = false;
        colorBits = 8;
        colorCount = 256;
    }

    public Options() {
        try {
            // Only platform 2 switches to full screen. Any exception is caught and ignored, so the
            // screen is still built on a device that refuses the mode.
            if (MainCanvas.getPlatform() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        try {
            // Registers this canvas as its own command listener. A failure is printed, and the
            // constructor still finishes.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Apart from the MultiME preview hook nothing is done with commands, whatever the preview
        // returns.
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
    }

    public void keyPressed(int key) {
        // Presses go to MultiME.globalKeyPressed; the screen's own response is in __keyPressed.
        MultiME.globalKeyPressed(this, key);
    }
	public void __keyPressed(int key){
        // The non-short-circuit | calls getGameAction once per test. Either direction flips the
        // choice, which with two options moves the mark to the other one. repaint followed by
        // serviceRepaints draws the change before the method goes on to the soft-key tests.
        if (getGameAction(key) == UP | getGameAction(key) == DOWN) {
            firstChosen = !firstChosen;
            repaint();
            serviceRepaints();
        }
        // The right soft key or fire commits the choice for the current menuIndex, then returns to
        // the editor. Each index is tested on its own, so an index outside 0..13 just returns.
        // Indices 5, 10 and 11 leave commandToken unchanged.
        if (key == EditorCanvas.keySoftRight | key == EditorCanvas.keyFire) {
            // Set before anything else, so the editor redraws fully when it becomes current again.
            EditorCanvas.repaintAll = true;
            if (menuIndex == 0) {
                // The token strings are kept exactly as written; each index that sets one hands
                // the editor a different token.
                EditorCanvas.commandToken = "\u041e\u0433\u0440\u0430\u043d\u043a\u04302";
            }
            if (menuIndex == 1) {
                // Indices 1, 6, 9, 12 and 13 copy firstChosen into a EditorCanvas flag as well as
                // setting commandToken.
                EditorCanvas.horizontalGradient = firstChosen;
                EditorCanvas.commandToken = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422";
            }
            if (menuIndex == 2) {
                EditorCanvas.commandToken = "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352";
            }
            if (menuIndex == 3) {
                EditorCanvas.commandToken = "3D2";
            }
            if (menuIndex == 4) {
                EditorCanvas.commandToken = "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2";
            }
            if (menuIndex == 5) {
                // firstChosen true selects plain truncation in PaintCanvas.rgbToIndex; false
                // selects quantizeRgb's random rounding.
                EditorCanvas.fastColorMatch = firstChosen;
            }
            if (menuIndex == 10) {
                // Index 10 only copies the choice into showHints.
                EditorCanvas.showHints = firstChosen;
            }
            if (menuIndex == 11) {
                // Index 11 repaints this screen before setting exportGifStage to 3.
                repaint();
                serviceRepaints();
                EditorCanvas.exportGifStage = 3;
            }
            if (menuIndex == 6) {
                // applyToAll decides, in PaintCanvas's gradient, sparkle and snow code, whether
                // every pixel is painted or only pixels equal to PixelCanvas.pickedValue.
                EditorCanvas.applyToAll = firstChosen;
                EditorCanvas.commandToken = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423";
            }
            if (menuIndex == 7) {
                // Index 7 picks one of two commandToken values depending on the option chosen.
                if (firstChosen) {
                    EditorCanvas.commandToken = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f";
                } else {
                    EditorCanvas.commandToken = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d";
                }
            }
            if (menuIndex == 8) {
                EditorCanvas.commandToken = "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2";
            }
            if (menuIndex == 9) {
                EditorCanvas.applyToAll = firstChosen;
                EditorCanvas.commandToken = "\u041c\u043e\u0437\u0430\u0438\u043a\u04302";
            }
            if (menuIndex == 12) {
                EditorCanvas.applyToAll = firstChosen;
                EditorCanvas.commandToken = "\u0417\u0432\u0435\u0437\u0434\u044b25";
            }
            if (menuIndex == 13) {
                EditorCanvas.applyToAll = firstChosen;
                EditorCanvas.commandToken = "\u0421\u043d\u0435\u043318";
            }
            // The switch happens after all writes, so the editor already finds the new token and
            // flags when it becomes current.
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        // The left soft key or back also returns to the editor, but applies nothing for the current menuIndex.
        if (key == EditorCanvas.keySoftLeft | key == EditorCanvas.keyBack) {
            EditorCanvas.repaintAll = true;
            // firstChosen keeps whatever the arrow keys left, so the next showing starts from that
            // choice.
            TallaVex.display.setCurrent(TallaVex.editor);
        }
	}

    /**
     * menuIndex selects the title, the caption, the option labels firstLabel and secondLabel, and
     * their x offset radioX, which is 5 or 30. An index outside 0..13 leaves empty strings and
     * radioX at 0.
     */
    protected void paint(Graphics g) {
        // All four strings start empty and radioX starts at 0, so an index without a branch draws
        // blank text at the left edge.
        String title = "";

        String caption = "";

        String firstLabel = "";

        String secondLabel = "";

        int radioX = 0;
        // Indices 0 and 3 share caption 307 and labels 308 and 309 and differ only in title; 1 and
        // 7 share labels 311 and 312.
        if (menuIndex == 0) {
            title = Strings.get(214);
            caption = Strings.get(307);
            firstLabel = Strings.get(308);
            secondLabel = Strings.get(309);
            radioX = 30;
        }
        if (menuIndex == 1) {
            title = Strings.get(216);
            caption = Strings.get(310);
            firstLabel = Strings.get(311);
            secondLabel = Strings.get(312);
            radioX = 5;
        }
        if (menuIndex == 2) {
            title = Strings.get(223);
            caption = Strings.get(313);
            firstLabel = Strings.get(314);
            secondLabel = Strings.get(315);
            radioX = 30;
        }
        if (menuIndex == 3) {
            title = Strings.get(220);
            caption = Strings.get(307);
            firstLabel = Strings.get(308);
            secondLabel = Strings.get(309);
            radioX = 30;
        }
        if (menuIndex == 4) {
            title = Strings.get(228);
            caption = Strings.get(316);
            firstLabel = Strings.get(317);
            secondLabel = Strings.get(318);
            radioX = 30;
        }
        if (menuIndex == 5) {
            title = Strings.get(319);
            caption = Strings.get(316);
            firstLabel = Strings.get(320);
            secondLabel = Strings.get(321);
            radioX = 30;
        }
        // Indices 6, 9, 12 and 13, the ones that also set applyToAll on commit, share caption 322
        // and labels 323 and 324 and differ only in title.
        if (menuIndex == 6) {
            title = Strings.get(216);
            caption = Strings.get(322);
            firstLabel = Strings.get(323);
            secondLabel = Strings.get(324);
            radioX = 5;
        }
        if (menuIndex == 7) {
            title = Strings.get(325);
            caption = Strings.get(326);
            firstLabel = Strings.get(311);
            secondLabel = Strings.get(312);
            radioX = 5;
        }
        if (menuIndex == 8) {
            title = Strings.get(327);
            caption = Strings.get(328);
            firstLabel = Strings.get(329);
            secondLabel = Strings.get(330);
            radioX = 30;
        }
        if (menuIndex == 9) {
            title = Strings.get(47);
            caption = Strings.get(322);
            firstLabel = Strings.get(323);
            secondLabel = Strings.get(324);
            radioX = 5;
        }
        if (menuIndex == 10) {
            title = Strings.get(331);
            caption = Strings.get(332);
            firstLabel = Strings.get(333);
            secondLabel = Strings.get(334);
            radioX = 5;
        }
        if (menuIndex == 11) {
            title = Strings.get(473);
            caption = Strings.get(474);
            firstLabel = Strings.get(475);
            // Index 11 builds its second label from colorBits and colorCount. With the initial values
            // it starts with "8" and includes "(256".
            secondLabel = Integer.toString(colorBits) + Strings.get(476) + "(" + Integer.toString(colorCount)
                    + Strings.get(477) + ")";
            radioX = 5;
        }
        if (menuIndex == 12) {
            title = Strings.get(219);
            caption = Strings.get(322);
            firstLabel = Strings.get(323);
            secondLabel = Strings.get(324);
            radioX = 5;
        }
        if (menuIndex == 13) {
            title = Strings.get(459);
            caption = Strings.get(322);
            firstLabel = Strings.get(323);
            secondLabel = Strings.get(324);
            radioX = 5;
        }
        UiPainter.drawTitleBarIcon(g, title, EditorCanvas.appIcon);
        // The icon is drawn only on platform 2, at 5, 20 below the title bar.
        if (MainCanvas.getPlatform() == 2) {
            g.drawImage(StartScreen.icons[3], 5, 20, Graphics.TOP | Graphics.LEFT);
        }
        if (messagePending) {
            // The message is right-aligned 2 pixels from the screen's right edge and 25 pixels
            // down, where the caption would otherwise be.
            UiPainter.drawShadowTextBold(g, Strings.get(479), EditorCanvas.
                                         screenWidth - 2, 25,
                                         Graphics.RIGHT | Graphics.TOP, 0, 0, 0,
                                         true);
            // Cleared during the paint, so the message lasts for a single paint.
            messagePending = false;
        } else {
            UiPainter.drawShadowTextBold(g, caption, EditorCanvas.screenWidth - 2,
                                         25, Graphics.RIGHT | Graphics.TOP,
                                         0, 0, 0, true);
            // The first radio sits one font line below the caption's top at 25; the second sits
            // two lines plus 5 pixels below it.
            UiPainter.drawRadioWithLabel(g, firstLabel, radioX,
                                         25 + EditorCanvas.fontLineHeight,
                                         firstChosen);
            // The second radio is drawn with !firstChosen, so exactly one option is marked.
            UiPainter.drawRadioWithLabel(g, secondLabel, radioX,
                                         30 + EditorCanvas.fontLineHeight * 2,
                                         !firstChosen);
            // Draws the bottom bar with strings 14 and 15, both passed as true.
            UiPainter.drawTwoLabelBar(g, Strings.get(14), true, Strings.get(15), true);
        }
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        // Restores the static initializer's values; menuIndex is left as it is.
        MultiME.classLoaded("tallavex.a1");
        firstChosen = true;
        messagePending = false;
        colorBits = 8;
        colorCount = 256;
    }

    public void keyRepeated(int key) {
        // Repeats go only to MultiME; __keyRepeated does nothing on this screen.
        MultiME.globalKeyRepeated(this, key);
    }

    public void __keyRepeated(int key) {
    }

    public void keyReleased(int key) {
        // Releases go only to MultiME; __keyReleased does nothing on this screen.
        MultiME.globalKeyReleased(this, key);
    }
	public void __keyReleased(int key){

	}

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        // Unlike the initializer, this sets firstChosen to false and both color values to 0. Index
        // 11's label would then read 0 and (0 until staticClinitSuperClone restores 8 and 256.
        firstChosen = false;
        messagePending = false;
        menuIndex = 0;
        colorBits = 0;
        colorCount = 0;
    }
}
