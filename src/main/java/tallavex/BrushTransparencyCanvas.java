/*
 * Lets the user steer a one-pixel cursor over the editor's buffer image, read the palette value
 * under it with key 5, and leave through the right soft key. All state is static: cursor, scroll
 * and view sizes are copied from EditorCanvas when needsInit is set. Key handlers only shift the
 * cursor by moveStep and repaint, and paint then wraps or scrolls it back into range before
 * drawing. When showMessage is set, paint shows only messageTitle and messageText, and
 * __keyPressed ignores every key.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public class BrushTransparencyCanvas extends Canvas implements CommandListener, PublicKeys {
  
  static {
    // Reports the load to MultiME under its id string, as staticClinitSuperClone does again when
    // it restores the initial values.
    MultiME.classLoaded("tallavex.i");
  }

  /**
   * Set by __keyRepeated just before it calls __keyPressed, so the press handler can tell a repeat
   * from a fresh press, and cleared there once used.
   */
  static boolean repeatFlag = false;
  /**
   * cursorX and cursorY are view coordinates and scrollX and scrollY the image offset, so the
   * image pixel under the cursor is at cursor plus scroll.
   */
  static int moveStep, cursorX, cursorY, scrollX, scrollY, imageWidth, imageHeight, rowHeight;
  /**
   * pendingCommand is only read by the right soft key handler in this class and zeroed by
   * staticSuperCleaningRoutine.
   */
  static int canvasWidth, canvasHeight, viewHeight, viewWidth, pickedColor, pendingCommand;
  static boolean needsInit;
  static boolean showOverlay = true;
  static boolean showMessage;
  static int repeatCount = 0;
  static String messageTitle, messageText;
  
  

  public BrushTransparencyCanvas() {
    try {
	 // Full-screen mode is used only on platform 2, and a failure here is ignored so the canvas is
	 // still built.
	 if(MainCanvas.getPlatform() == 2) setFullScreenMode(true);
    } catch(Exception e){}
    try { initCommands();} catch(Exception e){e.printStackTrace();}
  }

  private void initCommands() throws Exception {
    this.setCommandListener(this);
  }

  /**
   * Key events go through MultiME's global handlers rather than being handled directly.
   */
  public void keyRepeated(int k) { MultiME.globalKeyRepeated(this, k); }
public void keyPressed(int k) { MultiME.globalKeyPressed(this, k); }
  

  public void commandAction(Command command, Displayable displayable) {
    // The canvas adds no commands, so apart from MultiME's preview nothing happens here.
    if(MultiME.previewCommandAction(this, command, displayable)) return;

}


  protected void paint(Graphics g) {
    
    
    // Message mode draws the title bar, the text right-aligned 3 pixels from the right edge at y
    // 35, and on platform 2 an extra icon.
    if(showMessage){
      UiPainter.drawTitleBarIcon(g,messageTitle, EditorCanvas.appIcon);
      if(MainCanvas.getPlatform()==2){
        g.drawImage(StartScreen.icons[3], 5, 20, Graphics.TOP | Graphics.LEFT);
      }
      
      UiPainter.drawShadowTextBold(g, messageText, canvasWidth-3, 35, 
      Graphics.TOP | Graphics.RIGHT, 0, 0, 0,true);
      
    }else{
      int cursorPaletteColor;


    // Fields are copied from EditorCanvas once per entry. Whoever shows this canvas sets needsInit
    // so that cursor and scroll start fresh.
    if(needsInit){
      needsInit = false;
      // The cursor starts at the editor's cursor in image coordinates with zero scroll, so it can
      // exceed the view. Example: viewCursorX 10 and editor scrollX 150 with viewWidth 128 and
      // buffer width 200 give cursorX 160, which the checks below turn into scrollX 33 and cursorX
      // 127, still image column 160.
      cursorX = EditorCanvas.viewCursorX + EditorCanvas.scrollX;
      cursorY = EditorCanvas.viewCursorY + EditorCanvas.scrollY;
      scrollX = 0;
      scrollY = 0;
      // 300 means no color has been picked yet
      pickedColor = 300;
      imageWidth = EditorCanvas.bufferWidth;
      imageHeight = EditorCanvas.bufferHeight;
      canvasWidth = EditorCanvas.screenWidth ;
      canvasHeight = EditorCanvas.screenHeight; 
      rowHeight =  EditorCanvas.fontLineHeight;
      // The cursor range is the smaller of image and screen size, so a small image never lets the
      // cursor leave it. Example: buffer 80 wide on a 128 screen gives viewWidth 80.
      if(EditorCanvas.bufferWidth < EditorCanvas.screenWidth + 1)
        viewWidth = EditorCanvas.bufferWidth;
      else
        viewWidth = EditorCanvas.screenWidth;
      if(EditorCanvas.bufferHeight < EditorCanvas.screenHeight + 1)
        viewHeight = EditorCanvas.bufferHeight;
      else 
        viewHeight = EditorCanvas.screenHeight;
    }

    
      // keep the cursor inside the view, scrolling or wrapping around the image
      if(cursorX < 0) {
        // Moving left past the image's left edge wraps to its right edge, with the cursor on the
        // last view column. Example: buffer width 200 and viewWidth 100 give cursorX 99 and
        // scrollX 100.
        if(scrollX + cursorX < 0) {
          cursorX = viewWidth - 1;
          scrollX = EditorCanvas.bufferWidth - cursorX - 1;
        }else {
          scrollX = scrollX + cursorX;
          cursorX = 0;
        }
      }
      // Moving right past the image's last column wraps to column 0 with scroll reset. Otherwise
      // the view scrolls by the overflow. Example: buffer width 200, viewWidth 100, scrollX 100
      // and cursorX 100 exceed 199 - 100, so both become 0.
      if(cursorX > viewWidth - 1) {
        if(cursorX > EditorCanvas.bufferWidth - 1 - scrollX){
          cursorX = 0;
          scrollX = 0;
        }else {
          scrollX = scrollX + cursorX - (viewWidth-1);
          cursorX = viewWidth - 1;
        }
      }
      // The vertical checks mirror the horizontal ones, using viewHeight and bufferHeight.
      if(cursorY < 0) {
        if(scrollY + cursorY < 0) {
          cursorY = viewHeight - 1;
          scrollY = EditorCanvas.bufferHeight - cursorY - 1;
        }else {
          scrollY = scrollY + cursorY;
          cursorY = 0;
        }
      }
      if(cursorY > viewHeight - 1) {
        if(cursorY > EditorCanvas.bufferHeight - 1 - scrollY){
          cursorY = 0;
          scrollY = 0;
        }else {
          scrollY = scrollY + cursorY - (viewHeight-1);
          cursorY = viewHeight - 1;
        }
      }
      
      // The grey fill shows around an image smaller than the screen.
      g.setColor(196, 196, 196);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      // Drawing is clipped to the image size while the scrolled image is drawn, then the clip is
      // reset to the full screen for the cursor and text.
      g.clipRect(0,0,imageWidth, imageHeight);
      g.drawImage(EditorCanvas.bufferImage, 0 - scrollX, 0 - scrollY, Graphics.TOP | Graphics.LEFT);
      g.setClip(0,0,EditorCanvas.screenWidth,EditorCanvas.screenHeight);
      // The cursor pixel takes a colour contrasting the image pixel under it, so it stays visible
      // on any colour. The index must stay inside bufferPixels, which the wrapping above keeps.
      cursorPaletteColor = EditorCanvas.contrastColor(EditorCanvas.bufferPixels[cursorX + scrollX][cursorY + scrollY]);
      g.setColor(cursorPaletteColor);
      g.fillRect(cursorX, cursorY, 1, 1);


    // The call key toggles this overlay of three help lines, the picked value and the bottom bar.
    if(showOverlay){
    UiPainter.drawShadowTextSmall(g, Strings.get(29), canvasWidth/2, 5, Graphics.HCENTER | Graphics.TOP, 0, 0, 0,true); 
    UiPainter.drawShadowTextSmall(g, Strings.get(30), canvasWidth/2, 5 + rowHeight, Graphics.HCENTER | Graphics.TOP, 0, 0, 0,true); 
    UiPainter.drawShadowTextSmall(g, Strings.get(31), canvasWidth/2, 5 + rowHeight*2, Graphics.HCENTER | Graphics.TOP, 0, 0, 0,true); 
    
    
    // The picked value is shown as a number through toUnsigned and as a swatch through
    // paletteColor. The swatch is outlined solid yellow, then dotted blue over it, and the stroke
    // is restored to solid.
    if(pickedColor != 300){
      UiPainter.drawShadowTextSmall(g, Integer.toString(EditorCanvas.toUnsigned(pickedColor)), 5, 5 + rowHeight*3, Graphics.TOP | Graphics.LEFT, 0, 0, 0,true);
      g.setColor(EditorCanvas.paletteColor(pickedColor));
      g.fillRect(canvasWidth-15, 5+rowHeight *3, 10, rowHeight);
      g.setColor(255,255,0);
      g.drawRect(canvasWidth-15, 5+rowHeight *3, 10, rowHeight);
      g.setColor( 0, 0, 255);
      g.setStrokeStyle(Graphics.DOTTED);
      g.drawRect(canvasWidth-15, 5+rowHeight *3, 10, rowHeight);
      g.setStrokeStyle(Graphics.SOLID);
    }
    // The bottom bar has only a right label, which matches the right soft key being the only way
    // out.
    UiPainter.drawTwoLabelShadowBar(g, "", true, Strings.get(15), true);
    }

      
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("tallavex.i");
    repeatFlag = false;
    showOverlay = true;
    repeatCount = 0;
  }

  /**
   * Repeats count up while the key is held and a fresh press resets the count. Counts 1 and 2 give
   * a step of 5, counts 3 to 5 give 10, and 6 or more give 20. A fresh press steps 1.
   */
  public void __keyPressed(int keyCode) {
  if(!showMessage){
  if( repeatFlag ) {
    repeatCount++;
  } else {
    repeatCount = 0;
  }
  // held keys move the cursor faster the longer they repeat
  if(repeatFlag){
    if(repeatCount < 3)
      moveStep = 5;
    else if(repeatCount < 6)
      moveStep = 10;
    else 
      moveStep = 20;
    repeatFlag = false;
  }else
    moveStep = 1;
  
  // The call key test and the movement tests below are independent ifs, so a key matching more
  // than one runs each matching branch.
  if(keyCode == EditorCanvas.keyCall){
    showOverlay = !showOverlay;
    repaint();
    serviceRepaints();
  }
  
  // Movement only changes the cursor. Paint, run at once by serviceRepaints, brings it back into
  // the image.
  if(getGameAction(keyCode) == RIGHT) {
    cursorX = cursorX + moveStep;
    repaint();
    serviceRepaints();
  }
  if(getGameAction(keyCode) == LEFT) {
    cursorX = cursorX - moveStep;
    repaint();
    serviceRepaints();
  }
  if(getGameAction(keyCode) == DOWN) {
    cursorY = cursorY + moveStep;
    repaint();
    serviceRepaints();
  }
  if(getGameAction(keyCode) == UP) {
    cursorY = cursorY - moveStep;
    repaint();
    serviceRepaints();
  }
  // Number keys 1, 3, 7 and 9 move diagonally by the same step on both axes.
  if(keyCode == KEY_NUM1) {
    cursorX = cursorX - moveStep;
    cursorY = cursorY - moveStep;
    repaint();
    serviceRepaints();
  }
  if(keyCode == KEY_NUM3) {
    cursorX = cursorX + moveStep;
    cursorY = cursorY - moveStep;
    repaint();
    serviceRepaints();
  }
  if(keyCode == KEY_NUM7) {
    cursorX = cursorX - moveStep;
    cursorY = cursorY + moveStep;
    repaint();
    serviceRepaints();
  }
  if(keyCode == KEY_NUM9) {
    cursorX = cursorX + moveStep;
    cursorY = cursorY + moveStep;
    repaint();
    serviceRepaints();
  }
  
  // Reads the same bufferPixels cell the cursor is drawn over, in image coordinates.
  if(keyCode == KEY_NUM5) {
    pickedColor = EditorCanvas.bufferPixels[cursorX + scrollX][cursorY + scrollY];
    repaint();
    serviceRepaints();
  }
  
    
  if(keyCode == EditorCanvas.keySoftRight){
  // pendingCommand decides where the right soft key returns. Command 1 saves state first. Other
  // values ignore the key.
  if(pendingCommand == 1){
    // Command 1 saves the editor state before returning. Each branch sets its own commandToken for
    // the editor and clears message mode.
    EditorCanvas.saveState();
    showMessage = false;
    EditorCanvas.commandToken = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c6";
    FakeDisplay.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
  }
  if(pendingCommand == 2){
    showMessage = false;
    EditorCanvas.commandToken = "\u041c\u043e\u0437\u0430\u0438\u043a\u043015";
    FakeDisplay.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
  }
  }
  
  }
  }
  
  

  public void __keyRepeated(int keyCode) {
    // Sets the flag and reuses the press logic, which then picks the larger step.
    repeatFlag = true;
    __keyPressed(keyCode);
  }
  
  
  public void keyReleased(int k) { MultiME.globalKeyReleased(this, k); }
/**
 * Releases need no action on this screen.
 */
public void __keyReleased(int keyCode) {}
  

/**
 * Zeroes every static field. Unlike the initializer, it leaves showOverlay false and pickedColor 0
 * rather than 300.
 */
public static void staticSuperCleaningRoutine() {
    repeatFlag = false;
    moveStep = 0;
    cursorX = 0;
    cursorY = 0;
    scrollX = 0;
    scrollY = 0;
    imageWidth = 0;
    imageHeight = 0;
    rowHeight = 0;
    canvasWidth = 0;
    canvasHeight = 0;
    viewHeight = 0;
    viewWidth = 0;
    pickedColor = 0;
    pendingCommand = 0;
    needsInit = false;
    showOverlay = false;
    showMessage = false;
    repeatCount = 0;
    messageTitle = null;
    messageText = null;
  }
 

}
