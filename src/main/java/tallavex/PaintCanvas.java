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
 * Canvas that runs one queued image operation per activation and draws its progress screen; every
 * working field is static, so one operation at a time shares all of this state.
 */
public class PaintCanvas extends Canvas
  implements CommandListener, PublicKeys
{
  static
  {
    MultiME.classLoaded("tallavex.a");
  }

  /**
   * Snapshot fields below are copied from EditorCanvas by loadState; writes to pixels and palette reach
   * EditorCanvas because the arrays are shared by reference, but scalar changes here do not flow back
   * unless copied explicitly.
   */
  static int offsetX;
  static int offsetY;
  static int regionWidth;
  static int regionHeight;
  static int factorA;
  static int factorB;
  /**
   * rowIndex and colIndex are static loop counters shared by every method, so a method that calls
   * another using them would see its own loop variable overwritten.
   */
  static int rowIndex;
  static int colIndex;
  static int strength;
  static int bufferRows;
  static int bufferCols;
  static int imageWidth;
  static int imageHeight;
  static int cursorX;
  static int cursorOffsetX;
  static int cursorY;
  static int cursorOffsetY;
  static int viewWidth;
  static int viewHeight;
  static int brushRows;
  static int brushCols;
  static Image workImage;
  static byte primaryColor;
  static byte secondaryColor;
  static byte[][] pixels;
  static byte[][] scratch;
  static byte[][] brushPixels;
  static byte[] palette;
  static boolean ready = true;
  static int pendingAction;
  static boolean busy = false;
  static String progressTitle = "";
  static String progressText = "";
  static int progressValue = 0;
  static int progressMax = 0;
  static Random random = new Random();
  // Sine of whole degrees, scaled by 1000.
  static int[] sineTable = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988, 985, 982, 978, 974, 970, 966, 961, 956, 951, 946, 940, 934, 927, 921, 914, 906, 899, 891, 883, 875, 866, 857, 848, 839, 829, 819, 809, 799, 788, 777, 766, 755, 743, 731, 719, 707, 695, 682, 669, 656, 643, 629, 616, 602, 588, 574, 559, 545, 530, 515, 500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 342, 326, 309, 292, 276, 259, 242, 225, 208, 191, 174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0, -17, -35, -52, -70, -87, -105, -122, -139, -156, -174, -191, -208, -225, -242, -259, -276, -292, -309, -326, -342, -358, -375, -391, -407, -423, -438, -454, -469, -485, -500, -515, -530, -545, -559, -574, -588, -602, -616, -629, -643, -656, -669, -682, -695, -707, -719, -731, -743, -755, -766, -777, -788, -799, -809, -819, -829, -839, -848, -857, -866, -875, -883, -891, -899, -906, -914, -921, -927, -934, -940, -946, -951, -956, -961, -966, -970, -974, -978, -982, -985, -988, -990, -993, -995, -996, -998, -999, -999, -1000, -1000, -1000, -999, -999, -998, -996, -995, -993, -990, -988, -985, -982, -978, -974, -970, -966, -961, -956, -951, -946, -940, -934, -927, -921, -914, -906, -899, -891, -883, -875, -866, -857, -848, -839, -829, -819, -809, -799, -788, -777, -766, -755, -743, -731, -719, -707, -695, -682, -669, -656, -643, -629, -616, -602, -588, -574, -559, -545, -530, -515, -500, -485, -469, -454, -438, -423, -407, -391, -375, -358, -342, -326, -309, -292, -276, -259, -242, -225, -208, -191, -174, -156, -139, -122, -105, -87, -70, -52, -35, -17 };

  /**
   * Full-screen mode is requested only on platform 2; any failure there is ignored so construction
   * still finishes.
   */
  public PaintCanvas()
  {
    try
    {
      if (MainCanvas.getPlatform() == 2)
        setFullScreenMode(true);
    } catch (Exception localException) {
    }
    try {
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

  /**
   * Every command goes to MultiME first; this class adds no handling of its own when it is not
   * consumed.
   */
  public void commandAction(Command cmd, Displayable disp)
  {
    if (!MultiME.previewCommandAction(this, cmd, disp)) {
    }
  }

  /**
   * Converts an RGB triple to a palette index, either by the dithering quantizer or by plain
   * truncation to a 3-3-2 index, for example 200,100,50 gives 6*32+3*4+0 = 204.
   */
  static byte rgbToIndex(int r, int g, int b)
  {
    // Negative channel values are read as unsigned bytes, so a value already cast to byte maps
    // back into 0..255.
    int unused = 0;
    byte result;
    if (!EditorCanvas.firstRun) result = quantizeRgb(r, g, b);
    else {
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
    r = unsignedByte(r);
    g = unsignedByte(g);
    b = unsignedByte(b);
    // rr and gg are levels 0..7 and bb is 0..3, matching the 3-3-2 layout packed at the end.
    int rr = r * 7 / 255;
    int gg = g * 7 / 255;
    int bb = b / 85;
    int nr = 0;
    int ng = 0;
    int nb = 0;
    // The neighbour level is one step toward the exact channel value, clamped to the valid level
    // range below.
    if (r > rr * 255 / 7) nr = rr + 1;
    if (r < rr * 255 / 7) nr = rr - 1;
    if (r == rr * 255 / 7) nr = rr;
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
    // The neighbour is taken with a chance that grows with the distance above the base level,
    // which spreads banding into noise; results differ between calls for the same input.
    if ((rr != nr) & (Math.abs(EditorCanvas.random.nextInt() % 36) < r - rr * 36)) rr = nr;
    if ((gg != ng) & (Math.abs(EditorCanvas.random.nextInt() % 36) < g - gg * 36)) gg = ng;
    if ((bb != nb) & (Math.abs(EditorCanvas.random.nextInt() % 85) < b - bb * 85)) bb = nb;
    // Packs red into bits 5..7, green into bits 2..4 and blue into bits 0..1.
    return (byte)(rr * 32 + gg * 4 + bb);
  }

  /**
   * Must run before any operation: copies the current EditorCanvas selection, colors, buffers and sizes
   * into the static fields used here.
   */
  static void loadState()
  {
    offsetX = EditorCanvas.mapOriginX;
    offsetY = EditorCanvas.mapOriginY;
    regionWidth = EditorCanvas.lastImageWidth;
    regionHeight = EditorCanvas.lastImageHeight;
    primaryColor = EditorCanvas.curColor;
    secondaryColor = EditorCanvas.altColor;
    strength = EditorCanvas.counter;
    palette = EditorCanvas.palette;
    pixels = EditorCanvas.pixels;
    brushPixels = EditorCanvas.previewPixels;
    // bufferRows takes the buffer width and bufferCols the height because pixels is indexed
    // [x][y].
    bufferRows = EditorCanvas.canvasWidth;
    bufferCols = EditorCanvas.canvasHeight;
    imageWidth = EditorCanvas.gridHeight;
    imageHeight = EditorCanvas.gridWidth;
    // The fills start at cursorX + cursorOffsetX: the scroll plus the cursor in the view.
    cursorX = EditorCanvas.scrollX;
    cursorOffsetX = EditorCanvas.cursorCol;
    cursorY = EditorCanvas.scrollY;
    cursorOffsetY = EditorCanvas.cursorPixelY;
    viewWidth = EditorCanvas.viewWidth;
    viewHeight = EditorCanvas.viewHeight;
    workImage = EditorCanvas.workImage;
    brushRows = EditorCanvas.bufferHeight;
    brushCols = EditorCanvas.bufferWidth;
  }

  /**
   * Returns 0xRRGGBB for channels already in 0..255.
   */
  static int packRgb(int r, int g, int b)
  {
    return b + g * 256 + r * 65536;
  }

  /**
   * Maps a signed byte value -128..-1 to 128..255; other values pass unchanged.
   */
  static int unsignedByte(int r)
  {
    if (r < 0) r += 256;
    return r;
  }

  /**
   * Palette entries are three bytes per index, in red, green, blue order; the result is 0xRRGGBB
   * for Graphics.setColor.
   */
  static int pixelToColor(int pixel)
  {
    return unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) + 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) * 256 + 
      unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) * 65536;
  }

  /**
   * Returns cyan for a strongly red palette entry and red for everything else.
   */
  static int pickContrast(int pixel)
  {
    int result = 0;
    if (((unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) > 127 ? 1 : 0) & 
      (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) < 128 ? 1 : 0) & 
      (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) < 128 ? 1 : 0)) != 0) result = packRgb(0, 255, 255); else {
      result = packRgb(255, 0, 0);
    }
    return result;
  }

  static int pickBinaryTone(int pixel)
  {
    int result = 0;
    if (((unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3)]) > 127 ? 1 : 0) & 
      (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 1)]) < 128 ? 1 : 0) & 
      (unsignedByte(EditorCanvas.palette[(unsignedByte(pixel) * 3 + 2)]) < 128 ? 1 : 0)) != 0) result = packRgb(0, 255, 255); else {
      result = packRgb(255, 0, 0);
    }
    return result;
  }

  /**
   * Plain average of the three channels, 0..255.
   */
  static int grayLevel(int pixel)
  {
    pixel = unsignedByte(pixel);
    return (unsignedByte(EditorCanvas.palette[(pixel * 3)]) + 
      unsignedByte(EditorCanvas.palette[(pixel * 3 + 1)]) + 
      unsignedByte(EditorCanvas.palette[(pixel * 3 + 2)])) / 3;
  }

  /**
   * Clamps to 0..255 before the narrowing cast so overflow cannot wrap around.
   */
  static byte clampByte(int result) {
    if (result < 0) result = 0;
    if (result > 255) result = 255;
    return (byte)result;
  }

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
   * Below 128 the result is index 0; above it the two colors mix, but the weights add up to 255,
   * so the /2 gives channel sums near 128-scale values that only stay in range for small y.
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
   * Mixes a given RGB with the palette color of dst: half and half.
   */
  static int blendHalf(int dr, int dg, int db, int dst)
  {
    return rgbToIndex((dr + unsignedByte(palette[(unsignedByte(dst) * 3)])) / 2, 
      (dg + unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 2, 
      (db + unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 2);
  }

  /**
   * Three parts of the given RGB to one part of dst.
   */
  static int blendOneQuarter(int dr, int dg, int db, int dst) {
    return rgbToIndex((3 * dr + unsignedByte(palette[(unsignedByte(dst) * 3)])) / 4, 
      (3 * dg + unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 4, 
      (3 * db + unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 4);
  }

  /**
   * One part of the given RGB to two parts of dst.
   */
  static int blendTwoThirds(int dr, int dg, int db, int dst) {
    return rgbToIndex((dr + 2 * unsignedByte(palette[(unsignedByte(dst) * 3)])) / 3, 
      (dg + 2 * unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 3, 
      (db + 2 * unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 3);
  }

  /**
   * One part of the given RGB to three parts of dst.
   */
  static int blendThreeQuarters(int dr, int dg, int db, int dst) {
    return rgbToIndex((dr + 3 * unsignedByte(palette[(unsignedByte(dst) * 3)])) / 4, 
      (dg + 3 * unsignedByte(palette[(1 + unsignedByte(dst) * 3)])) / 4, 
      (db + 3 * unsignedByte(palette[(2 + unsignedByte(dst) * 3)])) / 4);
  }

  /**
   * Equal mix of the palette colors of a and b.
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
   * Two parts of b to one part of a.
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
   * Brightens or darkens a two-pixel frame along the selection border; factorA/factorB are
   * fixed-point quarters, so 8/4 doubles a channel and 4/8 halves it.
   */
  public void applyGlow() {
    progressTitle = Strings.get(214);
    progressText = Strings.get(215);
    progressValue = 0;
    // One progress step per column plus one per remaining row.
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    if (Options.toggled) {
      factorA = 8;
      factorB = 6;
    }
    else {
      factorA = 2;
      factorB = 3;
    }
    // First pass walks the top and bottom edge rows, second pass the left and right columns; the
    // guards on the index keep corners from being changed twice.
    for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1)
    {
      pixels[rowIndex][offsetY] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][offsetY]))]) * factorB / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][offsetY]) + 1)]) * factorB / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][offsetY]) + 2)]) * factorB / 4));
      if (((rowIndex > offsetX ? 1 : 0) & (rowIndex < offsetX + regionWidth - 1 ? 1 : 0)) != 0) {
        pixels[rowIndex][(offsetY + regionHeight - 1)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 1)]))]) * 4 / factorA), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 1)]) + 1)]) * 4 / factorA), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 1)]) + 2)]) * 4 / factorA));
      }
      if (rowIndex > offsetX) {
        pixels[rowIndex][(offsetY + 1)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + 1)]))]) * factorA / 4), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + 1)]) + 1)]) * factorA / 4), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + 1)]) + 2)]) * factorA / 4));
      }
      if (((rowIndex > offsetX + 1 ? 1 : 0) & (rowIndex < offsetX + regionWidth - 1 ? 1 : 0)) != 0) {
        pixels[rowIndex][(offsetY + regionHeight - 2)] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 2)]))]) * 4 / factorB), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 2)]) + 1)]) * 4 / factorB), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(offsetY + regionHeight - 2)]) + 2)]) * 4 / factorB));
      }
      progressValue = (rowIndex - offsetX);
      refreshProgress();
    }
    // Starts one row below the top so the top-left pixel touched in the first pass is skipped.
    for (colIndex = offsetY + 1; colIndex < offsetY + regionHeight; colIndex += 1)
    {
      pixels[offsetX][colIndex] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][colIndex]))]) * factorB / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][colIndex]) + 1)]) * factorB / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[offsetX][colIndex]) + 2)]) * factorB / 4));
      pixels[(offsetX + 1)][colIndex] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][colIndex]))]) * factorA / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][colIndex]) + 1)]) * factorA / 4), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + 1)][colIndex]) + 2)]) * factorA / 4));
      pixels[(offsetX + regionWidth - 1)][colIndex] = 
        rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][colIndex]))]) * 4 / factorA), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][colIndex]) + 1)]) * 4 / factorA), 
        clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 1)][colIndex]) + 2)]) * 4 / factorA));
      if (colIndex > offsetY + 1) {
        pixels[(offsetX + regionWidth - 2)][colIndex] = 
          rgbToIndex(clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][colIndex]))]) * 4 / factorB), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][colIndex]) + 1)]) * 4 / factorB), 
          clampByte(unsignedByte(palette[(3 * unsignedByte(pixels[(offsetX + regionWidth - 2)][colIndex]) + 2)]) * 4 / factorB));
      }
      progressValue = (regionWidth - 1 + colIndex - offsetY);
      refreshProgress();
    }
  }

  /**
   * Fills the selection with a straight blend from the primary to the secondary color; a selection
   * one pixel wide or tall along the blend direction divides by zero.
   */
  public void applyLinearGradient()
  {
    progressTitle = Strings.get(216);
    progressText = Strings.get(215);
    progressValue = 0;
    if (EditorCanvas.vibrate) progressMax = (regionWidth - 1); else {
      progressMax = (regionHeight - 1);
    }
    refreshProgress();
    int r1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3)]);
    int g1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3 + 1)]);
    int b1 = unsignedByte(palette[(unsignedByte(primaryColor) * 3 + 2)]);
    int r2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3)]);
    int g2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3 + 1)]);
    int b2 = unsignedByte(palette[(unsignedByte(secondaryColor) * 3 + 2)]);
    boolean applyToAll = EditorCanvas.applyToAll;
    if (EditorCanvas.vibrate)
    {
      for (int x = offsetX; x < offsetX + regionWidth; x++) {
        for (int y = offsetY; y < offsetY + regionHeight; y++) {
          // Without applyToAll only pixels equal to the picked color are repainted.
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
   * Shifts every row with index 1 mod 4 left and every row with index 3 mod 4 right by c pixels,
   * repeating the edge pixel; other rows stay.
   */
  public void applyWave() {
    int c = 0;

    progressTitle = Strings.get(217);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // Works on a copy so reads and writes of the region do not mix until the final copy back.
    scratch = new byte[regionWidth][regionHeight];
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[(rowIndex + offsetX)][(colIndex + offsetY)];
    }
    // Shift distance from the strength counter, for example strength 505 gives (1005-505)/50 = 10.
    c = (1005 - strength) / 50;
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      if (colIndex % 4 == 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
          // Left shift runs forward so every source pixel is read before it is overwritten.
          if (rowIndex + c > regionWidth - 1)
            scratch[rowIndex][colIndex] = scratch[(regionWidth - 1)][colIndex];
          else {
            scratch[rowIndex][colIndex] = scratch[(rowIndex + c)][colIndex];
          }
        }
      }
      if (colIndex % 4 == 3) {
        // Right shift runs backward for the same reason.
        for (rowIndex = regionWidth - 1; rowIndex > -1; rowIndex--) {
          if (rowIndex - c < 0)
            scratch[rowIndex][colIndex] = scratch[0][colIndex];
          else {
            scratch[rowIndex][colIndex] = scratch[(rowIndex - c)][colIndex];
          }
        }
      }
      progressValue = colIndex;
      refreshProgress();
    }
    progressTitle = Strings.get(217);
    progressText = Strings.get(218);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = scratch[rowIndex][colIndex];
      progressValue = colIndex;
      refreshProgress();
    }
  }

  /**
   * Scatters sparkle patterns of the primary color; a larger strength widens the random range, so
   * fewer draws hit a pattern value.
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
    // Leaves a two-pixel margin because the largest pattern reaches two pixels from its center.
    for (colIndex = 2; colIndex < regionHeight - 2; colIndex += 1) {
      for (rowIndex = 2; rowIndex < regionWidth - 2; rowIndex += 1) {
        // Values 0,1,3,8,10 tint one pixel, 2,5 a plus, 6,7 a diagonal cross, 4 a large plus and 9
        // a large cross; other values leave the pixel.
        int rnd = Math.abs(random.nextInt() % (11 + strength * 2));
        if (((rnd == 0 ? 1 : 0) | (rnd == 1 ? 1 : 0) | (rnd == 3 ? 1 : 0) | (rnd == 8 ? 1 : 0) | (rnd == 10 ? 1 : 0)) != 0)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
          {
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          }
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
        }
        if (((rnd == 2 ? 1 : 0) | (rnd == 5 ? 1 : 0)) != 0)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 1, 1, 1);
        }
        if (((rnd == 6 ? 1 : 0) | (rnd == 7 ? 1 : 0)) != 0)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY - 1, 1, 1);
        }
        if (rnd == 4)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = primaryColor;
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 2, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 2, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 2, 1, 1);
        }
        if (rnd == 9) {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = primaryColor;
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY - 2)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY + 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY - 2)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY + 2)]));
          gc.fillRect(rowIndex + offsetX + 2, colIndex + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY - 2)]));
          gc.fillRect(rowIndex + offsetX - 2, colIndex + offsetY - 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY + 2)]));
          gc.fillRect(rowIndex + offsetX - 2, colIndex + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY - 2)]));
          gc.fillRect(rowIndex + offsetX + 2, colIndex + offsetY - 2, 1, 1);
        }
      }
      progressValue = (colIndex - 2);
      refreshProgress();
    }
  }

  /**
   * Like applySparkle with softer noise patterns; values below 3 tint a plus, 3 or 4 a 3x3 block
   * and 5 a wider star.
   */
  public void applyNoise(int strength)
  {
    Random random = new Random();
    progressTitle = Strings.get(459);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 5);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    for (colIndex = 2; colIndex < regionHeight - 2; colIndex += 1) {
      for (rowIndex = 2; rowIndex < regionWidth - 2; rowIndex += 1) {
        int noiseValue = Math.abs(random.nextInt() % (5 + strength * 2));
        if (noiseValue < 3) {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 1, 1, 1);
        }
        if (((noiseValue == 3 ? 1 : 0) | (noiseValue == 4 ? 1 : 0)) != 0)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY - 1, 1, 1);
        }
        if (noiseValue == 5)
        {
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = (byte)
              blendOneQuarter(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)] = (byte)
              blendHalf(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)] = (byte)
              blendTwoThirds(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)]);
          if (!EditorCanvas.applyToAll & pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)] == PixelCanvas.pickedValue | EditorCanvas.applyToAll)
            pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)] = (byte)
              blendThreeQuarters(redAt(primaryColor), greenAt(primaryColor), blueAt(primaryColor), pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 1)][(colIndex + offsetY + 1)]));
          gc.fillRect(rowIndex + offsetX - 1, colIndex + offsetY + 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 1)][(colIndex + offsetY - 1)]));
          gc.fillRect(rowIndex + offsetX + 1, colIndex + offsetY - 1, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + 2)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX + 2, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX - 2)][(colIndex + offsetY)]));
          gc.fillRect(rowIndex + offsetX - 2, colIndex + offsetY, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY + 2)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY + 2, 1, 1);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY - 2)]));
          gc.fillRect(rowIndex + offsetX, colIndex + offsetY - 2, 1, 1);
        }
      }
      progressValue = (colIndex - 2);
      refreshProgress();
    }
  }

  /**
   * Builds a random height field rising from the bottom row and uses it to tint the selection
   * between the image, the primary and the secondary color.
   */
  public void applyRelief(int strength) {
    Random random = new Random();
    progressTitle = Strings.get(460);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    scratch = new byte[regionWidth][regionHeight];
    for (rowIndex = 0; rowIndex < regionWidth - 1; rowIndex += 1)
      for (colIndex = 0; colIndex < regionHeight - 1; colIndex += 1)
        scratch[rowIndex][colIndex] = 0;
    for (rowIndex = 0; rowIndex < regionWidth - 1; rowIndex += 1)
      scratch[rowIndex][(regionHeight - 1)] = (byte)(128 + Math.abs(random.nextInt() % 128));
    int gray2 = 128;
    Graphics gc = workImage.getGraphics();
    // Propagate the random bottom row upwards as a height field.
    for (colIndex = regionHeight - 2; colIndex > -1; colIndex--) {
      for (rowIndex = 1; rowIndex < regionWidth - 2; rowIndex += 1) {
        // Each cell averages its two lower diagonal neighbours with a small random jitter, then is
        // scaled by strength/255.
        int avg = (random.nextInt() % 5 + unsignedByte(scratch[(rowIndex + 1)][(colIndex + 1)]) + 
          unsignedByte(scratch[(rowIndex - 1)][(colIndex + 1)])) / 2;
        if (avg < 0) avg = 0;
        if (avg > 255) avg = 255;
        scratch[rowIndex][colIndex] = (byte)(avg * strength / 255);
      }
      progressValue = (regionHeight - colIndex - 1);
      refreshProgress();
    }
    progressTitle = Strings.get(460);
    progressText = Strings.get(229);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    for (colIndex = regionHeight - 1; colIndex > -1; colIndex--) {
      for (rowIndex = 1; rowIndex < regionWidth - 2; rowIndex += 1) {
        int v = (unsignedByte(scratch[(rowIndex - 1)][colIndex]) + 
          unsignedByte(scratch[(rowIndex + 1)][colIndex]) + 
          unsignedByte(scratch[rowIndex][colIndex])) / 3;
        // Heights above 128 blend primary toward secondary; lower heights blend the existing pixel
        // toward primary.
        if (v > gray2)
        {
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = rgbToIndex((redAt(secondaryColor) * (v - gray2 - 1) + redAt(primaryColor) * (254 - gray2 - (v - gray2 - 1))) / (254 - gray2), (greenAt(secondaryColor) * (v - gray2 - 1) + greenAt(primaryColor) * (254 - gray2 - (v - gray2 - 1))) / (254 - gray2), (blueAt(secondaryColor) * (v - gray2 - 1) + blueAt(primaryColor) * (254 - gray2 - (v - gray2 - 1))) / (254 - gray2));
        }
        else {
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = rgbToIndex((redAt(primaryColor) * v + redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * (gray2 - v)) / gray2, (greenAt(primaryColor) * v + greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * (gray2 - v)) / gray2, (blueAt(primaryColor) * v + blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * (gray2 - v)) / gray2);
        }
        gc.setColor(pixelToColor(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]));
        gc.fillRect(rowIndex + offsetX, colIndex + offsetY, 1, 1);
      }
      progressValue = (regionHeight - colIndex - 1);
      refreshProgress();
    }

    scratch = null;
  }

  /**
   * Marks horizontal and vertical edges of primary-colored areas: the side facing direction -k
   * gets a lightened color, the side facing +k a darkened one.
   */
  public void applyEdgeSmooth()
  {
    int k = 0;
    progressTitle = Strings.get(220);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    scratch = new byte[regionWidth][regionHeight];
    // Options.toggled chooses which side is lit.
    if (Options.toggled) k = 1; else
      k = -1;
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[(rowIndex + offsetX)][(colIndex + offsetY)];
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 1; rowIndex < regionWidth - 1; rowIndex += 1) {
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex - k)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][colIndex] = (byte)
            blendHalf(255, 255, 255, primaryColor);
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex + k)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][colIndex] = 
            rgbToIndex(clampByte(redAt(scratch[rowIndex][colIndex]) * 2 / 3), 
            clampByte(greenAt(scratch[rowIndex][colIndex]) * 2 / 3), 
            clampByte(blueAt(scratch[rowIndex][colIndex]) * 2 / 3));
      }
      progressValue = colIndex;
      refreshProgress();
    }
    for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
      for (colIndex = 1; colIndex < regionHeight - 1; colIndex += 1) {
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex)][(colIndex + offsetY - k)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][colIndex] = (byte)
            blendHalf(255, 255, 255, primaryColor);
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex)][(colIndex + offsetY + k)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][colIndex] = 
            rgbToIndex(clampByte(redAt(scratch[rowIndex][colIndex]) * 2 / 3), 
            clampByte(greenAt(scratch[rowIndex][colIndex]) * 2 / 3), 
            clampByte(blueAt(scratch[rowIndex][colIndex]) * 2 / 3));
      }
      progressValue = (regionHeight - 1 + rowIndex);
      refreshProgress();
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1)
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = scratch[rowIndex][colIndex];
  }

  /**
   * Draws a one-pixel secondary-color outline just outside primary-colored areas; reads come from
   * pixels and writes go to scratch so new outline pixels do not grow further.
   */
  public void applyBevel()
  {
    scratch = new byte[regionWidth][regionHeight];
    progressTitle = Strings.get(221);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1 + regionHeight - 1);
    refreshProgress();
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[(rowIndex + offsetX)][(colIndex + offsetY)];
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 1; rowIndex < regionWidth - 1; rowIndex += 1) {
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
          scratch[(rowIndex - 1)][colIndex] = secondaryColor;
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
          scratch[(rowIndex + 1)][colIndex] = secondaryColor;
      }
      progressValue = colIndex;
      refreshProgress();
    }
    for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
      for (colIndex = 1; colIndex < regionHeight - 1; colIndex += 1) {
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][(colIndex - 1)] = secondaryColor;
        if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)] != primaryColor ? 1 : 0)) != 0)
          scratch[rowIndex][(colIndex + 1)] = secondaryColor;
      }
      progressValue = (regionHeight - 1 + rowIndex);
      refreshProgress();
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1)
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = scratch[rowIndex][colIndex];
  }

  /**
   * Darkens pixels at the given offset from primary-colored pixels, only where the target lies
   * inside the image and is not itself primary.
   */
  public void applyShadow(int xOffset, int yOffset)
  {
    progressTitle = Strings.get(222);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        if (((rowIndex + offsetX + xOffset < imageWidth ? 1 : 0) & 
          (rowIndex + offsetX + xOffset > -1 ? 1 : 0) & 
          (colIndex + offsetY + yOffset < imageHeight ? 1 : 0) & 
          (colIndex + offsetY + yOffset > -1 ? 1 : 0)) != 0 && ((pixels[(rowIndex + offsetX)][(colIndex + offsetY)]
          == primaryColor ? 1 : 0) & 
          (pixels[(offsetX + rowIndex + xOffset)][(colIndex + offsetY + yOffset)] != primaryColor ? 1 : 0)) != 0) {
          pixels[(rowIndex + offsetX + xOffset)][(colIndex + offsetY + yOffset)] = (byte)
            blendHalf(0, 0, 0, pixels[(offsetX + rowIndex + xOffset)][(colIndex + offsetY + yOffset)]);
          gc.setColor(pixelToColor(pixels[(rowIndex + offsetX + xOffset)][(colIndex + offsetY + yOffset)]));
          gc.fillRect(rowIndex + offsetX + xOffset, colIndex + offsetY + yOffset, 1, 1);
        }
      progressValue = colIndex;
      refreshProgress();
    }
  }

  /**
   * Softens primary-colored edges by blending the neighbours, one pixel deep when Options.toggled
   * is set and two deep otherwise.
   */
  public void applySharpen()
  {
    scratch = new byte[regionWidth][regionHeight];
    workImage.getGraphics();
    progressTitle = Strings.get(223);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1 + regionWidth - 1);
    refreshProgress();
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[(rowIndex + offsetX)][(colIndex + offsetY)];
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
      // Two-pixel margin because the untoggled branch reaches two cells each way.
      for (rowIndex = 2; rowIndex < regionWidth - 2; rowIndex += 1) {
        if (Options.toggled) {
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex - 1)][colIndex] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex + 1)][colIndex] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)]);
        }
        else {
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex - 1)][colIndex] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex - 2)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex - 2)][colIndex] = (byte)
              blendWeighted(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex - 1)][(colIndex + offsetY)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex + 1)][colIndex] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex + 2)][(colIndex + offsetY)] != primaryColor ? 1 : 0)) != 0)
            scratch[(rowIndex + 2)][colIndex] = (byte)
              blendWeighted(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex + 1)][(colIndex + offsetY)]);
        }
      }
      progressValue = colIndex;
      refreshProgress();
    }
    for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
      for (colIndex = 2; colIndex < regionHeight - 2; colIndex += 1) {
        if (Options.toggled) {
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex - 1)] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex + 1)] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)]);
        }
        else {
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex - 1)] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY - 2)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex - 2)] = (byte)
              blendWeighted(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY - 1)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex + 1)] = (byte)
              blendAverage(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)]);
          if (((pixels[(rowIndex + offsetX)][(colIndex + offsetY)] == primaryColor ? 1 : 0) & 
            (pixels[(offsetX + rowIndex)][(colIndex + offsetY + 2)] != primaryColor ? 1 : 0)) != 0)
            scratch[rowIndex][(colIndex + 2)] = (byte)
              blendWeighted(pixels[(rowIndex + offsetX)][(colIndex + offsetY)], pixels[(offsetX + rowIndex)][(colIndex + offsetY + 1)]);
        }
      }
      progressValue = (regionHeight - 1 + rowIndex);
      refreshProgress();
    }
    for (colIndex = 0; colIndex < regionHeight; colIndex += 1)
      for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
        pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = scratch[rowIndex][colIndex];
  }

  /**
   * Neighbour blur: each pixel becomes a weighted mean of itself and its up to eight neighbours
   * inside the selection, written to a copy so reads see only original pixels.
   */
  public void applyBlur()
  {
    progressTitle = Strings.get(224);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    scratch = new byte[bufferRows][bufferCols];

    // Divisor for the mix, for example strength 505 gives 8 + 500/100 = 13, so a pixel with 8
    // neighbours keeps 5/13 of its own color.
    strength = (8 + (strength - 5) / 100);
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1)
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[rowIndex][colIndex];
    for (colIndex = offsetY; colIndex < offsetY + regionHeight; colIndex += 1) {
      for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1) {
        int surroundings = 0;
        int totalRed = 0;
        int totalGreen = 0;
        int totalBlue = 0;
        if (colIndex > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          surroundings++;
        }
        if (colIndex < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          surroundings++;
        }
        if (rowIndex > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          surroundings++;
        }
        if (rowIndex < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          surroundings++;
        }
        if (((colIndex > offsetY ? 1 : 0) & (rowIndex > offsetX ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          surroundings++;
        }
        if (((colIndex < offsetY + regionHeight - 1 ? 1 : 0) & 
          (rowIndex < offsetX + regionWidth - 1 ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          surroundings++;
        }
        if (((rowIndex > offsetX ? 1 : 0) & 
          (colIndex < offsetY + regionHeight - 1 ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          surroundings++;
        }
        if (((rowIndex < offsetX + regionWidth - 1 ? 1 : 0) & 
          (colIndex > offsetY ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          surroundings++;
        }
        int curR = unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        int curG = unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        int curB = unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        // When strength is smaller than the neighbour count the own-pixel weight turns negative,
        // which sharpens; clampByte holds the result in range.
        int valR = ((strength - surroundings) * curR + totalRed) / strength;
        int valG = ((strength - surroundings) * curG + totalGreen) / strength;
        int valB = ((strength - surroundings) * curB + totalBlue) / strength;
        scratch[rowIndex][colIndex] = rgbToIndex(clampByte(valR), clampByte(valG), clampByte(valB));
      }
      progressValue = (colIndex - offsetY);
      refreshProgress();
    }
    for (rowIndex = 0; rowIndex < bufferRows; rowIndex += 1)
      System.arraycopy(scratch[rowIndex], 0, pixels[rowIndex], 0, bufferCols);
  }

  /**
   * Pushes each pixel away from or toward the average of its neighbours by (100 - strength)/20.
   */
  public void applyDesaturate()
  {
    progressTitle = Strings.get(506);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    scratch = new byte[bufferRows][bufferCols];
    // Scales the counter, for example 505 gives 50, so the factor becomes 50/20 = 2.
    strength = ((strength - 5) / 10);
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1)
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1)
        scratch[rowIndex][colIndex] = pixels[rowIndex][colIndex];
    for (colIndex = offsetY; colIndex < offsetY + regionHeight; colIndex += 1) {
      for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1) {
        int surroundings = 0;
        int totalRed = 0;
        int totalGreen = 0;
        int totalBlue = 0;
        if (colIndex > offsetY) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][(colIndex - 1)]))]);
          surroundings++;
        }
        if (colIndex < offsetY + regionHeight - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][(colIndex + 1)]))]);
          surroundings++;
        }
        if (rowIndex > offsetX) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][colIndex]))]);
          surroundings++;
        }
        if (rowIndex < offsetX + regionWidth - 1) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][colIndex]))]);
          surroundings++;
        }
        if (((colIndex > offsetY ? 1 : 0) & (rowIndex > offsetX ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex - 1)]))]);
          surroundings++;
        }
        if (((colIndex < offsetY + regionHeight - 1 ? 1 : 0) & 
          (rowIndex < offsetX + regionWidth - 1 ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex + 1)]))]);
          surroundings++;
        }
        if (((rowIndex > offsetX ? 1 : 0) & 
          (colIndex < offsetY + regionHeight - 1 ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex - 1)][(colIndex + 1)]))]);
          surroundings++;
        }
        if (((rowIndex < offsetX + regionWidth - 1 ? 1 : 0) & 
          (colIndex > offsetY ? 1 : 0)) != 0) {
          totalRed += unsignedByte(palette[(3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          totalGreen += unsignedByte(palette[(1 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          totalBlue += unsignedByte(palette[(2 + 3 * unsignedByte(pixels[(rowIndex + 1)][(colIndex - 1)]))]);
          surroundings++;
        }
        int curR = unsignedByte(palette[(3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        int curG = unsignedByte(palette[(1 + 3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        int curB = unsignedByte(palette[(2 + 3 * unsignedByte(pixels[rowIndex][colIndex]))]);
        // A one-pixel selection has no neighbours and divides by zero here.
        int average = (totalRed + totalGreen + totalBlue) / (3 * surroundings);
        int valR = (100 - strength) * (curR - average) / 20 + curR;
        int valG = (100 - strength) * (curG - average) / 20 + curG;
        int valB = (100 - strength) * (curB - average) / 20 + curB;
        scratch[rowIndex][colIndex] = rgbToIndex(clampByte(valR), clampByte(valG), clampByte(valB));
      }
      progressValue = (colIndex - offsetY);
      refreshProgress();
    }
    for (rowIndex = 0; rowIndex < bufferRows; rowIndex += 1)
      System.arraycopy(scratch[rowIndex], 0, pixels[rowIndex], 0, bufferCols);
  }

  // Fills the area around the cursor that has the same color as the pixel under it.
  static void floodSame()
  {
    loadState();
    // selectionBuffer serves as a visited mask: ImageBridge value 0 means unvisited and 1 means
    // filled.
    Image selectionBuffer = Image.createImage(viewWidth, viewHeight);
    Graphics c = selectionBuffer.getGraphics();
    c.setColor(255, 255, 255);
    c.fillRect(0, 0, selectionBuffer.getWidth(), selectionBuffer.getHeight());
    ImageBridge.prepareImage(selectionBuffer);
    int modified = 1;
    byte oldColor = pixels[(cursorX + cursorOffsetX)][(cursorY + cursorOffsetY)];
    int newColor = pixelToColor(primaryColor);
    Graphics g = workImage.getGraphics();
    // Fill starts only when the cursor is inside the selection and not already the primary color,
    // since filling with the same color would never stop growing.
    if (((oldColor != primaryColor ? 1 : 0) & 
      (cursorX + cursorOffsetX >= offsetX ? 1 : 0) & 
      (cursorY + cursorOffsetY >= offsetY ? 1 : 0) & 
      (cursorX + cursorOffsetX < offsetX + regionWidth ? 1 : 0) & 
      (cursorY + cursorOffsetY < offsetY + regionHeight ? 1 : 0)) != 0) {
      pixels[(cursorX + cursorOffsetX)][(cursorY + cursorOffsetY)] = primaryColor;
      g.setColor(newColor);
      ImageBridge.setPixel(cursorX + cursorOffsetX, cursorY + cursorOffsetY, 1);
      g.fillRect(cursorX + cursorOffsetX, cursorY + cursorOffsetY, 1, 1);
      // Repeats forward and backward sweeps until no pixel changes; alternating direction lets the
      // fill reach around corners in fewer rounds.
      while (modified != 0)
      {
        modified = 0;
        for (int y = offsetY; y < offsetY + regionHeight; y++)
          for (int x = offsetX; x < offsetX + regionWidth; x++)
          {
            if (ImageBridge.getPixel(x, y) > 0)
            {
              // Neighbours may lie outside the selection; only image bounds are checked, so the
              // fill can spread past the selection edge.
              if ((x > 0) && (((ImageBridge.getPixel(x - 1, y) == 0 ? 1 : 0) & (pixels[(x - 1)][y] == oldColor ? 1 : 0)) != 0))
              {
                ImageBridge.setPixel(x - 1, y, 1);
                pixels[(x - 1)][y] = primaryColor;
                modified = 1;
              }
              if ((x < imageWidth - 1) && (((ImageBridge.getPixel(x + 1, y) == 0 ? 1 : 0) & (pixels[(x + 1)][y] == oldColor ? 1 : 0)) != 0))
              {
                ImageBridge.setPixel(x + 1, y, 1);
                pixels[(x + 1)][y] = primaryColor;
                modified = 1;
              }
              if ((y > 0) && (((ImageBridge.getPixel(x, y - 1) == 0 ? 1 : 0) & (pixels[x][(y - 1)] == oldColor ? 1 : 0)) != 0))
              {
                pixels[x][(y - 1)] = primaryColor;
                ImageBridge.setPixel(x, y - 1, 1);
                modified = 1;
              }
              if ((y < imageHeight - 1) && (((ImageBridge.getPixel(x, y + 1) == 0 ? 1 : 0) & (pixels[x][(y + 1)] == oldColor ? 1 : 0)) != 0))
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
                if ((x > 0) && (((ImageBridge.getPixel(x - 1, y) == 0 ? 1 : 0) & (pixels[(x - 1)][y] == oldColor ? 1 : 0)) != 0))
                {
                  ImageBridge.setPixel(x - 1, y, 1);
                  pixels[(x - 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((x < imageWidth - 1) && (((ImageBridge.getPixel(x + 1, y) == 0 ? 1 : 0) & (pixels[(x + 1)][y] == oldColor ? 1 : 0)) != 0))
                {
                  ImageBridge.setPixel(x + 1, y, 1);
                  pixels[(x + 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((y > 0) && (((ImageBridge.getPixel(x, y - 1) == 0 ? 1 : 0) & (pixels[x][(y - 1)] == oldColor ? 1 : 0)) != 0))
                {
                  pixels[x][(y - 1)] = primaryColor;
                  ImageBridge.setPixel(x, y - 1, 1);
                  modified = 1;
                }
                if ((y < imageHeight - 1) && (((ImageBridge.getPixel(x, y + 1) == 0 ? 1 : 0) & (pixels[x][(y + 1)] == oldColor ? 1 : 0)) != 0))
                {
                  pixels[x][(y + 1)] = primaryColor;
                  ImageBridge.setPixel(x, y + 1, 1);
                  modified = 1;
                }
              }
            }
          }
      }
      // Painting is deferred to the end so the loop only updates pixels and the mask.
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
    Image selectionBuffer = Image.createImage(viewWidth, viewHeight);
    Graphics c = selectionBuffer.getGraphics();
    c.setColor(255, 255, 255);
    c.fillRect(0, 0, selectionBuffer.getWidth(), selectionBuffer.getHeight());
    ImageBridge.prepareImage(selectionBuffer);
    int modified = 1;
    byte sc = secondaryColor;
    Graphics g = workImage.getGraphics();
    g.setColor(pixelToColor(primaryColor));
    // Fill stops at secondary-colored pixels instead of matching one color, so any other colors
    // are overwritten.
    if (((pixels[(cursorX + cursorOffsetX)][(cursorY + cursorOffsetY)] != sc ? 1 : 0) & 
      (cursorX + cursorOffsetX >= offsetX ? 1 : 0) & 
      (cursorY + cursorOffsetY >= offsetY ? 1 : 0) & 
      (cursorX + cursorOffsetX < offsetX + regionWidth ? 1 : 0) & 
      (cursorY + cursorOffsetY < offsetY + regionHeight ? 1 : 0)) != 0) {
      ImageBridge.setPixel(cursorX + cursorOffsetX, cursorY + cursorOffsetY, 1);
      pixels[(cursorX + cursorOffsetX)][(cursorY + cursorOffsetY)] = primaryColor;
      g.fillRect(cursorX + cursorOffsetX, cursorY + cursorOffsetY, 1, 1);
      while (modified != 0)
      {
        modified = 0;
        for (int y = offsetY; y < offsetY + regionHeight; y++)
          for (int x = offsetX; x < offsetX + regionWidth; x++)
          {
            if (ImageBridge.getPixel(x, y) > 0)
            {
              if ((x > 0) && (((ImageBridge.getPixel(x - 1, y) == 0 ? 1 : 0) & (pixels[(x - 1)][y] != sc ? 1 : 0)) != 0))
              {
                ImageBridge.setPixel(x - 1, y, 1);
                pixels[(x - 1)][y] = primaryColor;
                modified = 1;
              }
              if ((x < imageWidth - 1) && (((ImageBridge.getPixel(x + 1, y) == 0 ? 1 : 0) & (pixels[(x + 1)][y] != sc ? 1 : 0)) != 0))
              {
                ImageBridge.setPixel(x + 1, y, 1);
                pixels[(x + 1)][y] = primaryColor;
                modified = 1;
              }
              if ((y > 0) && (((ImageBridge.getPixel(x, y - 1) == 0 ? 1 : 0) & (pixels[x][(y - 1)] != sc ? 1 : 0)) != 0))
              {
                pixels[x][(y - 1)] = primaryColor;
                ImageBridge.setPixel(x, y - 1, 1);
                modified = 1;
              }
              if ((y < imageHeight - 1) && (((ImageBridge.getPixel(x, y + 1) == 0 ? 1 : 0) & (pixels[x][(y + 1)] != sc ? 1 : 0)) != 0))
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
                if ((x > 0) && (((ImageBridge.getPixel(x - 1, y) == 0 ? 1 : 0) & (pixels[(x - 1)][y] != sc ? 1 : 0)) != 0))
                {
                  ImageBridge.setPixel(x - 1, y, 1);
                  pixels[(x - 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((x < imageWidth - 1) && (((ImageBridge.getPixel(x + 1, y) == 0 ? 1 : 0) & (pixels[(x + 1)][y] != sc ? 1 : 0)) != 0))
                {
                  ImageBridge.setPixel(x + 1, y, 1);
                  pixels[(x + 1)][y] = primaryColor;
                  modified = 1;
                }
                if ((y > 0) && (((ImageBridge.getPixel(x, y - 1) == 0 ? 1 : 0) & (pixels[x][(y - 1)] != sc ? 1 : 0)) != 0))
                {
                  pixels[x][(y - 1)] = primaryColor;
                  ImageBridge.setPixel(x, y - 1, 1);
                  modified = 1;
                }
                if ((y < imageHeight - 1) && (((ImageBridge.getPixel(x, y + 1) == 0 ? 1 : 0) & (pixels[x][(y + 1)] != sc ? 1 : 0)) != 0))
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
    int g = 0;
    int h = BrushTransparencyCanvas.pickedColor;
    int m = 1;
    Graphics gc = workImage.getGraphics();
    int dx = x;
    int dy = y;
    // Works on a full copy, then copies the brush area back and paints it, so progress drawing
    // never shows a half pasted brush.
    scratch = new byte[pixels.length][pixels[0].length];
    for (int j = 0; j < imageWidth; j++)
      for (int k = 0; k < imageHeight; k++)
        scratch[j][k] = pixels[j][k];
    int i;
    if (alpha == 0) {
      for (i = 0; i < brushRows; i++)
      {
        for (g = 0; g < brushCols; g++)
          if (((g + dx > -1 ? 1 : 0) & (g + dx < imageWidth ? 1 : 0) & 
            (i + dy > -1 ? 1 : 0) & (i + dy < imageHeight ? 1 : 0)) != 0 && 
            unsignedByte(brushPixels[g][i]) != unsignedByte(h))
            scratch[(g + dx)][(i + dy)] = brushPixels[g][i];
        progressValue = i;
        refreshProgress();
      }
    }
    else {
      for (i = 0; i < brushRows; i++) {
        for (g = 0; g < brushCols; g++)
          if (((g + dx > -1 ? 1 : 0) & (g + dx < imageWidth ? 1 : 0) & 
            (i + dy > -1 ? 1 : 0) & (i + dy < imageHeight ? 1 : 0)) != 0 && 
            unsignedByte(brushPixels[g][i]) != unsignedByte(h))
          {
            // For example alpha 25 keeps 25% of the old channel and adds 75% of the brush channel.
            scratch[(g + dx)][(i + dy)] = rgbToIndex((redAt(scratch[(g + dx)][(i + dy)]) * alpha / 100 + redAt(brushPixels[g][i]) * (100 - alpha) / 100), (greenAt(scratch[(g + dx)][(i + dy)]) * alpha / 100 + greenAt(brushPixels[g][i]) * (100 - alpha) / 100), (blueAt(scratch[(g + dx)][(i + dy)]) * alpha / 100 + blueAt(brushPixels[g][i]) * (100 - alpha) / 100));
          }
        progressValue = i;
        refreshProgress();
      }
    }

    progressTitle = Strings.get(225);
    progressText = Strings.get(226);
    progressValue = 0;
    progressMax = (brushRows - 1);
    refreshProgress();
    for (i = 0; i < brushRows; i++) {
      for (g = 0; g < brushCols; g++)
        if (((g + dx > -1 ? 1 : 0) & (g + dx < imageWidth ? 1 : 0) & 
          (i + dy > -1 ? 1 : 0) & (i + dy < imageHeight ? 1 : 0)) != 0)
        {
          byte byteOld = scratch[(g + dx)][(i + dy)];
          pixels[(g + dx)][(i + dy)] = byteOld;
          gc.setColor(pixelToColor(byteOld));
          gc.fillRect(g + dx, i + dy, 1, 1);
        }
      progressValue = i;
      refreshProgress();
    }
  }

  /**
   * Replaces every primary-colored pixel in the selection with the secondary color.
   */
  public void fillTransparent()
  {
    progressTitle = Strings.get(227);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (regionWidth - 1);
    refreshProgress();
    Graphics gc = workImage.getGraphics();
    int m = 0;
    int n = 1;
    gc.setColor(pixelToColor(secondaryColor));
    for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1) {
      for (colIndex = offsetY; colIndex < offsetY + regionHeight; colIndex += 1) {
        if (pixels[rowIndex][colIndex] == primaryColor) {
          pixels[rowIndex][colIndex] = secondaryColor;
          gc.fillRect(rowIndex, colIndex, 1, 1);
        }
      }
      progressValue = (rowIndex - offsetX);
      refreshProgress();
    }
  }

  static void resetViewport()
  {
    EditorCanvas.mapOriginX = 0;
    EditorCanvas.mapOriginY = 0;
    EditorCanvas.lastImageWidth = imageWidth;
    EditorCanvas.lastImageHeight = imageHeight;
  }

  /**
   * Doubles the image size through rescaleImage and then clamps the visible area and cursor to the
   * new size.
   */
  public void zoomIn()
  {
    SizeDialog.width = (imageWidth * 2);
    SizeDialog.height = (imageHeight * 2);
    rescaleImage();
    imageWidth = SizeDialog.width;
    imageHeight = SizeDialog.height;
    // The visible area never exceeds maxVisibleWidth or maxVisibleHeight.
    if (imageWidth < EditorCanvas.brushSize2 + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.brushSize2;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    ready = true;
    resetViewport();
    // adr records whether the cursor falls outside the image, so the viewport is recalculated only
    // then.
    int adr = (EditorCanvas.scrollX + EditorCanvas.cursorCol > imageWidth - 1 ? 1 : 0) | 
      (EditorCanvas.scrollY + EditorCanvas.cursorPixelY > imageHeight - 1 ? 1 : 0);
    if (EditorCanvas.scrollX + cursorOffsetX > imageWidth - 1)
      cursorOffsetX = (imageWidth - 1 - EditorCanvas.scrollX);
    if (EditorCanvas.scrollY + cursorOffsetY > imageHeight - 1)
      cursorOffsetY = (imageHeight - 1 - EditorCanvas.scrollY);
    if (adr != 0)
      EditorCanvas.recalcViewport();
  }

  // Scales the image to the new size, filling every second row from the rows around it.
  public void rescaleImage()
  {
    progressTitle = Strings.get(228);
    progressText = Strings.get(215);
    progressValue = 0;
    progressMax = (SizeDialog.height - 1);
    refreshProgress();
    int overRun2 = 0;
    int n = 0;
    scratch = new byte[bufferRows][bufferCols];
    Graphics gc = workImage.getGraphics();
    boolean smoothing = Options.toggled;
    for (colIndex = 0; colIndex < SizeDialog.height; colIndex += 1)
    {
      for (rowIndex = 0; rowIndex < SizeDialog.width; rowIndex += 1)
      {
        int xpos2 = (rowIndex + 1) * imageWidth;
        int ypos2 = (colIndex + 1) * imageHeight;
        // Maps target cell to source cell, for example with width doubled from 10 to 20, target 5
        // gives (6*10-1)/20 = 2.
        byte byteTmp3 = pixels[((xpos2 - 1) / SizeDialog.width)][((ypos2 - 1) / SizeDialog.height)];
        scratch[rowIndex][colIndex] = byteTmp3;
        gc.setColor(pixelToColor(byteTmp3));
        gc.fillRect(rowIndex, colIndex, 1, 1);
        // While smoothing, the row below is the sampled color at half brightness.
        if (smoothing | !smoothing & rowIndex > SizeDialog.width)
        {
          scratch[rowIndex][(colIndex + 1)] = 
            rgbToIndex(redAt(byteTmp3) / 2, 
            greenAt(byteTmp3) / 2, 
            blueAt(byteTmp3) / 2);
          gc.setColor(pixelToColor(scratch[rowIndex][(colIndex + 1)]));
          gc.fillRect(rowIndex, colIndex + 1, 1, 1);
        }
        else if (((!smoothing ? 1 : 0) & (colIndex + 2 > SizeDialog.height ? 1 : 0)) != 0)
        {
          scratch[rowIndex][(colIndex + 1)] = 
            rgbToIndex(redAt(byteTmp3) / 3, 
            greenAt(byteTmp3) / 3, 
            blueAt(byteTmp3) / 3);
          gc.setColor(pixelToColor(scratch[rowIndex][(colIndex + 1)]));
          gc.fillRect(rowIndex, colIndex + 1, 1, 1);
        } else {
          int xpos3 = (rowIndex + 1) * imageWidth;
          // Samples the source two target rows further down and mixes it into the odd row, divided
          // by three.
          int ypos3 = (colIndex + 3) * imageHeight;
          byte byteTmp4 = pixels[((xpos3 - 1) / SizeDialog.width)][((ypos3 - 1) / SizeDialog.height)];
          scratch[rowIndex][(colIndex + 1)] = 
            rgbToIndex((redAt(byteTmp4) + redAt(byteTmp3)) / 3, 
            (greenAt(byteTmp4) + greenAt(byteTmp3)) / 3, 
            (blueAt(byteTmp4) + blueAt(byteTmp3)) / 3);
          gc.setColor(pixelToColor(scratch[rowIndex][(colIndex + 1)]));
          gc.fillRect(rowIndex, colIndex + 1, 1, 1);
        }
      }
      progressValue = colIndex;
      refreshProgress();
      colIndex++;
    }
    int copied = 0;
    for (int j = 0; j < bufferRows; j++)
      System.arraycopy(scratch[j], 0, pixels[j], 0, bufferCols);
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

  public void repaintNow()
  {
    repaint();
    serviceRepaints();
  }

  /**
   * Redraws the selection from pixels onto workImage while showing a progress screen.
   */
  public void showProgress(String title, String icon)
  {
    busy = true;
    progressTitle = title;
    progressText = icon;
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    Graphics gw = workImage.getGraphics();
    for (colIndex = offsetY; colIndex < offsetY + regionHeight; colIndex += 1) {
      for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1) {
        gw.setColor(pixelToColor(pixels[rowIndex][colIndex]));
        gw.fillRect(rowIndex, colIndex, 1, 1);
      }
      progressValue = (colIndex - offsetY);
      refreshProgress();
    }
    busy = false;
  }

  public void keyReleased(int key)
  {
    MultiME.globalKeyReleased(this, key);
  }

  /**
   * Changes contrast around 127; with the default palette each pixel is remapped, otherwise the
   * palette itself is edited and the image redrawn.
   */
  public void adjustBrightness()
  {
    // Factor in percent of 50, for example strength 505 gives 50 which leaves colors unchanged.
    int g = (1005 - strength) / 10;
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(49);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(127 + (redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - 127) * g / 50), 
            clampByte(127 + (greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - 127) * g / 50), 
            clampByte(127 + (blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - 127) * g / 50));
        progressValue = colIndex;
        refreshProgress();
      }
      busy = false;
      showProgress(Strings.get(49), Strings.get(51));
    }
    else {
      for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
        palette[(rowIndex * 3)] = 
          clampByte(127 + (unsignedByte(palette[(rowIndex * 3)]) - 127) * g / 50);
        palette[(rowIndex * 3 + 1)] = 
          clampByte(127 + (unsignedByte(palette[(rowIndex * 3 + 1)]) - 127) * g / 50);
        palette[(rowIndex * 3 + 2)] = 
          clampByte(127 + (unsignedByte(palette[(rowIndex * 3 + 2)]) - 127) * g / 50);
      }
      renderPreview(Strings.get(49), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    }
  }

  /**
   * Adds twice (f - 50) to each of the channels, on the pixels or on the palette.
   */
  public void adjustExposure()
  {
    int f = (1005 - strength) / 10;
    if (EditorCanvas.isDefaultPalette()) {
      busy = true;
      progressTitle = Strings.get(52);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            (f - 50) * 2), clampByte(
            greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + (
            f - 50) * 2), 
            clampByte(blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            (f - 50) * 2));
        progressValue = colIndex;
        refreshProgress();
      }
      showProgress(Strings.get(52), Strings.get(51));
    } else {
      for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
        palette[(rowIndex * 3)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3)]) + (f - 50) * 2);
        palette[(rowIndex * 3 + 1)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 1)]) + (f - 50) * 2);
        palette[(rowIndex * 3 + 2)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 2)]) + (f - 50) * 2);
      }
      renderPreview(Strings.get(52), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    }
  }

  static void fillWithSecondaryPixels()
  {
    for (int i = 0; i < EditorCanvas.canvasWidth; i++)
      for (int j = 0; j < EditorCanvas.canvasHeight; j++)
        EditorCanvas.pixels[i][j] = EditorCanvas.altColor;
    Graphics gc = EditorCanvas.workImage.getGraphics();
    gc.setColor(EditorCanvas.paletteColor(EditorCanvas.altColor));
    gc.fillRect(0, 0, EditorCanvas.gridHeight, EditorCanvas.gridWidth);
  }

  static void fillWithPrimary()
  {
    for (int i = 0; i < EditorCanvas.canvasWidth; i++)
      for (int j = 0; j < EditorCanvas.canvasHeight; j++)
        EditorCanvas.pixels[i][j] = EditorCanvas.curColor;
    Graphics gc = EditorCanvas.workImage.getGraphics();
    gc.setColor(EditorCanvas.paletteColor(EditorCanvas.curColor));
    gc.fillRect(0, 0, EditorCanvas.gridHeight, EditorCanvas.gridWidth);
  }

  /**
   * 768 entries are 256 colors of three bytes each.
   */
  static void invertPalette()
  {
    for (int i = 0; i < 768; i++)
      EditorCanvas.palette[i] = (byte)(255 - EditorCanvas.palette[i]);
  }

  /**
   * The loop bound is fixed at 2049, so selectionMarks must hold at least that many entries.
   */
  static void invertSelection()
  {
    for (int i = 0; i < 2049; i++)
      EditorCanvas.keyHeld[i] = (!EditorCanvas.keyHeld[i]);
  }

  /**
   * Scales red, green and blue by ToneParams.values over 50, so 50 leaves a channel unchanged.
   */
  public void applyWarmTone()
  {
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
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * redScale / 50), 
            clampByte(greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * greenScale / 50), 
            clampByte(blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * blueScale / 50));
        progressValue = colIndex;
        refreshProgress();
      }
      showProgress(Strings.get(53), Strings.get(51));
    } else {
      for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
        palette[(rowIndex * 3)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3)]) * redScale / 50);
        palette[(rowIndex * 3 + 1)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 1)]) * greenScale / 50);
        palette[(rowIndex * 3 + 2)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 2)]) * blueScale / 50);
      }
      renderPreview(Strings.get(53), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    }
  }

  /**
   * Moves each channel away from the pixel's gray average by (value - 50)/50; 50 leaves it
   * unchanged and 0 makes it gray.
   */
  public void adjustSaturation()
  {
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
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
          int average = (redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)])) / 3;
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            (redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - average) * (redScale - 50) / 50), 
            clampByte(greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            (greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - average) * (greenScale - 50) / 50), 
            clampByte(blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) + 
            (blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) - average) * (blueScale - 50) / 50));
        }
        progressValue = colIndex;
        refreshProgress();
      }
      showProgress(Strings.get(458), Strings.get(51));
    } else {
      for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
        int average = (unsignedByte(palette[(rowIndex * 3)]) + unsignedByte(palette[(rowIndex * 3 + 1)]) + 
          unsignedByte(palette[(rowIndex * 3 + 2)])) / 3;
        palette[(rowIndex * 3)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3)]) + (unsignedByte(palette[(rowIndex * 3)]) - average) * (redScale - 50) / 50);
        palette[(rowIndex * 3 + 1)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 1)]) + (unsignedByte(palette[(rowIndex * 3 + 1)]) - average) * (greenScale - 50) / 50);
        palette[(rowIndex * 3 + 2)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 2)]) + (unsignedByte(palette[(rowIndex * 3 + 2)]) - average) * (blueScale - 50) / 50);
      }
      renderPreview(Strings.get(458), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    }
  }

  /**
   * Multiplies every channel by f/50, for example strength 505 gives f 50 and no change.
   */
  public void adjustGain()
  {
    int f = (1005 - strength) / 10;
    if (EditorCanvas.isDefaultPalette())
    {
      busy = true;
      progressTitle = Strings.get(54);
      progressText = Strings.get(50);
      progressValue = 0;
      progressMax = (regionHeight - 1);
      refreshProgress();
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1)
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * f / 50), 
            clampByte(greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * f / 50), 
            clampByte(blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]) * f / 50));
        progressValue = colIndex;
        refreshProgress();
      }
      showProgress(Strings.get(54), Strings.get(51));
    } else {
      for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
        palette[(rowIndex * 3)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3)]) * f / 50);
        palette[(rowIndex * 3 + 1)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 1)]) * f / 50);
        palette[(rowIndex * 3 + 2)] = 
          clampByte(unsignedByte(palette[(rowIndex * 3 + 2)]) * f / 50);
      }
      renderPreview(Strings.get(54), Strings.get(51));
      if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    }
  }

  /**
   * Redraws the whole image from pixels onto workImage, used after the palette itself changed.
   */
  public void renderPreview(String title, String icon)
  {
    busy = true;
    progressTitle = title;
    progressText = icon;
    progressValue = 0;
    progressMax = (imageHeight - 1);
    refreshProgress();
    Graphics gw = workImage.getGraphics();
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1) {
        gw.setColor(pixelToColor(pixels[rowIndex][colIndex]));
        gw.fillRect(rowIndex, colIndex, 1, 1);
      }
      progressValue = colIndex;
      refreshProgress();
    }
    busy = false;
  }

  /**
   * Sets each selection pixel to the primary color with a chance of Tolerance.value percent.
   */
  static void sprinkle()
  {
    loadState();
    Graphics g = workImage.getGraphics();
    int a = 0;
    int b = 1;

    g.setColor(pixelToColor(primaryColor));

    Random random = new Random();

    for (rowIndex = offsetX; rowIndex < offsetX + regionWidth; rowIndex += 1) {
      for (colIndex = offsetY; colIndex < offsetY + regionHeight; colIndex += 1) {
        if (Math.abs(random.nextInt() % 100) < Tolerance.value) {
          pixels[rowIndex][colIndex] = primaryColor;
          g.fillRect(rowIndex, colIndex, 1, 1);
        }
      }
    }
  }

  /**
   * Fills every pixel marked in EditorCanvas.shapeImage with the primary color.
   */
  static void replaceSelection()
  {
    loadState();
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
   * Draws a w by h block of pixels starting at px,py as 2x2 squares at x0,y0.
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
   * clearTone resets all values to 0 and applies the saturation step with them, so the warm tone
   * is applied to a grayscale image.
   */
  public void applyWarmTonePreset()
  {
    clearTone();
    ToneParams.values[0] = 50;
    ToneParams.values[1] = 40;
    ToneParams.values[2] = 30;
    applyWarmTone();
  }

  public void clearTone()
  {
    ToneParams.values[0] = 0;
    ToneParams.values[1] = 0;
    ToneParams.values[2] = 0;
    adjustSaturation();
  }

  /**
   * Manhattan distance between two palette colors, 0..765.
   */
  public int colorDistance(int a, int b)
  {
    return Math.abs(redAt(a) - redAt(b)) + 
      Math.abs(greenAt(a) - greenAt(b)) + 
      Math.abs(blueAt(a) - blueAt(b));
  }

  /**
   * Counts the colors in use and merges nearest pairs until the count drops to the power of two
   * below it, for example 20 colors give 20 - 16 = 4 merges.
   */
  public void reduceColors()
  {
    boolean[] gVector = new boolean[256];

    for (rowIndex = 0; rowIndex < 256; rowIndex += 1)
      gVector[rowIndex] = false;
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1)
        gVector[(unsignedByte(pixels[rowIndex][colIndex]))] = true;
    }
    int spare = 0;
    int j = 0;
    int spare2 = 0;
    for (int k = 0; k < 256; k++) {
      if (gVector[k]) {
        j++;
      }
    }
    int g = j;
    int x;
    if (g <= 2) x = 1; else
      if (g <= 4) x = 2; else
        if (g <= 8) x = 3; else
          if (g <= 16) x = 4; else
            if (g <= 32) x = 5; else
              if (g <= 64) x = 6; else
                if (g <= 128) x = 7; else x = 8;
    // Two colors or fewer leave x at 0 and nothing is merged.
    if (--x > 0) {
      int y = j - EditorCanvas.power(2, x);
      int spare3 = 0;
      busy = true;
      progressTitle = Strings.get(478);
      progressMax = y;
      progressValue = 0;
      refreshProgress();
      for (int i = 0; i < y; i++) {
        progressValue = i;
        progressText = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(i + 1)))).
          append("/").append(Integer.toString(y))));
        mergeNearestColor();
        refreshProgress();
      }
    }
  }

  /**
   * Finds the two palette colors in use that are closest and recolors every pixel of one with the
   * other, reducing the used color count by one.
   */
  public void mergeNearestColor()
  {
    // Comparison is by reference, so the progress screen opens only when progressText holds the
    // same string object returned by Strings.get.
    if (progressText == Strings.get(478)) {
      busy = true;
      progressTitle = Strings.get(478);
      progressValue = 0;
      progressMax = 16;
      refreshProgress();
    }
    boolean[] gVector = new boolean[256];

    for (rowIndex = 0; rowIndex < 256; rowIndex += 1)
      gVector[rowIndex] = false;
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1) {
        gVector[(unsignedByte(EditorCanvas.pixels[rowIndex][colIndex]))] = true;
      }
    }
    int[] g1Numbers = new int[256];
    int[] g2Numbers = new int[256];
    for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
      g1Numbers[rowIndex] = Integer.MAX_VALUE;
      g2Numbers[rowIndex] = 0;
    }
    for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
      for (colIndex = 0; colIndex < 256; colIndex += 1)
      {
        if (gVector[rowIndex] & gVector[colIndex] & 
          (colIndex != rowIndex) & 
          (colorDistance(rowIndex, colIndex) < g1Numbers[rowIndex])) {
          g1Numbers[rowIndex] = colorDistance(rowIndex, colIndex);
          g2Numbers[rowIndex] = colIndex;
        }
      }
      if (progressText == Strings.get(478)) {
        progressValue = (rowIndex / 16);
        refreshProgress();
      }
    }

    int s = Integer.MAX_VALUE;
    // Stays 256 when fewer than two colors are used, since every distance then stays at MAX_VALUE.
    int nearest = 256;
    for (rowIndex = 0; rowIndex < 256; rowIndex += 1) {
      if (g1Numbers[rowIndex] < s) {
        s = g1Numbers[rowIndex];
        nearest = rowIndex;
      }
    }
    // Fewer than two colors in use: nothing to merge.
    if (nearest == 256) return;

    for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1) {
      for (colIndex = 0; colIndex < imageHeight; colIndex += 1)
        if (unsignedByte(EditorCanvas.pixels[rowIndex][colIndex]) == g2Numbers[nearest])
          EditorCanvas.pixels[rowIndex][colIndex] = (byte)nearest;
    }
  }

  /**
   * Maps every pixel through its palette color to the index toPaletteIndex chooses for it.
   */
  public void remapToPalette() {
    busy = true;
    progressTitle = Strings.get(106);
    progressText = Strings.get(48);
    progressValue = 0;
    progressMax = (imageHeight - 1);
    refreshProgress();
    for (colIndex = 0; colIndex < imageHeight; colIndex += 1) {
      for (rowIndex = 0; rowIndex < imageWidth; rowIndex += 1)
        pixels[rowIndex][colIndex] = 
          EditorCanvas.toPaletteIndex
          (
          palette[(3 * unsignedByte(pixels[rowIndex][colIndex]))], 
          palette[(1 + 3 * unsignedByte(pixels[rowIndex][colIndex]))], 
          palette[(2 + 3 * unsignedByte(pixels[rowIndex][colIndex]))]);
      progressValue = colIndex;
      refreshProgress();
    }
    EditorCanvas.refreshRepaint();
    if (EditorCanvas.bufferReady) EditorCanvas.buildPreview();
    EditorCanvas.redrawAll = true;
    EditorCanvas.flipped = true;
    EditorCanvas.pendingEdit = false;
  }

  /**
   * Rotates the selection by 90 degrees through scratch, clockwise or counter-clockwise by
   * Options.toggled; the turned block keeps the selection's corner (cut at the picture's edge), the
   * rest of the old selection takes the secondary color and the selection takes the turned size.
   */
  public void invertSelectionMarks()
  {
    busy = true;
    progressTitle = Strings.get(35);
    progressText = Strings.get(36);
    progressValue = 0;
    progressMax = (regionWidth - 1);
    refreshProgress();
    scratch = new byte[regionHeight][regionWidth];
    boolean rotate90 = Options.toggled;
    for (int x = offsetX; x < offsetX + regionWidth; x++) {
      for (int y = offsetY; y < offsetY + regionHeight; y++) {
        if (rotate90)
          scratch[(regionHeight - (y - offsetY) - 1)][(x - offsetX)] = 
            pixels[x][y];
        else {
          scratch[(y - offsetY)][(regionWidth - (x - offsetX) - 1)] = 
            pixels[x][y];
        }
        pixels[x][y] = secondaryColor;
      }
      progressValue = (x - offsetX);
      refreshProgress();
    }
    progressTitle = Strings.get(35);
    progressText = Strings.get(37);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    for (int x = offsetX; x < offsetX + regionHeight & x < imageWidth; x++) {
      for (int y = offsetY; y < offsetY + regionWidth & y < imageHeight; y++) {
        pixels[x][y] = scratch[(x - offsetX)][(y - offsetY)];
      }
      progressValue = (x - offsetX);
      refreshProgress();
    }
    EditorCanvas.lastImageWidth = Math.min(regionHeight, imageWidth - offsetX);
    EditorCanvas.lastImageHeight = Math.min(regionWidth, imageHeight - offsetY);
    busy = false;
  }

  /**
   * Swaps columns across the vertical center of the selection; with an odd width the middle column
   * stays.
   */
  public void mirrorColumns()
  {
    busy = true;
    progressTitle = Strings.get(38);
    progressText = Strings.get(39);
    progressValue = 0;
    progressMax = (regionWidth / 2 - 1);
    refreshProgress();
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

  /**
   * Swaps rows across the horizontal center of the selection.
   */
  public void mirrorVertical()
  {
    busy = true;
    progressTitle = Strings.get(38);
    progressText = Strings.get(39);
    progressValue = 0;
    progressMax = (regionHeight / 2 - 1);
    refreshProgress();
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
   * Sets the new canvas size from SizeDialog, filling any newly exposed area with the secondary
   * color, then resets selection, scroll and cursor to the origin.
   */
  public void cropCanvas()
  {
    EditorCanvas.saveState();
    Graphics g = workImage.getGraphics();
    g.setColor(pixelToColor(secondaryColor));
    busy = true;
    progressTitle = Strings.get(40);
    progressText = Strings.get(41);
    progressValue = 0;
    progressMax = (SizeDialog.height - 1);
    refreshProgress();
    for (int y = 0; y < SizeDialog.height; y++) {
      for (int x = 0; x < SizeDialog.width; x++)
        if (((x >= imageWidth ? 1 : 0) | (y >= imageHeight ? 1 : 0)) != 0)
        {
          pixels[x][y] = secondaryColor;
          g.fillRect(x, y, 1, 1);
        }
      progressValue = y;
      refreshProgress();
    }
    busy = false;
    imageWidth = SizeDialog.width;
    imageHeight = SizeDialog.height;
    if (imageWidth < EditorCanvas.brushSize2 + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.brushSize2;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    EditorCanvas.mapOriginX = 0;
    EditorCanvas.mapOriginY = 0;
    EditorCanvas.lastImageWidth = imageWidth;
    EditorCanvas.lastImageHeight = imageHeight;
    EditorCanvas.scrollX = 0;
    EditorCanvas.scrollY = 0;
    EditorCanvas.cursorX2 = 0;
    EditorCanvas.cursorY = 0;
    EditorCanvas.cursorCol = 0;
    EditorCanvas.cursorPixelY = 0;
  }

  /**
   * Rescales the image to the SizeDialog size by nearest neighbour, then resets selection, scroll
   * and cursor.
   */
  public void resizeKeepingPixels()
  {
    EditorCanvas.saveState();
    Graphics g = workImage.getGraphics();
    busy = true;
    progressTitle = Strings.get(42);
    progressText = Strings.get(41);
    progressValue = 0;
    progressMax = (SizeDialog.height - 1);
    refreshProgress();
    scratch = new byte[bufferRows][bufferCols];
    for (int y = 0; y < SizeDialog.height; y++) {
      for (int x = 0; x < SizeDialog.width; x++)
      {
        int xpos2 = (x + 1) * imageWidth;
        int ypos2 = (y + 1) * imageHeight;
        byte pixel = pixels[((xpos2 - 1) / SizeDialog.width)][((ypos2 - 1) / SizeDialog.height)];
        scratch[x][y] = pixel;
        g.setColor(pixelToColor(pixel));
        g.fillRect(x, y, 1, 1);
      }
      progressValue = y;
      refreshProgress();
    }
    busy = false;
    int copied = 0;
    for (int j = 0; j < bufferRows; j++)
      System.arraycopy(scratch[j], 0, pixels[j], 0, bufferCols);
    imageWidth = SizeDialog.width;
    imageHeight = SizeDialog.height;
    if (imageWidth < EditorCanvas.brushSize2 + 1) EditorCanvas.viewWidth = imageWidth; else
      EditorCanvas.viewWidth = EditorCanvas.brushSize2;
    if (imageHeight < EditorCanvas.maxViewHeight + 1) EditorCanvas.viewHeight = imageHeight; else
      EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
    EditorCanvas.mapOriginX = 0;
    EditorCanvas.mapOriginY = 0;
    EditorCanvas.lastImageWidth = imageWidth;
    EditorCanvas.lastImageHeight = imageHeight;
    EditorCanvas.scrollX = 0;
    EditorCanvas.scrollY = 0;
    EditorCanvas.cursorX2 = 0;
    EditorCanvas.cursorY = 0;
    EditorCanvas.cursorCol = 0;
    EditorCanvas.cursorPixelY = 0;
  }

  /**
   * Emboss-like gray: each pixel averages its own brightness with the inverted brightness of the
   * pixel k steps down and right.
   */
  public void applyShading()
  {
    busy = true;
    progressTitle = Strings.get(505);
    progressText = Strings.get(50);
    progressValue = 0;
    progressMax = (regionHeight - 1);
    refreshProgress();
    // A negative k looks up and left, so that branch walks backward to read neighbours before they
    // are overwritten.
    int k = EditorCanvas.offsetSetting - 25;
    if (k >= 0) {
      for (colIndex = 0; colIndex < regionHeight; colIndex += 1) {
        for (rowIndex = 0; rowIndex < regionWidth; rowIndex += 1) {
          int r;
          int g;
          int b;
          int R;
          int G;
          int B;
          // Pixels whose neighbour would fall outside the selection use their own inverse, which
          // gives middle gray.
          if (((colIndex < regionHeight - k ? 1 : 0) & (rowIndex < regionWidth - k ? 1 : 0)) != 0)
          {
            r = redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            g = greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            b = blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            R = 255 - redAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
            G = 255 - greenAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
            B = 255 - blueAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
          } else {
            r = redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            g = greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            b = blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            R = 255 - redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            G = 255 - greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            B = 255 - blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          }
          int grayLevel = ((b + r + g) / 3 + (B + R + G) / 3) / 2;
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(grayLevel), clampByte(grayLevel), clampByte(grayLevel));
        }
        progressValue = colIndex;
        refreshProgress();
      }
    }
    else {
      for (colIndex = regionHeight - 1; colIndex > -1; colIndex--) {
        for (rowIndex = regionWidth - 1; rowIndex > -1; rowIndex--) {
          int r;
          int g;
          int b;
          int R;
          int G;
          int B;
          if (((colIndex > -1 * k - 1 ? 1 : 0) & (rowIndex > -1 * k - 1 ? 1 : 0)) != 0)
          {
            r = redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            g = greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            b = blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            R = 255 - redAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
            G = 255 - greenAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
            B = 255 - blueAt(pixels[(rowIndex + offsetX + k)][(colIndex + offsetY + k)]);
          } else {
            r = redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            g = greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            b = blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            R = 255 - redAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            G = 255 - greenAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
            B = 255 - blueAt(pixels[(rowIndex + offsetX)][(colIndex + offsetY)]);
          }
          int grayLevel = ((b + r + g) / 3 + (B + R + G) / 3) / 2;
          pixels[(rowIndex + offsetX)][(colIndex + offsetY)] = 
            rgbToIndex(clampByte(grayLevel), clampByte(grayLevel), clampByte(grayLevel));
        }
        progressValue = (regionHeight - 1 - colIndex);
        refreshProgress();
      }
    }
    showProgress(Strings.get(505), Strings.get(51));
  }

  /**
   * Sine for whole degrees scaled by 1000; negative angles use the sine of the positive angle, so
   * the sign is lost for them.
   */
  public int sinDegrees(int x)
  {
    return sineTable[Math.abs(x % 360)];
  }

  /**
   * Runs the operation chosen by pendingAction once; ready is cleared first so repaints during the
   * long work do not start it again.
   */
  public void runPendingAction()
  {
    if (ready) {
      ready = false;
      busy = true;
      if (pendingAction == 1)
        pasteBrush(PastePosition.cursorX + PastePosition.scrollX, PastePosition.cursorY + PastePosition.scrollY, Tolerance.value);
      if (pendingAction == 2) {
        applyBlur();
        showProgress(Strings.get(224), Strings.get(229));
      }
      if (pendingAction == 3) {
        applyGlow();
        showProgress(Strings.get(214), Strings.get(229));
      }
      if (pendingAction == 4) {
        applyLinearGradient();
        showProgress(Strings.get(216), Strings.get(229));
      }
      if (pendingAction == 5) {
        applyWave();
        showProgress(Strings.get(217), Strings.get(229));
      }
      if (pendingAction == 6)
        applySparkle(EditorCanvas.counter);
      if (pendingAction == 7)
        zoomIn();
      if (pendingAction == 8) {
        applyEdgeSmooth();
        showProgress(Strings.get(220), Strings.get(226));
      }
      if (pendingAction == 9) {
        applyBevel();
        showProgress(Strings.get(221), Strings.get(226));
      }
      if (pendingAction == 10)
        applyShadow(BrushSettings.shadowX, BrushSettings.shadowY);
      if (pendingAction == 11) {
        applySharpen();
        showProgress(Strings.get(223), Strings.get(226));
      }
      if (pendingAction == 12)
        fillTransparent();
      if (pendingAction == 13)
        applyNoise(EditorCanvas.counter);
      // Maps the counter to a relief strength, for example counter 600 gives 255 - 60 = 195.
      if (pendingAction == 14)
        applyRelief(255 - EditorCanvas.counter * EditorCanvas.counter / 6000);
      if (pendingAction == 15)
        adjustBrightness();
      if (pendingAction == 16)
        adjustExposure();
      if (pendingAction == 17)
        applyWarmTone();
      if (pendingAction == 18)
        adjustSaturation();
      if (pendingAction == 19)
        adjustGain();
      if (pendingAction == 20)
        applyWarmTonePreset();
      if (pendingAction == 21)
        clearTone();
      if (pendingAction == 22)
        remapToPalette();
      if (pendingAction == 23) {
        invertSelectionMarks();
        showProgress(Strings.get(35), Strings.get(51));
      }
      if (pendingAction == 24) {
        mirrorColumns();
        showProgress(Strings.get(38), Strings.get(51));
      }
      if (pendingAction == 25) {
        mirrorVertical();
        showProgress(Strings.get(38), Strings.get(51));
      }
      if (pendingAction == 26)
        cropCanvas();
      if (pendingAction == 27)
        resizeKeepingPixels();
      if (pendingAction == 28)
        showProgress(Strings.get(226), Strings.get(226));
      if (pendingAction == 29) {
        progressText = Strings.get(478);
        mergeNearestColor();
        showProgress(Strings.get(226), Strings.get(226));
      }
      if (pendingAction == 30) {
        reduceColors();
        showProgress(Strings.get(226), Strings.get(226));
      }
      if (pendingAction == 31)
        applyShading();
      if (pendingAction == 32) {
        applyDesaturate();
        showProgress(Strings.get(506), Strings.get(51));
      }
      // Copies any changed image size back, since the operations only change the local copy.
      EditorCanvas.gridHeight = imageWidth;
      EditorCanvas.gridWidth = imageHeight;
      busy = false;
      EditorCanvas.flipped = true;
      EditorCanvas.currentFile = "";
      TallaVex.display.setCurrent(TallaVex.settings);
    }
  }

  /**
   * While ready, the first paint loads state and starts the queued action, unless a notice has to
   * be shown first on platforms other than 1.
   */
  protected void paint(Graphics g)
  {
    if (ready) {
      loadState();
      if (((MainCanvas.getPlatform() == 1 ? 1 : 0) | (!EditorCanvas.autoSave2 ? 1 : 0)) != 0) {
        runPendingAction();
      }
      else {
        g.setColor(196, 196, 196);
        g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
        UiPainter.drawShadowTextSmall(g, Strings.get(453), EditorCanvas.screenWidth / 2, 10, 17, 0, 0, 0, true);
        UiPainter.drawShadowTextSmall(g, Strings.get(454), EditorCanvas.screenWidth / 2, 30, 17, 0, 0, 0, true);
        UiPainter.drawShadowTextSmall(g, Strings.get(455), EditorCanvas.screenWidth / 2, 50, 17, 0, 0, 0, true);
      }
    }

    if (busy) {
      UiPainter.drawTitleBarIcon(g, progressTitle, EditorCanvas.brushImage);
      // Strings are compared by reference, as in mergeNearestColor.
      if (progressText == Strings.get(230)) {
        if (MainCanvas.getPlatform() == 2) g.drawImage(StartScreen.icons[2], 5, 20, 20);
      }
      else if (progressText == Strings.get(231)) {
        if (MainCanvas.getPlatform() == 2) g.drawImage(StartScreen.icons[1], 5, 20, 20);
      }
      else if (MainCanvas.getPlatform() == 2) {
        g.drawImage(StartScreen.icons[3], 5, 20, 20);
      }
      UiPainter.drawShadowTextBold(g, progressText, EditorCanvas.screenWidth - 3, 35, 24, 0, 0, 0, true);
      UiPainter.drawPercentBar(g, 10, EditorCanvas.screenHeight - 33, EditorCanvas.screenWidth - 11, EditorCanvas.screenHeight - 19, progressMax, progressValue);
    }
  }

  /**
   * Restores the initial static values, the same ones the field initializers set.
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
   * Releasing a key after the notice starts the queued action.
   */
  public void __keyReleased(int keyCode)
  {
    runPendingAction();
  }

  /**
   * Drops all references and zeroes the state so the class holds no image data.
   */
  public static void staticSuperCleaningRoutine()
  {
    offsetX = 0;
    offsetY = 0;
    regionWidth = 0;
    regionHeight = 0;
    factorA = 0;
    factorB = 0;
    rowIndex = 0;
    colIndex = 0;
    strength = 0;
    bufferRows = 0;
    bufferCols = 0;
    imageWidth = 0;
    imageHeight = 0;
    cursorX = 0;
    cursorOffsetX = 0;
    cursorY = 0;
    cursorOffsetY = 0;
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
