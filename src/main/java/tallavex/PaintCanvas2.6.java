package tallavex;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PaintCanvas2
  extends Canvas
  implements CommandListener, PublicKeys
{
  static boolean usePhotoMidp2;
  static int layerCount;
  static Graphics shapeGraphics;
  static int strokeStyle;
  static int keyFire;
  static int keyUp;
  static int keyDown;
  static int keyLeft;
  static int keyRight;
  static int keyPreview;
  static int keyStroke;
  static int keyColor;
  static int keyTools;
  static int keyMotorolaPreview;
  static int keyCamera;
  static int keyOpen;
  static int keySave;
  static int previewX;
  static int previewY;
  static int previewWidth;
  static int previewHeight;
  static boolean autoClean;
  static boolean showIndicators;
  static boolean optionEnabled;
  static Image previewImage;
  static boolean previewZoomed;
  static boolean animating;
  static boolean originOne;
  static int coordinateOrigin;
  static int[] palette;
  static Image shapeImage;
  static boolean needsRedraw;
  static boolean undoPending;
  static boolean dialogOpen;
  static int bitMode;
  static int startX;
  static int startY;
  static int endX;
  static int endY;
  static int menuFontHeight;
  static int clickStage;
  static int cursorStep;
  static boolean penDown;
  static boolean keepTrail;
  static boolean linePending;
  static boolean keyRepeat;
  static int repeatCount;
  static boolean busy;
  static String statusText;
  static boolean previewMode;
  static boolean previewInfo;
  static boolean panelDirty;
  static boolean floodFillPending;
  static boolean sprayPending;
  static byte fgColor;
  static byte bgColor;
  static byte[][] pixels;
  static int cursorX;
  static int cursorY;
  static int lastX;
  static int lastY;
  static int scrollX;
  static int scrollY;
  static int viewScale;
  static int tool;
  static String pendingCommand;
  static int imageHeight;
  static int imageWidth;
  static int selectedIndex;
  static int screenWidth;
  static int screenHeight;
  static int fontHeight;
  static byte[] buffer;
  int counter = 0;

  /** Repaints the canvas on each tick while an animation is running. */
  class RepaintTask extends TimerTask
  {
    private final PaintCanvas2 outer;

    static {
      MultiME.classLoaded("tallavex.a2$a");
    }

    RepaintTask()
    {
      outer = PaintCanvas2.this;
    }

    public void run()
    {
      if (PaintCanvas2.animating) {
        outer.repaint();
        outer.serviceRepaints();
      }
    }

    public static void staticClinitSuperClone()
    {
      MultiME.classLoaded("tallavex.a2$a");
    }

    public static void staticSuperCleaningRoutine() {}
  }

  /**
   * Dispatches a key press on the drawing canvas. Nothing happens while an animation runs. With no
   * preview and no busy flag, a key either answers an open dialog or drives the cursor, tools and
   * menus. In preview mode or while busy, it only pans the preview or leaves preview.
   */
  public void __keyPressed(int keyCode)
  {
    if (!animating) {
      if (!previewMode & !busy)
      {
        if (dialogOpen)
        {
          // Colour and Preview keys answer "No" only when the dialog is a question. Tools and Fire
          // always answer "Yes".
          if ((keyCode == keyColor | keyCode == keyPreview) & ConfirmDialog.kind == ConfirmDialog.kindQuestion) {
            ConfirmDialog.answer = ConfirmDialog.answerNo;
            dialogOpen = false;
          }
          if (keyCode == keyTools | keyCode == keyFire) {
            ConfirmDialog.answer = ConfirmDialog.answerYes;
            dialogOpen = false;
          }
          // The pending command is handled only when one of the answering keys above was pressed.
          // Any other key leaves the dialog open and the command untouched.
          if ((keyCode == keyColor | keyCode == keyPreview) & ConfirmDialog.kind == ConfirmDialog.kindQuestion
              | (keyCode == keyTools | keyCode == keyFire)) {
            // Commands are compared with == on string literals. This matches only when
            // pendingCommand holds the identical literal instance, which is the case for values
            // assigned from literals elsewhere.
            if (pendingCommand == "Выход из проги") {
              // Each handler clears pendingCommand before acting on the answer. A later check in
              // the same pass therefore cannot fire for the same command.
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes) {
                exitApp();
              }
            }
            if (pendingCommand == "Авточистка") {
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes) {
                autoClean = !autoClean;
              }
            }
            if (pendingCommand == "Индикаторы") {
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes) {
                showIndicators = !showIndicators;
              }
            }
            if (pendingCommand == "Начало координат") {
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes)
              {
                // coordinateOrigin mirrors originOne as 1 or 0. Both must change together.
                originOne = !originOne;
                if (originOne) {
                  coordinateOrigin = 1;
                } else {
                  coordinateOrigin = 0;
                }
              }
            }
            if (pendingCommand == "Шрифт окон") {
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes)
              {
                MainCanvas.customFont = !MainCanvas.customFont;
                if (MainCanvas.customFont)
                {
                  // Switching to the bitmap font loads it first, because its height is read right
                  // after.
                  BitmapFont.loadFromPath(MainCanvas.fontPath);
                  fontHeight = BitmapFont.height;
                  menuFontHeight = fontHeight;
                  fontHeight = fontHeight;
                }
                else
                {
                  // Font.getFont(32, 1, 8) is the proportional, bold, large system font.
                  menuFontHeight = Font.getFont(32, 1, 8).getHeight();
                  fontHeight = Font.getFont(32, 1, 8).getHeight();
                  // Dropping the glyphs when leaving the bitmap font lets them be freed.
                  BitmapFont.loaded = false;
                  BitmapFont.glyphs = null;
                }
              }
            }
            if (pendingCommand == "Извлечь FP") {
              pendingCommand = "";
              if (ConfirmDialog.answer == ConfirmDialog.answerYes)
              {
                // Motorola paths have no leading slash after the root prefix
                if (MainCanvas.platform != "-=Motorola=-")
                {
                  // Each directory step ignores its own failure. The browser path below is set
                  // even if creating the folders failed.
                  try
                  {
                    new FileBridge();
                    // A negative size is taken as "the folder does not exist". Only then are
                    // Pictures and Pictures/Fonts created, parent first.
                    if (FileBridge.getFileSize(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("/Pictures/Fonts")) < 0)
                    {
                      try
                      {
                        new FileBridge();
                        FileBridge.createDirectory(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("/Pictures"));
                      }
                      catch (Exception e1) {}
                      try
                      {
                        new FileBridge();
                        FileBridge.createDirectory(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("/Pictures/Fonts"));
                      }
                      catch (Exception e1) {}
                    }
                  }
                  catch (Exception e1) {}
                  FileBrowser.currentPath = String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("/Pictures/Fonts/");
                }
                else
                {
                  try
                  {
                    new FileBridge();
                    if (FileBridge.getFileSize(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("Pictures/Fonts")) < 0)
                    {
                      try
                      {
                        new FileBridge();
                        FileBridge.createDirectory(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("Pictures"));
                      }
                      catch (Exception e1) {}
                      try
                      {
                        new FileBridge();
                        FileBridge.createDirectory(String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("Pictures/Fonts"));
                      }
                      catch (Exception e1) {}
                    }
                  }
                  catch (Exception e1) {}
                  FileBrowser.currentPath = String.valueOf(String.valueOf(FileBridge.pathPrefix)).concat("Pictures/Fonts/");
                }
                // The four bundled fonts are written into the folder set in
                // FileBrowser.currentPath just above.
                extractFont("tahoma15b");
                extractFont("tahoma8");
                extractFont("tnr10");
                extractFont("arial14");
              }
            }
            // Advances the photo flow from stage 3 to stage 4. It records whether the MIDP2 photo
            // path was chosen.
            if ((pendingCommand == "Фото(MIDP2)3") & (ConfirmDialog.kind == ConfirmDialog.kindQuestion)) {
              pendingCommand = "Фото(MIDP2)4";
              usePhotoMidp2 = ConfirmDialog.answer == ConfirmDialog.answerYes;
            }
            // Every dialog answer forces a full redraw so the dialog disappears from the screen.
            needsRedraw = true;
            repaint();
            serviceRepaints();
          }
        }
        else
        {
          // repeatCount counts consecutive repeat events. Any non-repeat press resets it to 0.
          if (keyRepeat) {
            repeatCount++;
          } else {
            repeatCount = 0;
          }
          // Held keys move the cursor faster, except while drawing a line
          if (keyRepeat & (tool < 1 | tool > 2 | tool == 1 & !penDown))
          {
            // Tool 2, and tool 1 with the pen down, always move 1 pixel so a drawn line stays
            // exact.
            if (repeatCount < 3) {
              cursorStep = 5;
            } else if (repeatCount < 6) {
              cursorStep = 10;
            } else {
              cursorStep = 20;
            }
            keyRepeat = false;
          }
          else
          {
            cursorStep = 1;
          }
          // Unless the layout is kept, the digit keys 2, 8, 4 and 6 swap codes with the configured
          // up, down, left and right keys. Each pair is swapped both ways, so either key reaches
          // the other's handler.
          if (!KeyConfig.keepLayout)
          {
            if (keyCode == 50) {
              keyCode = keyUp;
            } else if (keyCode == keyUp) {
              keyCode = 50;
            }
            if (keyCode == 56) {
              keyCode = keyDown;
            } else if (keyCode == keyDown) {
              keyCode = 56;
            }
            if (keyCode == 52) {
              keyCode = keyLeft;
            } else if (keyCode == keyLeft) {
              keyCode = 52;
            }
            if (keyCode == 54) {
              keyCode = keyRight;
            } else if (keyCode == keyRight) {
              keyCode = 54;
            }
          }
          // Fire is treated exactly like key 5 from here on.
          if (keyCode == keyFire) {
            keyCode = 53;
          }
          // Keys 1 to 9 except 5 move the cursor in the keypad direction. Key 1 moves up-left, 3
          // up-right, 7 down-left and 9 down-right.
          if (keyCode == 49)
          {
            // keepTrail stays false unless the cursor is beyond an edge with the pen down.
            keepTrail = false;
            // At an edge, a pending line segment is committed at the current cursor before moving.
            // This happens only with tool 1 and the pen down. A full redraw is then requested.
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            // Past the edge, the segment is committed and keepTrail is set. The next draw then
            // keeps the existing trail.
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX -= cursorStep;
            cursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 50)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 51)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX += cursorStep;
            cursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 52)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX -= cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 54)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX += cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 55)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX -= cursorStep;
            cursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 56)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 57)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                lastX = cursorX;
                lastY = cursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              needsRedraw = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              lastX = cursorX;
              lastY = cursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            cursorX += cursorStep;
            cursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 5 applies the current tool at the cursor.
          if (keyCode == 53)
          {
            panelDirty = true;
            // Tools 0 to 2 save undo state on every press. Tool 1 toggles the pen, and tool 0
            // plots one pixel.
            if (tool < 3)
            {
              saveUndo();
              if (tool == 1) {
                penDown = !penDown;
              }
              if (tool == 0)
              {
                // The pixel index is the screen cursor plus the scroll offset, so it is in image
                // coordinates. This assumes the cursor is kept within the image.
                pixels[cursorX + scrollX][cursorY + scrollY] = fgColor;
                setPixel(cursorX + scrollX, cursorY + scrollY, pixels[cursorX + scrollX][cursorY + scrollY], 1, 1);
              }
            }
            // Two-click shapes: the first click fixes the start point, the second draws
            if ((tool > 4) & (tool < 13))
            {
              if (clickStage == 1)
              {
                // Second click: shapes are drawn black on a white shapeImage. The result is then
                // merged through redrawLayers or PaintCanvas.replaceSelection.
                saveUndo();
                clickStage = 0;
                endX = lastX + scrollX;
                endY = lastY + scrollY;
                shapeGraphics = shapeImage.getGraphics();
                shapeGraphics.setColor(255, 255, 255);
                shapeGraphics.fillRect(0, 0, shapeImage.getWidth(), shapeImage.getHeight());
                shapeGraphics.setColor(0, 0, 0);
                if (tool == 5)
                {
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawLine(startX, startY, endX, endY);
                }
                if (tool == 6)
                {
                  // Drawing calls need non-negative sizes, so start and end are swapped into
                  // top-left and bottom-right order. Note that this rewrites startX and startY.
                  if (endX < startX)
                  {
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawArc(startX, startY, endX - startX, endY - startY, 0, 360);
                }
                if (tool == 7)
                {
                  // Filled shapes grow by one pixel toward the far corner so the end pixel is
                  // included. For example, from 10 to 12 the fill is 3 pixels wide. When the end
                  // lies before the start, the start moves one pixel instead, before the swap.
                  if (endX >= startX) {
                    endX++;
                  }
                  if (endY >= startY) {
                    endY++;
                  }
                  if (endX < startX)
                  {
                    startX++;
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    startY++;
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.fillArc(startX, startY, endX - startX, endY - startY, 0, 360);
                }
                if (tool == 8)
                {
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  // Tool 8 treats the start as the centre and the end as a corner of the bounding
                  // box. For example, centre 20 and end 26 give a box from 14 with a width of 12.
                  shapeGraphics.drawArc(startX - Math.abs(endX - startX), startY - Math.abs(endY - startY),
                      2 * Math.abs(endX - startX), 2 * Math.abs(endY - startY), 0, 360);
                }
                if (tool == 9)
                {
                  // The +1 includes the far edge pixel, as with the other filled shapes.
                  shapeGraphics.fillArc(startX - Math.abs(endX - startX), startY - Math.abs(endY - startY),
                      2 * Math.abs(endX - startX) + 1, 2 * Math.abs(endY - startY) + 1, 0, 360);
                  // The ellipse is clipped at the top edge: fill the cut-off part up to the border
                  if ((Math.abs(endY - startY) > startY) & (startY > 0))
                  {
                    int leftX = -1;
                    int rightX = -1;
                    ImageBridge.prepareImage(shapeImage);
                    // Scans row startY-1 for non-zero pixels on each side of startX. Only the last
                    // hit of each loop is kept, so rightX ends one left of the leftmost hit and
                    // leftX ends one right of the rightmost hit. With no hit, the span extends to
                    // the image border.
                    for (int x = startX; x < imageWidth; x++) {
                      if (ImageBridge.getPixel(x, startY - 1) != 0) {
                        rightX = x - 1;
                      }
                    }
                    if (rightX == -1) {
                      rightX = imageWidth - 1;
                    }
                    for (int x = startX; x > -1; x--) {
                      if (ImageBridge.getPixel(x, startY - 1) != 0) {
                        leftX = x + 1;
                      }
                    }
                    if (leftX == -1) {
                      leftX = 0;
                    }
                    // Fills from row 0 down to startY. The width is rightX-leftX, which excludes
                    // the rightX column.
                    shapeGraphics.fillRect(leftX, 0, rightX - leftX, startY);
                  }
                }
                if (tool == 10)
                {
                  if (endX < startX)
                  {
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawRect(startX, startY, endX - startX, endY - startY);
                }
                if (tool == 11)
                {
                  if (endX >= startX) {
                    endX++;
                  }
                  if (endY >= startY) {
                    endY++;
                  }
                  if (endX < startX)
                  {
                    startX++;
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    startY++;
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.fillRect(startX, startY, endX - startX, endY - startY);
                }
                if (tool == 12)
                {
                  // Polyline: the end point becomes the start of the next segment
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawLine(startX, startY, endX, endY);
                  // Tool 12 stays in click stage 1, so each further click adds a segment starting
                  // where the last one ended.
                  clickStage = 1;
                  startX = lastX + scrollX;
                  startY = lastY + scrollY;
                }
                // The stroke style is reset so later drawing on the shared Graphics starts solid.
                shapeGraphics.setStrokeStyle(0);
                if (layerCount > 1) {
                  redrawLayers();
                } else {
                  PaintCanvas.replaceSelection();
                }
                needsRedraw = true;
              }
              else if (clickStage == 0)
              {
                // First click: the start is stored in image coordinates, and panelDirty refreshes
                // the indicator panel.
                clickStage = 1;
                startX = lastX + scrollX;
                startY = lastY + scrollY;
                panelDirty = true;
              }
            }
            // Triangle: three clicks
            if (tool == 13)
            {
              if (clickStage == 0)
              {
                clickStage = 1;
                startX = lastX + scrollX;
                startY = lastY + scrollY;
                panelDirty = true;
              }
              else if (clickStage == 1)
              {
                clickStage = 2;
                endX = lastX + scrollX;
                endY = lastY + scrollY;
                panelDirty = true;
              }
              else if (clickStage == 2)
              {
                // Third click: draws the three sides through the two stored points and the current
                // cursor.
                saveUndo();
                clickStage = 0;
                shapeGraphics = shapeImage.getGraphics();
                shapeGraphics.setColor(255, 255, 255);
                shapeGraphics.fillRect(0, 0, shapeImage.getWidth(), shapeImage.getHeight());
                shapeGraphics.setColor(0, 0, 0);
                shapeGraphics.setStrokeStyle(strokeStyle);
                shapeGraphics.drawLine(startX, startY, endX, endY);
                shapeGraphics.drawLine(lastX + scrollX, lastY + scrollY, endX, endY);
                shapeGraphics.drawLine(lastX + scrollX, lastY + scrollY, startX, startY);
                if (layerCount > 1) {
                  redrawLayers();
                } else {
                  PaintCanvas.replaceSelection();
                }
                needsRedraw = true;
              }
            }
            if (tool == 3)
            {
              saveUndo();
              floodFillPending = true;
              needsRedraw = true;
            }
            if (tool == 4)
            {
              saveUndo();
              sprayPending = true;
              needsRedraw = true;
            }
            if (tool == 14)
            {
              // The text tool drops any pending line and redraw before switching to the text
              // editor screen.
              linePending = false;
              needsRedraw = false;
              showScreen(new TextEditorScreen());
            }
            repaint();
            serviceRepaints();
          }
          if (keyCode == keyColor)
          {
            if (bitMode > 0)
            {
              // In bit mode, 255 - fgColor toggles between the two values 0 and 255, stored as
              // bytes. No palette screen is shown.
              fgColor = (byte) (255 - fgColor);
              panelDirty = true;
              repaint();
              serviceRepaints();
            }
            else
            {
              // The palette screen receives the colours as unsigned indices.
              PaintScreen.fgCursor = toUnsigned(fgColor);
              PaintScreen.bgCursor = toUnsigned(bgColor);
              showScreen(new PaintScreen());
            }
          }
          if (keyCode == keyStroke)
          {
            if (strokeStyle == 0)
            {
              strokeStyle = 1;
            }
            else
            {
              strokeStyle = 0;
            }
            panelDirty = true;
            repaint();
            serviceRepaints();
          }
          // Game actions are ignored when the key is the matching digit (6, 4, 8 or 2), because
          // those digits already move the cursor. Action 5 opens menu mode 2.
          if ((getGameAction(keyCode) == 5) & (keyCode != 54))
          {
            MenuCanvas2.mode = 2;
            needsRedraw = true;
            showScreen(new MenuCanvas2());
          }
          if ((getGameAction(keyCode) == 2) & (keyCode != 52))
          {
            // A 32x32 image in bit mode opens menu mode 3. Otherwise this key swaps the foreground
            // and background colours.
            if ((imageHeight == 32) & (imageWidth == 32) & (bitMode > 0))
            {
              MenuCanvas2.mode = 3;
              needsRedraw = true;
              showScreen(new MenuCanvas2());
            }
            else
            {
              byte tmp = fgColor;
              fgColor = bgColor;
              bgColor = tmp;
              panelDirty = true;
              repaint();
              serviceRepaints();
            }
          }
          if ((getGameAction(keyCode) == 6) & (keyCode != 56))
          {
            // The first press picks the colour under the cursor. If it is already the foreground,
            // the old foreground becomes the background and the background becomes the picked
            // colour.
            if (fgColor != pixels[cursorX + scrollX][cursorY + scrollY])
            {
              fgColor = pixels[cursorX + scrollX][cursorY + scrollY];
            }
            else
            {
              fgColor = bgColor;
              bgColor = pixels[cursorX + scrollX][cursorY + scrollY];
            }
            panelDirty = true;
            repaint();
            serviceRepaints();
          }
          if ((getGameAction(keyCode) == 1) & (keyCode != 50))
          {
            undo();
            undoPending = true;
            needsRedraw = true;
            repaint();
            serviceRepaints();
          }
          if (keyCode == 48)
          {
            MenuCanvas2.mode = 1;
            needsRedraw = true;
            showScreen(new MenuCanvas2());
          }
          // On Motorola only, the extra preview key also toggles preview. Entering preview resets
          // zoom and pan.
          if ((keyCode == keyPreview) | (MainCanvas.platform == "-=Motorola=-") & (keyCode == keyMotorolaPreview))
          {
            previewMode = !previewMode;
            previewZoomed = false;
            previewX = 0;
            previewY = 0;
            needsRedraw = true;
            repaint();
            serviceRepaints();
          }
          if (keyCode == keyTools)
          {
            // Opening the tool grid cancels any half-finished multi-click shape.
            if (clickStage != 0) {
              clickStage = 0;
            }
            keepTrail = true;
            ToolGridCanvas.mode = 0;
            showScreen(new ToolGridCanvas());
          }
          if (keyCode == keyOpen)
          {
            pendingCommand = "Открыть...";
            repaint();
            serviceRepaints();
          }
          if (keyCode == keySave)
          {
            pendingCommand = "Сохранить...";
            repaint();
            serviceRepaints();
          }
          // Key * opens the palette grid only in colour mode.
          if ((keyCode == 42) & (bitMode == 0))
          {
            keepTrail = true;
            ToolGridCanvas.mode = 1;
            showScreen(new ToolGridCanvas());
          }
          if (keyCode == 35)
          {
            keepTrail = true;
            ToolGridCanvas.mode = 2;
            showScreen(new ToolGridCanvas());
          }
          if ((MainCanvas.platform == "-=Siemens=-") & (keyCode == keyCamera))
          {
            pendingCommand = "Фото";
            repaint();
            serviceRepaints();
          }
        }
      }
      else
      {
        // Preview mode: the panned size is the image size, or the zoomed preview image size when
        // zoomed.
        if (!busy)
        {
          if (!previewZoomed)
          {
            previewWidth = imageWidth;
            previewHeight = imageHeight;
          }
          else
          {
            previewWidth = previewImage.getWidth();
            previewHeight = previewImage.getHeight();
          }
          // Zooming toggles the zoom and then clamps the offset. The right or bottom edge is not
          // allowed inside the screen, and the offset is never positive. The bounds come from the
          // size read before the toggle.
          if ((keyCode == 53) | (keyCode == keyFire))
          {
            previewZoomed = !previewZoomed;
            // Offsets run from screenWidth-previewWidth up to 0. For example, a 300-pixel image on
            // a 240-pixel screen allows previewX from -60 to 0.
            if (previewX + previewWidth < screenWidth) {
              previewX = screenWidth - previewWidth;
            }
            if (previewX > 0) {
              previewX = 0;
            }
            if (previewY + previewHeight < screenHeight) {
              previewY = screenHeight - previewHeight;
            }
            if (previewY > 0) {
              previewY = 0;
            }
            repaint();
            serviceRepaints();
          }
          // Panning moves in 20-pixel steps. It is possible only along an axis where the preview
          // is larger than the screen.
          if (previewWidth > screenWidth)
          {
            if ((keyCode == 54) | (keyCode == keyRight))
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              repaint();
              serviceRepaints();
            }
            if ((keyCode == 52) | (keyCode == keyLeft))
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
          if (previewHeight > screenHeight)
          {
            if ((keyCode == 56) | (keyCode == keyDown))
            {
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if ((keyCode == 50) | (keyCode == keyUp))
            {
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
          // Diagonal keys pan only when the preview is larger than the screen on both axes.
          if ((previewHeight > screenHeight) & (previewWidth > screenWidth))
          {
            if (keyCode == 57)
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == 55)
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == 51)
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == 49)
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
        }
        // Preview, #, or the Motorola preview key leaves preview and clears the info overlay.
        // Unlike the other preview keys, this check runs even after the pan handling above.
        if ((!busy) & ((keyCode == keyPreview) | (keyCode == 35)
            | (MainCanvas.platform == "-=Motorola=-") & (keyCode == keyMotorolaPreview)))
        {
          previewMode = !previewMode;
          previewInfo = false;
          needsRedraw = true;
          repaint();
          serviceRepaints();
        }
      }
    }
  }
}
