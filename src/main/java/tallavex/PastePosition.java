/*
 * Shows a canvas where the user places a paste buffer over the picture before pasting. The key
 * handlers move the cursor and set direction flags. paint then scrolls the background so the
 * leading cursor edge stays in view, draws the result and shows the cursor's picture coordinates.
 * All state is static and shared: raising needsInit makes the next paint reload sizes and the
 * selection from EditorCanvas. The soft keys return to the editor, and the right one also sets
 * EditorCanvas.commandToken from pasteMode. backgroundImage and cursorImage are never assigned
 * here, yet paint draws both, so they need values before the canvas is shown.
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

public class PastePosition extends Canvas implements CommandListener, PublicKeys
{
  static int keyCodeFire;
  static int keyCodeUp;
  static int keyCodeDown;
  static int keyCodeLeft;
  static int keyCodeRight;
  static boolean showCursor;
  static boolean needsInit;
  /**
   * Chooses which cursor edge paint tracks on each axis: true tracks the right or bottom edge,
   * false the left or top edge.
   */
  static boolean dirRight;
  static boolean dirDown;
  /**
   * Set by __keyRepeated just before it calls __keyPressed, and cleared again by __keyPressed, so
   * it marks a single auto-repeat event.
   */
  static boolean keyHeld;
  static int moveStep;
  /**
   * Counts consecutive repeats of a held key; a fresh press resets it to zero.
   */
  static int repeatCount;
  static boolean showInfo;
  static Image backgroundImage;
  static Image cursorImage;
  /**
   * Screen position of the cursor, not its picture position; the picture position is cursorX +
   * scrollX, as shown in the info text.
   */
  static int cursorX;
  static int cursorY;
  static int tempX;
  static int tempY;
  /**
   * How far the background picture is shifted left and up under the view, in pixels.
   */
  static int scrollX;
  static int scrollY;
  static int imageWidth;
  static int imageHeight;
  static int cursorWidth;
  static int cursorHeight;
  /**
   * Visible picture area, the smaller of the picture size and the screen size on each axis.
   */
  static int viewWidth;
  static int viewHeight;
  static int pasteMode;
  /**
   * Working copies of the tracked cursor edge, used only inside paint while clamping and
   * scrolling.
   */
  static int edgeX;
  static int edgeY;
  
//------------------------------------------------------------------------------
  static
  {
    MultiME.classLoaded("tallavex.an");
    
    keyCodeFire = -26;
    keyCodeUp = -59;
    keyCodeDown = -60;
    keyCodeLeft = -61;
    keyCodeRight = -62;
    showCursor = true;
    // Makes the next paint reload the cursor position and sizes from EditorCanvas, so this must be
    // true before the canvas is shown.
    needsInit = true;
    dirRight = true;
    dirDown = true;
    keyHeld = false;
    repeatCount = 0;
    showInfo = true;
  }
  
//------------------------------------------------------------------------------
  public PastePosition()
  {
    try
    {
    
      // Full screen mode is requested only when getPlatform returns 2, and any exception from it
      // is ignored so construction still completes.
      if (MainCanvas.getPlatform() == 2)
      {
        setFullScreenMode(true);
      }
    }
    catch (Exception e)
    {
    }
    try
    {
      setupCommands();
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
//------------------------------------------------------------------------------
  private void setupCommands()
      throws Exception
  {
   
   
    setCommandListener(this);
    
   
  }
  
//------------------------------------------------------------------------------
  public void commandAction(Command cmd, Displayable d)
  {
    // Every command goes to MultiME first; nothing else is done with it here.
    if (MultiME.previewCommandAction(this, cmd, d))
    {
      return;
    }
    
   
  }
  
//------------------------------------------------------------------------------
  public void keyRepeated(int keyCode)
  {
    // Raw key events are handed to MultiME rather than handled directly.
    MultiME.globalKeyRepeated(this, keyCode);
  }
  
//------------------------------------------------------------------------------
  public void keyPressed(int keyCode)
  {
    MultiME.globalKeyPressed(this, keyCode);
  }
  
//------------------------------------------------------------------------------
  protected void paint(Graphics g)
  {
    // One-time setup on the first paint after needsInit is raised. It is done here rather than in
    // the constructor so it picks up EditorCanvas values set after construction.
    if (needsInit)
    {
      needsInit = false;
      
      showInfo = true;
      cursorX = EditorCanvas.selectedX;
      cursorY = EditorCanvas.selectedY;
      scrollX = 0;
      scrollY = 0;
      // The image width is taken from pictureWidth and the height from pictureHeight. The paste settings
      // below depend on this mapping.
      imageWidth = EditorCanvas.pictureWidth;
      imageHeight = EditorCanvas.pictureHeight;
      cursorWidth = EditorCanvas.bufferWidth;
      cursorHeight = EditorCanvas.bufferHeight;
      showCursor = true;
      
      // Using screenWidth + 1 makes this a less-or-equal test, so a picture exactly as wide as the
      // screen (176 and 176, say) gives viewWidth 176 from either branch.
      if (EditorCanvas.pictureWidth < EditorCanvas.screenWidth + 1)
      {
        viewWidth = EditorCanvas.pictureWidth;
      }
      else
      {
        viewWidth = EditorCanvas.screenWidth;
      }
      
      if (EditorCanvas.pictureHeight < EditorCanvas.screenHeight + 1)
      {
        viewHeight = EditorCanvas.pictureHeight;
      }
      else
      {
        viewHeight = EditorCanvas.screenHeight;
      }
    }
    
    // Track the cursor edge in the direction of movement and scroll the image when it leaves the view
    if (!dirRight)
    {
      edgeX = cursorX;
    }
    else
    {
      // When moving right, track the cursor's right edge. For example, with cursorX 95 and
      // cursorWidth 10, edgeX is 104.
      edgeX = cursorX + cursorWidth - 1;
    }
    
    if (!dirDown)
    {
      edgeY = cursorY;
    }
    else
    {
      edgeY = cursorY + cursorHeight - 1;
    }
    
    // Left edge: if scrollX can absorb the overshoot, the picture scrolls and the edge is pinned
    // at 0. Otherwise the cursor may hang off the left side, leaving at least one column on
    // screen. For example, with cursorWidth 10 and scrollX 0, edgeX -12 is clamped to -9, while
    // edgeX -5 is left unchanged.
    if (edgeX < 0)
    {
      if (scrollX + edgeX < 0)
      {
        if (scrollX + edgeX < 0 - cursorWidth + 1)
        {
          scrollX = 0;
          edgeX = 0 - cursorWidth + 1;
        }
        
      }
      else
      {
        scrollX += edgeX;
        edgeX = 0;
      }
    }
    
    // Continuing the example with viewWidth 100, edgeX is 104, so scrollX grows by 4 and the
    // edge is pinned at 99, as long as 104 + scrollX stays inside the image.
    if (edgeX > viewWidth - 1)
    {
      // Scroll only while the moved edge still lies inside the picture. For example, with
      // imageWidth 150, viewWidth 100, scrollX 0 and edgeX 104, scrollX becomes 5 and edgeX
      // becomes 99.
      if (edgeX + scrollX > imageWidth - 1)
      {
        // Past the picture's right side, the cursor may stick out by at most cursorWidth - 1
        // pixels. With imageWidth 150, viewWidth 100 and cursorWidth 10, scrollX becomes 50 and
        // edgeX 108. That puts cursorX at 99, so only picture column 149 stays under the cursor.
        if (edgeX + scrollX > imageWidth + cursorWidth - 2)
        {
          scrollX = imageWidth - viewWidth;
          edgeX = viewWidth + cursorWidth - 2;
        }
        
      }
      else
      {
        scrollX = scrollX + edgeX - (viewWidth - 1);
        edgeX = viewWidth - 1;
      }
    }
    
    // The vertical clamp mirrors the horizontal one, using scrollY, cursorHeight, viewHeight and
    // imageHeight.
    if (edgeY < 0)
    {
      if (scrollY + edgeY < 0)
      {
        if (scrollY + edgeY < 0 - cursorHeight + 1)
        {
          scrollY = 0;
          edgeY = 0 - cursorHeight + 1;
        }
        
      }
      else
      {
        scrollY += edgeY;
        edgeY = 0;
      }
    }
    
    if (edgeY > viewHeight - 1)
    {
      if (edgeY + scrollY > imageHeight - 1)
      {
        if (edgeY + scrollY > imageHeight + cursorHeight - 2)
        {
          scrollY = imageHeight - viewHeight;
          edgeY = viewHeight + cursorHeight - 2;
        }
        
      }
      else
      {
        scrollY = scrollY + edgeY - (viewHeight - 1);
        edgeY = viewHeight - 1;
      }
    }
    
    // Turn the clamped edge back into the cursor's top-left corner, which is what drawImage and
    // the info text use.
    if (!dirRight)
    {
      cursorX = edgeX;
    }
    else
    {
      cursorX = edgeX - cursorWidth + 1;
    }
    
    if (!dirDown)
    {
      cursorY = edgeY;
    }
    else
    {
      cursorY = edgeY - cursorHeight + 1;
    }
    
    g.setColor(196, 196, 196);
    g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
    // The clip keeps the background, cursor and guides inside the picture area; setClip below
    // widens it again so the info text can use the whole screen.
    g.clipRect(0, 0, imageWidth, imageHeight);
    g.drawImage(backgroundImage, 0 - scrollX, 0 - scrollY, Graphics.TOP | Graphics.LEFT);
    
    if (showCursor)
    {
      g.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
    }
    
    EditorCanvas.drawGuides(g, 0, 0, imageWidth, imageHeight, scrollX, scrollY);
    g.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
    
    if (showInfo)
    {
      UiPainter.drawTwoLabelShadowBar(g, Strings.get(190), true, Strings.get(15), true);
      UiPainter.drawShadowTextSmall(g, Strings.get(191), EditorCanvas.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
      // Coordinates are shown in picture space by adding the scroll offset to the screen position.
      UiPainter.drawShadowTextSmall(g,
          Strings.get(192) + Integer.toString(cursorX + scrollX), EditorCanvas.screenWidth - 4, 20, Graphics.TOP | Graphics.RIGHT, 0, 0, 0,
          true);
      UiPainter.drawShadowTextSmall(g,
          Strings.get(193) + Integer.toString(cursorY + scrollY), EditorCanvas.screenWidth - 4,
          20 + EditorCanvas.fontLineHeight, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
    }
  }
  
//------------------------------------------------------------------------------
  public static void staticClinitSuperClone()
  {
    // Restores the same starting values as the static initializer, including needsInit, so the
    // next paint reloads from EditorCanvas. Positions, sizes, images and pasteMode are not
    // touched.
    MultiME.classLoaded("tallavex.an");
    
    keyCodeFire = -26;
    keyCodeUp = -59;
    keyCodeDown = -60;
    keyCodeLeft = -61;
    keyCodeRight = -62;
    showCursor = true;
    needsInit = true;
    dirRight = true;
    dirDown = true;
    keyHeld = false;
    repeatCount = 0;
    showInfo = true;
  }
  
//------------------------------------------------------------------------------
  public void __keyPressed(int keyCode)
  {
    // Acceleration: the first press moves 1 pixel. The first and second repeats move 5, and the
    // third and later repeats move 10, until a fresh press resets the count.
    if (keyHeld)
    {
      repeatCount += 1;
      keyHeld = false;
      
      if (repeatCount < 3)
      {
        moveStep = 5;
      }
      else
      {
        moveStep = 10;
      }
      
    }
    else
    {
      moveStep = 1;
      repeatCount = 0;
    }
    
    // Diagonal keys change both axes and both direction flags. Keys 2, 4, 6 and 8 change only one
    // axis and leave the other flag as it was. Each key repaints at once, and paint then does the
    // clamping.
    if (keyCode == KEY_NUM1)
    {
      cursorX -= moveStep;
      cursorY -= moveStep;
      dirRight = false;
      dirDown = false;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM2)
    {
      cursorY -= moveStep;
      dirDown = false;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM3)
    {
      cursorX += moveStep;
      cursorY -= moveStep;
      dirRight = true;
      dirDown = false;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM4)
    {
      cursorX -= moveStep;
      dirRight = false;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM6)
    {
      cursorX += moveStep;
      dirRight = true;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM7)
    {
      cursorX -= moveStep;
      cursorY += moveStep;
      dirRight = false;
      dirDown = true;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM8)
    {
      cursorY += moveStep;
      dirDown = true;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == KEY_NUM9)
    {
      cursorX += moveStep;
      cursorY += moveStep;
      dirDown = true;
      dirRight = true;
      repaint();
      serviceRepaints();
    }
    
    // Hides or shows the cursor image only; the cursor position and scrolling keep working.
    if (keyCode == KEY_STAR)
    {
      showCursor = !showCursor;
      repaint();
      serviceRepaints();
    }
    
    if (keyCode == EditorCanvas.keyCall)
    {
      showInfo = !showInfo;
      repaint();
      serviceRepaints();
    }
    
    // Leaves without setting commandToken, so nothing is pasted from this key.
    if (keyCode == EditorCanvas.keySoftLeft)
    {
      EditorCanvas.repaintAll = true;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    
    // Chooses the current file name from pasteMode. Values other than 0, 1 and 2 leave it
    // unchanged, and the code then switches to the editor either way.
    if (keyCode == EditorCanvas.keySoftRight)
    {
      // pasteMode 0, 2 and 1 each give a different token.
      if (pasteMode == 0)
      {
        EditorCanvas.commandToken = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2";
      }
      
      if (pasteMode == 2)
      {
        EditorCanvas.commandToken = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3";
      }
      
      if (pasteMode == 1)
      {
        EditorCanvas.commandToken = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4";
      }
      
      EditorCanvas.repaintAll = true;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
  }
  
//------------------------------------------------------------------------------
  public void __keyRepeated(int keyCode)
  {
    // Marking the event as a repeat before reusing the press handler is what makes the larger
    // steps apply.
    keyHeld = true;
    __keyPressed(keyCode);
  }
  
//------------------------------------------------------------------------------
  public void keyReleased(int keyCode)
  {
    MultiME.globalKeyReleased(this, keyCode);
  }
  
//------------------------------------------------------------------------------
  public void __keyReleased(int keyCode)
  {
  }
  
//------------------------------------------------------------------------------
  public static void staticSuperCleaningRoutine()
  {
    // Clears every field to zero, false or null. needsInit also ends false, so paint will not
    // reload from EditorCanvas until staticClinitSuperClone or another caller raises it again.
    keyCodeFire = 0;
    keyCodeUp = 0;
    keyCodeDown = 0;
    keyCodeLeft = 0;
    keyCodeRight = 0;
    showCursor = false;
    needsInit = false;
    dirRight = false;
    dirDown = false;
    keyHeld = false;
    moveStep = 0;
    repeatCount = 0;
    showInfo = false;
    backgroundImage = null;
    cursorImage = null;
    cursorX = 0;
    cursorY = 0;
    tempX = 0;
    tempY = 0;
    scrollX = 0;
    scrollY = 0;
    imageWidth = 0;
    imageHeight = 0;
    cursorWidth = 0;
    cursorHeight = 0;
    pasteMode = 0;
    viewWidth = 0;
    viewHeight = 0;
    edgeX = 0;
    edgeY = 0;
  }
}
