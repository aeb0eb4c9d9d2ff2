/*
 * Radio screen for choosing EditorCanvas.pictureType among three options, numbered 0 to 2. The
 * first paint of each instance lays out and draws the static parts and loads selectedIndex from
 * the current type. Later paints redraw only the three radio buttons. Up and Down cycle the
 * choice. The left soft key, Left or Back returns unchanged, while the right soft key, Right or
 * Fire applies the choice and returns to the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class PictureTypeCanvas extends Canvas implements CommandListener, PublicKeys {
  
  static {
    MultiME.classLoaded("tallavex.j");
  }

  public PictureTypeCanvas() {
    try {
	 if(MainCanvas.getPlatform() == 2) setFullScreenMode(true);
    } catch(Exception e){}
    try { initCommands();} catch(Exception e){e.printStackTrace();}
  }

  private void initCommands() throws Exception {
    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    if(MultiME.previewCommandAction(this, command, displayable)) return;

}
  public void keyPressed(int k) { MultiME.globalKeyPressed(this, k); }
  

  /**
   * firstPaint belongs to each instance while the row positions and selectedIndex are static, so a
   * new instance lays out again and reloads the selection.
   */
  boolean firstPaint = true;
  boolean firstOptionSelected, secondOptionSelected, thirdOptionSelected;
  static int firstOptionY, secondOptionY, thirdOptionY, selectedIndex;
  
  

  protected void paint(Graphics g) {
    
    
    if(firstPaint){
      firstPaint = false;
      // Rows split the height minus 35 into thirds below y 20. Example: screen height 160 gives
      // 125, so the rows are at 20, 61 and 103.
      firstOptionY = 20 + (EditorCanvas.screenHeight - 35) *0/3;
      secondOptionY = 20 + (EditorCanvas.screenHeight - 35) *1/3;
      thirdOptionY = 20 + (EditorCanvas.screenHeight - 35) *2/3;

    UiPainter.drawTitleBarIcon(g,Strings.get(21), EditorCanvas.appIcon);
    UiPainter.drawRadioWithLabel(g,Strings.get(22),3,firstOptionY, false
    );
    UiPainter.drawRadioWithLabel(g, Strings.get(23),3,secondOptionY, false
    );
    UiPainter.drawRadioWithLabel(g, Strings.get(24),3, thirdOptionY, false
    );
    UiPainter.drawTwoLabelBar(g, Strings.get(14),true,Strings.get(15),true);
    // The selection starts at the current mode each time a new PictureTypeCanvas paints for the first
    // time.
    selectedIndex = EditorCanvas.pictureType;
    
    }
    
    // The flags are rebuilt from selectedIndex on every paint, so exactly one button is drawn
    // selected whenever selectedIndex is 0, 1 or 2.
    firstOptionSelected = false;
    secondOptionSelected = false;
    thirdOptionSelected = false;
    if(selectedIndex == 0) firstOptionSelected = true;
    if(selectedIndex == 1) secondOptionSelected = true;
    if(selectedIndex == 2) thirdOptionSelected = true;
    UiPainter.drawRadioButton(g,3,firstOptionY,firstOptionSelected);
    UiPainter.drawRadioButton(g,3,secondOptionY,secondOptionSelected);
    UiPainter.drawRadioButton(g,3,thirdOptionY,thirdOptionSelected);

  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("tallavex.j");
  }

  public void __keyPressed(int keyCode) {
    // Up from 0 wraps to 2 and Down from 2 wraps to 0.
    if(getGameAction(keyCode) == UP) {
      selectedIndex = selectedIndex - 1;
      if(selectedIndex < 0)
        selectedIndex = 2;
      repaint();
      serviceRepaints();
    }
    if(getGameAction(keyCode) == DOWN) {
      selectedIndex = selectedIndex + 1;
      if(selectedIndex > 2)
        selectedIndex = 0;
      repaint();
      serviceRepaints();
    }
    
    // The key tests are joined with non-short-circuit |, and any one of them leaves without
    // changing the type.
    if(keyCode == EditorCanvas.keySoftLeft|getGameAction(keyCode) == LEFT|keyCode == EditorCanvas.keyBack){
      EditorCanvas.repaintAll = true;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if(keyCode == EditorCanvas.keySoftRight|getGameAction(keyCode) == RIGHT|keyCode == EditorCanvas.keyFire){
      EditorCanvas.repaintAll = true;
      // Leaving type 0 for type 1 or 2 first converts the image with toBlackAndWhite.
      if(EditorCanvas.pictureType == 0 & selectedIndex > 0)
        EditorCanvas.toBlackAndWhite();
      // A real change of type rebuilds the palette, resets curColor to 0 and altColor to -1, and
      // marks the panel and a rebuild as pending. Reapplying the same type skips all of this.
      if(EditorCanvas.pictureType != selectedIndex){
        EditorCanvas.initPalette();
        EditorCanvas.curColor = 0;
        EditorCanvas.altColor = -1;
        EditorCanvas.panelDirty = true;
        EditorCanvas.rebuildPending = true;
      }
      EditorCanvas.pictureType = selectedIndex;
      // Type 0 always turns off the exploded view.
      if(EditorCanvas.pictureType == 0)
        EditorCanvas.explodedView = false;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
  }

  public void keyRepeated(int k) { MultiME.globalKeyRepeated(this, k); }
/**
 * Repeats and releases are ignored on this screen.
 */
public void __keyRepeated(int keyCode) {}
  
  
  public void keyReleased(int k) { MultiME.globalKeyReleased(this, k); }
public void __keyReleased(int keyCode) {}
  

  /**
   * Only the static fields are reset. The per-instance flags, firstPaint included, keep their
   * values.
   */
  public static void staticSuperCleaningRoutine() {
    firstOptionY = 0;
    secondOptionY = 0;
    thirdOptionY = 0;
    selectedIndex = 0;
  }
 

}
