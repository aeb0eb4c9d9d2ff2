/*
 * Applies image effects and edits to the editor's palette-indexed picture and shows their
 * progress. paint runs loadState, which copies the EditorCanvas selection, colors, sizes and array
 * references into static fields. It then either calls runPendingAction at once or draws an info
 * screen and waits for a key release to call it. runPendingAction picks one method by
 * pendingAction; the methods read and write pixels, which is shared with EditorCanvas, often draw
 * changed pixels into workImage, and update the progress fields that paint draws while busy is
 * set. Afterwards the picture size is written back, commandToken is emptied and the editor becomes
 * current again.
 */
package tallavex;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Static routines such as floodSame, floodNotSecondary, sprinkle and mergeShape call loadState
 * themselves and need no instance. The instance effect methods rely on the loadState that paint
 * runs before runPendingAction.
 */
public class PaintCanvas extends Canvas
  implements CommandListener, PublicKeys
{
  static
  {
    // Registers with MultiME under the name staticClinitSuperClone also passes.
    MultiME.classLoaded("tallavex.a");
  }

  /**
   * Snapshot fields below are copied from EditorCanvas by loadState; writes to pixels and palette reach
   * EditorCanvas because the arrays are shared by reference, but scalar changes here do not flow back
   * unless copied explicitly.
   */
  static int offsetX;
  static int offsetY;
  /**
   * Effects loop over offsetX..offsetX + regionWidth - 1 and offsetY..offsetY + regionHeight - 1,
   * the selection in picture coordinates.
   */
  static int regionWidth;
  static int regionHeight;
  static int strongFactor;
  static int mildFactor;
  /**
   * loopX and loopY are static loop counters (x and y, or palette indices) shared by every
   * method, so a method that calls another using them would see its own loop variable overwritten.
   */
  static int loopX;
  static int loopY;
  /**
   * Holds the raw EditorCanvas.effectStrength after loadState. applyBlur and applyLocalContrast
   * overwrite it with a derived value, so it holds the raw value again only after the next
   * loadState.
   */
  static int strength;
  /**
   * canvasWidth and canvasHeight are the dimensions of the pixels arrays. Canvas-sized scratch
   * buffers and the whole-column arraycopy calls use them.
   */
  static int canvasWidth;
  static int canvasHeight;
  /**
   * imageWidth and imageHeight give the picture inside the canvas arrays. The resize and scanline
   * actions change these copies, and runPendingAction stores them back into
   * EditorCanvas.pictureWidth and pictureHeight.
   */
  static int imageWidth;
  static int imageHeight;
  static int scrollX;
  static int cursorX;
  static int scrollY;
  static int cursorY;
  /**
   * viewWidth and viewHeight size the mask images created by the flood fills.
   */
  static int viewWidth;
  static int viewHeight;
  /**
   * brushPixels is indexed [column][row], with brushCols columns and brushRows rows.
   */
  static int brushRows;
  static int brushCols;
  /**
   * The same Image as EditorCanvas.workImage. Many effects draw each changed pixel into it as they
   * go; effects that only write pixels are followed by redrawSelection in runPendingAction.
   */
  static Image workImage;
  /**
   * Palette indices as signed bytes. They are compared directly with pixel bytes, and unsignedByte
   * turns them into 0..255 for palette lookups.
   */
  static byte primaryColor;
  static byte secondaryColor;
  static byte[][] pixels;
  /**
   * Work buffer that each effect needing it reallocates. Some size it to the selection and index
   * it [x - offsetX][y - offsetY]; others size it to the whole canvas and use picture coordinates.
   * Only applyFlame sets it back to null.
   */
  static byte[][] scratch;
  static byte[][] brushPixels;
  /**
   * Three bytes per index, red then green then blue, so the red byte of index i is at 3 * i. The
   * palette adjusters walk all 256 entries.
   */
  static byte[] palette;
  /**
   * Gate for paint and runPendingAction: while false, paint neither loads state nor runs an
   * action, and runPendingAction returns at once.
   */
  static boolean ready = true;
  /**
   * Action code 1..32 that runPendingAction dispatches on; any other value runs no effect but
   * still runs the closing steps.
   */
  static int pendingAction;
  /**
   * While true, paint draws the title, text and percent bar from the progress fields.
   */
  static boolean busy = false;
  /**
   * Each method resets the progress fields before its loop. progressMax is normally the loop's
   * last value, so the bar is full when progressValue reaches it.
   */
  static String progressTitle = "";
  static String progressText = "";
  static int progressValue = 0;
  static int progressMax = 0;
  static Random random = new Random();
  // Sine of whole degrees, scaled by 1000.
  static int[] sineTable = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988, 985, 982, 978, 974, 970, 966, 961, 956, 951, 946, 940, 934, 927, 921, 914, 906, 899, 891, 883, 875, 866, 857, 848, 839, 829, 819, 809, 799, 788, 777, 766, 755, 743, 731, 719, 707, 695, 682, 669, 656, 643, 629, 616, 602, 588, 574, 559, 545, 530, 515, 500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 342, 326, 309, 292, 276, 259, 242, 225, 208, 191, 174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0, -17, -35, -52, -70, -87, -105, -122, -139, -156, -174, -191, -208, -225, -242, -259, -276, -292, -309, -326, -342, -358, -375, -391, -407, -423, -438, -454, -469, -485, -500, -515, -530, -545, -559, -574, -588, -602, -616, -629, -643, -656, -669, -682, -695, -707, -719, -731, -743, -755, -766, -777, -788, -799, -809, -819, -829, -839, -848, -857, -866, -875, -883, -891, -899, -906, -914, -921, -927, -934, -940, -946, -951, -956, -961, -966, -970, -974, -978, -982, -985, -988, -990, -993, -995, -996, -998, -999, -999, -1000, -1000, -1000, -999, -999, -998, -996, -995, -993, -990, -988, -985, -982, -978, -974, -970, -966, -961, -956, -951, -946, -940, -934, -927, -921, -914, -906, -899, -891, -883, -875, -866, -857, -848, -839, -829, -819, -809, -799, -788, -777, -766, -755, -743, -731, -719, -707, -695, -682, -669, -656, -643, -629, -616, -602, -588, -574, -559, -545, -530, -515, -500, -485, -469, -454, -438, -423, -407, -391, -375, -358, -342, -326, -309, -292, -276, -259, -242, -225, -208, -191, -174, -156, -139, -122, -105, -87, -70, -52, -35, -17 };

  public PaintCanvas()
  {
    try
    {
      // Only platform 2 uses full screen. Exceptions are swallowed, so construction still
      // completes where the mode is refused.
      if (MainCanvas.getPlatform() == 2)
        setFullScreenMode(true);
    } catch (Exception localException) {
    }
    try {
      // Sets this canvas as its own command listener; a failure is printed and the constructor
      // still finishes.
      initListener();
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  private void initListener()
    throws Exception
  {
    setCommandListener(this);
  }

  public void commandAction(Command cmd, Displayable disp)
  {
    // Only hands the command to MultiME's preview hook; the result changes nothing.
    if (!MultiME.previewCommandAction(this, cmd, disp)) {
    }
  }

  /**
   * EditorCanvas.fastColorMatch chooses plain truncation over quantizeRgb. Truncation keeps the
   * top 3 bits of red and green and the top 2 of blue: (255, 128, 64) gives 7 * 32 + 4 * 4 + 1 =
   * 241, returned as byte -15.
   */
  static byte rgbToIndex(int r, int g, int b)
  {
    byte result;
    if (!EditorCanvas.fastColorMatch) result = quantizeRgb(r, g, b);
    else {
      // Callers may pass byte-cast channels such as clampByte results, which arrive negative for
      // 128..255; unsignedByte adds 256 back. It does not clamp values above 255.
      int rr = unsignedByte(r);
      int gg = unsignedByte(g);
      int bb = unsignedByte(b);
      result = (byte)(rr / 32 * 32 + gg / 32 * 4 + bb / 64);
    }
    return result;
  }

  // Maps RGB to a 3-3-2 palette index, randomly rounding toward the neighbouring level.
  static byte quantizeRgb(int r, int g, int b)
  {
    // Restores byte-cast channels as rgbToIndex does, so clampByte results can be passed straight
    // in.
    r = unsignedByte(r);
    g = unsignedByte(g);
    b = unsignedByte(b);
    // Level 0..7 for red and green: red 200 gives 200 * 7 / 255 = 5. Blue gets 0..3 from b / 85.
    int rr = r * 7 / 255;
    int gg = g * 7 / 255;
    int bb = b / 85;
    int nr = 0;
    int ng = 0;
    int nb = 0;
    // The neighbour level is one above if the channel lies above its level's base value rr * 255 /
    // 7, and one below if it lies under it. Red 200 has base 5 * 255 / 7 = 182, so nr is 6.
    if (r > rr * 255 / 7) nr = rr + 1;
    if (r < rr * 255 / 7) nr = rr - 1;
    if (r == rr * 255 / 7) nr = rr;
    // Clamping keeps the neighbour levels in 0..7 for red and green and 0..3 for blue.
    if (nr > 7) nr = 7;
    if (nr < 0) nr = 0;
    if (g > gg * 255 / 7) ng = gg + 1;
    if (g < gg * 255 / 7) ng = gg - 1;
    if (g == gg * 255 / 7) ng = gg;
    if (ng > 7) ng = 7;
    if (ng < 0) ng = 0;
    if (b > bb * 85) nb = bb + 1;
    if (b < bb * 85) nb = bb - 1;
    if (b == bb * 85) nb = bb;
    if (nb > 3) nb = 3;
    if (nb < 0) nb = 0;
    // Math.abs of nextInt() % 36 gives 0..35, which is compared with the remainder r - rr * 36.
    // For red 200 the remainder is 200 - 180 = 20, so the level moves to 6 a little over half the
    // time.
    if ((rr != nr) & (Math.abs(EditorCanvas.random.nextInt() % 36) < r - rr * 36)) rr = nr;
    if ((gg != ng) & (Math.abs(EditorCanvas.random.nextInt() % 36) < g - gg * 36)) gg = ng;
    // Blue uses 85 both as the step and as the random range. Blue 128 has bb 1, remainder 43 and
    // neighbour 2, so it moves up about half the time.
    if ((bb != nb) & (Math.abs(EditorCanvas.random.nextInt() % 85) < b - bb * 85)) bb = nb;
    // Packs red * 32 + green * 4 + blue, the same 3-3-2 layout as the fast path in rgbToIndex.
    return (byte)(rr * 32 + gg * 4 + bb);
  }

  /**
   * Must run before any operation: copies the current EditorCanvas selection, colors, buffers and sizes
   * into the static fields used here.
   */
  static void loadState()
  {
    offsetX = EditorCanvas.selectedX;
    offsetY = EditorCanvas.selectedY;
    regionWidth = EditorCanvas.selectedWidth;
    regionHeight = EditorCanvas.selectedHeight;
    // Colors and scalars are copied by value, so a later change to EditorCanvas.curColor or
    // effectStrength is not seen until loadState runs again.
    primaryColor = EditorCanvas.curColor;
    secondaryColor = EditorCanvas.altColor;
    strength = EditorCanvas.effectStrength;
    palette = EditorCanvas.palette;
    pixels = EditorCanvas.pixels;
    brushPixels = EditorCanvas.bufferPixels;
    // canvasWidth is the first index of pixels and canvasHeight the second: pixels is indexed
    // [x][y].
    canvasWidth = EditorCanvas.canvasWidth;
    canvasHeight = EditorCanvas.canvasHeight;
    // Picture size within the canvas. The resize and scanline actions change these copies, and
    // runPendingAction stores them back.
    imageWidth = EditorCanvas.pictureWidth;
    imageHeight = EditorCanvas.pictureHeight;
    // The fills start at scrollX + cursorX: the scroll plus the cursor in the view.
    scrollX = EditorCanvas.scrollX;
    cursorX = EditorCanvas.viewCursorX;
    scrollY = EditorCanvas.scrollY;
    cursorY = EditorCanvas.viewCursorY;
    viewWidth = EditorCanvas.viewWidth;
    viewHeight = EditorCanvas.viewHeight;
    // The same Image object, so drawing into its Graphics changes what the editor shows.
    workImage = EditorCanvas.workImage;
    // brushRows comes from bufferHeight and brushCols from bufferWidth.
    brushRows = EditorCanvas.bufferHeight;
    brushCols = EditorCanvas.bufferWidth;
  }

  /**
   * Packs 0xRRGGBB for Graphics.setColor without masking, so channels must already lie in 0..255:
   * (255, 0, 0) gives 16711680.
   */
  static int packRgb(int r, int g, int b)
  {
    return b + g * 256 + r * 65536;
  }

  /**
   * Turns a sign-extended byte back into 0..255: -15 becomes 241. Values from 0 upward pass
   * unchanged.
   */
  static int unsignedByte(int r)
  {
    if (r < 0) r += 256;
    return r;
  }

  /**
   * Reads EditorCanvas.palette rather than the palette field, so it can be used without loadState.
   * An entry (255, 128, 0) gives 0xFF8000.
   */
  static int pixelToColor(int pixel)
  {
    return unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) + 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) * 256 + 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) * 65536;
  }

  /**
   * Returns cyan for a reddish entry, with red above 127 and green and blue below 128, and red for
   * every other entry.
   */
  static int pickContrast(int pixel)
  {
    int result = 0;
    if (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) > 127 & 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) < 128 & 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) < 128) result = packRgb(0, 255, 255); else {
      result = packRgb(255, 0, 0);
    }
    return result;
  }

  /**
   * Uses the same test and the same two results as pickContrast.
   */
  static int pickBinaryTone(int pixel)
  {
    int result = 0;
    if (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) > 127 & 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) < 128 & 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) < 128) result = packRgb(0, 255, 255); else {
      result = packRgb(255, 0, 0);
    }
    return result;
  }

  /**
   * Integer mean of the three channels: (255, 0, 0) gives 85.
   */
  static int grayLevel(int pixel)
  {
    pixel = unsignedByte(pixel);
    return (unsignedByte(EditorCanvas.palette[(pixel * 3)]) + 
      unsignedByte(EditorCanvas.palette[(pixel * 3 + 1)]) + 
      unsignedByte(EditorCanvas.palette[(pixel * 3 + 2)])) / 3;
  }

  /**
   * Clamps to 0..255, then casts, so 200 returns byte -56. A caller that passes that byte to
   * rgbToIndex gets 200 back through unsignedByte.
   */
  static byte clampByte(int result) {
    if (result < 0) result = 0;
    if (result > 255) result = 255;
    return (byte)result;
  }

  /**
   * redAt, greenAt and blueAt read the palette field, so loadState must have run first.
   */
  static int redAt(int pixel)
  {
    return unsignedByte(palette[(unsignedByte(pixel) * 3)]);
  }

  static int greenAt(int pixel) {
    return unsignedByte(palette[(unsignedByte(pixel) * 3 + 1)]);
  }

  static int blueAt(int pixel) {
    return unsignedByte(palette[(unsignedByte(pixel) * 3 + 2)]);
  }

  /**
   * For y up to 127 the result is index 0. Above that the secondary color's weight grows with y -
   * 128 while the primary's shrinks with 383 - y, and rgbToIndex maps the weighted sums.
   */
  static byte gradientIndex(int y)
  {
    byte result = 0;
    if (y > 127)
    {
      result = 
        rgbToIndex((redAt(secondaryColor) * (y - 128) + redAt(primaryColor) * (383 - y)) / 2, 
        (greenAt(secondaryColor) * (y - 128) + greenAt(primaryColor) * (383 - y)) / 2, 
        (blueAt(secondaryColor) * (y - 128) + blueAt(primaryColor) * (383 - y)) / 2);
    }
    else result = 0;
    return result;
  }

  /**
   * Mean of the given RGB and the palette color of dst: white over black gives (255 + 0) / 2 = 127
   * per channel.
   */
  static int blendHalf(int dr, int dg, int db, int dst)
  {
    return rgbToIndex((dr + unsignedByte(palette[(unsignedByte(dst) * 3)])) / 2, 
      (dg + unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 2, 
      (db + unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 2);
  }

  /**
   * Weights the given color 3 and dst 1: red 200 over black gives 150.
   */
  static int blendOneQuarter(int dr, int dg, int db, int dst) {
    return rgbToIndex((3 * dr + unsignedByte(palette[(unsignedByte(dst) * 3)])) / 4, 
      (3 * dg + unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 4, 
      (3 * db + unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 4);
  }

  /**
   * Weights the given color 1 and dst 2: red 255 over 0 gives 85.
   */
  static int blendTwoThirds(int dr, int dg, int db, int dst) {
    return rgbToIndex((dr + 2 * unsignedByte(palette[(unsignedByte(dst) * 3)])) / 3, 
      (dg + 2 * unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 3, 
      (db + 2 * unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 3);
  }

  /**
   * Weights the given color 1 and dst 3: red 255 over 0 gives 63.
   */
  static int blendThreeQuarters(int dr, int dg, int db, int dst) {
    return rgbToIndex((dr + 3 * unsignedByte(palette[(unsignedByte(dst) * 3)])) / 4, 
      (dg + 3 * unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 4, 
      (db + 3 * unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 4);
  }

  /**
   * Mean of the palette colors of two indices, mapped back with rgbToIndex.
   */
  static int blendAverage(int a, int b)
  {
    return rgbToIndex((unsignedByte(palette[(unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(unsignedByte(a) * 3)])) / 2, 
      (unsignedByte(palette[(1 + unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(1 + unsignedByte(a) * 3)])) / 2, 
      (unsignedByte(palette[(2 + unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(2 + unsignedByte(a) * 3)])) / 2);
  }

  /**
   * Weights b's color 2 and a's color 1: with a at 0 and b at 255, a channel becomes 170.
   */
  static int blendWeighted(int a, int b) {
    return rgbToIndex((2 * unsignedByte(palette[(unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(unsignedByte(a) * 3)])) / 3, 
      (2 * unsignedByte(palette[(1 + unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(1 + unsignedByte(a) * 3)])) / 3, 
      (2 * unsignedByte(palette[(2 + unsignedByte(b) * 3)]) + 
      unsignedByte(palette[(2 + unsignedByte(a) * 3)])) / 3);
  }

  /**
   * Brightens or darkens a two-pixel frame along the selection border; strongFactor/mildFactor are
   * fixed-point quarters, so 8/4 doubles a channel and 4/8 halves it.
   */
  public void applyBevel() {
    progressTitle = Strings.get(214);
    progressText = Strings.get(215);
    progressValue = 0;
    // The bar covers both loops: regionWidth - 1 steps for the rows, then regionHeight - 1 for the
    // columns.
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    // With the first choice, mild 6 and strong 8 scale the outer and inner top and left rims by
    // 1.5 and 2, and the bottom and right rims by 4/8 and 4/6, raising the top-left. The second
    // choice, 3 and 2, gives 3/4 and 1/2 on top and left and 2 and 4/3 on bottom and right.
    if (Options.firstChosen) {
      strongFactor = 8;
      mildFactor = 6;
    }
    else {
      strongFactor = 2;
      mildFactor = 3;
    }
    for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1)
    {
      // Outer top row, both corners included, scaled by mildFactor / 4 with clamping.
      pixels[loopX][offsetY] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][offsetY]))]) * mildFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][offsetY]) + 1)]) * mildFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][offsetY]) + 2)]) * mildFactor / 4));
      // The bottom row skips both end pixels; the column loop below handles them.
      if (loopX > offsetX & loopX < offsetX + regionWidth - 1) {
        pixels[loopX][(offsetY + regionHeight - 1)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 1)]))]) * 4 / strongFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 1)]) + 1)]) * 4 / strongFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 1)]) + 2)]) * 4 / strongFactor));
      }
      // Second row from the top, from the second pixel onward.
      if (loopX > offsetX) {
        pixels[loopX][(offsetY + 1)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + 1)]))]) * strongFactor / 4), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + 1)]) + 1)]) * strongFactor / 4), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + 1)]) + 2)]) * strongFactor / 4));
      }
      // Second row from the bottom, skipping two pixels at the left and one at the right so it
      // does not overlap the side rims.
      if (loopX > offsetX + 1 & loopX < offsetX + regionWidth - 1) {
        pixels[loopX][(offsetY + regionHeight - 2)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 2)]))]) * 4 / mildFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 2)]) + 1)]) * 4 / mildFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(offsetY + regionHeight - 2)]) + 2)]) * 4 / mildFactor));
      }
      progressValue = (loopX - offsetX);
      refreshProgress();
    }
    // Starts one row down, so the top-left corner, already scaled by the row loop, is not scaled
    // again.
    for (loopY = offsetY + 1; loopY < offsetY + regionHeight; loopY += 1)
    {
      pixels[offsetX][loopY] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][loopY]))]) * mildFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][loopY]) + 1)]) * mildFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][loopY]) + 2)]) * mildFactor / 4));
      pixels[(offsetX + 1)][loopY] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][loopY]))]) * strongFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][loopY]) + 1)]) * strongFactor / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][loopY]) + 2)]) * strongFactor / 4));
      pixels[(offsetX + regionWidth - 1)][loopY] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][loopY]))]) * 4 / strongFactor), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][loopY]) + 1)]) * 4 / strongFactor), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][loopY]) + 2)]) * 4 / strongFactor));
      // The inner right column starts two rows down, because the inner top row already covers row
      // offsetY + 1.
      if (loopY > offsetY + 1) {
        pixels[(offsetX + regionWidth - 2)][loopY] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][loopY]))]) * 4 / mildFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][loopY]) + 1)]) * 4 / mildFactor), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][loopY]) + 2)]) * 4 / mildFactor));
      }
      // Continues past the row loop's last value, regionWidth - 1, so the bar keeps rising toward
      // progressMax.
      progressValue = (regionWidth - 1 + loopY - offsetY);
      refreshProgress();
    }
  }

  /**
   * Runs as pendingAction 4; runPendingAction follows it with redrawSelection because only pixels
   * are written.
   */
  public void applyLinearGradient()
  {
    progressTitle = Strings.get(216);
    progressText = Strings.get(215);
    progressValue = 0;
    // The bar counts columns for a horizontal gradient and rows for a vertical one.
    if (EditorCanvas.horizontalGradient) progressMax = (regionWidth - 1); else {
      progressMax = (regionHeight - 1);
    }
    refreshProgress();
    // End colors are read once: primary at the left or top, secondary at the right or bottom.
    int r1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3)]);
    int g1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3 + 1)]);
    int b1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3 + 2)]);
    int r2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3)]);
    int g2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3 + 1)]);
    int b2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3 + 2)]);
    // When false, only pixels equal to PixelCanvas.pickedValue are painted. In the test, & binds
    // tighter than |, and neither short-circuits.
    boolean applyToAll = EditorCanvas.applyToAll;
    if (EditorCanvas.horizontalGradient)
    {
      for (int x = offsetX; x < offsetX + regionWidth; x++) {
        for (int y = offsetY; y < offsetY + regionHeight; y++) {
          // Each channel is r1 + (r2 - r1) * (x - offsetX) / (regionWidth - 1). With width 5, r1 0
          // and r2 200 the columns get 0, 50, 100, 150 and 200. A width of 1 makes the divisor 0.
          // The (byte) cast wraps values above 127, and toPaletteIndex receives them as bytes.
          if (applyToAll | !applyToAll & pixels[x][y] == PixelCanvas.pickedValue)
            pixels[x][y] = EditorCanvas.toPaletteIndex
              (
              (byte)(r1 + (r2 - r1) * (x - offsetX) / (regionWidth - 1)), 
              (byte)(g1 + (g2 - g1) * (x - offsetX) / (regionWidth - 1)), 
              (byte)(b1 + (b2 - b1) * (x - offsetX) / (regionWidth - 1)));
        }
        progressValue = (x - offsetX);
        refreshProgress();
      }
    }
    else {
      for (int y = offsetY; y < offsetY + regionHeight; y++) {
        for (int x = offsetX; x < offsetX + regionWidth; x++) {
          // Same interpolation along y, divided by regionHeight - 1, so a height of 1 makes the
          // divisor 0.
          if (applyToAll | !applyToAll & pixels[x][y] == PixelCanvas.pickedValue)
            pixels[x][y] = EditorCanvas.toPaletteIndex
              ((byte)(r1 + (r2 - r1) * (y - offsetY) / (regionHeight - 1)), 
              (byte)(g1 + (g2 - g1) * (y - offsetY) / (regionHeight - 1)), 
              (byte)(b1 + (b2 - b1) * (y - offsetY) / (regionHeight - 1)));
        }
        progressValue = (y - offsetY);
        refreshProgress();
      }
    }
  }

  /**
   * Shifts every row with index 1 mod 4 left and every row with index 3 mod 4 right by shift pixels,
   * repeating the edge pixel; other rows stay.
   */
  public void applyWave() {
    int shift = 0;

    progressTitle = Strings.get(217);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // The selection is copied into scratch, shifted there, and copied back by the last loop.
    scratch = new byte[regionWidth][regionHeight];
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[(loopX + offsetX)][(loopY + offsetY)];
    }
    // Strength 505 gives (1005 - 505) / 50 = 10 pixels and strength 5 gives 20, so the shift
    // shrinks as strength grows.
    shift = (1005 - strength) / 50;
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      if (loopY % 4 == 1) {
        // The left shift reads from loopX + shift, to the right, so going left to right reads each
        // source before it is overwritten.
        for (loopX = 0; loopX < regionWidth; loopX += 1) {
          // Past the right edge, the row's last pixel is repeated.
          if (loopX + shift > regionWidth - 1)
            scratch[loopX][loopY] = scratch[(regionWidth - 1)][loopY];
          else {
            scratch[loopX][loopY] = scratch[(loopX + shift)][loopY];
          }
        }
      }
      if (loopY % 4 == 3) {
        // The right shift reads from the left, so this loop runs right to left for the same
        // reason.
        for (loopX = regionWidth - 1; loopX > -1; loopX--) {
          if (loopX - shift < 0)
            scratch[loopX][loopY] = scratch[0][loopY];
          else {
            scratch[loopX][loopY] = scratch[(loopX - shift)][loopY];
          }
        }
      }
      progressValue = loopY;
      refreshProgress();
    }
    progressTitle = Strings.get(217);
    progressText = Strings.get(218);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // Copy back; only the selection rectangle changes.
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        pixels[(loopX + offsetX)][(loopY + offsetY)] = scratch[loopX][loopY];
      progressValue = loopY;
      refreshProgress();
    }
  }

  /**
   * The parameter hides the field of the same name, and a fresh Random is made per call. Every
   * touched pixel is drawn at once, so runPendingAction adds no redraw.
   */
  public void applySparkle(int strength)
  {
    Random random = new Random();
    progressTitle = Strings.get(219);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 5);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    // A two-pixel margin keeps every offset up to ±2 inside the selection.
    for (loopY = 2; loopY < regionHeight - 2; loopY += 1) {
      for (loopX = 2; loopX < regionWidth - 2; loopX += 1) {
        // rnd ranges over 0..10 + 2 * strength, and only 0..10 choose a pattern, so a larger
        // strength makes marks rarer. Strength 0 puts one of the patterns on every interior pixel.
        int rnd = Math.abs(random.nextInt() % (11 + strength * 2));
        // Five of the eleven values tint a single pixel, one third primary and two thirds old
        // color.
        if (rnd == 0 | rnd == 1 | rnd == 3 | rnd == 8 | rnd == 10)
        {
          // Reads as (!applyToAll & pixel == pickedValue) | applyToAll, since & binds tighter than
          // |. With applyToAll off, only pixels of the picked value change.
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
          {
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          }
          // The pixel is drawn whether or not it changed, which keeps workImage equal to pixels
          // there.
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
        }
        // Plus shape: center half primary, the four direct neighbours one third.
        if (rnd == 2 | rnd == 5)
        {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 1, 1, 1);
        }
        // Diagonal cross with the same weights as the plus.
        if (rnd == 6 | rnd == 7)
        {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY - 1, 1, 1);
        }
        // Larger plus: the center becomes primary, neighbours at distance 1 take half, and those
        // at distance 2 take one third.
        if (rnd == 4)
        {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = primaryColor;
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 2)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 2)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 2)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 2)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 2)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 2)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 2)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 2, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 2)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 2, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 2)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 2)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 2, 1, 1);
        }
        // Larger diagonal cross with the same weights as value 4.
        if (rnd == 9) {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = primaryColor;
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 2)][(loopY + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 2)][(loopY + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 2)][(loopY + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 2)][(loopY + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 2)][(loopY + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 2)][(loopY + offsetY - 2)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 2)][(loopY + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 2)][(loopY + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 2)][(loopY + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 2)][(loopY + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 2)][(loopY + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 2)][(loopY + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 2)][(loopY + offsetY + 2)]));
          gc.fillRect(loopX + offsetX + 2, loopY + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 2)][(loopY + offsetY - 2)]));
          gc.fillRect(loopX + offsetX - 2, loopY + offsetY - 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 2)][(loopY + offsetY + 2)]));
          gc.fillRect(loopX + offsetX - 2, loopY + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 2)][(loopY + offsetY - 2)]));
          gc.fillRect(loopX + offsetX + 2, loopY + offsetY - 2, 1, 1);
        }
      }
      // Rows start at 2, so loopY - 2 counts from 0 up to progressMax, regionHeight - 5.
      progressValue = (loopY - 2);
      refreshProgress();
    }
  }

  /**
   * Same layout as applySparkle: the parameter hides the field, a local Random is used, and
   * changed pixels are drawn at once.
   */
  public void applySnow(int strength)
  {
    Random random = new Random();
    progressTitle = Strings.get(459);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 5);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    for (loopY = 2; loopY < regionHeight - 2; loopY += 1) {
      for (loopX = 2; loopX < regionWidth - 2; loopX += 1) {
        // noiseValue ranges over 0..4 + 2 * strength, and only values up to 5 paint. Value 5
        // therefore needs a strength of at least 1, and larger strengths paint fewer flakes.
        int noiseValue = Math.abs(random.nextInt() % (5 + strength * 2));
        // Three of the values paint a small plus: center one third primary, arms one quarter via
        // blendThreeQuarters.
        if (noiseValue < 3) {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 1, 1, 1);
        }
        // Values 3 and 4 paint a 3x3 square: center half primary, edges one third, corners one
        // quarter.
        if (noiseValue == 3 | noiseValue == 4)
        {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY - 1, 1, 1);
        }
        // Value 5 paints the largest flake: center three quarters primary, reaching two pixels out
        // along the axes at one quarter.
        if (noiseValue == 5)
        {
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY)] = (byte)
              blendOneQuarter(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX + 2)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX + 2)][(loopY + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX + 2)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX - 2)][(loopY + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX - 2)][(loopY + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX - 2)][(loopY + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY + 2)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(loopX + offsetX)][(loopY + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(loopX + offsetX)][(loopY + offsetY - 2)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(loopX + offsetX)][(loopY + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 1)][(loopY + offsetY + 1)]));
          gc.fillRect(loopX + offsetX - 1, loopY + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 1)][(loopY + offsetY - 1)]));
          gc.fillRect(loopX + offsetX + 1, loopY + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + 2)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX + 2, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX - 2)][(loopY + offsetY)]));
          gc.fillRect(loopX + offsetX - 2, loopY + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY + 2)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY - 2)]));
          gc.fillRect(loopX + offsetX, loopY + offsetY - 2, 1, 1);
        }
      }
      progressValue = (loopY - 2);
      refreshProgress();
    }
  }

  /**
   * Builds a height field in scratch from a random bottom row, then colors the selection from it.
   * Changed pixels are drawn as it goes.
   */
  public void applyFlame(int strength) {
    Random random = new Random();
    progressTitle = Strings.get(460);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    scratch = new byte[regionWidth][regionHeight];
    for (loopX = 0; loopX < regionWidth - 1; loopX += 1)
      for (loopY = 0; loopY < regionHeight - 1; loopY += 1)
        scratch[loopX][loopY] = 0;
    // Seeds the bottom row with random heights 128..255, since the abs of nextInt() % 128 is
    // 0..127.
    for (loopX = 0; loopX < regionWidth - 1; loopX += 1)
      scratch[loopX][(regionHeight - 1)] = (byte)(128 + Math.abs(random.nextInt() % 128));
    // Heights above midHeight blend primary toward secondary; heights at or below it blend the old
    // pixel toward primary.
    int midHeight = 128;
    Graphics gc = workImage.getGraphics();
    // Propagate the random bottom row upwards as a height field.
    for (loopY = regionHeight - 2; loopY > -1; loopY--) {
      // Inner columns only, so loopX ± 1 stays inside. Each cell is (noise -4..4 + lower-left +
      // lower-right) / 2, clamped, then scaled by strength / 255. Neighbours 200 and 180 with
      // noise 0 give 190, and strength 195 turns that into 145. Scaling row after row makes
      // heights fall toward the top.
      for (loopX = 1; loopX < regionWidth - 2; loopX += 1) {
        int avg = (random.nextInt() % 5 + unsignedByte(scratch[(loopX + 1)][(loopY + 1)]) + 
          unsignedByte(scratch[(loopX - 1)][(loopY + 1)])) / 2;
        if (avg < 0) avg = 0;
        if (avg > 255) avg = 255;
        // Heights 128..255 are stored as negative bytes; every read goes through unsignedByte.
        scratch[loopX][loopY] = (byte)(avg * strength / 255);
      }
      progressValue = (regionHeight - loopY - 1);
      refreshProgress();
    }
    progressTitle = Strings.get(460);
    progressText = Strings.get(229);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // The second pass draws from the bottom row up, smoothing each height with its left and right
    // neighbours.
    for (loopY = regionHeight - 1; loopY > -1; loopY--) {
      for (loopX = 1; loopX < regionWidth - 2; loopX += 1) {
        int cellHeight = (unsignedByte(scratch[(loopX - 1)][loopY]) + 
          unsignedByte(scratch[(loopX + 1)][loopY]) + 
          unsignedByte(scratch[loopX][loopY])) / 3;
        // Above 128, the secondary weight is h - 129 and the primary weight 255 - h, out of 126:
        // height 129 gives pure primary and 255 pure secondary.
        if (cellHeight > midHeight)
        {
          pixels[(loopX + offsetX)][(loopY + offsetY)] = rgbToIndex((redAt(secondaryColor) * (cellHeight - midHeight - 1) + redAt(primaryColor) * (254 - midHeight - (cellHeight - midHeight - 1))) / (254 - midHeight), (greenAt(secondaryColor) * (cellHeight - midHeight - 1) + greenAt(primaryColor) * (254 - midHeight - (cellHeight - midHeight - 1))) / (254 - midHeight), (blueAt(secondaryColor) * (cellHeight - midHeight - 1) + blueAt(primaryColor) * (254 - midHeight - (cellHeight - midHeight - 1))) / (254 - midHeight));
        }
        else {
          // At or below 128, the old pixel is mixed with primary by h / 128: height 0 keeps the
          // pixel, and 64 gives an even mix.
          pixels[(loopX + offsetX)][(loopY + offsetY)] = rgbToIndex((redAt(primaryColor) * cellHeight + redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * (midHeight - cellHeight)) / midHeight, (greenAt(primaryColor) * cellHeight + greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * (midHeight - cellHeight)) / midHeight, (blueAt(primaryColor) * cellHeight + blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * (midHeight - cellHeight)) / midHeight);
        }
        gc.setColor(pixelToColor(pixels[(loopX + offsetX)][(loopY + offsetY)]));
        gc.fillRect(loopX + offsetX, loopY + offsetY, 1, 1);
      }
      progressValue = (regionHeight - loopY - 1);
      refreshProgress();
    }

    // Drops the height field once coloring is done.
    scratch = null;
  }

  /**
   * Shades the edges of primary-colored shapes so they look raised or sunk; runPendingAction
   * follows it with redrawSelection.
   */
  public void apply3D()
  {
    int k = 0;
    progressTitle = Strings.get(220);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    scratch = new byte[regionWidth][regionHeight];
    // Options.firstChosen chooses which side is lit.
    if (Options.firstChosen) k = 1; else
      k = -1;
    // scratch starts as a copy, so the tests below read the unchanged pixels while results collect
    // in scratch.
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[(loopX + offsetX)][(loopY + offsetY)];
    }
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 1; loopX < regionWidth - 1; loopX += 1) {
        // A primary pixel whose neighbour on the -k side is not primary becomes primary
        // half-blended with white.
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX - k)][(loopY + offsetY)] != primaryColor)
          scratch[loopX][loopY] = (byte)
            blendHalf(255, 255, 255, primaryColor);
        // A primary pixel whose +k neighbour is not primary has its scratch color scaled to two
        // thirds; if both sides differ, the lightened value is the one darkened.
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX + k)][(loopY + offsetY)] != primaryColor)
          scratch[loopX][loopY] = 
            rgbToIndex(clampByte(redAt(scratch[loopX][loopY]) * 2 / 3), 
            clampByte(greenAt(scratch[loopX][loopY]) * 2 / 3), 
            clampByte(blueAt(scratch[loopX][loopY]) * 2 / 3));
      }
      progressValue = loopY;
      refreshProgress();
    }
    // Same for vertical neighbours. scratch already holds the horizontal result, so a corner pixel
    // can be lightened or darkened by both passes.
    for (loopX = 0; loopX < regionWidth; loopX += 1) {
      for (loopY = 1; loopY < regionHeight - 1; loopY += 1) {
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX)][(loopY + offsetY - k)] != primaryColor)
          scratch[loopX][loopY] = (byte)
            blendHalf(255, 255, 255, primaryColor);
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX)][(loopY + offsetY + k)] != primaryColor)
          scratch[loopX][loopY] = 
            rgbToIndex(clampByte(redAt(scratch[loopX][loopY]) * 2 / 3), 
            clampByte(greenAt(scratch[loopX][loopY]) * 2 / 3), 
            clampByte(blueAt(scratch[loopX][loopY]) * 2 / 3));
      }
      // Continues past the first pass's range, so the bar ends at regionWidth - 1 + regionHeight -
      // 1.
      progressValue = (regionHeight - 1 + loopX);
      refreshProgress();
    }
    for (loopY = 0; loopY < regionHeight; loopY += 1)
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        pixels[(loopX + offsetX)][(loopY + offsetY)] = scratch[loopX][loopY];
  }

  /**
   * Draws a one-pixel outline around primary shapes: non-primary pixels next to a primary pixel
   * become secondary.
   */
  public void applyStroke()
  {
    scratch = new byte[regionWidth][regionHeight];
    progressTitle = Strings.get(221);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[(loopX + offsetX)][(loopY + offsetY)];
    }
    // The tests read pixels, which stay unchanged until the final copy, so the new outline does
    // not grow from itself. Only inner columns are tested, so every neighbour read lies inside the
    // selection.
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 1; loopX < regionWidth - 1; loopX += 1) {
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX - 1)][(loopY + offsetY)] != primaryColor)
          scratch[(loopX - 1)][loopY] = secondaryColor;
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX + 1)][(loopY + offsetY)] != primaryColor)
          scratch[(loopX + 1)][loopY] = secondaryColor;
      }
      progressValue = loopY;
      refreshProgress();
    }
    for (loopX = 0; loopX < regionWidth; loopX += 1) {
      for (loopY = 1; loopY < regionHeight - 1; loopY += 1) {
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX)][(loopY + offsetY - 1)] != primaryColor)
          scratch[loopX][(loopY - 1)] = secondaryColor;
        if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
          pixels[(offsetX + loopX)][(loopY + offsetY + 1)] != primaryColor)
          scratch[loopX][(loopY + 1)] = secondaryColor;
      }
      progressValue = (regionHeight - 1 + loopX);
      refreshProgress();
    }
    for (loopY = 0; loopY < regionHeight; loopY += 1)
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        pixels[(loopX + offsetX)][(loopY + offsetY)] = scratch[loopX][loopY];
  }

  /**
   * Darkens by half the pixel at xOffset, yOffset from each primary pixel, drawing each change at
   * once, so runPendingAction adds no redraw.
   */
  public void applyShadow(int xOffset, int yOffset)
  {
    progressTitle = Strings.get(222);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    // The bounds tests use the picture, not the selection, so the shadow can fall outside the
    // selection; && stops any out-of-range read. A target that is primary itself is left alone.
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        if ((loopX + offsetX + xOffset < imageWidth & 
          loopX + offsetX + xOffset > -1 & 
          loopY + offsetY + yOffset < imageHeight & 
          loopY + offsetY + yOffset > -1) && (pixels[(loopX + offsetX)][(loopY + offsetY)]
          == primaryColor & 
          pixels[(offsetX + loopX + xOffset)][(loopY + offsetY + yOffset)] != primaryColor)) {
          pixels[(loopX + offsetX + xOffset)][(loopY + offsetY + yOffset)] = (byte)
            blendHalf(0, 0, 0, pixels[(offsetX + loopX + xOffset)][(loopY + offsetY + yOffset)]);
          // Drawn as it changes, so workImage and pixels agree without a later redraw.
          gc.setColor(pixelToColor(pixels[(loopX + offsetX + xOffset)][(loopY + offsetY + yOffset)]));
          gc.fillRect(loopX + offsetX + xOffset, loopY + offsetY + yOffset, 1, 1);
        }
      progressValue = loopY;
      refreshProgress();
    }
  }

  /**
   * Softens primary-colored edges by blending the neighbours, one pixel deep when Options.firstChosen
   * is set and two deep otherwise.
   */
  public void applyGlow()
  {
    scratch = new byte[regionWidth][regionHeight];
    workImage.getGraphics();
    progressTitle = Strings.get(223);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1 + regionWidth - 1);
    refreshProgress();
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[(loopX + offsetX)][(loopY + offsetY)];
    }
    for (loopY = 0; loopY < regionHeight; loopY += 1) {
      // Inner columns run from 2 to regionWidth - 3, so offsets up to ±2 stay inside the
      // selection.
      for (loopX = 2; loopX < regionWidth - 2; loopX += 1) {
        if (Options.firstChosen) {
          // A non-primary neighbour of a primary pixel gets the mean of both colors in scratch,
          // while tests keep reading the unchanged pixels.
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX - 1)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX - 1)][loopY] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX - 1)][(loopY + offsetY)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX + 1)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX + 1)][loopY] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX + 1)][(loopY + offsetY)]);
        }
        else {
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX - 1)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX - 1)][loopY] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX - 1)][(loopY + offsetY)]);
          // The second choice also reaches two pixels out; that pixel mixes the primary pixel with
          // the pixel one step out, weighted 2 to 1 toward the pixel one step out.
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX - 2)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX - 2)][loopY] = (byte)
              blendWeighted(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX - 1)][(loopY + offsetY)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX + 1)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX + 1)][loopY] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX + 1)][(loopY + offsetY)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX + 2)][(loopY + offsetY)] != primaryColor)
            scratch[(loopX + 2)][loopY] = (byte)
              blendWeighted(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX + 1)][(loopY + offsetY)]);
        }
      }
      progressValue = loopY;
      refreshProgress();
    }
    // The vertical pass repeats the same rules on rows 2 to regionHeight - 3, writing into the
    // same scratch.
    for (loopX = 0; loopX < regionWidth; loopX += 1) {
      for (loopY = 2; loopY < regionHeight - 2; loopY += 1) {
        if (Options.firstChosen) {
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY - 1)] != primaryColor)
            scratch[loopX][(loopY - 1)] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY - 1)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY + 1)] != primaryColor)
            scratch[loopX][(loopY + 1)] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY + 1)]);
        }
        else {
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY - 1)] != primaryColor)
            scratch[loopX][(loopY - 1)] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY - 1)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY - 2)] != primaryColor)
            scratch[loopX][(loopY - 2)] = (byte)
              blendWeighted(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY - 1)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY + 1)] != primaryColor)
            scratch[loopX][(loopY + 1)] = (byte)
              blendAverage(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY + 1)]);
          if (pixels[(loopX + offsetX)][(loopY + offsetY)] == primaryColor & 
            pixels[(offsetX + loopX)][(loopY + offsetY + 2)] != primaryColor)
            scratch[loopX][(loopY + 2)] = (byte)
              blendWeighted(pixels[(loopX + offsetX)][(loopY + offsetY)], pixels[(offsetX + loopX)][(loopY + offsetY + 1)]);
        }
      }
      progressValue = (regionHeight - 1 + loopX);
      refreshProgress();
    }
    for (loopY = 0; loopY < regionHeight; loopY += 1)
      for (loopX = 0; loopX < regionWidth; loopX += 1)
        pixels[(loopX + offsetX)][(loopY + offsetY)] = scratch[loopX][loopY];
  }

  /**
   * Mixes each selection pixel with its eight neighbours, reading pixels and writing a
   * canvas-sized scratch, so results never feed later pixels.
   */
  public void applyBlur()
  {
    progressTitle = Strings.get(224);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // Canvas-sized scratch holding a copy of the picture, so only the selection changes and the
    // final arraycopy can copy whole columns. Cells past the picture but inside the canvas come
    // back as scratch left them, 0.
    scratch = new byte[canvasWidth][canvasHeight];

    // strength becomes the divisor: 505 gives 8 + 500 / 100 = 13, and 5 gives 8.
    strength = (8 + (strength - 5) / 100);
    for (loopY = 0; loopY < imageHeight; loopY += 1)
      for (loopX = 0; loopX < imageWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[loopX][loopY];
    // Neighbours are taken only inside the selection, so an edge pixel has 5 and a corner 3
    // instead of 8.
    for (loopY = offsetY; loopY < offsetY + regionHeight; loopY += 1) {
      for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1) {
        int surroundings = 0;
        int totalRed = 0;
        int totalGreen = 0;
        int totalBlue = 0;
        if (loopY > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          surroundings++;
        }
        if (loopY < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          surroundings++;
        }
        if (loopX < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          surroundings++;
        }
        if (loopY > offsetY & loopX > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          surroundings++;
        }
        if (loopY < offsetY + regionHeight - 1 & 
          loopX < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX > offsetX & 
          loopY < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX < offsetX + regionWidth - 1 & 
          loopY > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          surroundings++;
        }
        int curR = unsignedByte(palette[(3 * unsignedByte(pixels[loopX][loopY]))]);
        int curG = unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][loopY]))]);
        int curB = unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][loopY]))]);
        // Weighted mean: the center weighs strength - surroundings, each neighbour 1, all over
        // strength. With strength 13, an interior center of 100 and neighbours summing 1600: (5 *
        // 100 + 1600) / 13 = 161. With strength 8 an interior pixel takes only its neighbours'
        // mean.
        int valR = ((strength - surroundings) * curR + totalRed) / strength;
        int valG = ((strength - surroundings) * curG + totalGreen) / strength;
        int valB = ((strength - surroundings) * curB + totalBlue) / strength;
        // Written to scratch, so the neighbours read for later pixels are still the originals.
        scratch[loopX][loopY] = rgbToIndex(clampByte(valR), clampByte(valG), clampByte(valB));
      }
      progressValue = (loopY - offsetY);
      refreshProgress();
    }
    for (loopX = 0; loopX < canvasWidth; loopX += 1)
      System.arraycopy(scratch[loopX], 0, pixels[loopX], 0, canvasHeight);
  }

  /**
   * Pushes each selection pixel away from the mean brightness of its neighbours, with the same
   * canvas-sized scratch and copy-back as applyBlur.
   */
  public void applyLocalContrast()
  {
    progressTitle = Strings.get(506);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    scratch = new byte[canvasWidth][canvasHeight];
    // Strength 505 gives (505 - 5) / 10 = 50; the effect weakens as the value rises toward 100.
    strength = ((strength - 5) / 10);
    for (loopY = 0; loopY < imageHeight; loopY += 1)
      for (loopX = 0; loopX < imageWidth; loopX += 1)
        scratch[loopX][loopY] = pixels[loopX][loopY];
    for (loopY = offsetY; loopY < offsetY + regionHeight; loopY += 1) {
      for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1) {
        int surroundings = 0;
        int totalRed = 0;
        int totalGreen = 0;
        int totalBlue = 0;
        if (loopY > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][(loopY - 1)]))]);
          surroundings++;
        }
        if (loopY < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][loopY]))]);
          surroundings++;
        }
        if (loopX < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][loopY]))]);
          surroundings++;
        }
        if (loopY > offsetY & loopX > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY - 1)]))]);
          surroundings++;
        }
        if (loopY < offsetY + regionHeight - 1 & 
          loopX < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX > offsetX & 
          loopY < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX - 1)][(loopY + 1)]))]);
          surroundings++;
        }
        if (loopX < offsetX + regionWidth - 1 & 
          loopY > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(loopX + 1)][(loopY - 1)]))]);
          surroundings++;
        }
        int curR = unsignedByte(palette[(3 * unsignedByte(pixels[loopX][loopY]))]);
        int curG = unsignedByte(palette[(1 + 3 * unsignedByte(pixels[loopX][loopY]))]);
        int curB = unsignedByte(palette[(2 + 3 * unsignedByte(pixels[loopX][loopY]))]);
        // The grey mean of all the neighbours' channels. A one-pixel selection has no neighbours
        // and divides by 0.
        int average = (totalRed + totalGreen + totalBlue) / (3 * surroundings);
        // Moves each channel away from the neighbour mean by (100 - strength) / 20 of the gap:
        // with strength 50, channel 150 and mean 100, 150 + 50 * 50 / 20 = 275, clamped to 255.
        int valR = (100 - strength) * (curR - average) / 20 + curR;
        int valG = (100 - strength) * (curG - average) / 20 + curG;
        int valB = (100 - strength) * (curB - average) / 20 + curB;
        scratch[loopX][loopY] = rgbToIndex(clampByte(valR), clampByte(valG), clampByte(valB));
      }
      progressValue = (loopY - offsetY);
      refreshProgress();
    }
    for (loopX = 0; loopX < canvasWidth; loopX += 1)
      System.arraycopy(scratch[loopX], 0, pixels[loopX], 0, canvasHeight);
  }

  // Fills the area around the cursor that has the same color as the pixel under it.
  static void floodSame()
  {
    loadState();
    // maskImage serves as a visited mask: ImageBridge value 0 means unvisited and 1 means
    // filled.
    Image maskImage = Image.createImage(viewWidth, viewHeight);
    // The mask is painted white so every pixel reads 0, unvisited, through ImageBridge.
    Graphics maskGraphics = maskImage.getGraphics();
    maskGraphics.setColor(255, 255, 255);
    maskGraphics.fillRect(0, 0, maskImage.getWidth(), maskImage.getHeight());
    ImageBridge.prepareImage(maskImage);
    int modified = 1;
    // The color being replaced; only pixels of exactly this index join the fill.
    byte oldColor = pixels[(scrollX + cursorX)][(scrollY + cursorY)];
    int newColor = pixelToColor(primaryColor);
    Graphics g = workImage.getGraphics();
    // Fills only if the start pixel is not already primary and the cursor lies inside the
    // selection.
    if (oldColor != primaryColor & 
      scrollX + cursorX >= offsetX & 
      scrollY + cursorY >= offsetY & 
      scrollX + cursorX < offsetX + regionWidth & 
      scrollY + cursorY < offsetY + regionHeight) {
      pixels[(scrollX + cursorX)][(scrollY + cursorY)] = primaryColor;
      g.setColor(newColor);
      // Marking the seed gives the sweeps their first source.
      ImageBridge.setPixel(scrollX + cursorX, scrollY + cursorY, 1);
      g.fillRect(scrollX + cursorX, scrollY + cursorY, 1, 1);
      // Alternating forward and backward sweeps spread the marks until a forward sweep changes
      // nothing. Each sweep extends marked pixels into unmarked 4-neighbours of oldColor, and the
      // backward sweep carries marks up and left as fast as the forward one carries them down and
      // right.
      while (modified != 0)
      {
        modified = 0;
        for (int y = offsetY; y < offsetY + regionHeight; y++)
          for (int x = offsetX; x < offsetX + regionWidth; x++)
          {
            // Sources are only marked pixels inside the selection, but neighbours are bounded by
            // the picture, so the fill can recolor pixels one step beyond the selection edge;
            // those are not used as sources.
            if (ImageBridge.getPixel(x, y) > 0)
            {
              if ((x > 0) && (ImageBridge.getPixel(x - 1, y) == 0 & pixels[(x - 1)][y] == oldColor))
              {
                ImageBridge.setPixel(x - 1, y, 1);
                pixels[(x - 1)][y] = primaryColor;
                modified = 1;
              }
              if ((x < imageWidth - 1) && (ImageBridge.getPixel(x + 1, y) == 0 & pixels[(x + 1)][y] == oldColor))
              {
                ImageBridge.setPixel(x + 1, y, 1);
                pixels[(x + 1)][y] = primaryColor;
                modified = 1;
              }
              if ((y > 0) && (ImageBridge.getPixel(x, y - 1) == 0 & pixels[x][(y - 1)] == oldColor))
              {
                pixels[x][(y - 1)] = primaryColor;
                ImageBridge.setPixel(x, y - 1, 1);
                modified = 1;
              }
              if ((y < imageHeight - 1) && (ImageBridge.getPixel(x, y + 1) == 0 & pixels[x][(y + 1)] == oldColor))
              {
                pixels[x][(y + 1)] = primaryColor;
                ImageBridge.setPixel(x, y + 1, 1);
                modified = 1;
              }
            }
          }
        // The backward sweep runs only when the forward sweep found something.
        if (modified != 0)
          for (int y = offsetY + regionHeight - 1; y > offsetY - 1; y--) {
            for (int x = offsetX + regionWidth - 1; x > offsetX - 1; x--) {
              if (ImageBridge.getPixel(x, y) > 0) {
                if ((x > 0) && (ImageBridge.getPixel(x - 1, y) == 0 & pixels[(x - 1)][y] == oldColor))
                {
                  ImageBridge.setPixel(x - 1, y, 1);
                  pixels[(x - 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((x < imageWidth - 1) && (ImageBridge.getPixel(x + 1, y) == 0 & pixels[(x + 1)][y] == oldColor))
                {
                  ImageBridge.setPixel(x + 1, y, 1);
                  pixels[(x + 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((y > 0) && (ImageBridge.getPixel(x, y - 1) == 0 & pixels[x][(y - 1)] == oldColor))
                {
                  pixels[x][(y - 1)] = primaryColor;
                  ImageBridge.setPixel(x, y - 1, 1);
                  modified = 1;
                }
                if ((y < imageHeight - 1) && (ImageBridge.getPixel(x, y + 1) == 0 & pixels[x][(y + 1)] == oldColor))
                {
                  pixels[x][(y + 1)] = primaryColor;
                  ImageBridge.setPixel(x, y + 1, 1);
                  modified = 1;
                }
              }
            }
          }
      }
      // Draws the marked pixels of the selection in newColor, set on g before the sweeps; pixels
      // recolored just outside the selection are not drawn here.
      for (int y = offsetY; y < offsetY + regionHeight; y++)
        for (int x = offsetX; x < offsetX + regionWidth; x++)
          if (ImageBridge.getPixel(x, y) == 1)
            g.fillRect(x, y, 1, 1);
    }
  }

  // Fills the area around the cursor up to pixels of the secondary color.
  static void floodNotSecondary()
  {
    loadState();
    Image maskImage = Image.createImage(viewWidth, viewHeight);
    Graphics maskGraphics = maskImage.getGraphics();
    maskGraphics.setColor(255, 255, 255);
    maskGraphics.fillRect(0, 0, maskImage.getWidth(), maskImage.getHeight());
    ImageBridge.prepareImage(maskImage);
    int modified = 1;
    Graphics g = workImage.getGraphics();
    // The color is set once; every fillRect below uses it.
    g.setColor(pixelToColor(primaryColor));
    // Stops only at secondary pixels, so unlike floodSame it also crosses pixels that are already
    // primary; the mask keeps each pixel from being taken twice.
    if (pixels[(scrollX + cursorX)][(scrollY + cursorY)] != secondaryColor & 
      scrollX + cursorX >= offsetX & 
      scrollY + cursorY >= offsetY & 
      scrollX + cursorX < offsetX + regionWidth & 
      scrollY + cursorY < offsetY + regionHeight) {
      ImageBridge.setPixel(scrollX + cursorX, scrollY + cursorY, 1);
      pixels[(scrollX + cursorX)][(scrollY + cursorY)] = primaryColor;
      g.fillRect(scrollX + cursorX, scrollY + cursorY, 1, 1);
      // The same alternating sweeps as floodSame, with "not secondary" as the join test.
      while (modified != 0)
      {
        modified = 0;
        for (int y = offsetY; y < offsetY + regionHeight; y++)
          for (int x = offsetX; x < offsetX + regionWidth; x++)
          {
            if (ImageBridge.getPixel(x, y) > 0)
            {
              if ((x > 0) && (ImageBridge.getPixel(x - 1, y) == 0 & pixels[(x - 1)][y] != secondaryColor))
              {
                ImageBridge.setPixel(x - 1, y, 1);
                pixels[(x - 1)][y] = primaryColor;
                modified = 1;
              }
              if ((x < imageWidth - 1) && (ImageBridge.getPixel(x + 1, y) == 0 & pixels[(x + 1)][y] != secondaryColor))
              {
                ImageBridge.setPixel(x + 1, y, 1);
                pixels[(x + 1)][y] = primaryColor;
                modified = 1;
              }
              if ((y > 0) && (ImageBridge.getPixel(x, y - 1) == 0 & pixels[x][(y - 1)] != secondaryColor))
              {
                pixels[x][(y - 1)] = primaryColor;
                ImageBridge.setPixel(x, y - 1, 1);
                modified = 1;
              }
              if ((y < imageHeight - 1) && (ImageBridge.getPixel(x, y + 1) == 0 & pixels[x][(y + 1)] != secondaryColor))
              {
                pixels[x][(y + 1)] = primaryColor;
                ImageBridge.setPixel(x, y + 1, 1);
                modified = 1;
              }
            }
          }
        if (modified != 0)
          for (int y = offsetY + regionHeight - 1; y > offsetY - 1; y--) {
            for (int x = offsetX + regionWidth - 1; x > offsetX - 1; x--) {
              if (ImageBridge.getPixel(x, y) > 0) {
                if ((x > 0) && (ImageBridge.getPixel(x - 1, y) == 0 & pixels[(x - 1)][y] != secondaryColor))
                {
                  ImageBridge.setPixel(x - 1, y, 1);
                  pixels[(x - 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((x < imageWidth - 1) && (ImageBridge.getPixel(x + 1, y) == 0 & pixels[(x + 1)][y] != secondaryColor))
                {
                  ImageBridge.setPixel(x + 1, y, 1);
                  pixels[(x + 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((y > 0) && (ImageBridge.getPixel(x, y - 1) == 0 & pixels[x][(y - 1)] != secondaryColor))
                {
                  pixels[x][(y - 1)] = primaryColor;
                  ImageBridge.setPixel(x, y - 1, 1);
                  modified = 1;
                }
                if ((y < imageHeight - 1) && (ImageBridge.getPixel(x, y + 1) == 0 & pixels[x][(y + 1)] != secondaryColor))
                {
                  pixels[x][(y + 1)] = primaryColor;
                  ImageBridge.setPixel(x, y + 1, 1);
                  modified = 1;
                }
              }
            }
          }
      }
      for (int y = offsetY; y < offsetY + regionHeight; y++)
        for (int x = offsetX; x < offsetX + regionWidth; x++)
          if (ImageBridge.getPixel(x, y) == 1)
            g.fillRect(x, y, 1, 1);
    }
  }

  /**
   * Pastes the brush at x,y; pixels equal to BrushTransparencyCanvas.pickedColor are transparent, and alpha is the
   * percent of the old pixel kept, 0 meaning an opaque copy.
   */
  public void pasteBrush(int x, int y, int alpha)
  {
    progressTitle = Strings.get(225);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (brushRows - 1);
    refreshProgress();
    int brushX = 0;
    // Compared through unsignedByte on both sides, so the picked color and brush bytes match
    // whatever their sign.
    int transparent = BrushTransparencyCanvas.pickedColor;
    Graphics gc = workImage.getGraphics();
    // Copy of the picture in canvas size; blends read the old pixel from here, and the second pass
    // copies just the brush footprint back.
    scratch = new byte[pixels.length][pixels[0].length];
    for (int j = 0; j < imageWidth; j++)
      for (int k = 0; k < imageHeight; k++)
        scratch[j][k] = pixels[j][k];
    int brushY;
    // alpha 0 copies brush pixels as they are; any other value blends.
    if (alpha == 0) {
      for (brushY = 0; brushY < brushRows; brushY++)
      {
        // Brush pixels outside the picture are skipped, so the brush can hang over any edge.
        for (brushX = 0; brushX < brushCols; brushX++)
          if ((brushX + x > -1 & brushX + x < imageWidth & 
            brushY + y > -1 & brushY + y < imageHeight) && 
            unsignedByte(brushPixels[brushX][brushY]) != unsignedByte(transparent))
            scratch[(brushX + x)][(brushY + y)] = brushPixels[brushX][brushY];
        progressValue = brushY;
        refreshProgress();
      }
    }
    else {
      for (brushY = 0; brushY < brushRows; brushY++) {
        for (brushX = 0; brushX < brushCols; brushX++)
          if ((brushX + x > -1 & brushX + x < imageWidth & 
            brushY + y > -1 & brushY + y < imageHeight) && 
            unsignedByte(brushPixels[brushX][brushY]) != unsignedByte(transparent))
          {
            // alpha is the old pixel's share in percent: with 25, red 200 under a brush red of 0
            // gives 200 * 25 / 100 + 0 = 50.
            scratch[(brushX + x)][(brushY + y)] = rgbToIndex((redAt(scratch[(brushX + x)][(brushY + y)]) * alpha / 100 + redAt(brushPixels[brushX][brushY]) * (100 - alpha) / 100), (greenAt(scratch[(brushX + x)][(brushY + y)]) * alpha / 100 + greenAt(brushPixels[brushX][brushY]) * (100 - alpha) / 100), (blueAt(scratch[(brushX + x)][(brushY + y)]) * alpha / 100 + blueAt(brushPixels[brushX][brushY]) * (100 - alpha) / 100));
          }
        progressValue = brushY;
        refreshProgress();
      }
    }

    // The second pass copies the clipped footprint from scratch into pixels and draws it;
    // transparent spots just rewrite their old value.
    progressTitle = Strings.get(225);
    progressText = Strings.get(226);
    progressValue = 0;
    progressMax = (brushRows - 1);
    refreshProgress();
    for (brushY = 0; brushY < brushRows; brushY++) {
      for (brushX = 0; brushX < brushCols; brushX++)
        if (brushX + x > -1 & brushX + x < imageWidth & 
          brushY + y > -1 & brushY + y < imageHeight)
        {
          byte pixel = scratch[(brushX + x)][(brushY + y)];
          pixels[(brushX + x)][(brushY + y)] = pixel;
          gc.setColor(pixelToColor(pixel));
          gc.fillRect(brushX + x, brushY + y, 1, 1);
        }
      progressValue = brushY;
      refreshProgress();
    }
  }

  /**
   * Replaces primary with secondary inside the selection and draws each replaced pixel, so
   * runPendingAction adds no redraw.
   */
  public void switchColor()
  {
    progressTitle = Strings.get(227);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    gc.setColor(pixelToColor(secondaryColor));
    for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1) {
      for (loopY = offsetY; loopY < offsetY + regionHeight; loopY += 1) {
        if (pixels[loopX][loopY] == primaryColor) {
          pixels[loopX][loopY] = secondaryColor;
          gc.fillRect(loopX, loopY, 1, 1);
        }
      }
      progressValue = (loopX - offsetX);
      refreshProgress();
    }
  }

  /**
   * Uses the snapshot imageWidth and imageHeight; applyScanline updates them before calling this.
   */
  static void selectWholeImage()
  {
    EditorCanvas.selectedX = 0;
    EditorCanvas.selectedY = 0;
    EditorCanvas.selectedWidth = imageWidth;
    EditorCanvas.selectedHeight = imageHeight;
  }

  public void applyScanline()
  {
    // Doubles both sides. scratch and pixels are canvas-sized, so the doubled picture must fit in
    // canvasWidth by canvasHeight.
    TargetSize.width = (imageWidth * 2);
    TargetSize.height = (imageHeight * 2);
    // rescaleImage reads the old imageWidth and imageHeight as the source size, so they change
    // only after it returns.
    rescaleImage();
    imageWidth = TargetSize.width;
    imageHeight = TargetSize.height;
    // The visible area never exceeds maxViewWidth or maxViewHeight.
    if (imageWidth < EditorCanvas.maxViewWidth + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    // Sets ready back to true, so a later paint of this canvas runs loadState and runPendingAction
    // again.
    ready = true;
    selectWholeImage();
    // cursorOutside records whether the cursor falls outside the image, so the viewport is
    // recalculated only then.
    boolean cursorOutside = EditorCanvas.scrollX + EditorCanvas.viewCursorX > imageWidth - 1 | 
      EditorCanvas.scrollY + EditorCanvas.viewCursorY > imageHeight - 1;
    // Moves the snapshot cursor onto the last column or row if it lies past the picture's edge.
    if (EditorCanvas.scrollX + cursorX > imageWidth - 1)
      cursorX = (imageWidth - 1 - EditorCanvas.scrollX);
    if (EditorCanvas.scrollY + cursorY > imageHeight - 1)
      cursorY = (imageHeight - 1 - EditorCanvas.scrollY);
    if (cursorOutside)
      EditorCanvas.centerView();
  }

  // Scales the image to the new size, filling every second row from the rows around it.
  public void rescaleImage()
  {
    progressTitle = Strings.get(228);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (TargetSize.height - 1);
    refreshProgress();
    scratch = new byte[canvasWidth][canvasHeight];
    Graphics gc = workImage.getGraphics();
    // Options.firstChosen true gives plain half-brightness lines; false uses the other two
    // branches.
    boolean smoothing = Options.firstChosen;
    // The body writes rows loopY and loopY + 1, and the loopY++ at the end plus the loop's own
    // step advance two rows per pass.
    for (loopY = 0; loopY < TargetSize.height; loopY += 1)
    {
      for (loopX = 0; loopX < TargetSize.width; loopX += 1)
      {
        // Nearest source column: ((loopX + 1) * imageWidth - 1) / targetWidth. Doubling 10 to 20,
        // loopX 0 and 1 read column 0 and loopX 2 reads column 1; even rows read source row loopY
        // / 2.
        int scaledX = (loopX + 1) * imageWidth;
        int scaledY = (loopY + 1) * imageHeight;
        byte sample = pixels[((scaledX - 1) / TargetSize.width)][((scaledY - 1) / TargetSize.height)];
        scratch[loopX][loopY] = sample;
        gc.setColor(pixelToColor(sample));
        gc.fillRect(loopX, loopY, 1, 1);
        // With smoothing, the odd row is the sample at half brightness.
        if (smoothing | !smoothing & loopX > TargetSize.width)
        {
          scratch[loopX][(loopY + 1)] = 
            rgbToIndex(redAt(sample) / 2, 
            greenAt(sample) / 2, 
            blueAt(sample) / 2);
          gc.setColor(pixelToColor(scratch[loopX][(loopY + 1)]));
          gc.fillRect(loopX, loopY + 1, 1, 1);
        }
        else if (!smoothing & loopY + 2 > TargetSize.height)
        {
          // On the last row pair, the odd row is the sample at a third of its brightness.
          scratch[loopX][(loopY + 1)] = 
            rgbToIndex(redAt(sample) / 3, 
            greenAt(sample) / 3, 
            blueAt(sample) / 3);
          gc.setColor(pixelToColor(scratch[loopX][(loopY + 1)]));
          gc.fillRect(loopX, loopY + 1, 1, 1);
        } else {
          // Otherwise the next source row is read via loopY + 3, and the odd row gets (below +
          // sample) / 3 per channel, two thirds of their mean.
          int belowX = (loopX + 1) * imageWidth;
          int belowY = (loopY + 3) * imageHeight;
          byte sampleBelow = pixels[((belowX - 1) / TargetSize.width)][((belowY - 1) / TargetSize.height)];
          scratch[loopX][(loopY + 1)] = 
            rgbToIndex((redAt(sampleBelow) + redAt(sample)) / 3, 
            (greenAt(sampleBelow) + greenAt(sample)) / 3, 
            (blueAt(sampleBelow) + blueAt(sample)) / 3);
          gc.setColor(pixelToColor(scratch[loopX][(loopY + 1)]));
          gc.fillRect(loopX, loopY + 1, 1, 1);
        }
      }
      progressValue = loopY;
      refreshProgress();
      loopY++;
    }
    // Copies whole canvas columns back; scratch cells past the target size are 0.
    for (int j = 0; j < canvasWidth; j++)
      System.arraycopy(scratch[j], 0, pixels[j], 0, canvasHeight);
  }

  /**
   * Repaints only when EditorCanvas.shouldRepaint allows it for the current progress, which keeps long
   * loops from redrawing every step.
   */
  public void refreshProgress()
  {
    if (EditorCanvas.shouldRepaint(progressValue, progressMax))
    {
      repaint();
      serviceRepaints();
    }
  }

  /**
   * Unlike refreshProgress, this repaints every time.
   */
  public void repaintNow()
  {
    repaint();
    serviceRepaints();
  }

  /**
   * Sets busy so paint shows the progress view, then draws every selection pixel from pixels into
   * workImage. runPendingAction calls it after effects that only write pixels.
   */
  public void redrawSelection(String title, String text)
  {
    busy = true;
    progressTitle = title;
    progressText = text;
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    Graphics gw = workImage.getGraphics();
    for (loopY = offsetY; loopY < offsetY + regionHeight; loopY += 1) {
      for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1) {
        gw.setColor(pixelToColor(pixels[loopX][loopY]));
        gw.fillRect(loopX, loopY, 1, 1);
      }
      progressValue = (loopY - offsetY);
      refreshProgress();
    }
    busy = false;
  }

  public void keyReleased(int key)
  {
    MultiME.globalKeyReleased(this, key);
  }

  public void adjustContrast()
  {
    // Level 50 means no change: strength 505 gives (1005 - 505) / 10 = 50, 5 gives 100, and 1005
    // gives 0.
    int level = (1005 - strength) / 10;
    // With the default palette, the selection's pixels are remapped; otherwise the palette entries
    // change, which affects the whole picture regardless of the selection.
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(49);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      // The distance from 127 is scaled by level / 50: channel 200 at level 75 gives 127 + 73 * 75
      // / 50 = 236.
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1)
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(127 + (redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - 127) * level / 50), 
            clampByte(127 + (greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - 127) * level / 50), 
            clampByte(127 + (blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - 127) * level / 50));
        progressValue = loopY;
        refreshProgress();
      }
      // busy is cleared here and set again by redrawSelection.
      busy = false;
      redrawSelection(Strings.get(49), Strings.get(51));
    }
    else {
      // Rewrites all 256 entries in place; pixels keep their indices.
      for (loopX = 0; loopX < 256; loopX += 1) {
        palette[(loopX * 3)] = 
          clampByte(127 + (unsignedByte(palette[(loopX * 3)]) - 127) * level / 50);
        palette[(loopX * 3 + 1)] = 
          clampByte(127 + (unsignedByte(palette[(loopX * 3 + 1)]) - 127) * level / 50);
        palette[(loopX * 3 + 2)] = 
          clampByte(127 + (unsignedByte(palette[(loopX * 3 + 2)]) - 127) * level / 50);
      }
      redrawImage(Strings.get(49), Strings.get(51));
      // The buffer image is rebuilt only when bufferReady is set.
      if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    }
  }

  /**
   * Adds twice (level - 50) to each of the channels, on the pixels or on the palette.
   */
  public void adjustBrightness()
  {
    // Level 60 adds (60 - 50) * 2 = 20 to each channel; level 0 subtracts 100.
    int level = (1005 - strength) / 10;
    if (EditorCanvas.isDefaultPalette()) {
      busy = true;
      progressTitle = Strings.get(52);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1)
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            (level - 50) * 2), clampByte(
            greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + (
            level - 50) * 2), 
            clampByte(blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            (level - 50) * 2));
        progressValue = loopY;
        refreshProgress();
      }
      // busy stays true until redrawSelection, which clears it at its end.
      redrawSelection(Strings.get(52), Strings.get(51));
    } else {
      for (loopX = 0; loopX < 256; loopX += 1) {
        palette[(loopX * 3)] = 
          clampByte(unsignedByte(palette[(loopX * 3)]) + (level - 50) * 2);
        palette[(loopX * 3 + 1)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 1)]) + (level - 50) * 2);
        palette[(loopX * 3 + 2)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 2)]) + (level - 50) * 2);
      }
      redrawImage(Strings.get(52), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    }
  }

  /**
   * Works on EditorCanvas directly, so it needs no loadState. The whole canvas array is filled,
   * but only the picture area is drawn.
   */
  static void fillWithSecondaryPixels()
  {
    for (int i = 0; i < EditorCanvas.canvasWidth; i++)
      for (int j = 0; j < EditorCanvas.canvasHeight; j++)
        EditorCanvas.pixels[i][j] = EditorCanvas.altColor;
    Graphics gc = EditorCanvas.workImage.getGraphics();
    gc.setColor(EditorCanvas.paletteColor(EditorCanvas.altColor));
    gc.fillRect(0, 0, EditorCanvas.pictureWidth, EditorCanvas.pictureHeight);
  }

  /**
   * Same as fillWithSecondaryPixels with curColor.
   */
  static void fillWithPrimary()
  {
    for (int i = 0; i < EditorCanvas.canvasWidth; i++)
      for (int j = 0; j < EditorCanvas.canvasHeight; j++)
        EditorCanvas.pixels[i][j] = EditorCanvas.curColor;
    Graphics gc = EditorCanvas.workImage.getGraphics();
    gc.setColor(EditorCanvas.paletteColor(EditorCanvas.curColor));
    gc.fillRect(0, 0, EditorCanvas.pictureWidth, EditorCanvas.pictureHeight);
  }

  /**
   * 768 bytes are 256 entries of three. 255 - b wraps in the cast: byte -1 (255) gives 256, stored
   * as 0, and byte 0 gives 255, stored as -1.
   */
  static void invertPalette()
  {
    for (int i = 0; i < 768; i++)
      EditorCanvas.palette[i] = (byte)(255 - EditorCanvas.palette[i]);
  }

  /**
   * Inverts the 16x64 picture's bits; the loop bound is fixed at 2049, so the bit array must hold at
   * least that many entries.
   */
  static void invertPixelBits()
  {
    for (int i = 0; i < 2049; i++)
      EditorCanvas.pixelBits[i] = (!EditorCanvas.pixelBits[i]);
  }

  /**
   * Same pixel-or-palette split as adjustContrast, with a separate scale per channel.
   */
  public void adjustColor()
  {
    // Each scale is relative to 50: 50 keeps a channel, 100 doubles it, and 0 removes it. Red 100
    // at scale 75 gives 150.
    int redScale = ToneParams.values[0];
    int greenScale = ToneParams.values[1];
    int blueScale = ToneParams.values[2];
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(53);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1)
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * redScale / 50), 
            clampByte(greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * greenScale / 50), 
            clampByte(blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * blueScale / 50));
        progressValue = loopY;
        refreshProgress();
      }
      redrawSelection(Strings.get(53), Strings.get(51));
    } else {
      for (loopX = 0; loopX < 256; loopX += 1) {
        palette[(loopX * 3)] = 
          clampByte(unsignedByte(palette[(loopX * 3)]) * redScale / 50);
        palette[(loopX * 3 + 1)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 1)]) * greenScale / 50);
        palette[(loopX * 3 + 2)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 2)]) * blueScale / 50);
      }
      redrawImage(Strings.get(53), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    }
  }

  /**
   * Same pixel-or-palette split, scaling each channel's distance from the color's own mean.
   */
  public void adjustSaturation()
  {
    // Each channel moves away from the mean by (scale - 50) / 50 of its distance. (200, 100, 0)
    // has mean 100; scale 0 gives (100, 100, 100), and scale 100 gives (255 clamped from 300, 100,
    // 0).
    int redScale = ToneParams.values[0];
    int greenScale = ToneParams.values[1];
    int blueScale = ToneParams.values[2];
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(458);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1) {
          int average = (redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)])) / 3;
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            (redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - average) * (redScale - 50) / 50), 
            clampByte(greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            (greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - average) * (greenScale - 50) / 50), 
            clampByte(blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) + 
            (blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) - average) * (blueScale - 50) / 50));
        }
        progressValue = loopY;
        refreshProgress();
      }
      redrawSelection(Strings.get(458), Strings.get(51));
    } else {
      for (loopX = 0; loopX < 256; loopX += 1) {
        // In the palette branch, the mean is taken per palette entry.
        int average = (unsignedByte(palette[(loopX * 3)]) + unsignedByte(palette[(loopX * 3 + 1)]) + 
          unsignedByte(palette[(loopX * 3 + 2)])) / 3;
        palette[(loopX * 3)] = 
          clampByte(unsignedByte(palette[(loopX * 3)]) + (unsignedByte(palette[(loopX * 3)]) - average) * (redScale - 50) / 50);
        palette[(loopX * 3 + 1)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 1)]) + (unsignedByte(palette[(loopX * 3 + 1)]) - average) * (greenScale - 50) / 50);
        palette[(loopX * 3 + 2)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 2)]) + (unsignedByte(palette[(loopX * 3 + 2)]) - average) * (blueScale - 50) / 50);
      }
      redrawImage(Strings.get(458), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    }
  }

  /**
   * Multiplies every channel by level/50, for example strength 505 gives level 50 and no change.
   */
  public void adjustGain()
  {
    int level = (1005 - strength) / 10;
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(54);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1)
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * level / 50), 
            clampByte(greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * level / 50), 
            clampByte(blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]) * level / 50));
        progressValue = loopY;
        refreshProgress();
      }
      redrawSelection(Strings.get(54), Strings.get(51));
    } else {
      // The palette branch scales all 256 entries, so the whole picture changes.
      for (loopX = 0; loopX < 256; loopX += 1) {
        palette[(loopX * 3)] = 
          clampByte(unsignedByte(palette[(loopX * 3)]) * level / 50);
        palette[(loopX * 3 + 1)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 1)]) * level / 50);
        palette[(loopX * 3 + 2)] = 
          clampByte(unsignedByte(palette[(loopX * 3 + 2)]) * level / 50);
      }
      redrawImage(Strings.get(54), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    }
  }

  /**
   * Like redrawSelection, but over the whole picture; the palette branches use it because a
   * palette change affects every pixel.
   */
  public void redrawImage(String title, String text)
  {
    busy = true;
    progressTitle = title;
    progressText = text;
    progressValue = 0;
    progressMax = (imageHeight - 1);
    refreshProgress();
    Graphics gw = workImage.getGraphics();
    for (loopY = 0; loopY < imageHeight; loopY += 1) {
      for (loopX = 0; loopX < imageWidth; loopX += 1) {
        gw.setColor(pixelToColor(pixels[loopX][loopY]));
        gw.fillRect(loopX, loopY, 1, 1);
      }
      progressValue = loopY;
      refreshProgress();
    }
    busy = false;
  }

  /**
   * Sets each selection pixel to the primary color with a chance of Percentage.value percent.
   */
  static void sprinkle()
  {
    // Loads the EditorCanvas state itself, so it can be called without paint.
    loadState();
    Graphics g = workImage.getGraphics();

    g.setColor(pixelToColor(primaryColor));

    Random random = new Random();

    for (loopX = offsetX; loopX < offsetX + regionWidth; loopX += 1) {
      for (loopY = offsetY; loopY < offsetY + regionHeight; loopY += 1) {
        // Math.abs(nextInt() % 100) is 0..99, so Percentage.value 0 changes nothing and 100 or
        // more changes every pixel.
        if (Math.abs(random.nextInt() % 100) < Percentage.value) {
          pixels[loopX][loopY] = primaryColor;
          g.fillRect(loopX, loopY, 1, 1);
        }
      }
    }
  }

  /**
   * Fills every pixel marked in EditorCanvas.shapeImage with the primary color.
   */
  static void mergeShape()
  {
    loadState();
    // Any pixel ImageBridge reports as nonzero is filled; with the Midp2ImageOps backend, that is
    // any non-white pixel.
    ImageBridge.prepareImage(EditorCanvas.shapeImage);
    Graphics g = workImage.getGraphics();
    int newColor = pixelToColor(primaryColor);

    for (int y = offsetY; y < offsetY + regionHeight; y++) {
      for (int x = offsetX; x < offsetX + regionWidth; x++) {
        if (ImageBridge.getPixel(x, y) != 0) {
          pixels[x][y] = primaryColor;
          g.setColor(newColor);
          g.fillRect(x, y, 1, 1);
        }
      }
    }
  }

  /**
   * Draws a w by h block of the picture starting at px, py as 2x2 squares from x0, y0. It reads
   * EditorCanvas directly and needs no loadState.
   */
  static void drawZoomedPixels(Graphics g, int x0, int y0, int w, int h, int px, int py)
  {
    for (int i = 0; i < w; i++) {
      for (int j = 0; j < h; j++) {
        g.setColor(EditorCanvas.paletteColor(EditorCanvas.pixels[(i + px)][(j + py)]));
        g.fillRect(x0 + i * 2, y0 + j * 2, 2, 2);
      }
    }
  }

  /**
   * applyGrayscale resets all values to 0 and applies the saturation step with them, so the warm tone
   * is applied to a grayscale image.
   */
  public void applySepia()
  {
    applyGrayscale();
    // On grey input, red stays, green drops to 80% and blue to 60%: grey 100 becomes (100, 80,
    // 60). ToneParams.values keep 50, 40 and 30 afterwards.
    ToneParams.values[0] = 50;
    ToneParams.values[1] = 40;
    ToneParams.values[2] = 30;
    adjustColor();
  }

  /**
   * All scales set to 0 make adjustSaturation replace each channel by the color's mean; the values
   * stay 0 afterwards.
   */
  public void applyGrayscale()
  {
    ToneParams.values[0] = 0;
    ToneParams.values[1] = 0;
    ToneParams.values[2] = 0;
    adjustSaturation();
  }

  /**
   * Sum of absolute channel differences: (255, 0, 0) against (0, 0, 255) gives 510.
   */
  public int colorDistance(int a, int b)
  {
    return Math.abs(redAt(a) - redAt(b)) + 
      Math.abs(greenAt(a) - greenAt(b)) + 
      Math.abs(blueAt(a) - blueAt(b));
  }

  public void reduceColors()
  {
    // Marks every palette index present in the picture.
    boolean[] used = new boolean[256];

    for (loopX = 0; loopX < 256; loopX += 1)
      used[loopX] = false;
    for (loopY = 0; loopY < imageHeight; loopY += 1) {
      for (loopX = 0; loopX < imageWidth; loopX += 1)
        used[(unsignedByte(pixels[loopX][loopY]))] = true;
    }
    int usedCount = 0;
    for (int k = 0; k < 256; k++) {
      if (used[k]) {
        usedCount++;
      }
    }
    int bits;
    // bits is the smallest count with 2^bits >= usedCount, then lowered by one, and merges =
    // usedCount - 2^bits. Forty colors give bits 6, then 5, and 8 merges to reach 32; exactly 32
    // colors give 16 merges.
    if (usedCount <= 2) bits = 1; else
      if (usedCount <= 4) bits = 2; else
        if (usedCount <= 8) bits = 3; else
          if (usedCount <= 16) bits = 4; else
            if (usedCount <= 32) bits = 5; else
              if (usedCount <= 64) bits = 6; else
                if (usedCount <= 128) bits = 7; else bits = 8;
    // Two colors or fewer leave bits at 0 and nothing is merged.
    if (--bits > 0) {
      int merges = usedCount - EditorCanvas.power(2, bits);
      busy = true;
      progressTitle = Strings.get(478);
      progressMax = merges;
      progressValue = 0;
      refreshProgress();
      // Each mergeNearestColor call removes one index from the picture, so the loop ends with
      // 2^bits colors.
      for (int i = 0; i < merges; i++) {
        progressValue = i;
        progressText = Integer.toString(i + 1) + "/" + Integer.toString(merges);
        mergeNearestColor();
        refreshProgress();
      }
    }
  }

  public void mergeNearestColor()
  {
    // == compares references, so this holds when progressText is the very object returned by
    // Strings.get(478), as case 29 of runPendingAction sets it; the method then shows its own
    // progress in 16 steps.
    if (progressText == Strings.get(478)) {
      busy = true;
      progressTitle = Strings.get(478);
      progressValue = 0;
      progressMax = 16;
      refreshProgress();
    }
    boolean[] used = new boolean[256];

    for (loopX = 0; loopX < 256; loopX += 1)
      used[loopX] = false;
    // Reads EditorCanvas.pixels, the same array as pixels after loadState.
    for (loopY = 0; loopY < imageHeight; loopY += 1) {
      for (loopX = 0; loopX < imageWidth; loopX += 1) {
        used[(unsignedByte(EditorCanvas.pixels[loopX][loopY]))] = true;
      }
    }
    int[] nearestDistance = new int[256];
    int[] nearestColor = new int[256];
    for (loopX = 0; loopX < 256; loopX += 1) {
      nearestDistance[loopX] = Integer.MAX_VALUE;
      nearestColor[loopX] = 0;
    }
    // Compares every pair of used indices, 65536 pairs in all, keeping for each the closest other
    // used index; the strict < keeps the lowest index among ties.
    for (loopX = 0; loopX < 256; loopX += 1) {
      for (loopY = 0; loopY < 256; loopY += 1)
      {
        if (used[loopX] & used[loopY] & 
          (loopY != loopX) & 
          (colorDistance(loopX, loopY) < nearestDistance[loopX])) {
          nearestDistance[loopX] = colorDistance(loopX, loopY);
          nearestColor[loopX] = loopY;
        }
      }
      if (progressText == Strings.get(478)) {
        // loopX / 16 runs 0..15 against progressMax 16.
        progressValue = (loopX / 16);
        refreshProgress();
      }
    }

    int bestDistance = Integer.MAX_VALUE;
    int nearest = 256;
    // Picks the index with the smallest partner distance; nearest stays 256 when no index has a
    // partner.
    for (loopX = 0; loopX < 256; loopX += 1) {
      if (nearestDistance[loopX] < bestDistance) {
        bestDistance = nearestDistance[loopX];
        nearest = loopX;
      }
    }
    // Fewer than two colors in use: nothing to merge.
    if (nearest == 256) return;

    // Every pixel of the partner index takes the index nearest, so the partner vanishes from the
    // picture.
    for (loopX = 0; loopX < imageWidth; loopX += 1) {
      for (loopY = 0; loopY < imageHeight; loopY += 1)
        if (unsignedByte(EditorCanvas.pixels[loopX][loopY]) == nearestColor[nearest])
          EditorCanvas.pixels[loopX][loopY] = (byte)nearest;
    }
  }

  /**
   * Passes each pixel's palette color, as signed bytes, to EditorCanvas.toPaletteIndex and stores
   * the returned index, row by row with progress.
   */
  public void remapToPalette() {
    busy = true;
    progressTitle = Strings.get(106);
    progressText = Strings.get(48);
    progressValue = 0;
    progressMax = (imageHeight - 1);
    refreshProgress();
    for (loopY = 0; loopY < imageHeight; loopY += 1) {
      for (loopX = 0; loopX < imageWidth; loopX += 1)
        pixels[loopX][loopY] = 
          EditorCanvas.toPaletteIndex
          (
          palette[(3 * unsignedByte(pixels[loopX][loopY]))], 
          palette[(1 + 3 * unsignedByte(pixels[loopX][loopY]))], 
          palette[(2 + 3 * unsignedByte(pixels[loopX][loopY]))]);
      progressValue = loopY;
      refreshProgress();
    }
    // Then the editor is refreshed, the buffer image is rebuilt when present, paletteRemapped is
    // set and pendingEdit is cleared.
    EditorCanvas.refreshRepaint();
    if (EditorCanvas.bufferReady) EditorCanvas.rebuildBufferImage();
    EditorCanvas.paletteRemapped = true;
    EditorCanvas.repaintAll = true;
    EditorCanvas.pendingEdit = false;
  }

  /**
   * Rotates the selection by 90 degrees through scratch, clockwise or counter-clockwise by
   * Options.firstChosen; the turned block keeps the selection's corner (cut at the picture's edge), the
   * rest of the old selection takes the secondary color and the selection takes the turned size.
   */
  public void rotateSelection()
  {
    busy = true;
    progressTitle = Strings.get(35);
    progressText = Strings.get(36);
    progressValue = 0;
    progressMax = (regionWidth - 1);
    refreshProgress();
    // scratch has the turned shape: regionHeight columns and regionWidth rows.
    scratch = new byte[regionHeight][regionWidth];
    boolean rotate90 = Options.firstChosen;
    for (int x = offsetX; x < offsetX + regionWidth; x++) {
      for (int y = offsetY; y < offsetY + regionHeight; y++) {
        // The first choice writes pixel (dx, dy) to scratch[regionHeight - 1 - dy][dx]; in a
        // 3-wide, 2-high selection, the top-left pixel lands at column 1, row 0, the turned
        // block's top-right. The other choice writes to scratch[dy][regionWidth - 1 - dx].
        if (rotate90)
          scratch[(regionHeight - (y - offsetY) - 1)][(x - offsetX)] = 
            pixels[x][y];
        else {
          scratch[(y - offsetY)][(regionWidth - (x - offsetX) - 1)] = 
            pixels[x][y];
        }
        // Each pixel is set to secondary after being copied, so any part of the old area the
        // turned block leaves uncovered stays secondary.
        pixels[x][y] = secondaryColor;
      }
      progressValue = (x - offsetX);
      refreshProgress();
    }
    progressTitle = Strings.get(35);
    progressText = Strings.get(37);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    // The write-back is clipped to the picture, and the selection size below is clipped the same
    // way.
    for (int x = offsetX; x < offsetX + regionHeight & x < imageWidth; x++) {
      for (int y = offsetY; y < offsetY + regionWidth & y < imageHeight; y++) {
        pixels[x][y] = scratch[(x - offsetX)][(y - offsetY)];
      }
      progressValue = (x - offsetX);
      refreshProgress();
    }
    EditorCanvas.selectedWidth = Math.min(regionHeight, imageWidth - offsetX);
    EditorCanvas.selectedHeight = Math.min(regionWidth, imageHeight - offsetY);
    busy = false;
  }

  public void mirrorLeftRight()
  {
    busy = true;
    progressTitle = Strings.get(38);
    progressText = Strings.get(39);
    progressValue = 0;
    // A width of 1 gives progressMax -1, and the loop does not run.
    progressMax = (regionWidth / 2 - 1);
    refreshProgress();
    // Column x swaps with 2 * offsetX + regionWidth - 1 - x: with offsetX 2 and width 5, 2 swaps
    // with 6 and 3 with 5, and the middle column 4 stays.
    for (int x = offsetX; x < offsetX + regionWidth / 2; x++) {
      for (int y = offsetY; y < offsetY + regionHeight; y++) {
        byte tmpbyte = pixels[x][y];
        pixels[x][y] = pixels[(2 * offsetX + regionWidth - 1 - x)][y];
        pixels[(2 * offsetX + regionWidth - 1 - x)][y] = tmpbyte;
      }
      progressValue = (x - offsetX);
      refreshProgress();
    }
    busy = false;
  }

  public void mirrorTopBottom()
  {
    busy = true;
    progressTitle = Strings.get(38);
    progressText = Strings.get(39);
    progressValue = 0;
    progressMax = (regionHeight / 2 - 1);
    refreshProgress();
    // Row y swaps with 2 * offsetY + regionHeight - 1 - y; in an odd height the middle row stays.
    for (int y = offsetY; y < offsetY + regionHeight / 2; y++) {
      for (int x = offsetX; x < offsetX + regionWidth; x++) {
        byte tmpbyte = pixels[x][y];
        pixels[x][y] = pixels[x][(2 * offsetY + regionHeight - 1 - y)];
        pixels[x][(2 * offsetY + regionHeight - 1 - y)] = tmpbyte;
      }
      progressValue = (y - offsetY);
      refreshProgress();
    }
    busy = false;
  }

  /**
   * Sets the new canvas size from TargetSize, filling any newly exposed area with the secondary
   * color, then resets selection, scroll and cursor to the origin.
   */
  public void resizeCanvas()
  {
    // saveState is called before anything is changed.
    EditorCanvas.saveState();
    Graphics g = workImage.getGraphics();
    g.setColor(pixelToColor(secondaryColor));
    busy = true;
    progressTitle = Strings.get(40);
    progressText = Strings.get(41);
    progressValue = 0;
    progressMax = (TargetSize.height - 1);
    refreshProgress();
    // Only cells beyond the old width or height are filled, and the old picture keeps its place at
    // the origin; shrinking changes no cells, only the sizes. The target size must fit in the
    // pixels arrays.
    for (int y = 0; y < TargetSize.height; y++) {
      for (int x = 0; x < TargetSize.width; x++)
        if (x >= imageWidth | y >= imageHeight)
        {
          pixels[x][y] = secondaryColor;
          g.fillRect(x, y, 1, 1);
        }
      progressValue = y;
      refreshProgress();
    }
    busy = false;
    imageWidth = TargetSize.width;
    imageHeight = TargetSize.height;
    if (imageWidth < EditorCanvas.maxViewWidth + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    // The selection becomes the whole new picture, and scroll and every cursor position return to
    // 0, so no old coordinate is left past the new size.
    EditorCanvas.selectedX = 0;
    EditorCanvas.selectedY = 0;
    EditorCanvas.selectedWidth = imageWidth;
    EditorCanvas.selectedHeight = imageHeight;
    EditorCanvas.scrollX = 0;
    EditorCanvas.scrollY = 0;
    EditorCanvas.drawnCursorX = 0;
    EditorCanvas.drawnCursorY = 0;
    EditorCanvas.viewCursorX = 0;
    EditorCanvas.viewCursorY = 0;
  }

  /**
   * Rescales the image to the TargetSize size by nearest neighbour, then resets selection, scroll
   * and cursor.
   */
  public void resizeRaster()
  {
    EditorCanvas.saveState();
    Graphics g = workImage.getGraphics();
    busy = true;
    progressTitle = Strings.get(42);
    progressText = Strings.get(41);
    progressValue = 0;
    progressMax = (TargetSize.height - 1);
    refreshProgress();
    // Canvas-sized buffer, so the source pixels stay untouched while they are sampled.
    scratch = new byte[canvasWidth][canvasHeight];
    for (int y = 0; y < TargetSize.height; y++) {
      for (int x = 0; x < TargetSize.width; x++)
      {
        // Same nearest-neighbour mapping as rescaleImage. Shrinking 100 to 50, x 0 reads column 99
        // / 50 = 1 and x 1 reads 199 / 50 = 3, so the odd columns are kept.
        int scaledX = (x + 1) * imageWidth;
        int scaledY = (y + 1) * imageHeight;
        byte pixel = pixels[((scaledX - 1) / TargetSize.width)][((scaledY - 1) / TargetSize.height)];
        scratch[x][y] = pixel;
        g.setColor(pixelToColor(pixel));
        g.fillRect(x, y, 1, 1);
      }
      progressValue = y;
      refreshProgress();
    }
    busy = false;
    // Copied back only after the loop; writing into pixels during it would change pixels still to
    // be read when enlarging.
    for (int j = 0; j < canvasWidth; j++)
      System.arraycopy(scratch[j], 0, pixels[j], 0, canvasHeight);
    imageWidth = TargetSize.width;
    imageHeight = TargetSize.height;
    if (imageWidth < EditorCanvas.maxViewWidth + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    EditorCanvas.selectedX = 0;
    EditorCanvas.selectedY = 0;
    EditorCanvas.selectedWidth = imageWidth;
    EditorCanvas.selectedHeight = imageHeight;
    EditorCanvas.scrollX = 0;
    EditorCanvas.scrollY = 0;
    EditorCanvas.drawnCursorX = 0;
    EditorCanvas.drawnCursorY = 0;
    EditorCanvas.viewCursorX = 0;
    EditorCanvas.viewCursorY = 0;
  }

  public void applyRelief()
  {
    busy = true;
    progressTitle = Strings.get(505);
    progressText = Strings.get(50);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // k is the diagonal offset of the compared pixel: reliefOffset 28 gives k 3, the pixel 3 right
    // and 3 down.
    int k = EditorCanvas.reliefOffset - 25;
    // The loop direction follows k. With k >= 0 it runs forward, so the partner at +k is still
    // unchanged when read; with negative k it runs backward for the same reason.
    if (k >= 0) {
      for (loopY = 0; loopY < regionHeight; loopY += 1) {
        for (loopX = 0; loopX < regionWidth; loopX += 1) {
          int r;
          int g;
          int b;
          int invRed;
          int invGreen;
          int invBlue;
          // A pixel whose partner would fall outside the selection is compared with itself.
          if (loopY < regionHeight - k & loopX < regionWidth - k)
          {
            r = redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            g = greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            b = blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invRed = 255 - redAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
            invGreen = 255 - greenAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
            invBlue = 255 - blueAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
          } else {
            r = redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            g = greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            b = blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invRed = 255 - redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invGreen = 255 - greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invBlue = 255 - blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
          }
          // Grey = (own mean + inverted partner mean) / 2. Equal colors give 127 (mean 200 with
          // inverted 55), so flat areas turn mid-grey and differences show lighter or darker.
          int grayLevel = ((b + r + g) / 3 + (invBlue + invRed + invGreen) / 3) / 2;
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(grayLevel), clampByte(grayLevel), clampByte(grayLevel));
        }
        progressValue = loopY;
        refreshProgress();
      }
    }
    else {
      for (loopY = regionHeight - 1; loopY > -1; loopY--) {
        for (loopX = regionWidth - 1; loopX > -1; loopX--) {
          int r;
          int g;
          int b;
          int invRed;
          int invGreen;
          int invBlue;
          if (loopY > -1 * k - 1 & loopX > -1 * k - 1)
          {
            r = redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            g = greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            b = blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invRed = 255 - redAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
            invGreen = 255 - greenAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
            invBlue = 255 - blueAt(pixels[(loopX + offsetX + k)][(loopY + offsetY + k)]);
          } else {
            r = redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            g = greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            b = blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invRed = 255 - redAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invGreen = 255 - greenAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
            invBlue = 255 - blueAt(pixels[(loopX + offsetX)][(loopY + offsetY)]);
          }
          int grayLevel = ((b + r + g) / 3 + (invBlue + invRed + invGreen) / 3) / 2;
          pixels[(loopX + offsetX)][(loopY + offsetY)] = 
            rgbToIndex(clampByte(grayLevel), clampByte(grayLevel), clampByte(grayLevel));
        }
        progressValue = (regionHeight - 1 - loopY);
        refreshProgress();
      }
    }
    redrawSelection(Strings.get(505), Strings.get(51));
  }

  /**
   * x % 360 keeps x's sign and Math.abs drops it, so -90 reads entry 90 (1000), the same as 90.
   */
  public int sinDegrees(int x)
  {
    return sineTable[Math.abs(x % 360)];
  }

  public void runPendingAction()
  {
    // ready is cleared first; the effects' own repaints call paint, which then skips loadState and
    // this method.
    if (ready) {
      ready = false;
      // busy makes paint draw the progress view while the action runs.
      busy = true;
      // Each code is tested separately, so one action runs for 1..32 and none for other values.
      // The paste position is PastePosition's cursor plus scroll, and the opacity comes from
      // Percentage.value.
      if (pendingAction == 1)
        pasteBrush(PastePosition.cursorX + PastePosition.scrollX, PastePosition.cursorY + PastePosition.scrollY, Percentage.value);
      // Actions that only write pixels are followed by redrawSelection; those that draw as they
      // go, such as sparkle, shadow, snow, flame and switchColor, are not.
      if (pendingAction == 2) {
        applyBlur();
        redrawSelection(Strings.get(224), Strings.get(229));
      }
      if (pendingAction == 3) {
        applyBevel();
        redrawSelection(Strings.get(214), Strings.get(229));
      }
      if (pendingAction == 4) {
        applyLinearGradient();
        redrawSelection(Strings.get(216), Strings.get(229));
      }
      if (pendingAction == 5) {
        applyWave();
        redrawSelection(Strings.get(217), Strings.get(229));
      }
      if (pendingAction == 6)
        applySparkle(EditorCanvas.effectStrength);
      if (pendingAction == 7)
        applyScanline();
      if (pendingAction == 8) {
        apply3D();
        redrawSelection(Strings.get(220), Strings.get(226));
      }
      if (pendingAction == 9) {
        applyStroke();
        redrawSelection(Strings.get(221), Strings.get(226));
      }
      if (pendingAction == 10)
        applyShadow(ShadowSettings.shadowX, ShadowSettings.shadowY);
      if (pendingAction == 11) {
        applyGlow();
        redrawSelection(Strings.get(223), Strings.get(226));
      }
      if (pendingAction == 12)
        switchColor();
      if (pendingAction == 13)
        applySnow(EditorCanvas.effectStrength);
      // Maps the counter to a flame strength, for example counter 600 gives 255 - 60 = 195.
      if (pendingAction == 14)
        applyFlame(255 - EditorCanvas.effectStrength * EditorCanvas.effectStrength / 6000);
      if (pendingAction == 15)
        adjustContrast();
      if (pendingAction == 16)
        adjustBrightness();
      if (pendingAction == 17)
        adjustColor();
      if (pendingAction == 18)
        adjustSaturation();
      if (pendingAction == 19)
        adjustGain();
      if (pendingAction == 20)
        applySepia();
      if (pendingAction == 21)
        applyGrayscale();
      if (pendingAction == 22)
        remapToPalette();
      if (pendingAction == 23) {
        rotateSelection();
        redrawSelection(Strings.get(35), Strings.get(51));
      }
      if (pendingAction == 24) {
        mirrorLeftRight();
        redrawSelection(Strings.get(38), Strings.get(51));
      }
      if (pendingAction == 25) {
        mirrorTopBottom();
        redrawSelection(Strings.get(38), Strings.get(51));
      }
      if (pendingAction == 26)
        resizeCanvas();
      if (pendingAction == 27)
        resizeRaster();
      if (pendingAction == 28)
        redrawSelection(Strings.get(226), Strings.get(226));
      if (pendingAction == 29) {
        progressText = Strings.get(478);
        mergeNearestColor();
        redrawSelection(Strings.get(226), Strings.get(226));
      }
      if (pendingAction == 30) {
        reduceColors();
        redrawSelection(Strings.get(226), Strings.get(226));
      }
      if (pendingAction == 31)
        applyRelief();
      if (pendingAction == 32) {
        applyLocalContrast();
        redrawSelection(Strings.get(506), Strings.get(51));
      }
      // Stores the possibly changed picture size back; in this class only the resize and scanline
      // actions change it.
      EditorCanvas.pictureWidth = imageWidth;
      EditorCanvas.pictureHeight = imageHeight;
      busy = false;
      EditorCanvas.repaintAll = true;
      // Empties commandToken, which Options.__keyPressed fills before returning to the editor.
      EditorCanvas.commandToken = "";
      TallaVex.display.setCurrent(TallaVex.editor);
    }
  }

  /**
   * When ready is set, runs loadState first, so every effect works on a fresh copy of the editor's
   * state.
   */
  protected void paint(Graphics g)
  {
    if (ready) {
      loadState();
      // On platform 1, or with progress bars off, the action runs at once inside this paint.
      // Otherwise a grey info screen with three lines is drawn and ready stays set; the action
      // runs when a key release reaches __keyReleased.
      if (MainCanvas.getPlatform() == 1 | !EditorCanvas.progressBars) {
        runPendingAction();
      }
      else {
        g.setColor(196, 196, 196);
        g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
        UiPainter.drawShadowTextSmall(g, Strings.get(453), EditorCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
        UiPainter.drawShadowTextSmall(g, Strings.get(454), EditorCanvas.screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
        UiPainter.drawShadowTextSmall(g, Strings.get(455), EditorCanvas.screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
      }
    }

    if (busy) {
      UiPainter.drawTitleBarIcon(g, progressTitle, EditorCanvas.appIcon);
      // == compares string references, matching only when progressText is the object Strings.get
      // returned for 230 or 231; icons are drawn only on platform 2.
      if (progressText == Strings.get(230)) {
        if (MainCanvas.getPlatform() == 2) g.drawImage(StartScreen.icons[2], 5, 20, Graphics.TOP | Graphics.LEFT);
      }
      else if (progressText == Strings.get(231)) {
        if (MainCanvas.getPlatform() == 2) g.drawImage(StartScreen.icons[1], 5, 20, Graphics.TOP | Graphics.LEFT);
      }
      else if (MainCanvas.getPlatform() == 2) {
        g.drawImage(StartScreen.icons[3], 5, 20, Graphics.TOP | Graphics.LEFT);
      }
      UiPainter.drawShadowTextBold(g, progressText, EditorCanvas.screenWidth - 3, 35, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
      // The bar spans the screen width less margins, between 33 and 19 pixels above the bottom,
      // filled by progressValue out of progressMax.
      UiPainter.drawPercentBar(g, 10, EditorCanvas.screenHeight - 33, EditorCanvas.screenWidth - 11, EditorCanvas.screenHeight - 19, progressMax, progressValue);
    }
  }

  /**
   * Puts back the values that the declarations and the static block give, including ready true and
   * a fresh sine table; the snapshot fields are left as they are.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("tallavex.a");
    ready = true;
    busy = false;
    progressTitle = "";
    progressText = "";
    progressValue = 0;
    progressMax = 0;
    random = new Random();
    sineTable = new int[] { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988, 985, 982, 978, 974, 970, 966, 961, 956, 951, 946, 940, 934, 927, 921, 914, 906, 899, 891, 883, 875, 866, 857, 848, 839, 829, 819, 809, 799, 788, 777, 766, 755, 743, 731, 719, 707, 695, 682, 669, 656, 643, 629, 616, 602, 588, 574, 559, 545, 530, 515, 500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 342, 326, 309, 292, 276, 259, 242, 225, 208, 191, 174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0, -17, -35, -52, -70, -87, -105, -122, -139, -156, -174, -191, -208, -225, -242, -259, -276, -292, -309, -326, -342, -358, -375, -391, -407, -423, -438, -454, -469, -485, -500, -515, -530, -545, -559, -574, -588, -602, -616, -629, -643, -656, -669, -682, -695, -707, -719, -731, -743, -755, -766, -777, -788, -799, -809, -819, -829, -839, -848, -857, -866, -875, -883, -891, -899, -906, -914, -921, -927, -934, -940, -946, -951, -956, -961, -966, -970, -974, -978, -982, -985, -988, -990, -993, -995, -996, -998, -999, -999, -1000, -1000, -1000, -999, -999, -998, -996, -995, -993, -990, -988, -985, -982, -978, -974, -970, -966, -961, -956, -951, -946, -940, -934, -927, -921, -914, -906, -899, -891, -883, -875, -866, -857, -848, -839, -829, -819, -809, -799, -788, -777, -766, -755, -743, -731, -719, -707, -695, -682, -669, -656, -643, -629, -616, -602, -588, -574, -559, -545, -530, -515, -500, -485, -469, -454, -438, -423, -407, -391, -375, -358, -342, -326, -309, -292, -276, -259, -242, -225, -208, -191, -174, -156, -139, -122, -105, -87, -70, -52, -35, -17 };
  }

  public void keyPressed(int key)
  {
    MultiME.globalKeyPressed(this, key);
  }

  /**
   * Presses do nothing here beyond MultiME's global handling.
   */
  public void __keyPressed(int key)
  {
  }

  public void keyRepeated(int key)
  {
    MultiME.globalKeyRepeated(this, key);
  }

  public void __keyRepeated(int key)
  {
  }

  /**
   * A key release starts the pending action; with ready false it returns at once.
   */
  public void __keyReleased(int keyCode)
  {
    runPendingAction();
  }

  /**
   * Zeroes every static, sets ready to false and drops the arrays, so paint does nothing until
   * ready is set again, and sinDegrees would read a null table until staticClinitSuperClone runs.
   */
  public static void staticSuperCleaningRoutine()
  {
    offsetX = 0;
    offsetY = 0;
    regionWidth = 0;
    regionHeight = 0;
    strongFactor = 0;
    mildFactor = 0;
    loopX = 0;
    loopY = 0;
    strength = 0;
    canvasWidth = 0;
    canvasHeight = 0;
    imageWidth = 0;
    imageHeight = 0;
    scrollX = 0;
    cursorX = 0;
    scrollY = 0;
    cursorY = 0;
    viewWidth = 0;
    viewHeight = 0;
    brushRows = 0;
    brushCols = 0;
    workImage = null;
    primaryColor = 0;
    secondaryColor = 0;
    pixels = null;
    scratch = null;
    brushPixels = null;
    palette = null;
    ready = false;
    pendingAction = 0;
    busy = false;
    progressTitle = null;
    progressText = null;
    progressValue = 0;
    progressMax = 0;
    random = null;
    sineTable = null;
  }
}
