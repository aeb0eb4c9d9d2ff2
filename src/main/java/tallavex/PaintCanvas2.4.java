package tallavex;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PaintCanvas2
	extends Canvas
	implements CommandListener, PublicKeys
{
	static int brushSize;
	static int fileLength;
	static int fileHandle;
	static boolean autoSave2;
	static Random random;
	static int selectedIndex;
	static int blockSize;
	static boolean enabled;
	static boolean busy;
	static boolean soundOn;
	static String lastFileName;
	static String defaultLabel;

	static int frameCount;

	static int tickCount;

	static byte[][] pixels;

	static byte[][] edgeMap;

	static byte[][] previewPixels;

	static boolean bufferReady;

	static int bufferWidth;

	static int bufferHeight;

	static Image bufferImage;

	static byte[] palette;

	static Image workImage;

	static boolean firstRun;

	static int mode;
	static int step;
	static int scrollDx;
	static int scrollDy;

	static int buttonX;
	static int buttonY;
	static int gridWidth;
	static int gridHeight;
	static int imageHeight;
	static int imageWidth;
	static int pickedIndex;
	static int mapOriginX;
	static int mapOriginY;
	static int lastImageWidth;
	static int lastImageHeight;
	static int screenWidth;
	static int screenHeight;

	int fgGreen = 0;

	class RepaintTask extends TimerTask {

		static {
			MultiME.classLoaded("tallavex.a2$a");
		}

		public void run() {
			// Repainting happens only while PaintCanvas2.paused is set; otherwise the task does
			// nothing.
			if (PaintCanvas2.paused) { 
				PaintCanvas2.this.repaint(); 
				PaintCanvas2.this.serviceRepaints(); 
			} 
		}

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("tallavex.a2$a");
		}

		public static void staticSuperCleaningRoutine() {}
	}

	static boolean isDefaultPalette() {
		boolean result = true;
		// The non-short-circuit & still stops the loop once result turns false, so at most one
		// mismatch is needed to exit.
		for (int outer_checkIndex = 0; (outer_checkIndex < 256) & result; ++outer_checkIndex) {
			int pi = outer_checkIndex / 32;
			int pj = (outer_checkIndex % 32) / 4;
			int pk = outer_checkIndex % 4;
			// Each entry is 3 bytes (R, G, B) and index bits are RRRGGGBB; red and green levels
			// 0..7 scale by 36.43 (7 gives 255), blue levels 0..3 scale by 85, e.g. index 255
			// expects 255,255,255.
			if ((palette[outer_checkIndex * 3] != (byte) (pi * 3643 / 100)) | (palette[1 + outer_checkIndex * 3] != (byte) (pj * 3643 / 100)) | (palette[2 + outer_checkIndex * 3] != (byte) (pk * 255 / 3))) {
				result = false;
			}
		}

		return result;
	}

	public void renderBuffer() {
		bufferImage = Image.createImage(lastImageWidth, lastImageHeight);
		bufferWidth = lastImageWidth;
		bufferHeight = lastImageHeight;
		bufferReady = true;
		Graphics g = bufferImage.getGraphics();
		busy = true;
		lastFileName = Strings.get(43);
		frameCount = 0;
		// tickCount holds the last row index so progress runs from 0 to tickCount.
		tickCount = lastImageHeight - 1;
		if (AppSettings.canvasType == 1) { repaintIfDue(); }
		for (int row = mapOriginY; row < (mapOriginY + lastImageHeight); ++row) {
			for (int col = mapOriginX; col < (mapOriginX + lastImageWidth); ++col) {
				// The source region is copied into previewPixels from its own origin (0,0) so
				// scroll and applyTiles can read it independent of mapOriginX and mapOriginY.
				previewPixels[col - mapOriginX][row - mapOriginY] = pixels[col][row];
				g.setColor(paletteColor(pixels[col][row]));
				g.fillRect(col - mapOriginX, row - mapOriginY, 1, 1);
			}
			frameCount = row - mapOriginY;
			if (AppSettings.canvasType == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	public void scroll(int dx, int dy) {
		int col;
		int row;
		Graphics g = workImage.getGraphics();
		byte val;
		scrollDx = dx;
		scrollDy = dy;
		// edgeMap starts as a copy of pixels, so cells the shifted buffer does not cover keep
		// their old values.
		edgeMap = new byte[pixels.length][pixels[0].length];
		for (row = 0; row < gridHeight; ++row) {
			for (col = 0; col < gridWidth; ++col) { edgeMap[row][col] = pixels[row][col]; }
		}
		for (row = 0; row < bufferHeight; ++row) {
			for (col = 0; col < bufferWidth; ++col) {
				// Cells shifted outside the grid are dropped rather than wrapped; the first array
				// index is compared with gridHeight and the second with gridWidth.
				if ((col + scrollDx > -1) & (col + scrollDx < gridHeight) & (row + scrollDy > -1) & (row + scrollDy < gridWidth)) { edgeMap[col + scrollDx][row + scrollDy] = previewPixels[col][row]; }
			}
		}
		busy = true;
		lastFileName = Strings.get(43);
		defaultLabel = Strings.get(44);
		frameCount = 0;
		tickCount = bufferHeight - 1;
		if (AppSettings.canvasType == 1) { repaintIfDue(); }
		// The second pass writes the moved cells back into pixels and onto workImage, showing
		// progress row by row.
		for (row = 0; row < bufferHeight; ++row) {
			for (col = 0; col < bufferWidth; ++col) {
				if ((col + scrollDx > -1) & (col + scrollDx < gridHeight) & (row + scrollDy > -1) & (row + scrollDy < gridWidth)) {
					val = edgeMap[col + scrollDx][row + scrollDy];
					pixels[col + scrollDx][row + scrollDy] = (byte) val;
					g.setColor(paletteColor(val));
					g.fillRect(col + scrollDx, row + scrollDy, 1, 1);
				}
			}
			frameCount = row;
			if (AppSettings.canvasType == 1) { repaintIfDue(); }
		}
		busy = false;
	}

	public void invert() {
		Graphics g = workImage.getGraphics();
		busy = true;
		lastFileName = Strings.get(45);
		defaultLabel = Strings.get(46);
		frameCount = 0;
		tickCount = lastImageHeight - 1;
		if (AppSettings.canvasType == 1) { repaintIfDue(); }
		for (buttonY = mapOriginY; buttonY < (mapOriginY + lastImageHeight); ++buttonY) {
			for (buttonX = mapOriginX; buttonX < (mapOriginX + lastImageWidth); ++buttonX) {
				// The unsigned value is mirrored around 255, so index i becomes 255 - i, e.g. 0
				// becomes 255.
				pixels[buttonX][buttonY] = (byte) (255 - toUnsigned(pixels[buttonX][buttonY]));
				g.setColor(paletteColor(pixels[buttonX][buttonY]));
				g.fillRect(buttonX, buttonY, 1, 1);
			}
			frameCount = buttonY - mapOriginY;
			if (AppSettings.canvasType == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	public void fillColor(byte color) {
		// No progress is shown here: the pixel array is set first, then the whole region is
		// painted with a single fillRect.
		for (buttonY = mapOriginY; buttonY < (mapOriginY + lastImageHeight); ++buttonY) {
			for (buttonX = mapOriginX; buttonX < (mapOriginX + lastImageWidth); ++buttonX) { pixels[buttonX][buttonY] = color; }
		}

		Graphics g = workImage.getGraphics();
		g.setColor(paletteColor(color));
		g.fillRect(mapOriginX, mapOriginY, lastImageWidth, lastImageHeight);
	}

	public void applyTiles() {
		Graphics g = workImage.getGraphics();
		busy = true;
		lastFileName = Strings.get(47);
		defaultLabel = Strings.get(48);
		frameCount = 0;
		tickCount = lastImageHeight - 1;
		if (AppSettings.canvasType == 1) { repaintIfDue(); }
		for (buttonY = mapOriginY; buttonY < (mapOriginY + lastImageHeight); ++buttonY) {
			for (buttonX = mapOriginX; buttonX < (mapOriginX + lastImageWidth); ++buttonX) {
				// The buffer repeats as tiles through the modulo. Cells equal to
				// EditorCanvas2.pickedColor are never copied. When soundOn is false, a cell is
				// replaced only where it already holds PixelCanvas.pickedValue.
				if (((soundOn == true) & (previewPixels[(buttonX - mapOriginX) % bufferWidth][(buttonY - mapOriginY) % bufferHeight] != EditorCanvas2.pickedColor)) | ((soundOn == false) & (pixels[buttonX][buttonY] == PixelCanvas.pickedValue) & (previewPixels[(buttonX - mapOriginX) % bufferWidth][(buttonY - mapOriginY) % bufferHeight] != EditorCanvas2.pickedColor))) {
					pixels[buttonX][buttonY] = previewPixels[(buttonX - mapOriginX) % bufferWidth][(buttonY - mapOriginY) % bufferHeight];
					g.setColor(paletteColor(pixels[buttonX][buttonY]));
					g.fillRect(buttonX, buttonY, 1, 1);
				}
			}
			frameCount = buttonY - mapOriginY;
			if (AppSettings.canvasType == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	public byte clamp(int v) {
		int value = v;
		// Out-of-range values saturate, so -5 gives 0 and 300 gives 255 (byte -1).
		if (value < 0) { value = 0; }
		if (value > 255) { value = 255; }
		return (byte) value;
	}

	public void showMessage(String title, String str) {
		busy = true;
		lastFileName = title;
		defaultLabel = str;
		frameCount = 0;
		// The message is shown once; repaintIfDue still paints only when 0 % brushSize is 0 and
		// autoSave2 is set.
		tickCount = 1;
		repaintIfDue();
		busy = false;
	}

	public void redrawText(String msg, String err) {
		busy = true;
		lastFileName = msg;
		defaultLabel = err;
		frameCount = 0;
		tickCount = lastImageHeight - 1;
		if (AppSettings.canvasType == 1) { repaintIfDue(); }
		Graphics g = workImage.getGraphics();
		// Only workImage is repainted from pixels; the pixel data stays unchanged.
		for (buttonY = mapOriginY; buttonY < (mapOriginY + lastImageHeight); ++buttonY) {
			for (buttonX = mapOriginX; buttonX < (mapOriginX + lastImageWidth); ++buttonX) {
				g.setColor(paletteColor(pixels[buttonX][buttonY]));
				g.fillRect(buttonX, buttonY, 1, 1);
			}
			frameCount = buttonY - mapOriginY;
			if (AppSettings.canvasType == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	static int redOf(int paletteIndex) {
		// Pixel values are signed bytes, so the index is made unsigned before scaling by 3 to
		// reach entries 0..765.
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3]);
	}

	static int greenOf(int paletteIndex) {
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3 + 1]);
	}

	static int blueOf(int paletteIndex) {
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3 + 2]);
	}

	public int averageAt(int red, int green, int blue, int paletteIndex) {
		// The colour is averaged with the palette colour channel by channel, then mapped back to
		// an index.
		return rgbToPaletteIndex((red + toUnsigned(palette[toUnsigned(paletteIndex) * 3])) / 2, (green + toUnsigned(palette[1 + toUnsigned(paletteIndex) * 3])) / 2, (blue + toUnsigned(palette[2 + toUnsigned(paletteIndex) * 3])) / 2);
	}

	public int averageOf(int index1, int index2) {
		return rgbToPaletteIndex((toUnsigned(palette[toUnsigned(index2) * 3]) + toUnsigned(palette[toUnsigned(index1) * 3])) / 2, (toUnsigned(palette[1 + toUnsigned(index2) * 3]) + toUnsigned(palette[1 + toUnsigned(index1) * 3])) / 2, (toUnsigned(palette[2 + toUnsigned(index2) * 3]) + toUnsigned(palette[2 + toUnsigned(index1) * 3])) / 2);
	}

	static boolean isSmallScreen(int rowHeight) {
		return screenWidth <= 101;
	}

	// Progress repaint happens only every brushSize-th step, and only when enabled.
	static boolean shouldRepaint(int currentStart, int maxWidth) {
		return currentStart % brushSize == 0 & autoSave2;
	}

	public void repaintIfDue() {
		// Every long loop here sets busy, so anything painted during a call can tell that an
		// operation is running.
		if (shouldRepaint(frameCount, tickCount)) {
			repaint();
			serviceRepaints();
		}
	}

	public void paintPointer(Graphics g) {
		g.setColor(255, 0, 0);
		g.drawLine(screenWidth - 7 - 16, screenHeight - 19, screenWidth - 8, screenHeight - 4);
		g.drawLine(screenWidth - 8, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4);

		g.setColor(127, 0, 0);
		g.drawLine(screenWidth - 7 - 16 + 1, screenHeight - 19, screenWidth - 8, screenHeight - 4 - 1);
		g.drawLine(screenWidth - 7 - 16, screenHeight - 19 + 1, screenWidth - 8 - 1, screenHeight - 4);
		g.drawLine(screenWidth - 8 - 1, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4 - 1);
		g.drawLine(screenWidth - 8, screenHeight - 19 + 1, screenWidth - 7 - 16 + 1, screenHeight - 4);
	}

	static void appendPathSegment(String segment) {
		String segmentCopy = segment; 
		// Any text from the last dot onward is replaced by segment; with no dot, segment is added
		// to the end.
		if (FileBrowser.lastPath.lastIndexOf(".".charAt(0)) != -1) {
			FileBrowser.lastPath = String.valueOf(String.valueOf(FileBrowser.lastPath.substring(0, FileBrowser.lastPath.lastIndexOf(".".charAt(0)))))
					.concat(String.valueOf(String.valueOf(segmentCopy)));
		} else {
			FileBrowser.lastPath = String.valueOf(String.valueOf(FileBrowser.lastPath)).concat(String.valueOf(String.valueOf(segmentCopy)));
		}
	}

	// Maps a colour to the 3-3-2 palette, either dithered or by plain truncation.
	static byte toPaletteIndex(byte y, byte v, byte u) {
		byte index;
		if (firstRun == false) {
			index = quantizeColor(y, v, u);
		} else {
			int Y = toUnsigned(y);
			int V = toUnsigned(v);
			int U = toUnsigned(u);
			// Plain truncation packs RRRGGGBB: y, v and u are cut to their top 3, 3 and 2 bits,
			// e.g. (200,100,50) gives 6*32+3*4+0 = 204.
			index = (byte) ((Y / 32) * 32 + (V / 32) * 4 + (U / 64));
		}

		return index;
	}

	// Picks the nearest palette level per channel and randomly steps to the neighbouring level.
	static byte quantizeColor(int y, int v, int u) {
		y = toUnsigned(y);
		v = toUnsigned(v);
		u = toUnsigned(u);
		// y0 and v0 are levels 0..7 and u0 is 0..3, the same scale as the palette built by
		// isDefaultPalette.
		int y0 = y * 7 / 255;
		int v0 = v * 7 / 255;
		int u0 = u / 85;
		int y1 = 0;
		int v1 = 0;
		int u1 = 0;
		// The neighbour level sits on the side the value lies past its own level; clamping below
		// keeps it within 0..7 (or 0..3 for u).
		if (y > y0 * 255 / 7) { y1 = y0 + 1; }
		if (y < y0 * 255 / 7) { y1 = y0 - 1; }
		if (y == y0 * 255 / 7) { y1 = y0; }
		if (y1 > 7) { y1 = 7; }
		if (y1 < 0) { y1 = 0; }
		if (v > v0 * 255 / 7) { v1 = v0 + 1; }
		if (v < v0 * 255 / 7) { v1 = v0 - 1; }
		if (v == v0 * 255 / 7) { v1 = v0; }
		if (v1 > 7) { v1 = 7; }
		if (v1 < 0) { v1 = 0; }
		if (u > u0 * 85) { u1 = u0 + 1; }
		if (u < u0 * 85) { u1 = u0 - 1; }
		if (u == u0 * 85) { u1 = u0; }
		if (u1 > 3) { u1 = 3; }
		if (u1 < 0) { u1 = 0; }
		// The chance of moving to the neighbour grows with the distance above the base level;
		// Math.abs keeps the random remainder in 0..35 (0..84 for u).
		if ((y0 != y1) & (Math.abs(random.nextInt() % 36) < (y - y0 * 36))) { y0 = y1; }
		if ((v0 != v1) & (Math.abs(random.nextInt() % 36) < (v - v0 * 36))) { v0 = v1; }
		if ((u0 != u1) & (Math.abs(random.nextInt() % 85) < (u - u0 * 85))) { u0 = u1; }

		// The result uses the same RRRGGGBB layout; levels 7,7,3 give 255, which wraps to byte -1.
		return (byte) (y0 * 32 + v0 * 4 + u0);
	}

	static boolean hasVideoSupport() {
		boolean supported = false;
		try {
			Class.forName("javax.microedition.media.control.VideoControl");
			try {
				Class.forName("javax.microedition.media.Player");
				supported = true;
			} catch (Exception e2) {}
		} catch (Exception e) {}
		return supported;
	}

	public void loadImageSize(String filename) {
		new FileBridge();
		// Any failure in reading or decoding leaves both sizes at 0.
		Image.createImage(1, 1);
		int width = 0, height = 0;
		try {
			int fd = FileBridge.openPath(filename);
			int size = FileBridge.getLength(fd);
			byte[] data = new byte[size];
			FileBridge.readBytes(fd, data, 0, size);
			FileBridge.closeFile(fd);
			Image img = Image.createImage(data, 0, size);
			width = img.getWidth();
			height = img.getHeight();
		} catch (Exception e) {}
		imageWidth = width;
		imageHeight = height;
	}

	public String getLabel(int index) { return Strings.get(518 + index); }

	public String getTitle(int index) { return Strings.get(526 + index); }

	/**
	 * A single hex digit gets a leading zero, so "a" becomes "0a"; longer strings pass through
	 * unchanged.
	 */
	public String padHex(String hex) { return hex.length() == 1 ? "0".concat(String.valueOf(String.valueOf(hex))) : hex; }
}
