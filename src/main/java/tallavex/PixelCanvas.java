package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PixelCanvas extends Canvas implements CommandListener ,PublicKeys
{
  static boolean repeating;
  static int moveStep;
  static int cursorX ;
  static int cursorY;
  static int scrollX;
  static int scrollY;
  static int imageWidth;
  static int imageHeight;
  static int lineHeight;
  static int canvasWidth;
  static int canvasHeight;
  static int pendingEffect;
  static int viewHeight;
  static int viewWidth;
  static int pickedValue;
  static boolean needsReload;
  static boolean overlayVisible;
  static boolean showMessage;
  static int repeatCount;
  static String messageTitle;
  static String messageText;

  static
  {
    MultiME.classLoaded("tallavex.r");
    repeating =false;
    overlayVisible=true;
    repeatCount=0;
  }
  
  //PixelCanvas is the pixel inspector of the Paint CAD application.
  //It allows users to view and interact with the image in pixel-by-pixel mode.
  
  public PixelCanvas() 
  {
    try { if (MainCanvas.getPlatform() == 2) this.setFullScreenMode(true); } catch (Exception e) {}
    try{setup();}catch(Exception e){e.printStackTrace();}
  }
  
  private void setup() throws Exception
  {
      setCommandListener(this);
  }
  
  //This method handles key events by forwarding them to the MultiME global key handler.
  public void keyRepeated(int keyCode)
  {
      MultiME.globalKeyRepeated(this, keyCode);
  }

public void keyPressed(int keyCode)
{
      MultiME.globalKeyPressed(this, keyCode);
}

  //Command actions are only passed to the MultiME preview handler.
  public void commandAction(Command c ,Displayable s)
  {
      if (MultiME.previewCommandAction(this, c, s));
      else {
      }
  }


  //The paint method is responsible for rendering the content of the canvas. It performs different operations based on the current state of the application. If a message needs to be shown (showMessage is true), it draws a title and message on the screen.

  //If there is no message to show, it initializes various properties related to the canvas if needsReload is true and performs some adjustments to boundaries based on the screen size and image dimensions.

  //The method then draws the image buffer and marks the cursor pixel. When the overlay is visible it also shows help text and the value and color of the last picked pixel.
  protected void paint(Graphics g)
  {
    if(showMessage)
    {
      UiPainter.drawTitleBarIcon(g,messageTitle,EditorCanvas.appIcon);
      if (MainCanvas.getPlatform() == 2)  {  g.drawImage(StartScreen.icons[3], 5,20, Graphics.LEFT | Graphics.TOP); }
      UiPainter.drawShadowTextBold(g , messageText, canvasWidth -3, 30+5, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);
    }
    else
    {
      if(needsReload)
      {
        needsReload=false;
        // The inspector cursor starts at the main canvas cursor offset by its anchor, with no
        // scroll.
        cursorX=EditorCanvas.viewCursorX+ EditorCanvas.scrollX ;
        cursorY=EditorCanvas.viewCursorY + EditorCanvas.scrollY;
        scrollX =0;
        scrollY =0;
        // 300 marks "nothing picked yet"; the picked-value line is drawn only once KEY_NUM5
        // replaces it.
        pickedValue =300;
        imageWidth=EditorCanvas.pictureWidth;
        imageHeight=EditorCanvas.pictureHeight;
        canvasWidth=EditorCanvas.screenWidth;
        canvasHeight=EditorCanvas.screenHeight;
        lineHeight=EditorCanvas.fontLineHeight;

        // The visible range is the smaller of image and screen; for example a 100-wide image on a
        // 128-wide screen gives viewWidth 100.
        if(EditorCanvas.pictureWidth<EditorCanvas.screenWidth+1)viewWidth=EditorCanvas.pictureWidth; else viewWidth=EditorCanvas.screenWidth;
        if(EditorCanvas.pictureHeight<EditorCanvas.screenHeight+1)viewHeight=EditorCanvas.pictureHeight;else viewHeight = EditorCanvas.screenHeight;

      }
      // A cursor left of the view scrolls the image left; moving past the image's first column
      // wraps to the last visible column with the scroll at the far end.
      if(cursorX<0)
      {
        if(scrollX + cursorX <0){cursorX =viewWidth-1;scrollX = EditorCanvas.pictureWidth - cursorX -1;} else {scrollX = scrollX +cursorX;cursorX=0;}
      }
      // A cursor right of the view scrolls the image; moving past its last column wraps back to
      // column 0 with no scroll.
      if(cursorX>viewWidth-1)
      {
        if(cursorX>EditorCanvas.pictureWidth-1 - scrollX ){cursorX =0;scrollX =0;} else {scrollX =scrollX +cursorX -(viewWidth-1);cursorX=viewWidth-1;}
      }
      // Same wrap and scroll rule as for X, applied to rows against pictureHeight.
      if(cursorY<0)
      {
        if(scrollY + cursorY <0){cursorY =viewHeight-1;scrollY = EditorCanvas.pictureHeight - cursorY -1;} else {scrollY = scrollY +cursorY;cursorY=0;}

      }
      if(cursorY>viewHeight-1)
      {
        if(cursorY>EditorCanvas.pictureHeight-1 - scrollY ){cursorY =0;scrollY =0;} else {scrollY =scrollY +cursorY -(viewHeight-1);cursorY=viewHeight-1;}

      }
      
      g.setColor(0xC4 ,0xC4 ,0xC4 );
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      
      // The image is clipped to its own size so nothing is drawn outside it; the clip is widened
      // again before the cursor and overlay are drawn.
      g.clipRect(0,0,imageWidth, imageHeight);
      g.drawImage(EditorCanvas.workImage,0-scrollX,0-scrollY,Graphics.TOP|Graphics.LEFT);
      g.setClip(0,0,EditorCanvas.screenWidth, EditorCanvas.screenHeight);
      // The cursor pixel uses a contrasting color of the pixel under it so it stays visible on any
      // color.
      g.setColor( EditorCanvas.contrastColor(EditorCanvas.pixels[cursorX + scrollX][cursorY + scrollY]));
      g.fillRect(cursorX, cursorY, 1, 1);

      {
        if(overlayVisible)
        {
          if(EditorCanvas.pickingGifTransparent | EditorCanvas.pickingIcoTransparent)
          {
        UiPainter.drawShadowTextSmall(g , Strings.get(29), canvasWidth/2, 5, Graphics.HCENTER |Graphics.TOP, 0,0,0, true);
        UiPainter.drawShadowTextSmall(g , Strings.get(30), canvasWidth/2, 5 +lineHeight , Graphics.HCENTER |Graphics.TOP, 0,0,0, true);
          }
          else
          {
            UiPainter.drawShadowTextSmall(g , Strings.get(32), canvasWidth/2, 5, Graphics.HCENTER |Graphics.TOP, 0,0,0, true);
        UiPainter.drawShadowTextSmall(g , Strings.get(33), canvasWidth/2, 5 +lineHeight,  Graphics.HCENTER |Graphics.TOP, 0,0,0, true);
          }

        UiPainter.drawShadowTextSmall(g , Strings.get(31), canvasWidth/2, 5 +lineHeight*2,  Graphics.HCENTER |Graphics.TOP, 0,0,0, true);
        if (pickedValue != 300)
        {
        // The yellow solid rectangle followed by a blue dotted one over it gives a two-color frame
        // that shows on light and dark swatches.
        UiPainter.drawShadowTextSmall(g , Integer.toString(EditorCanvas.toUnsigned(pickedValue)), 5, 5 +lineHeight*3,  Graphics.LEFT | Graphics.TOP, 0,0,0, true);
        g.setColor(EditorCanvas.paletteColor(pickedValue));
        g.fillRect(canvasWidth -15, 5 +lineHeight*3, 10, lineHeight);
        g.setColor(255,255,0);
        g.drawRect(canvasWidth -15, 5 +lineHeight*3, 10, lineHeight);
        g.setColor(0,0,255);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawRect(canvasWidth -15, 5 +lineHeight*3, 10, lineHeight);
        g.setStrokeStyle(Graphics.SOLID);
        }
        UiPainter.drawTwoLabelShadowBar(g, "", true, Strings.get(15), true);
        }
      }
    }
  }

  //__keyPressed handles the key press logic based on the type of key and action:
  //It manages cursor movement based on the repeating status (to adjust the step size when keys are repeatedly pressed).
  //It toggles the overlay visibility when the soft-left key is pressed.
  //It moves the cursor based on keyboard inputs for four directions (left, right, up, down) and diagonal movement.
  //It samples pixel values from the image when KEY_NUM5 is pressed.
  //The right soft key hands the picked value back to the selection or grid mode, or otherwise names the pending effect, and returns to the editor.

  public void __keyPressed(int keyCode)
  {
    if(!showMessage)
    {


      // repeatCount grows only across repeated events and resets on a fresh press; repeating is
      // cleared after each use, so each repeat must set it again.
      if(repeating){repeatCount++;}else{repeatCount=0;}
      if(repeating){

        // Step sizes grow with repetition: repeats 1 and 2 move 5 pixels, 3 to 5 move 10, later
        // ones 20; a single press moves 1.
        if(repeatCount<3){moveStep=5;repeating=false;}
      else if(repeatCount<6){moveStep=10;repeating=false;}
      else{moveStep=20;repeating=false;}
      }
      else
      {
        moveStep=1;
      }


      if (keyCode == EditorCanvas.keyCall)
      {
        overlayVisible = ! overlayVisible;
        this.repaint();this.serviceRepaints() ;
      }
      if (this.getGameAction(keyCode) == Canvas.RIGHT)
      {
        cursorX = cursorX + moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (this.getGameAction(keyCode) == Canvas.LEFT)
      {
        cursorX =cursorX - moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (this.getGameAction(keyCode) == Canvas.DOWN)
      {
        cursorY =cursorY + moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (this.getGameAction(keyCode) == Canvas.UP)
      {
        cursorY =cursorY - moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == KEY_NUM1)
      {
        cursorX =cursorX - moveStep; cursorY =cursorY - moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == KEY_NUM3)
      {
        cursorX =cursorX + moveStep; cursorY =cursorY - moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == KEY_NUM7)
      {
        cursorX =cursorX - moveStep; cursorY =cursorY + moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == KEY_NUM9)
      {
        cursorX =cursorX + moveStep; cursorY =cursorY + moveStep;
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == KEY_NUM5)
      {
        // Samples with the scroll added, so the value is taken from image coordinates, not from
        // the screen position.
        pickedValue = EditorCanvas.pixels [cursorX + scrollX][cursorY + scrollY];
        this.repaint();this.serviceRepaints() ;
      }
      if (keyCode == EditorCanvas.keySoftRight)
      {
        // Selection mode takes priority over grid mode; each clears its flag, hands pickedValue
        // over as transparentIndex and returns to the editor.
        if(EditorCanvas.pickingGifTransparent)
        {
          EditorCanvas.pickingGifTransparent = false;
          EditorCanvas.exportGifStage = 2;
          EditorCanvas.repaintAll = true;
          FileJobCanvas.transparentIndex = pickedValue;
          TallaVex.display.setCurrent(TallaVex.editor);
        }
        else if(EditorCanvas.pickingIcoTransparent)
        {
          EditorCanvas.pickingIcoTransparent = false;
          EditorCanvas.exportIcoStage = 2;
          EditorCanvas.repaintAll = true;
          FileJobCanvas.transparentIndex = pickedValue;
          TallaVex.display.setCurrent(TallaVex.editor);
        }
        else
        {
          showMessage=false;
          // Without a selection or grid mode, the right soft key sets the command token for effects 1
          // to 4 and leaves it unchanged otherwise.
          if(pendingEffect==1)EditorCanvas.commandToken = "Градиент4";
          if(pendingEffect==2)EditorCanvas.commandToken = "Мозаика3";
          if(pendingEffect==3)EditorCanvas.commandToken = "Звезды3";
          if(pendingEffect==4)EditorCanvas.commandToken = "Снег3";
          EditorCanvas.repaintAll = true;

          FakeDisplay.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
        }

      }


    }
  }

  //This method sets the repeating flag to true when a key is repeatedly pressed, so __keyPressed can adjust the movement based on key repetition, and then calls __keyPressed with the same key code.

  public void __keyRepeated(int keyCode)
  {
    // Sets the flag read by __keyPressed, so a repeat moves faster than a single press.
    repeating = true;
    __keyPressed(keyCode);

  }

  //overridden method, key released
  public void keyReleased(int keyCode)
  {
    MultiME.globalKeyReleased(this,keyCode);
  }

  public void __keyReleased(int keyCode)
  {
    //empty
  }

  public static void staticSuperCleaningRoutine()
  {
    // Resets every field, including overlayVisible to false; staticClinitSuperClone restores the
    // initializer defaults.
    PixelCanvas.repeating = false;
    PixelCanvas.moveStep = 0;
    PixelCanvas.cursorX = 0;
    PixelCanvas.cursorY = 0;
    PixelCanvas.scrollX = 0;
    PixelCanvas.scrollY = 0;
    PixelCanvas.imageWidth = 0;
    PixelCanvas.imageHeight = 0;
    PixelCanvas.lineHeight = 0;
    PixelCanvas.canvasWidth = 0;
    PixelCanvas.canvasHeight = 0;
    PixelCanvas.pendingEffect = 0;
    PixelCanvas.viewHeight = 0;
    PixelCanvas.viewWidth = 0;
    PixelCanvas.pickedValue = 0;
    PixelCanvas.needsReload = false;
    PixelCanvas.overlayVisible = false;
    PixelCanvas.showMessage = false;
    PixelCanvas.repeatCount = 0;
    PixelCanvas.messageTitle = null;
    PixelCanvas.messageText = null;
  }

  public static void staticClinitSuperClone() {MultiME.classLoaded("tallavex.r");
      repeating= false;
      overlayVisible = true;
      repeatCount = 0;
}
}
