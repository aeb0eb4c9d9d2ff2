package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class Options
        extends Canvas implements CommandListener, PublicKeys {

    /**
     * toggled marks the first of the two radio options when true and the second when false.
     */
    static boolean toggled;

    static boolean messagePending;

    static int menuIndex;

    static int levels;

    static int maxValue;

    static {
        MultiME.classLoaded("tallavex.a1");
        toggled = true;
        messagePending = false;
        levels = 8;
        maxValue = 256;
    }

    public Options() {
        try {
            if (MainCanvas.getPlatform() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
	public void __keyPressed(int key){
        // With only two options, UP and DOWN both toggle the same way. The non-short-circuit |
        // evaluates getGameAction twice.
        if (getGameAction(key) == UP | getGameAction(key) == DOWN) {
            toggled = !toggled;
            repaint();
            serviceRepaints();
        }
        // Clear or alt-fire commits the choice for the current menuIndex, then returns to
        // settings. Each index is tested on its own, so an index outside 0..13 just returns.
        // Indices 5, 10 and 11 leave currentFile unchanged.
        if (key == EditorCanvas.keyClear | key == EditorCanvas.keyAltFire) {
            EditorCanvas.flipped = true;
            if (menuIndex == 0) {
                EditorCanvas.currentFile = "\u041e\u0433\u0440\u0430\u043d\u043a\u04302";
            }
            if (menuIndex == 1) {
                // Indices 1, 6, 9, 12 and 13 copy toggled into a EditorCanvas flag as well as
                // setting currentFile.
                EditorCanvas.vibrate = toggled;
                EditorCanvas.currentFile = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422";
            }
            if (menuIndex == 2) {
                EditorCanvas.currentFile = "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352";
            }
            if (menuIndex == 3) {
                EditorCanvas.currentFile = "3D2";
            }
            if (menuIndex == 4) {
                EditorCanvas.currentFile = "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2";
            }
            if (menuIndex == 5) {
                EditorCanvas.firstRun = toggled;
            }
            if (menuIndex == 10) {
                EditorCanvas.showHelp = toggled;
            }
            if (menuIndex == 11) {
                // Index 11 repaints this screen before setting sidebarWidth to 3.
                repaint();
                serviceRepaints();
                EditorCanvas.sidebarWidth = 3;
            }
            if (menuIndex == 6) {
                EditorCanvas.applyToAll = toggled;
                EditorCanvas.currentFile = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423";
            }
            if (menuIndex == 7) {
                // Index 7 picks one of two currentFile values depending on the option chosen.
                if (toggled) {
                    EditorCanvas.currentFile = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f";
                } else {
                    EditorCanvas.currentFile = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d";
                }
            }
            if (menuIndex == 8) {
                EditorCanvas.currentFile = "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2";
            }
            if (menuIndex == 9) {
                EditorCanvas.applyToAll = toggled;
                EditorCanvas.currentFile = "\u041c\u043e\u0437\u0430\u0438\u043a\u04302";
            }
            if (menuIndex == 12) {
                EditorCanvas.applyToAll = toggled;
                EditorCanvas.currentFile = "\u0417\u0432\u0435\u0437\u0434\u044b25";
            }
            if (menuIndex == 13) {
                EditorCanvas.applyToAll = toggled;
                EditorCanvas.currentFile = "\u0421\u043d\u0435\u043318";
            }
            TallaVex.display.setCurrent(TallaVex.settings);
        }
        // Edit or OK also returns to settings, but applies nothing for the current menuIndex.
        if (key == EditorCanvas.keyEdit | key == EditorCanvas.keyOk) {
            EditorCanvas.flipped = true;
            TallaVex.display.setCurrent(TallaVex.settings);
        }
	}

    /**
     * menuIndex selects the title s, caption s1, option labels s2 and s3, and their x offset j,
     * which is 5 or 30. An index outside 0..13 leaves empty strings and j at 0.
     */
    protected void paint(Graphics g) {
        String s = "";

        String s1 = "";

        String s2 = "";

        String s3 = "";

        int j = 0;
        if (menuIndex == 0) {
            s = Strings.get(214);
            s1 = Strings.get(307);
            s2 = Strings.get(308);
            s3 = Strings.get(309);
            j = 30;
        }
        if (menuIndex == 1) {
            s = Strings.get(216);
            s1 = Strings.get(310);
            s2 = Strings.get(311);
            s3 = Strings.get(312);
            j = 5;
        }
        if (menuIndex == 2) {
            s = Strings.get(223);
            s1 = Strings.get(313);
            s2 = Strings.get(314);
            s3 = Strings.get(315);
            j = 30;
        }
        if (menuIndex == 3) {
            s = Strings.get(220);
            s1 = Strings.get(307);
            s2 = Strings.get(308);
            s3 = Strings.get(309);
            j = 30;
        }
        if (menuIndex == 4) {
            s = Strings.get(228);
            s1 = Strings.get(316);
            s2 = Strings.get(317);
            s3 = Strings.get(318);
            j = 30;
        }
        if (menuIndex == 5) {
            s = Strings.get(319);
            s1 = Strings.get(316);
            s2 = Strings.get(320);
            s3 = Strings.get(321);
            j = 30;
        }
        if (menuIndex == 6) {
            s = Strings.get(216);
            s1 = Strings.get(322);
            s2 = Strings.get(323);
            s3 = Strings.get(324);
            j = 5;
        }
        if (menuIndex == 7) {
            s = Strings.get(325);
            s1 = Strings.get(326);
            s2 = Strings.get(311);
            s3 = Strings.get(312);
            j = 5;
        }
        if (menuIndex == 8) {
            s = Strings.get(327);
            s1 = Strings.get(328);
            s2 = Strings.get(329);
            s3 = Strings.get(330);
            j = 30;
        }
        if (menuIndex == 9) {
            s = Strings.get(47);
            s1 = Strings.get(322);
            s2 = Strings.get(323);
            s3 = Strings.get(324);
            j = 5;
        }
        if (menuIndex == 10) {
            s = Strings.get(331);
            s1 = Strings.get(332);
            s2 = Strings.get(333);
            s3 = Strings.get(334);
            j = 5;
        }
        if (menuIndex == 11) {
            s = Strings.get(473);
            s1 = Strings.get(474);
            s2 = Strings.get(475);
            // Index 11 builds its second label from levels and maxValue. With the initial values
            // it starts with "8" and includes "(256".
            s3 = String.valueOf(String.valueOf(
                    new StringBuffer(String.valueOf(String.valueOf(
                    Integer.toString(levels))))
                    .append(Strings.get(476)).append("(")
                    .append(Integer.
                            toString(maxValue)).append(Strings.get(477))
                    .append(")")));
            j = 5;
        }
        if (menuIndex == 12) {
            s = Strings.get(219);
            s1 = Strings.get(322);
            s2 = Strings.get(323);
            s3 = Strings.get(324);
            j = 5;
        }
        if (menuIndex == 13) {
            s = Strings.get(459);
            s1 = Strings.get(322);
            s2 = Strings.get(323);
            s3 = Strings.get(324);
            j = 5;
        }
        UiPainter.drawTitleBarIcon(g, s, EditorCanvas.brushImage);
        if (MainCanvas.getPlatform() == 2) {
            g.drawImage(StartScreen.icons[3], 5, 20, 20);
        }
        // The pending message shows for one paint only and is cleared here. That paint skips the
        // radios and the bottom bar.
        if (messagePending) {
            UiPainter.drawShadowTextBold(g, Strings.get(479), EditorCanvas.
                                         screenWidth - 2, 25,
                                         Graphics.RIGHT | Graphics.TOP, 0, 0, 0,
                                         true);
            messagePending = false;
        } else {
            UiPainter.drawShadowTextBold(g, s1, EditorCanvas.screenWidth - 2,
                                         25, Graphics.RIGHT | Graphics.TOP,
                                         0, 0, 0, true);
            UiPainter.drawRadioWithLabel(g, s2, j,
                                         25 + EditorCanvas.fontLineHeight,
                                         toggled);
            // The second radio is drawn with !toggled, so exactly one option is marked.
            UiPainter.drawRadioWithLabel(g, s3, j,
                                         30 + EditorCanvas.fontLineHeight * 2,
                                         !toggled);
            UiPainter.drawTwoLabelBar(g, Strings.get(14), true, Strings.get(15), true);
        }
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.a1");
        toggled = true;
        messagePending = false;
        levels = 8;
        maxValue = 256;
    }

    public void keyRepeated(int key) {
        MultiME.globalKeyRepeated(this, key);
    }

    public void __keyRepeated(int key) {
    }

    public void keyReleased(int key) {
        MultiME.globalKeyReleased(this, key);
    }
	public void __keyReleased(int key){

	}

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        toggled = false;
        messagePending = false;
        menuIndex = 0;
        levels = 0;
        maxValue = 0;
    }
}
