/*
 * Runs the app's opening screens: a splash, then a main screen with a language choice, then hands
 * over to StartScreen. The first key press clears showSplash. The next paint runs the one-time
 * setup: initLayout detects the key layout, file API and screen size and copies them into other
 * classes' statics, then loadRecords applies the saved settings. While menuActive is set, digits 1
 * to 5 switch the key layout. The two soft keys run loadImages under a progress bar and then
 * switch the display. Nearly all state is static and shared with other screens, and two routines
 * reset or clear it.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import multime.MultiME;
import multime.misc.PublicKeys;

public class MainCanvas extends Canvas implements PublicKeys {
 /**
  * Set by a digit key so the next paint redraws the title bar with the new model name; paint
  * clears it after that one use.
  */
 static boolean showVersion;
static { MultiME.classLoaded("tallavex.au");}
static { showVersion = false; }
 /**
  * True from construction until the first paint after the splash, which runs the one-time setup
  * and draws the main screen.
  */
 boolean initPending;
 /**
  * It is -1 before settings are read and -2 while record 8 is read, then holds the stored byte; a
  * missing record 8 leaves it at -2.
  */
 static int savedDriveIndex;
static { savedDriveIndex = -1; }
 boolean menuActive;
 /**
  * Indexed by the byte stored in record 8. The 20 entries cover indices 0 to 19, and any other
  * byte throws past the inner catch in loadRecords.
  */
 static String[] drivePrefixes;
static { drivePrefixes = new String[]{"a:", "b:", "c:", "d:", "e:", "0:", "1:", "2:", "3:", "4:", "a:/", "b:/", "c:/", "d:/",
		"e:/", "a/", "b/", "c/", "d/", "e/"}; }
 /**
  * Read from record 7; when true, the first setup paint loads the bitmap font at fontPath instead
  * of using the system font.
  */
 static boolean useCustomFont;
static { useCustomFont = false; }
 /**
  * Count of finished load steps, drawn against loadSteps in the progress bar; a full run of
  * loadImages adds exactly 36 on either platform.
  */
 static int loadProgress;
 static int loadSteps;
 static int screenWidth;
 static int screenHeight;
 static int fontHeight;
 static int gradientStep;
 /**
  * Holds 1 or 2 once getPlatform has probed, and is read only through getPlatform.
  */
 static int platformCode;
 static int spareInt;
 /**
  * Set at the end of loadImages even when an image failed, so images are loaded at most once until
  * the statics are reset.
  */
 static boolean loadComplete;
 static boolean deviceProbed;
static { deviceProbed = false; }
 /**
  * titleY and the three line positions are 4/16, 7/16, 9/16 and 11/16 of the screen height, set
  * during the first setup paint.
  */
 static int titleY;
 static int line1Y;
 static int line2Y;
 static int line3Y;
 static int progressMode;
static { progressMode = 1; }
 /**
  * It is 0 until getPlatform runs, then 1; both static routines reset it to 0 so the probe runs
  * again.
  */
 static int platformProbed;
static { platformProbed = 0; }
 static boolean unusedFlag;
static { unusedFlag = false; }
 static String fontPath;
static { fontPath = "/tallavex/tahoma8.png"; }
 /**
  * Loaded during the setup paint just before drawMain draws it.
  */
 static Image logoImage;
 static RecordStore recordStore;
static { recordStore = null; }
 /**
  * Written by the set...Keys methods and shown in the title bar; initLayout compares it with the
  * same literals.
  */
 static String deviceModel;
static { deviceModel = "-=Siemens=-"; }
 /**
  * Set before the store is opened, so a failed read is not retried.
  */
 static boolean recordsLoaded;
static { recordsLoaded = false; }
 /**
  * While true, paint draws only the splash; the first key press clears it.
  */
 static boolean showSplash;
static { showSplash = true; }

 /**
  * loadSteps is 36, the number of increments loadImages makes. menuActive starts on, so the main
  * screen shows the language bar rather than a progress bar.
  */
 public MainCanvas() {
	 try {
		loadSteps = 36;
		loadProgress = 0;
		initPending = true;
		loadComplete = false;
		menuActive = true;
		// Full-screen mode is requested before the first paint, so the sizes that paint reads
		// already include it.
		enableFullScreen();
		serviceRepaints();
		prepare();
   	 } catch (Exception e) {
		e.printStackTrace();
	 }
 }

 /**
  * setFullScreenMode is a MIDP 2.0 Canvas method, so it is called only when getPlatform reports 2.
  * That branch also sets EditorCanvas.progressStep to 25. Any exception is swallowed.
  */
 public void enableFullScreen() {
	try {
		if(getPlatform() == 2) {
			EditorCanvas.progressStep = 25;
			setFullScreenMode(true);
		}
	} catch (Exception e) {}
 }

 /**
  * Runs once, from the setup paint and before loadRecords. It probes the device, file API and
  * image backend, then pushes the screen size and derived view sizes into the other screens and
  * resets their selection state.
  */
 public void initLayout() {
	// System font height; paint replaces it with FontManager's height when the custom font is
	// chosen.
	fontHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
	// Must come before the deviceModel tests below, which read the model this sets.
	detectDevice();
	// Must run before the apiType test below and the apiType checks in paint.
	FileBridge.detectFileApi();
	ImageBridge.detectImageBackend();
	screenWidth = getWidth();
        screenHeight = getHeight();
	// On platform 2 the editor draws at double size, so its view is half the pixel space; other
	// platforms use the full space.
	if (getPlatform() == 2) {
		EditorCanvas.doubleSize = true;
	} else {
		EditorCanvas.doubleSize = false;
	}
        // For a 176-pixel width this gives (176 - 49) / 2 = 63, or 126 without double size. The
        // division truncates before the doubling, so an odd remainder is lost.
        EditorCanvas.maxViewWidth = (screenWidth - 49) / 2;
        EditorCanvas.viewWidth = (screenWidth - 49) / 2;
        if(!EditorCanvas.doubleSize) {
		EditorCanvas.maxViewWidth *= 2;
		EditorCanvas.viewWidth *= 2;
	}
        // Same for the height: 208 gives (208 - 22) / 2 = 93, or 186 without double size.
        EditorCanvas.maxViewHeight = (screenHeight - 22) / 2;
        EditorCanvas.viewHeight = (screenHeight - 22) / 2;
        if(!EditorCanvas.doubleSize) {
		EditorCanvas.maxViewHeight *= 2;
		EditorCanvas.viewHeight *= 2;
	}
	// The == tests match because deviceModel only holds the literals assigned in this class, and
	// Java interns equal string literals.
	if (deviceModel == "-=Sony Ericsson=-") {
		FileBridge.pathPrefix = "c:";
	}
	if (deviceModel == "-=Nokia=-") {
		FileBridge.pathPrefix = "c:";
	}
	// The path is copied here, but the Motorola check below then replaces both the prefix and the
	// path. A drive stored in record 8 later overrides all of these, because loadRecords runs
	// after initLayout.
	FileBrowser.currentPath = FileBridge.pathPrefix;
	if (FileBridge.apiType == 2) {
		FileBrowser.currentPath = FileBridge.pathPrefix + "/";
	}
	if (deviceModel == "-=Motorola=-") {
		FileBridge.pathPrefix = "b/";
		FileBrowser.currentPath = FileBridge.pathPrefix;
	}
	Options.menuIndex = 0;
	EditorCanvas.fontLineHeight = fontHeight;
	EditorCanvas.screenWidth = screenWidth;
	EditorCanvas.screenHeight = screenHeight;
	EditorCanvas.bufferReady = false;
	UiPainter.screenW = screenWidth;
	UiPainter.screenH = screenHeight;
	PlayerCanvas.width = screenWidth;
	PlayerCanvas.height = screenHeight;
	LayoutBounds.width = screenWidth;
	LayoutBounds.height = screenHeight;
	ToolGridCanvas.screenWidth = screenWidth;
	ToolGridCanvas.screenHeight = screenHeight;
	ToolGridCanvas.selectedIndex = 0;
	TextEditorScreen.needsLayout = true;
	/* Init of filesystem */
	Jsr75FileOps.driveIndex = 0;
	Jsr75FileOps.pathDepth = 0;
	// A fresh 256-entry array with all flags false, allocated on every call.
	PaletteCanvas.usedColors = new boolean[256];
	
	PaletteCanvas.sliderMode = false;
	PaintCanvas.loadState();
	FileJobCanvas.pullState();
	// Resets only the first saved selection and scroll slot, and sets the browser stack depth to
	// 0.
	FileBrowser.savedSelections[0] = 0;
	FileBrowser.savedScrollPositions[0] = 0;
	FileBrowser.stackDepth = 0;
 }

 // Reads the saved settings from the "pcdata" record store (once).
 static void loadRecords() {
	// recordsLoaded is set before anything is read, so the settings are read at most once per
	// reset even when opening or reading fails.
	if (recordsLoaded == false) {
		try {
			recordsLoaded = true;
            // If opening fails, the outer catch runs and every setting keeps its earlier value;
            // closing the still-null store there throws, and that is swallowed.
            recordStore = MultiME.openRecordStore("pcdata",false, "tallavex.au");
            // Each flag below is true only when the record's first byte is 1. A missing record
            // throws and skips every later setting, but settings already read stay applied.
            Strings.language = recordStore.getRecord(1)[0];
            EditorCanvas.fastColorMatch  = (recordStore.getRecord(2)[0] == 1 ? true : false);
            EditorCanvas.showHints  = recordStore.getRecord(3)[0] == 1 ? true : false;
            ControlSetupCanvas.joystickCursor = recordStore.getRecord(4)[0] == 1 ? true : false;
            EditorCanvas.autoClean  = recordStore.getRecord(5)[0] == 1 ? true : false;
            EditorCanvas.progressBars  = recordStore.getRecord(6)[0] == 1 ? true : false;
            useCustomFont  = recordStore.getRecord(7)[0] == 1 ? true : false;
            // Record 8 may be missing on its own. The inner catch then keeps the prefix from
            // initLayout and reading goes on to record 9. A byte outside 0 to 19 throws
            // ArrayIndexOutOfBoundsException, which only the outer catch takes, so record 9 is
            // then skipped.
            try {
            	savedDriveIndex = -2;
            	savedDriveIndex = recordStore.getRecord(8)[0];
            	FileBridge.pathPrefix = drivePrefixes[savedDriveIndex];
            } catch (InvalidRecordIDException e) {
            } catch (RecordStoreNotOpenException e1) {
            } catch (RecordStoreException e1) {
	    }
			// This also runs when record 8 is missing, so in that case too the trailing slash
			// initLayout adds for apiType 2 is dropped.
			FileBrowser.currentPath = FileBridge.pathPrefix;

            EditorCanvas.coordsFromOne = recordStore.getRecord(9)[0] == 1 ? true : false;
            if(EditorCanvas.coordsFromOne) {
	    		EditorCanvas.coordBase = 1;
	    	} else {
	    		EditorCanvas.coordBase = 0;
	    	}
            // The store is closed here on success, or in the catch after a failure.
            recordStore.closeRecordStore();
		} catch (Exception e){
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {}
        }
	}
}

    private void prepare() throws Exception {
    }

/**
 * Returns 1 or 2, probing only on the first call while platformProbed is 0. Full-screen mode, view
 * size and image choices in this class branch on it.
 */
static int getPlatform() {
	if(platformProbed == 0) {
		platformProbed = 1;
		// Defaults to 1 before the probe, so a missing class leaves platform 1.
		platformCode = 1;
		boolean midp2 = false;
		try {
    		Class.forName("javax.microedition.lcdui.Spacer");
    		midp2 = true;
		} catch (Exception e) {
			midp2 = false;
		}
		if (midp2) {
			platformCode = 2; // Spacer exists only on MIDP 2.0
		}
	}
	return(platformCode);
}

/**
 * serviceRepaints blocks until the queued paint has run, so the progress bar is drawn between the
 * blocking image loads in loadImages.
 */
public void refresh() {
	repaint();
	serviceRepaints();
}
 /**
  * Loads the images other screens use, bumping loadProgress once per step and repainting. Both
  * sides of each platform test add the same count, so a full run ends at exactly 36, the loadSteps
  * total: 3+3+4+3+2+9+4+2+2+3+1.
  */
 public void loadImages() {
       refresh();
	try {
		if (getPlatform() == 2) {
			EditorCanvas.toolGridImages[0] = MultiME.createImage("/tallavex/toolz.png", "tallavex.au");
			loadProgress++;
 			refresh();
			EditorCanvas.effectGridImages[0] = MultiME.createImage("/tallavex/unieffs.png", "tallavex.au");
			loadProgress++;
			refresh();
			EditorCanvas.selectionGridImages[0] = MultiME.createImage("/tallavex/selects.png", "tallavex.au");
			loadProgress++;
			refresh();
		} else {
			// Platform 1 skips the three grid images but still counts their three steps.
			loadProgress += 3;
			refresh();
		}
		ToolGridCanvas.icons[0] = MultiME.createImage("/tallavex/tools.png", "tallavex.au");
		loadProgress++;
		refresh();

		ToolGridCanvas.icons[1] = MultiME.createImage("/tallavex/unieff.png", "tallavex.au");
		loadProgress++;
		refresh();

		ToolGridCanvas.icons[2] = MultiME.createImage("/tallavex/sela.png", "tallavex.au");
		loadProgress++;
		refresh();

		if (getPlatform() == 2) {
			MessageBox.icons[0] = MultiME.createImage("/tallavex/msg1.png", "tallavex.au");
			loadProgress++;
			refresh();
			MessageBox.icons[1] = MultiME.createImage("/tallavex/msg2.png", "tallavex.au");
			loadProgress++;
			refresh();
			MessageBox.icons[2] = MultiME.createImage("/tallavex/msg3.png", "tallavex.au");
			loadProgress++;
			refresh();
			MessageBox.icons[3] = MultiME.createImage("/tallavex/msg4.png", "tallavex.au");
			loadProgress++;
			refresh();
		} else {
			loadProgress += 4;
			refresh();
		}
		// Platform 1 takes one set of three clock images and platform 2 the other set.
		if (getPlatform() == 1) {
			EditorCanvas.clockIcons[0] = MultiME.createImage("/tallavex/clock.png", "tallavex.au");
			loadProgress++;
			refresh();
			EditorCanvas.clockIcons[1] = MultiME.createImage("/tallavex/clock2.png", "tallavex.au");
			loadProgress++;
			refresh();
			EditorCanvas.clockIcons[2] = MultiME.createImage("/tallavex/clock3.png", "tallavex.au");
			loadProgress++;
			refresh();
		} else {
			EditorCanvas.clockIcons[0] = MultiME.createImage("/tallavex/clockn.png", "tallavex.au");
			loadProgress++;
			refresh();
			EditorCanvas.clockIcons[1] = MultiME.createImage("/tallavex/clockn2.png", "tallavex.au");
			loadProgress++;
			refresh();
			EditorCanvas.clockIcons[2] = MultiME.createImage("/tallavex/clockn3.png", "tallavex.au");
			loadProgress++;
			refresh();
		}
		FileBrowser.icons[0] = MultiME.createImage("/tallavex/folder.png", "tallavex.au");
  		loadProgress++;
		refresh();
		FileBrowser.icons[1] = MultiME.createImage("/tallavex/unkfile.png", "tallavex.au");
		loadProgress++;
       		refresh();
		if (getPlatform() == 2) {
			FileBrowser.icons[2] = MultiME.createImage("/tallavex/bmpfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[3] = MultiME.createImage("/tallavex/bmxfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[4] = MultiME.createImage("/tallavex/wbmpfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[5] = MultiME.createImage("/tallavex/giffile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[6] = MultiME.createImage("/tallavex/disk.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[7] = MultiME.createImage("/tallavex/pcffile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[8] = MultiME.createImage("/tallavex/pngfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[9] = MultiME.createImage("/tallavex/jpgfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			FileBrowser.icons[10] = MultiME.createImage("/tallavex/vidfile.png", "tallavex.au");
			loadProgress++;
			refresh();
		} else {
			// Platform 1 shares one generic icon across slots 2 to 10 and counts those nine slots
			// as 9 steps at once.
			FileBrowser.icons[2] = MultiME.createImage("/tallavex/file.png", "tallavex.au");
	   		FileBrowser.icons[3] = FileBrowser.icons[2];
			FileBrowser.icons[4] = FileBrowser.icons[2];
			FileBrowser.icons[5] = FileBrowser.icons[2];
			FileBrowser.icons[6] = FileBrowser.icons[2];
	   		FileBrowser.icons[7] = FileBrowser.icons[2];
	   		FileBrowser.icons[8] = FileBrowser.icons[2];
			FileBrowser.icons[9] = FileBrowser.icons[2];
			FileBrowser.icons[10] = FileBrowser.icons[2];
			loadProgress += 9;
			refresh();
		}
		if (getPlatform() == 2) {
			StartScreen.icons[0] = MultiME.createImage("/tallavex/newfile.png", "tallavex.au");
			loadProgress++;
			refresh();
			StartScreen.icons[1] = MultiME.createImage("/tallavex/openfile.png", "tallavex.au");
                	loadProgress++;
			refresh();
			StartScreen.icons[2] = MultiME.createImage("/tallavex/savefile.png", "tallavex.au");
			loadProgress++;
     			refresh();
			StartScreen.icons[3] = MultiME.createImage("/tallavex/procfile.png", "tallavex.au");
			loadProgress++;
			refresh();
		} else {
			loadProgress += 4;
			refresh();
		}
		StartScreen.rightArrow = MultiME.createImage("/tallavex/arr.png", "tallavex.au");
		loadProgress++;
		refresh();
		StartScreen.leftArrow = MultiME.createImage("/tallavex/arl.png", "tallavex.au");
		loadProgress++;
        	refresh();
                EditorCanvas.appIcon = MultiME.createImage("/tallavex/icon.png", "tallavex.au");
		loadProgress++;
	        refresh();
            	PaletteCanvas.titleIcon = MultiME.createImage("/tallavex/kraski.png", "tallavex.au");
		loadProgress++;
	        refresh();
            	EditorCanvas.typeIcons[0] = MultiME.createImage("/tallavex/bmp.png", "tallavex.au");
		loadProgress++;
                refresh();
           	EditorCanvas.typeIcons[1] = MultiME.createImage("/tallavex/bmpbw.png", "tallavex.au");
      		loadProgress++;
                refresh();
        	EditorCanvas.typeIcons[2] = MultiME.createImage("/tallavex/bmx.png", "tallavex.au");
		loadProgress++;
                refresh();
		AppInfo.updateIcon = MultiME.createImage("/tallavex/updicon.png", "tallavex.au");
		loadProgress++;
                refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // menuActive is true again once this returns, before the key handler that called it
        // switches the display.
        loadComplete = true;
        menuActive = true;
        repaint();
	serviceRepaints();
    }

   /**
    * Each layout method overwrites the shared EditorCanvas key codes and deviceModel; only the
    * last one called takes effect.
    */
   static void setMotorolaKeys() {
        EditorCanvas.keyFire = -20;
        EditorCanvas.keyUp = -1;
        EditorCanvas.keyDown = -6;
        EditorCanvas.keyLeft = -2;
        EditorCanvas.keyRight = -5;
        EditorCanvas.keyBack = -10000;
        EditorCanvas.keyCall = -10;
        EditorCanvas.keySoftLeft = -21;
        EditorCanvas.keySoftRight = -22;
        EditorCanvas.keyOpen = -1000;
		EditorCanvas.keySave = -1000;
		deviceModel = "-=Motorola=-";
    }

    /**
     * Its fire, direction and soft-key codes match setSamsungKeys and setSonyEricssonKeys; the
     * three differ only in the back and call codes.
     */
    static void setNokiaKeys() {
        EditorCanvas.keyFire = -5;
        EditorCanvas.keyUp = -1;
        EditorCanvas.keyDown = -2;
        EditorCanvas.keyLeft = -3;
        EditorCanvas.keyRight = -4;
        EditorCanvas.keyBack = -11;
        EditorCanvas.keyCall = -10;
        EditorCanvas.keySoftLeft = -6;
        EditorCanvas.keySoftRight = -7;
        EditorCanvas.keyOpen = -1000;
		EditorCanvas.keySave = -1000;
		deviceModel = "-=Nokia=-";
    }

    static void setSamsungKeys() {
        EditorCanvas.keyFire = -5;
        EditorCanvas.keyUp = -1;
        EditorCanvas.keyDown = -2;
        EditorCanvas.keyLeft = -3;
        EditorCanvas.keyRight = -4;
        EditorCanvas.keyBack = -23;
        EditorCanvas.keyCall = -1000;
        EditorCanvas.keySoftLeft = -6;
        EditorCanvas.keySoftRight = -7;
        EditorCanvas.keyOpen = -1000;
		EditorCanvas.keySave = -1000;
		deviceModel = "-=Samsung=-";
    }

    static void setSonyEricssonKeys() {
        EditorCanvas.keyFire = -5;
        EditorCanvas.keyUp = -1;
        EditorCanvas.keyDown = -2;
        EditorCanvas.keyLeft = -3;
        EditorCanvas.keyRight = -4;
        EditorCanvas.keyBack = -8;
        EditorCanvas.keyCall = -11;
        EditorCanvas.keySoftLeft = -6;
        EditorCanvas.keySoftRight = -7;
        EditorCanvas.keyOpen = -1000;
		EditorCanvas.keySave = -1000;
		deviceModel = "-=Sony Ericsson=-";
    }

    /**
     * Only this layout gives keyOpen and keySave codes of their own; the other four set both to
     * -1000.
     */
    static void setSiemensKeys() {
        EditorCanvas.keyFire = -26;
        EditorCanvas.keyUp = -59;
        EditorCanvas.keyDown = -60;
        EditorCanvas.keyLeft = -61;
        EditorCanvas.keyRight = -62;
        EditorCanvas.keyBack = -12;
        EditorCanvas.keyCall = -11;
        EditorCanvas.keySoftLeft = -1;
        EditorCanvas.keySoftRight = -4;
        // keyPreview and keyCamera are set only by this layout. Switching to any other layout
        // afterwards leaves the values from this one in place.
        EditorCanvas.keyPreview = -23;
        EditorCanvas.keyCamera = -20;
        EditorCanvas.keyOpen = -13;
		EditorCanvas.keySave = -14;
		deviceModel = "-=Siemens=-";
    }
	
    // Picks the key layout from vendor-specific classes and system properties.
    static void detectDevice() {
		// Each probe runs once, and a match overwrites whatever an earlier match set, so the last
		// matching probe wins. With no match, the key fields and deviceModel keep their earlier
		// values.
		if (deviceProbed == false) {
			deviceProbed = true;
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
				setMotorolaKeys();
			} catch (Exception e) {}
			try {
				Class.forName("com.motorola.funlight.FunLight");
				setMotorolaKeys();
			} catch (Exception e) {}
			try {
				// System.getProperty returns null for an unset key, so .equals throws. If any of
				// these three is unset, the catch skips the whole block even when another is set.
				boolean nokiaMidImei = !System.getProperty("com.nokia.mid.imei").equals("");
				boolean nokiaImei = !System.getProperty("com.nokia.IMEI").equals("");
				boolean phoneImei = !System.getProperty("phone.imei").equals("");
				if(nokiaMidImei | nokiaImei | phoneImei) {
					setNokiaKeys();
				}
			} catch (Exception e) {}
			try {
				Class.forName("com.nokia.mid.ui.FullCanvas");
				setNokiaKeys();
			} catch (Exception e) {}
			try {
				Class.forName("com.samsung.util.LCDLight");
				setSamsungKeys();
			} catch (Exception e) {}
			try {
				// Checked last, so a match here overrides any earlier one.
				if (!System.getProperty("com.sonyericsson.imei").equals("")) {
					setSonyEricssonKeys();
				}
			} catch (Exception e) {}
		}
    }

 /**
  * Draws the fixed parts of the main screen: a title bar with model and platform, a shaded border,
  * a striped band starting at titleY, the logo and the version title. titleY must already be set
  * by paint.
  */
 public void drawMain(Graphics g) {
	UiPainter.drawTitleBar(g, deviceModel + "MIDP" + Integer.toString(getPlatform()));
	gradientStep = 0;
	// Three columns on each side, at x = 2, 3, 4 and mirrored at width-3 to width-5, in grays 255,
	// 235 and 215, running from y = 16 to two pixels above the bottom.
	while (gradientStep < 3) {
		g.setColor(255 - gradientStep * 20, 255 - gradientStep * 20, 255 - gradientStep * 20);
		g.drawLine(2 + gradientStep, 16, 2 + gradientStep, screenHeight - 2);
		g.drawLine(screenWidth - 3 - gradientStep, 16, screenWidth - 3 - gradientStep, screenHeight - 2);
		gradientStep++;
	}
	g.setColor(0, 0, 255); // blue
	// The band covers titleY to titleY + 12. Offsets 1, 4, 5, 9, 10 and 11 are blue and the others
	// light blue.
	g.drawLine(2, titleY + 1, screenWidth - 2, titleY + 1);
	g.drawLine(2, titleY + 4, screenWidth - 2, titleY + 4);
	g.drawLine(2, titleY + 5, screenWidth - 2, titleY + 5);
	g.drawLine(2, titleY + 9, screenWidth - 2, titleY + 9);
	g.drawLine(2, titleY + 10, screenWidth - 2, titleY + 10);
	g.drawLine(2, titleY + 11, screenWidth - 2, titleY + 11);
	g.setColor(128, 128, 255); // light blue
	g.drawLine(2, titleY, screenWidth - 2, titleY);
	g.drawLine(2, titleY + 2, screenWidth - 2, titleY + 2);
	g.drawLine(2, titleY + 3, screenWidth - 2, titleY + 3);
	g.drawLine(2, titleY + 6, screenWidth - 2, titleY + 6);
	g.drawLine(2, titleY + 7, screenWidth - 2, titleY + 7);
	g.drawLine(2, titleY + 8, screenWidth - 2, titleY + 8);
	g.drawLine(2, titleY + 12, screenWidth - 2, titleY + 12);
	// The logo is centred at a quarter of the width and midway between titleY and the bottom; at
	// height 208 with titleY 52 that is y = 130.
	g.drawImage(logoImage, screenWidth / 4 - 2, (screenHeight + titleY) / 2,
	g.HCENTER | g.VCENTER);

	// The title sits (screenHeight - 80) / 12 above titleY; at height 208 that is 128 / 12 = 10,
	// so y = 42.
	UiPainter.drawOutlineTextLargeBold(g, "TallaVex " + AppInfo.version,
		screenWidth / 2, titleY - (screenHeight - 80) / 12, Graphics.TOP | Graphics.HCENTER,
		48, 111, 160, 96, 222, 255);
	UiPainter.drawOutlineTextBold(g, "",
		2, line3Y, Graphics.TOP | Graphics.LEFT, 0, 192, 0, 0, 96, 0);
 }

    /**
     * Works in three phases. While showSplash is set it draws only the splash. The first paint
     * after that runs the one-time setup and draws the main screen. Each paint then draws the
     * version bar when asked, followed by either the language bar or the load progress bar.
     */
    protected void paint(Graphics g) {
	if (showSplash) {
		// The sizes are read here because initLayout has not run yet; UiPainter gets them too so
		// the splash can be drawn.
		screenWidth = getWidth();
		screenHeight = getHeight();
		UiPainter.screenW = screenWidth;
		UiPainter.screenH = screenHeight;
		UiPainter.drawColoredBevel(g, 0, 0, screenWidth, screenHeight, false, 196, 196, 196);

		UiPainter.drawOutlineTextLargeBold(g, "Kestrel 2007",
			screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 40, 111, 160, 160, 160, 160);
		UiPainter.drawOutlineText(g, "It is freeware", screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 160, 160, 160);
		UiPainter.drawOutlineText(g, "HTTP://site.example", screenWidth / 2, 44, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 160, 160, 160);
		UiPainter.drawOutlineText(g, "Press any key", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 160, 160, 160);
		UiPainter.drawOutlineText(g, "Жми куды нить =)", screenWidth / 2, 77, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, 160, 160, 160);
		try {
			// The splash image is created again on every splash paint; if loading fails, it is
			// simply left out.
			g.drawImage(MultiME.createImage("/tallavex/lynx.png", "tallavex.au"), screenWidth / 2, screenHeight - 1,
				    g.HCENTER | g.BOTTOM);
		} catch (IOException ex) {
		}
	} else {
	        if (initPending) {
			initPending = false;
			try {
				// The light is flashed only when Class.forName finds this class; otherwise it
				// throws and the call is skipped.
				Class.forName("com.siemens.mp.game.Light");
				LightController.flash();
			} catch (Exception e) {}

			// initLayout must run before loadRecords, whose stored drive and settings override
			// what initLayout set.
			initLayout();
			// Cleared so that only record 7 can turn the custom font on; if the records were
			// already read, it stays off.
			useCustomFont = false;
			loadRecords();

			// initLayout already copied the system font height into EditorCanvas.fontLineHeight,
			// so both label and line heights are set again here from the chosen font.
			if(useCustomFont){
				FontManager.loadFont(fontPath);
				fontHeight = FontManager.fontHeight;
				EditorCanvas.labelHeight = fontHeight;
				EditorCanvas.fontLineHeight = fontHeight;
			} else {
				EditorCanvas.labelHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
				EditorCanvas.fontLineHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
				// Clearing fontData drops any custom font loaded earlier.
				FontManager.fontLoaded = false;
				FontManager.fontData = null;
			}
			try {
				logoImage = MultiME.createImage("/tallavex/krski.png", "tallavex.au");
			} catch (IOException e) {}
			// At height 208 this gives titleY 52, line1Y 91, line2Y 117 and line3Y 143.
			titleY = screenHeight * 4 / 16;
			line1Y = screenHeight * 7 / 16;
			line2Y = screenHeight * 9 / 16;
			line3Y = screenHeight * 11 / 16;

			// drawMain and the texts below run only on this setup pass; later paints do not draw
			// them again.
			drawMain(g);

			// A positive apiType shows these three lines; otherwise the no-filesystem warning
			// replaces them.
			if (FileBridge.apiType > 0) {
				// The text ends 4 pixels from the right edge.
				UiPainter.drawOutlineTextBold(g, Strings.get(1), screenWidth - 4,
					line1Y, Graphics.TOP | Graphics.RIGHT, 255, 128, 0, 128, 64, 0);
				UiPainter.drawOutlineTextBold(g, "author@site.example", screenWidth - 4,
					line2Y, Graphics.TOP | Graphics.RIGHT, 48, 111, 160, 96, 222, 255);
				UiPainter.drawShadowTextSmall(g, "7.01.2007", screenWidth - 4,
					line3Y, Graphics.TOP | Graphics.RIGHT, 64, 64, 64, false);
			} else {
				UiPainter.drawOutlineTextBold(g, "No filesystem", screenWidth - 4,
					line1Y, Graphics.TOP | Graphics.RIGHT, 255, 0, 0, 0, 0, 0);
				UiPainter.drawOutlineTextBold(g, "Нет файловой", screenWidth - 4,
					line2Y, Graphics.TOP | Graphics.RIGHT, 255, 0, 0, 0, 0, 0);
				UiPainter.drawOutlineTextBold(g, "системы", screenWidth - 4,
					line3Y, Graphics.TOP | Graphics.RIGHT, 255, 0, 0, 0, 0, 0);
        	  		menuActive = true;
			}
		}
		// Drawn once per digit press, after which the flag is cleared.
		if(showVersion) {
	                showVersion = false;
			UiPainter.drawTitleBarPlain(g, deviceModel + "MIDP" + Integer.toString(getPlatform()));
		}
		// The two labels sit over keySoftRight and keySoftLeft, which choose language 0 and language 1
		// respectively. Without a filesystem, both keys exit instead.
		if (menuActive) {
			// Called on every paint while the menu is active.
			EditorCanvas.resetState();
			if (FileBridge.apiType > 0) {
				UiPainter.drawTwoLabelBar(g, "English", true, "Русский", true);
			} else {
				UiPainter.drawTwoLabelBar(g, "Exit", true, "Выход", true);
			}
		} else {
			// Once the menu is left, the screen shows load progress as loadProgress out of
			// loadSteps.
			UiPainter.drawPercentBar(g, 10, screenHeight - 13, screenWidth - 11,
				screenHeight - 1, loadSteps, loadProgress);
      	  	}
	}
    }

    public void keyPressed(int keyCode) {
        // All key input first goes to MultiME, which is passed this canvas.
        MultiME.globalKeyPressed(this, keyCode);
    }

    /**
     * Repeats every static initializer of this class, including the classLoaded call. Statics
     * without initializers, such as loadProgress, the screen sizes and the line positions, keep
     * their values.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.au");
        showVersion = false;
        savedDriveIndex = -1;
        drivePrefixes = new String[]{"a:", "b:", "c:", "d:", "e:", "0:", "1:", "2:", "3:", "4:", "a:/", "b:/", "c:/", "d:/",
                "e:/", "a/", "b/", "c/", "d/", "e/"};
        useCustomFont = false;
        deviceProbed = false;
        progressMode = 1;
        platformProbed = 0;
        unusedFlag = false;
        fontPath = "/tallavex/tahoma8.png";
        recordStore = null;
        deviceModel = "-=Siemens=-";
        recordsLoaded = false;
        showSplash = true;
    }

    public void __keyPressed(int keyCode) {
        // The first key only leaves the splash, and the repaint then runs the one-time setup in
        // paint. Later keys act only while menuActive is set.
        if (showSplash) {
			showSplash = false;
			repaint();
			serviceRepaints();
        } else {
		// The key codes 49 to 53 are the digits '1' to '5'. All the layout key fields are
		// negative, so these digits never collide with keySoftRight or keySoftLeft. The new layout applies
		// straight away to the checks below.
		if (menuActive & (keyCode == KEY_NUM1)) {
		    setSiemensKeys();
		    // Makes the next paint redraw the title bar with the model name the layout just set.
		    showVersion = true;
		    repaint();
		    serviceRepaints();
		}
		if (menuActive & (keyCode == KEY_NUM2)) {
		    setMotorolaKeys();
		    showVersion = true;
		    repaint();
		    serviceRepaints();
		}
		if (menuActive & (keyCode == KEY_NUM3)) {
		    setSonyEricssonKeys();
		    showVersion = true;
		    repaint();
		    serviceRepaints();
		}
		if (menuActive & (keyCode == KEY_NUM4)) {
		    setNokiaKeys();
		    showVersion = true;
		    repaint();
		    serviceRepaints();
		}
		if (menuActive & (keyCode == KEY_NUM5)) {
		    setSamsungKeys();
		    showVersion = true;
		    repaint();
		    serviceRepaints();
		}
       		if ((menuActive) & (keyCode == EditorCanvas.keySoftRight)) {
			if (FileBridge.apiType > 0) {
		           // Cleared before loadImages so its repaints draw the progress bar rather than
		           // the language bar.
		           menuActive = false;
            		   if (!loadComplete) {
				loadImages();
			   }
			   Strings.language = 0;
			   // Runs on this same key event, only after loading has returned.
			   TallaVex.display.setCurrent(new StartScreen());
			} else {
			   TallaVex.exit();
		        }
       		}
                if ((menuActive) & (keyCode == EditorCanvas.keySoftLeft)) {
			if(FileBridge.apiType > 0) {
			    // Cleared before loading for the same reason as in the keySoftRight branch.
			    menuActive = false;
            		    if (loadComplete == false) {
				loadImages();
			    }
			    Strings.language = 1;
			    TallaVex.display.setCurrent(new StartScreen());
			} else {
			   TallaVex.exit();
			}
       		}
        }
    }

    /**
     * Repeat and release events are forwarded the same way; their __ handlers do nothing.
     */
    public void keyRepeated(int keyCode){
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k){
    }

    public void keyReleased(int keyCode){
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k){
    }

   /**
    * This clears the statics instead of restoring them. Note that savedDriveIndex becomes 0 here, not
    * -1, and showSplash becomes false.
    */
   public static void staticSuperCleaningRoutine() {
	// After this, drivePrefixes and deviceModel are null. loadRecords with record 8 present then
	// ends in its outer catch, and the title bar reads null before MIDP until
	// staticClinitSuperClone restores them.
	showVersion = false;
	savedDriveIndex = 0;
	drivePrefixes = null;
	useCustomFont = false;
	loadProgress = 0;
	loadSteps = 0;
	screenWidth = 0;
	screenHeight = 0;
	fontHeight = 0;
	gradientStep = 0;
	platformCode = 0;
	spareInt = 0;
	loadComplete = false;
	deviceProbed = false;
	titleY = 0;
	line1Y = 0;
	line2Y = 0;
	line3Y = 0;
	progressMode = 0;
	platformProbed = 0;
	unusedFlag = false;
	fontPath = null;
	logoImage = null;
	recordStore = null;
	deviceModel = null;
	recordsLoaded = false;
	showSplash = false;
   }
}
