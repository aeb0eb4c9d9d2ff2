/*
 * Text box that asks for the BMP24 export path and is prefilled with FileBrowser.lastPath. OK or
 * Back records the outcome in EditorCanvas.exportBmp24Choice. Either one resolves the typed text
 * into EditorCanvas.currentPath, stores it as lastPath and returns to the editor with repaintAll
 * set. Help opens a FileBrowser instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class ExportBmp24Box extends TextBox implements CommandListener {
  
  static {
    MultiME.classLoaded("tallavex.m");
  }

  public ExportBmp24Box() {
    // Accepts up to 255 characters, and constraint 0 allows any text.
    super("BMP24 =>", FileBrowser.lastPath, 255, 0);
    try { initCommands();} catch(Exception e){e.printStackTrace();}
  }
  
  

  private void initCommands() throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command(Strings.get(196), Command.HELP, 3));
    this.addCommand(new Command(Strings.get(14), Command.BACK, 2));
    this.addCommand(new Command(Strings.get(15), Command.OK, 1));
  }

  public void commandAction(Command command, Displayable displayable) {
    if(MultiME.previewCommandAction(this, command, displayable)) return;

    if(command.getCommandType() == Command.BACK) {
      // exportBmp24Choice records how the box closed: 0 for back, 1 for OK. The path is saved in both
      // cases.
      EditorCanvas.exportBmp24Choice = 0;
    }

    if(command.getCommandType() == Command.OK) {
      EditorCanvas.exportBmp24Choice = 1;
    }

    // The non-short-circuit | still gives true for either command type, so the path is stored
    // whether the box closes by OK or by Back.
    if(command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK) {
      EditorCanvas.repaintAll = true;
      EditorCanvas.currentPath = EditorCanvas.resolvePath(getString());
      FileBrowser.lastPath = EditorCanvas.currentPath;
      TallaVex.display.setCurrent(TallaVex.editor);
    }

    // opens the file browser to pick the path
    if(command.getCommandType() == Command.HELP) {
      // Value 7 is this box's own nextScreen. The 16x64 and GIF import boxes use 3 and 8.
      FileBrowser.nextScreen = 7;
      EditorCanvas.setDisplay(new FileBrowser());
    }

}

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("tallavex.m");
  }

/**
 * There are no static fields to reset.
 */
public static void staticSuperCleaningRoutine() {
}
 

}
