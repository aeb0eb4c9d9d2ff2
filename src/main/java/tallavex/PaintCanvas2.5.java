package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PaintCanvas2 extends Canvas implements CommandListener, PublicKeys {
	static boolean firstFrame;
	static int moveStep;
	static int selectedItem;
	static int menuIndex;
	static int zoomLevel;
	static int brushSize;
	static int keyMinus26;
	static int keyMinus59;
	static int keyMinus60;
	static int keyMinus61;
	static int keyMinus62;
	static int keyMinus12;
	static int keyMinus11;
	static int keyMinus1;
	static int keyMinus4;
	static int keyMinus23;
	static int keyMinus20;
	static int keyMinus13;
	static int keyMinus14;
	static int scrollX;
	static int scrollY;
	static int dragStartX;
	static int dragStartY;
	static boolean selecting;
	static boolean moving;
	static boolean dirtyRect;
	static boolean extraSetting;
	static boolean active;
	static boolean busy;
	static Image emptyImage;
	static boolean showMenu;
	static boolean hideSwatches;
	static boolean paused;
	static boolean drawingActive;
	static int holdCount;
	static int clipX;
	static int clipY;
	static int clipWidth;
	static int clipHeight;
	static int penX2;
	static int penY2;
	static int[] pointsX;
	static int[] pointsY;
	static int[] pointValues;
	static int pointCount;
	static boolean helpVisible;
	static int gridWidth;
	static int gridHeight;
	static Random random;
	static Image backBuffer;
	static int frameCount;
	static boolean changed;
	static int coordMode;
	static boolean textMode;
	static String inputText;
	static String lastFileName;
	static int textX;
	static int textY;
	static boolean fillMode;
	static boolean lineMode;
	static boolean mirrorMode;
	static boolean snapMode;
	static boolean eraseMode;
	static boolean[] keyStates;
	static Image[] toolIcons;
	static Image[] swatchImages;
	static Image[] cursorImages;
	static Image[] brushImages;
	static Image[] patternImages;
	static byte curColor;
	static byte altColor;
	static byte[][] bitmap2;
	static byte[][] bitmap3;
	static byte[] paletteData;
	static byte[] fontBuffer;
	static byte[] paletteBackup;
	static byte[] singleByte;
	static byte[] intBytes;
	static Image workImage;
	static boolean firstRun;
	static boolean showHelp;
	static boolean saving;
	static int borderWidth;
	static int menuItemHeight;
	static int cursorX;
	static int cursorY;
	static int driveIndex;
	static int cellWidth;
	static int cellHeight;
	static int viewOffsetX;
	static int viewOffsetY;
	static int viewWidth;
	static int viewHeight;
	static int imageWidth;
	static int imageHeight;
	static int gridOriginX;
	static int gridOriginY;
	static int lastImageWidth;
	static int selectionHeight;
	static int swatchX;
	static int swatchY;
	static String fileName;
	static String folderPath;
	static String filePath;
	static String languageCode;
	static byte[] bmpHeader;

	class RepaintTask extends TimerTask {
		private final PaintCanvas2 canvas;

		static {
			MultiME.classLoaded("tallavex.a2$a");
		}

		RepaintTask() {
			canvas = PaintCanvas2.this;
		}

		/**
		 * Repaints only while paused is set; serviceRepaints blocks until the paint has finished.
		 */
		public void run() {
			if (PaintCanvas2.paused) {
				canvas.repaint();
				canvas.serviceRepaints();
			}
		}

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("tallavex.a2$a");
		}

		public static void staticSuperCleaningRoutine() {}
	}

	// Draws the current and the alternate colour as two small swatches.
	public void drawColorSwatches(Graphics g) {
		if (!hideSwatches) {
			g.setColor(paletteColor(curColor));
			g.fillRect(swatchX - 40, swatchY - 16, 15, 6);
			g.setColor(160, 160, 255);
			g.drawRoundRect(swatchX - 41, swatchY - 17, 16, 7, 5, 5);
			g.setColor(paletteColor(altColor));
			g.fillRect(swatchX - 40, swatchY - 9, 15, 6);
			g.setColor(160, 160, 255);
			g.drawRoundRect(swatchX - 41, swatchY - 10, 16, 7, 5, 5);
		}
	}

	public boolean isOnViewEdge() {
		// Non-short-circuit | is used, so all four tests are evaluated; true when the cursor is on
		// any border row or column of the view.
		return cursorX == viewWidth - 1 | cursorX == 0 | cursorY == viewHeight - 1 | cursorY == 0;
	}

	public boolean isOutsideImage() {
		// True when the cursor lies outside 0..imageWidth-1 or 0..imageHeight-1.
		return cursorX >= imageWidth | cursorX < 0 | cursorY >= imageHeight | cursorY < 0;
	}

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	// Copies the bundled font resource into the fonts folder of the file system.
	public void loadFont(String fontName) {
		new FileStore();

		InputStream s2 = MultiME.getResourceAsStream(fontName.getClass(), "/tallavex/" + fontName + ".png", "tallavex.a2");
		try {
			int handle;
			// Compared by reference, so only the identical String object selects the Motorola
			// path, which has no slash after rootPath.
			if (Config.deviceName != "-=Motorola=-") {
				handle = FileStore.openFileForWriting(FileStore.rootPath + "/Pictures/Fonts/" + fontName + ".pcf");
			} else {
				handle = FileStore.openFileForWriting(FileStore.rootPath + "Pictures/Fonts/" + fontName + ".pcf");
			}
			// Copied in 768-byte chunks; read returns -1 at end of stream, which ends the loop.
			fontBuffer = new byte[768];
			int t;
			t = s2.read(fontBuffer);
			while (t > 0) {
				FileStore.writeToFileFromBuffer(handle, fontBuffer, 0, t);
				t = s2.read(fontBuffer);
			}
			FileStore.closeFileAfterWriting(handle);
		} catch (IOException ioe) { }
	}

	// Grows the selection mask by brushSize - 1 pixels and paints it in the current colour.
	public void outlineSelection() {
		int x;
		int y;
		int x2;
		int y2;
		int borderLayer;

		ImageDrawer.setImage(backBuffer);

		// bitmap3 starts as a copy of the current mask so the dilation only ever adds pixels to
		// it.
		bitmap3 = new byte[lastImageWidth][selectionHeight];
		for (y = 0; y < selectionHeight; y++) {
			for (x = 0; x < lastImageWidth; x++) {
				bitmap3[x][y] = (byte) ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y);
			}
		}

		// Runs brushSize - 1 times, each pass growing the mask by one pixel horizontally and
		// vertically; with brushSize 1 the mask is painted unchanged, with brushSize 3 it grows by
		// two pixels on each side.
		for (borderLayer = 0; borderLayer < brushSize - 1; borderLayer++) {
			for (y = 0; y < selectionHeight; y++) {
				// x starts at 1 and stops before lastImageWidth - 1 so that x - 1 and x + 1 stay
				// inside bitmap3.
				for (x = 1; x < lastImageWidth - 1; x++) {
					// One pass of the dilation: a mask pixel (value 1) whose left or right
					// neighbour is not 1 marks that neighbour in bitmap3. Reads come from the
					// image and writes go to bitmap3, so pixels added in this pass do not spread
					// further until the next pass.
					if (ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y) == 1 & ImageDrawer.getPixel(gridOriginX + x - 1, gridOriginY + y) != 1) {
						bitmap3[x - 1][y] = 1;
					}
					if (ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y) == 1 & ImageDrawer.getPixel(gridOriginX + x + 1, gridOriginY + y) != 1) {
						bitmap3[x + 1][y] = 1;
					}
				}
			}
			for (x = 0; x < lastImageWidth; x++) {
				// Same bound on y as the horizontal pass, keeping y - 1 and y + 1 inside bitmap3.
				for (y = 1; y < selectionHeight - 1; y++) {
					if (ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y) == 1 & ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y - 1) != 1) {
						bitmap3[x][y - 1] = 1;
					}
					if (ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y) == 1 & ImageDrawer.getPixel(gridOriginX + x, gridOriginY + y + 1) != 1) {
						bitmap3[x][y + 1] = 1;
					}
				}
			}

			// Copies the grown mask back into the image so the next pass and the painting step
			// read the dilated result.
			for (y = 0; y < selectionHeight; y++) {
				for (x = 0; x < lastImageWidth; x++) {
					ImageDrawer.setPixel(gridOriginX + x, gridOriginY + y, bitmap3[x][y]);
				}
			}
		}

		Graphics g = workImage.getGraphics();
		int curColor2 = paletteColor(curColor);
		for (y2 = gridOriginY; y2 < gridOriginY + selectionHeight; y2++) {
			for (x2 = gridOriginX; x2 < gridOriginX + lastImageWidth; x2++) {
				// Every non-zero mask pixel is written both to bitmap2, indexed by absolute image
				// coordinates, and to workImage, keeping the two in step.
				if (ImageDrawer.getPixel(x2, y2) != 0) {
					bitmap2[x2][y2] = curColor;
					g.setColor(curColor2);
					g.fillRect(x2, y2, 1, 1);
				}
			}
		}
	}

	static void saveSettings() {
		RecordStore recordStore = null;
		try {
			// The store is deleted and recreated so the records always start at ID 1 in the fixed
			// order below; a missing store on first save is ignored.
			MultiME.deleteRecordStore("pcdata", "tallavex.a2");
		} catch (RecordStoreException e) { }
		try {
			recordStore = MultiME.openRecordStore("pcdata", true, "tallavex.a2");
			byte[] b = new byte[1];

			// Record order: language, firstRun, showHelp, menu selection, dirtyRect, extraSetting,
			// custom font, drive index, drawingActive. Each record is one byte, booleans as 1 or
			// 0.
			b[0] = (byte) ResourceLoader.languageCode;
			recordStore.addRecord(b, 0, b.length);
			if (firstRun) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (showHelp) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (MainMenuCanvas.selected) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (dirtyRect) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (extraSetting) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (Config.useCustomFont) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);

			// Stays 0 when no prefix matches. The comparison is by reference, so only a rootPath
			// that is the same String object as an entry counts as a match.
			b[0] = 0;
			driveIndex = 0;
			while (driveIndex < Config.drivePrefixes.length) {
				if (Config.drivePrefixes[driveIndex] == FileStore.rootPath) {
					b[0] = (byte) driveIndex;
				}
				driveIndex++;
			}
			recordStore.addRecord(b, 0, b.length);
			if (drawingActive) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);

			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			// On a store error the remaining records are skipped; the store is still closed if it
			// was opened, and the application exits anyway.
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e2) {
			} catch (RecordStoreException e2) {
			}
		}

		// Always reached, whether or not saving succeeded.
		TallaVex.exit();
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	/**
	 * Resets every static field to its start value; static state would otherwise carry over
	 * between runs in the same VM.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("tallavex.a2");
		firstFrame = true;
		moveStep = 5;
		selectedItem = -1;
		menuIndex = 0;
		zoomLevel = 3;
		brushSize = 1;
		keyMinus26 = -26;
		keyMinus59 = -59;
		keyMinus60 = -60;
		keyMinus61 = -61;
		keyMinus62 = -62;
		keyMinus12 = -12;
		keyMinus11 = -11;
		keyMinus1 = -1;
		keyMinus4 = -4;
		keyMinus23 = -23;
		keyMinus20 = -20;
		keyMinus13 = -13;
		keyMinus14 = -14;
		scrollX = 0;
		scrollY = 0;
		dragStartX = 0;
		dragStartY = 0;
		selecting = false;
		moving = false;
		dirtyRect = true;
		extraSetting = true;
		active = true;
		busy = false;
		emptyImage = Image.createImage(1, 1);
		showMenu = false;
		hideSwatches = false;
		paused = false;
		drawingActive = false;
		holdCount = 0;
		clipX = 0;
		clipY = 0;
		clipWidth = 0;
		clipHeight = 0;
		penX2 = 0;
		penY2 = 0;
		pointsX = new int[100];
		pointsY = new int[100];
		pointValues = new int[100];
		pointCount = 0;
		helpVisible = false;
		gridWidth = 64;
		gridHeight = 64;
		random = new Random();
		changed = false;
		coordMode = 0;
		textMode = false;
		inputText = "";
		lastFileName = "";
		textX = 0;
		textY = 0;
		fillMode = false;
		lineMode = false;
		mirrorMode = false;
		snapMode = false;
		eraseMode = false;
		// Sized 2050 so key codes from 0 to 2049 can be used as indices.
		keyStates = new boolean[2050];
		toolIcons = new Image[3];
		swatchImages = new Image[3];
		cursorImages = new Image[1];
		brushImages = new Image[1];
		patternImages = new Image[1];
		paletteData = new byte[768];
		paletteBackup = new byte[768];
		singleByte = new byte[1];
		intBytes = new byte[4];
		firstRun = true;
		showHelp = true;
		saving = false;
		borderWidth = 4;
		menuItemHeight = 18;
		cellWidth = 16;
		cellHeight = 16;
		viewOffsetX = 0;
		viewOffsetY = 0;
		fileName = "";
		folderPath = "";
		filePath = "";
		languageCode = "";
		// Buffer for a BMP header of up to 350 bytes.
		bmpHeader = new byte[350];
	}
}
