package tallavex;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Most state is static and shared by every instance, so drawing reads and writes one global editor
 * state rather than per-canvas fields.
 */
public class PaintCanvas2 extends Canvas implements CommandListener, PublicKeys {

	static boolean running;
	static Graphics backGraphics;
	static int keyMenu;
	static int frameCount;
	static boolean drawingGuide;
	static boolean confirmPending;
	static int coordMode;
	static int[] columnX;
	static int[] historyY;
	static int[] guideKinds;
	static int guideCount;
	static Image backBuffer;
	static boolean isSaving;
	static boolean doubleSize;
	static int currentDir;
	static int cursor2X;
	static int cursor2Y;
	static int colorCount;
	static int charCount;
	static int textHeight;
	static int cursorCount;
	int offsetX;
	int offsetY;
	static boolean altMode;
	static boolean hasRedo;
	static Image brushImage;
	static Image[] iconImages;
	static byte curColor;
	static byte altColor;
	static int canvasWidth;
	static int alignedWidth;
	static int canvasHeight;
	static int alignedHeight;
	static byte[][] pixels;
	static byte[] palette;
	static Image workImage;
	static int borderWidth;
	static int gridWidth2;
	static int cursorCol;
	static int cursorPixelY;
	static int cursorX2;
	static int cursorY;
	static int scrollX;
	static int scrollY;
	static int brushSize;
	static int scanX;
	static int scanY;
	static String currentFile;
	static int gridWidth;
	static int gridHeight;
	static int brushSize2;
	static int viewWidth;
	static int viewHeight;
	static int screenWidth;
	static int screenHeight;
	static byte[] rawBytes;

	class RepaintTask extends TimerTask {
		private final PaintCanvas2 canvas;

		static {
			MultiME.classLoaded("tallavex.a2$a");
		}

		RepaintTask() {
			canvas = PaintCanvas2.this;
		}

		/**
		 * A repaint only happens while the flag is set. serviceRepaints forces the paint to finish
		 * before the timer's next tick.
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

		public static void staticSuperCleaningRoutine() {
		}
	}

	/**
	 * Picks a cursor colour that stands out against palette entry colorIndex. Each entry takes
	 * three bytes (R, G, B). An entry with high red and low green and blue gets cyan; every other
	 * entry gets red. For example, (200, 50, 50) gives cyan and (0, 0, 0) gives red.
	 */
	static int contrastColor(int colorIndex) {
		int color = 0;
		// The single & evaluates all three palette reads every time. Any colorIndex from 0 to 255
		// stays inside a 768-byte palette.
		if (PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3]) > 127
				& PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3 + 1]) < 128
				& PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3 + 2]) < 128)
			color = PaintCanvas2.packRgb(0, 255, 255);
		else
			color = PaintCanvas2.packRgb(255, 0, 0);
		return color;
	}

	// Average of the red, green and blue components of a palette entry
	static int brightness(int colorIndex) {
		// For example, the entry (255, 0, 0) gives 255 / 3 = 85. Integer division truncates the
		// result.
		int index = PaintCanvas2.toUnsigned(colorIndex);
		return (PaintCanvas2.toUnsigned(PaintCanvas2.palette[index * 3])
				+ PaintCanvas2.toUnsigned(PaintCanvas2.palette[index * 3 + 1])
				+ PaintCanvas2.toUnsigned(PaintCanvas2.palette[index * 3 + 2])) / 3;
	}

	/**
	 * The palette must be ready before paletteColor(255) fills the work image.
	 */
	private void initBuffers() throws Exception {
		PaintCanvas2.initPalette();
		// The back buffer takes the aligned size, but only the canvasWidth × canvasHeight corner
		// is painted white.
		PaintCanvas2.backBuffer = Image.createImage(PaintCanvas2.alignedWidth, PaintCanvas2.alignedHeight);
		Graphics bufferGraphics = PaintCanvas2.backBuffer.getGraphics();
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, PaintCanvas2.canvasWidth, PaintCanvas2.canvasHeight);
		// The work image holds the editable picture at one screen pixel per cell and starts filled
		// with palette entry 255.
		PaintCanvas2.workImage = Image.createImage(PaintCanvas2.canvasWidth, PaintCanvas2.canvasHeight);
		Graphics workGraphics = PaintCanvas2.workImage.getGraphics();
		workGraphics.setColor(PaintCanvas2.paletteColor(255));
		workGraphics.fillRect(0, 0, PaintCanvas2.canvasWidth, PaintCanvas2.canvasHeight);
		PaintCanvas.fillWithSecondary();
		PaintCanvas2.currentFile = "";
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
		}
	}

	/**
	 * Paints the cursor cells, any pending selection points and the status overlay on top of the
	 * current frame. In doubleSize mode each cell is drawn as a 2×2 block.
	 */
	public void drawView(Graphics graphics) {
		int curX = PaintCanvas2.cursorX2;
		int curY = PaintCanvas2.cursorY;
		if (!PaintCanvas2.hasRedo) {
			if (PaintCanvas2.brushSize == 2) {
				// The state is saved before the cell changes, so undo restores the value it had
				// before this step.
				PaintCanvas2.saveState();
				// Inverts the palette index: 10 becomes 245. Doing it twice restores the original
				// value.
				PaintCanvas2.pixels[PaintCanvas2.cursorX2 + PaintCanvas2.scrollX][PaintCanvas2.cursorY + PaintCanvas2.scrollY] = (byte) (255
						- PaintCanvas2.pixels[PaintCanvas2.cursorX2 + PaintCanvas2.scrollX][PaintCanvas2.cursorY
								+ PaintCanvas2.scrollY]);
				// The work image must be updated along with pixels, or the preview would show the
				// old colour.
				PaintCanvas2.fillPixels(PaintCanvas2.cursorX2 + PaintCanvas2.scrollX, PaintCanvas2.cursorY + PaintCanvas2.scrollY,
						PaintCanvas2.pixels[PaintCanvas2.cursorX2 + PaintCanvas2.scrollX][PaintCanvas2.cursorY
								+ PaintCanvas2.scrollY],
						1, 1);
			}
			if (PaintCanvas2.brushSize == 1 & PaintCanvas2.altMode) {
				PaintCanvas2.saveState();
				PaintCanvas2.pixels[PaintCanvas2.cursorX2 + PaintCanvas2.scrollX][PaintCanvas2.cursorY + PaintCanvas2.scrollY] = PaintCanvas2.curColor;
				PaintCanvas2.fillPixels(PaintCanvas2.cursorX2 + PaintCanvas2.scrollX, PaintCanvas2.cursorY + PaintCanvas2.scrollY,
						PaintCanvas2.pixels[PaintCanvas2.cursorX2 + PaintCanvas2.scrollX][PaintCanvas2.cursorY
								+ PaintCanvas2.scrollY],
						1, 1);
			}
		}
		// A 32×32 grid drawn while isSaving is split into 16-cell quadrants with a 3-pixel gap.
		// Cells at index 16 and above shift by 3: column 20 is drawn at borderWidth + 3 + 20.
		if (PaintCanvas2.gridWidth == 32 & PaintCanvas2.gridHeight == 32 & PaintCanvas2.isSaving) {
			if (curX < 16)
				offsetX = 0;
			else
				offsetX = 3;
			if (curY < 16)
				offsetY = 0;
			else
				offsetY = 3;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		int pixelX = PaintCanvas2.cursorX2 + PaintCanvas2.scrollX;
		int pixelY = PaintCanvas2.cursorY + PaintCanvas2.scrollY;
		// This repaints the cell under the previous cursor position (curX, curY) in its real
		// colour, which erases the old cursor mark.
		graphics.setColor(PaintCanvas2.paletteColor(PaintCanvas2.pixels[pixelX][pixelY]));
		if (!PaintCanvas2.doubleSize) {
			graphics.fillRect(PaintCanvas2.borderWidth + offsetX + curX, PaintCanvas2.gridWidth2 + offsetY + curY, 1, 1);
			// The offsets are worked out again for cursorCol/cursorPixelY, because the new cursor
			// may sit in a different quadrant from the old one.
			if (PaintCanvas2.gridWidth == 32 & PaintCanvas2.gridHeight == 32 & PaintCanvas2.isSaving) {
				if (PaintCanvas2.cursorCol < 16)
					offsetX = 0;
				else
					offsetX = 3;
				if (PaintCanvas2.cursorPixelY < 16)
					offsetY = 0;
				else
					offsetY = 3;
			} else {
				offsetX = 0;
				offsetY = 0;
				PaintCanvas2.drawGuides(graphics, PaintCanvas2.borderWidth, PaintCanvas2.gridWidth2,
						PaintCanvas2.viewWidth, PaintCanvas2.viewHeight, PaintCanvas2.scrollX, PaintCanvas2.scrollY);
			}
			graphics.setColor(PaintCanvas2
					.contrastColor(PaintCanvas2.pixels[PaintCanvas2.cursorCol + PaintCanvas2.scrollX][PaintCanvas2.cursorPixelY
							+ PaintCanvas2.scrollY]));
			graphics.fillRect(PaintCanvas2.borderWidth + offsetX + PaintCanvas2.cursorCol,
					PaintCanvas2.gridWidth2 + offsetY + PaintCanvas2.cursorPixelY, 1, 1);
			// Selection marks outside the visible view are clipped away. The clip is reset to the
			// full screen afterwards, not to any earlier clip.
			graphics.clipRect(PaintCanvas2.borderWidth, PaintCanvas2.gridWidth2,
					PaintCanvas2.viewWidth + offsetX, PaintCanvas2.viewHeight + offsetY);
			if (PaintCanvas2.cursorCount > 0) {
				offsetX = 0;
				offsetY = 0;
				if (PaintCanvas2.isSaving) {
					if (PaintCanvas2.cursor2X > 15)
						offsetX = 3;
					if (PaintCanvas2.cursor2Y > 15)
						offsetY = 3;
				}
				// cursor2X/cursor2Y index pixels directly without adding scroll. Scroll is
				// subtracted only when converting to screen position, so these are picture
				// coordinates.
				graphics.setColor(PaintCanvas2.selectionColor((int) PaintCanvas2.pixels[PaintCanvas2.cursor2X][PaintCanvas2.cursor2Y]));
				graphics.fillRect(PaintCanvas2.borderWidth + PaintCanvas2.cursor2X + offsetX - PaintCanvas2.scrollX,
						PaintCanvas2.gridWidth2 + PaintCanvas2.cursor2Y + offsetY - PaintCanvas2.scrollY, 1, 1);
				// A second stored point, taken from colorCount/charCount, is drawn only when
				// cursorCount is 2.
				if (PaintCanvas2.cursorCount == 2) {
					offsetX = 0;
					offsetY = 0;
					if (PaintCanvas2.isSaving) {
						if (PaintCanvas2.colorCount > 15)
							offsetX = 3;
						if (PaintCanvas2.charCount > 15)
							offsetY = 3;
					}
					graphics.setColor(PaintCanvas2.selectionColor((int) PaintCanvas2.pixels[PaintCanvas2.colorCount][PaintCanvas2.charCount]));
					graphics.fillRect(PaintCanvas2.borderWidth + PaintCanvas2.colorCount + offsetX - PaintCanvas2.scrollX,
							PaintCanvas2.gridWidth2 + PaintCanvas2.charCount + offsetY - PaintCanvas2.scrollY, 1, 1);
				}
			}
			graphics.setClip(0, 0, PaintCanvas2.screenWidth, PaintCanvas2.screenHeight);
		} else {
			graphics.fillRect(PaintCanvas2.borderWidth + curX * 2 + offsetX,
					PaintCanvas2.gridWidth2 + curY * 2 + offsetY, 2, 2);
			graphics.setColor(PaintCanvas2
					.contrastColor(PaintCanvas2.pixels[PaintCanvas2.cursorCol + PaintCanvas2.scrollX][PaintCanvas2.cursorPixelY
							+ PaintCanvas2.scrollY]));
			if (PaintCanvas2.gridWidth == 32 & PaintCanvas2.gridHeight == 32 & PaintCanvas2.isSaving) {
				if (PaintCanvas2.cursorCol < 16)
					offsetX = 0;
				else
					offsetX = 3;
				if (PaintCanvas2.cursorPixelY < 16)
					offsetY = 0;
				else
					offsetY = 3;
			} else {
				PaintCanvas2.drawGuidesScaled(graphics, PaintCanvas2.borderWidth, PaintCanvas2.gridWidth2,
						PaintCanvas2.viewWidth, PaintCanvas2.viewHeight, PaintCanvas2.scrollX, PaintCanvas2.scrollY);
				offsetX = 0;
				offsetY = 0;
			}
			graphics.setColor(PaintCanvas2
					.contrastColor(PaintCanvas2.pixels[PaintCanvas2.cursorCol + PaintCanvas2.scrollX][PaintCanvas2.cursorPixelY
							+ PaintCanvas2.scrollY]));
			// Here the 3-pixel gap is added once after doubling, not doubled: column 20 lands at
			// borderWidth + 40 + 3.
			graphics.fillRect(PaintCanvas2.borderWidth + PaintCanvas2.cursorCol * 2 + offsetX,
					PaintCanvas2.gridWidth2 + PaintCanvas2.cursorPixelY * 2 + offsetY, 2, 2);
			graphics.clipRect(PaintCanvas2.borderWidth, PaintCanvas2.gridWidth2,
					offsetX + PaintCanvas2.viewWidth * 2, offsetY + PaintCanvas2.viewHeight * 2);
			if (PaintCanvas2.cursorCount > 0) {
				offsetX = 0;
				offsetY = 0;
				if (PaintCanvas2.isSaving) {
					if (PaintCanvas2.cursor2X > 15)
						offsetX = 3;
					if (PaintCanvas2.cursor2Y > 15)
						offsetY = 3;
				}
				graphics.setColor(
						PaintCanvas2.selectionColor(
								(int) PaintCanvas2.pixels[PaintCanvas2.cursor2X][PaintCanvas2.cursor2Y]));
				graphics.fillRect(PaintCanvas2.borderWidth + PaintCanvas2.cursor2X * 2 + offsetX
						- PaintCanvas2.scrollX * 2,
						PaintCanvas2.gridWidth2 + PaintCanvas2.cursor2Y * 2 + offsetY
								- PaintCanvas2.scrollY * 2,
						2, 2);
				if (PaintCanvas2.cursorCount == 2) {
					offsetX = 0;
					offsetY = 0;
					if (PaintCanvas2.isSaving) {
						if (PaintCanvas2.colorCount > 15)
							offsetX = 3;
						if (PaintCanvas2.charCount > 15)
							offsetY = 3;
					}
					graphics.setColor(
							PaintCanvas2.selectionColor(
									(int) PaintCanvas2.pixels[PaintCanvas2.colorCount][PaintCanvas2.charCount]));
					graphics.fillRect(PaintCanvas2.borderWidth + PaintCanvas2.colorCount * 2 + offsetX
							- PaintCanvas2.scrollX * 2,
							PaintCanvas2.gridWidth2 + PaintCanvas2.charCount * 2 + offsetY
									- PaintCanvas2.scrollY * 2,
							2, 2);
				}
			}
			graphics.setClip(0, 0, PaintCanvas2.screenWidth, PaintCanvas2.screenHeight);
		}
		if (!PaintCanvas2.confirmPending) {
			graphics.setColor(196, 196, 196);
			// The label box is 41 pixels wide and right-aligned, ending 2 pixels before the screen
			// edge. Anchor 24 right-aligns the text at screenWidth - 3.
			graphics.fillRect(PaintCanvas2.screenWidth - 43, PaintCanvas2.screenHeight - 19
					- PaintCanvas2.textHeight, 41, PaintCanvas2.textHeight + 1);
			UiPainter.drawShadowTextSmall(
					graphics, (new StringBuffer(String.valueOf(String.valueOf(
							Integer.toString(PaintCanvas2.cursorCol + PaintCanvas2.scrollX + PaintCanvas2.coordMode)))))
									.append("x")
									.append(Integer
											.toString(PaintCanvas2.cursorPixelY + PaintCanvas2.scrollY + PaintCanvas2.coordMode))
									.toString(),
					PaintCanvas2.screenWidth - 3,
					PaintCanvas2.screenHeight - 19 - PaintCanvas2.textHeight, 24, 0, 0, 0, true);
			if (PaintCanvas2.currentDir == 2) {
				graphics.setColor(196, 196, 196);
				graphics.fillRect(PaintCanvas2.screenWidth - 43, PaintCanvas2.gridWidth2 + 1
						+ PaintCanvas2.textHeight * 2, 41, PaintCanvas2.textHeight + 1);
				if (!PaintCanvas2.isSaving) {
					UiPainter.drawShadowTextSmall(graphics,
							(String.valueOf(String.valueOf(Strings.get(34)))).concat(String.valueOf(String.valueOf(
									Integer.toString(1 + 4 * (PaintCanvas2.cursorPixelY + PaintCanvas2.scrollY)
											/ PaintCanvas2.gridWidth)))),
							PaintCanvas2.screenWidth - 3,
							PaintCanvas2.gridWidth2 + 1 + PaintCanvas2.textHeight * 2, 24, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(graphics,
							(String.valueOf(String.valueOf(Strings.get(34)))).concat(String.valueOf(String.valueOf(
									Integer.toString(PaintCanvas2.cursorCol / 16 * 2
											+ PaintCanvas2.cursorPixelY / 16 + 1)))),
							PaintCanvas2.screenWidth - 3,
							PaintCanvas2.gridWidth2 + 1 + PaintCanvas2.textHeight * 2, 24, 0, 0, 0, true);
				}
			}
		} else if (PaintCanvas2.running) {
			UiPainter.drawTitleBarIconPlain(graphics, (new StringBuffer(
					String.valueOf(String.valueOf(Integer.toString(PaintCanvas2.cursorCol + PaintCanvas2.scrollX + PaintCanvas2.coordMode)))))
							.append("x")
							.append(Integer.toString(PaintCanvas2.cursorPixelY + PaintCanvas2.scrollY + PaintCanvas2.coordMode))
							.toString(),
					PaintCanvas2.brushImage);

			// Current color swatch (primary) with a blue outline
			graphics.setColor(PaintCanvas2.paletteColor(PaintCanvas2.curColor));
			graphics.fillRect(screenWidth - 37, 6, 15, 7);
			graphics.setColor(160, 160, 255);
			graphics.drawRoundRect(screenWidth - 38, 5, 16, 8, 5, 5);

			// Secondary color swatch
			graphics.setColor(PaintCanvas2.paletteColor(PaintCanvas2.altColor));
			graphics.fillRect(screenWidth - 19, 6, 15, 7);
			graphics.setColor(160, 160, 255);
			graphics.drawRoundRect(screenWidth - 20, 5, 16, 8, 5, 5);
		}
	}

	/**
	 * Rebuilds the whole work image from pixels cell by cell. The three icons shown at row 0, one
	 * third and two thirds serve as a progress indicator during the slow redraw.
	 */
	public void renderPreview() {
		Graphics workGraphics = PaintCanvas2.workImage.getGraphics();
		for (int y = 0; y < PaintCanvas2.gridWidth; y++) {
			for (int x = 0; x < PaintCanvas2.gridHeight; x++) {
				workGraphics.setColor(
						PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(PaintCanvas2.pixels[x][y]) * 3]),
						PaintCanvas2.toUnsigned(PaintCanvas2.palette[
								PaintCanvas2.toUnsigned(PaintCanvas2.pixels[x][y]) * 3 + 1]),
						PaintCanvas2.toUnsigned(PaintCanvas2.palette[
								PaintCanvas2.toUnsigned(PaintCanvas2.pixels[x][y]) * 3 + 2]));
				workGraphics.fillRect(x, y, 1, 1);
			}
			if (y == 0)
				ImageBridge.applyImageOptions(PaintCanvas2.iconImages[0],
						PaintCanvas2.screenWidth - 23, PaintCanvas2.screenHeight - 29);
			// With a gridWidth below 3, these thresholds fall on row 0, so more than one icon can
			// be applied on the same row.
			if (y == PaintCanvas2.gridWidth / 3)
				ImageBridge.applyImageOptions(PaintCanvas2.iconImages[1],
						PaintCanvas2.screenWidth - 23, PaintCanvas2.screenHeight - 29);
			if (y == 2 * PaintCanvas2.gridWidth / 3)
				ImageBridge.applyImageOptions(PaintCanvas2.iconImages[2],
						PaintCanvas2.screenWidth - 23, PaintCanvas2.screenHeight - 29);
		}
	}

	/**
	 * Writes only to the work image. The caller must also update pixels itself.
	 */
	static void fillPixels(int x, int y, byte colorIndex, int width, int height) {
		Graphics workGraphics = PaintCanvas2.workImage.getGraphics();
		workGraphics.setColor(PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3]),
				PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3 + 1]),
				PaintCanvas2.toUnsigned(PaintCanvas2.palette[PaintCanvas2.toUnsigned(colorIndex) * 3 + 2]));
		workGraphics.fillRect(x, y, width, height);
	}

	/**
	 * Counts the distinct palette indices in use, from 1 to 256 for a non-empty grid. scanX/scanY
	 * are shared statics, so their old values are overwritten.
	 */
	static int countColors() {
		int count = 0;
		boolean used[] = new boolean[256];
		for (scanX = 0; scanX < 256; scanX++)
			used[scanX] = false;
		for (scanY = 0; scanY < PaintCanvas2.gridWidth; scanY++) {
			for (scanX = 0; scanX < PaintCanvas2.gridHeight; scanX++)
				used[PaintCanvas2.toUnsigned(PaintCanvas2.pixels[scanX][scanY])] = true;
		}
		for (scanX = 0; scanX < 256; scanX++) {
			if (used[scanX])
				count++;
		}
		return count;
	}

	/**
	 * Kind 1 is a horizontal line at historyY, kind 2 a vertical line at columnX, and kind 3 both.
	 * Values in other kinds are ignored.
	 */
	static void drawGuides(Graphics graphics, int x, int y, int width, int height,
			int colOffset, int rowOffset) {
		graphics.clipRect(x, y, width, height);
		int lines = 0;
		for (int index = 0; index < PaintCanvas2.guideCount; index++) {
			if (PaintCanvas2.guideKinds[index] == 1) {
				// Each line is drawn solid magenta first, then overdrawn with dotted green. The
				// result is a two-colour dashed line that shows up on any background.
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] - rowOffset, x + width,
						y + PaintCanvas2.historyY[index] - rowOffset);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] - rowOffset, x + width,
						y + PaintCanvas2.historyY[index] - rowOffset);
			}
			if (PaintCanvas2.guideKinds[index] == 2) {
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + PaintCanvas2.columnX[index] - colOffset, y, x + PaintCanvas2.columnX[index] - colOffset,
						y + height);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x + PaintCanvas2.columnX[index] - colOffset, y, x + PaintCanvas2.columnX[index] - colOffset,
						y + height);
			}
			if (PaintCanvas2.guideKinds[index] == 3) {
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] - rowOffset, x + width,
						y + PaintCanvas2.historyY[index] - rowOffset);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] - rowOffset, x + width,
						y + PaintCanvas2.historyY[index] - rowOffset);
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + PaintCanvas2.columnX[index] - colOffset, y, x + PaintCanvas2.columnX[index] - colOffset,
						y + height);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x + PaintCanvas2.columnX[index] - colOffset, y, x + PaintCanvas2.columnX[index] - colOffset,
						y + height);
			}
		}
		// The solid stroke and full-screen clip are restored so that later drawing is not left
		// dotted or clipped.
		graphics.setStrokeStyle(0);
		graphics.setClip(0, 0, PaintCanvas2.screenWidth, PaintCanvas2.screenHeight);
	}

	/**
	 * Same as drawGuides but at 2× scale. Each guide is drawn as two adjacent 1-pixel lines, which
	 * matches the 2-pixel cell size.
	 */
	static void drawGuidesScaled(Graphics graphics, int x, int y, int width, int height,
			int colOffset, int rowOffset) {
		graphics.clipRect(x, y, width * 2, height * 2);
		int lines = 0;
		for (int index = 0; index < PaintCanvas2.guideCount; index++) {
			if (PaintCanvas2.guideKinds[index] == 1) {
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
			}
			if (PaintCanvas2.guideKinds[index] == 2) {
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(
						x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y, x
						+ 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y + height * 2);
			}
			if (PaintCanvas2.guideKinds[index] == 3) {
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(x, y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + PaintCanvas2.historyY[index] * 2 - rowOffset * 2);
				graphics.setStrokeStyle(0);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(
						x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(1);
				graphics.drawLine(
						x + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y,
						x + PaintCanvas2.columnX[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(x + 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y, x
						+ 1 + PaintCanvas2.columnX[index] * 2 - colOffset * 2, y + height * 2);
			}
		}
		graphics.setStrokeStyle(0);
		graphics.setClip(0, 0, PaintCanvas2.screenWidth, PaintCanvas2.screenHeight);
	}
}
