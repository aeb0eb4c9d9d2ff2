/*
 * Text box, titled "BM ==>", where the user edits a save path prefilled from FileBrowser.lastPath.
 * BACK or OK records 0 or 1 in EditorCanvas.saveBmChoice, stores the resolved path as both
 * currentPath and lastPath, and shows the editor. HELP opens a FileBrowser with nextScreen 2.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class SaveBmBox extends TextBox implements CommandListener
{
  static
  {
    MultiME.classLoaded("tallavex.p");
  }

  public SaveBmBox()
  {
    super("BM ==>",FileBrowser.lastPath,255, 0);
    try{buildCommands();}catch(Exception e){e.printStackTrace();}
  }
  
  private void buildCommands() throws Exception
  {   
      addCommand(new Command(Strings.get(196),Command.HELP,3));
      addCommand(new Command(Strings.get(14),Command.BACK,2));
      addCommand(new Command(Strings.get(15),Command.OK,1));
      // The listener is attached last here, while the other path boxes attach it first; both
      // orders take effect before the box can be shown.
      setCommandListener(this);
  }
  
  public void commandAction(Command c,Displayable s)
  {
    // A true result from the MultiME preview handler ends handling here.
    if(MultiME.previewCommandAction(this,c,s));
    else
    {

      // saveBmChoice records the choice: 0 for BACK, 1 for OK; both then store the resolved path
      // and return to the editor.
      if(c.getCommandType()==Command.BACK)EditorCanvas.saveBmChoice = 0;
      if(c.getCommandType()==Command.OK)EditorCanvas.saveBmChoice = 1;
      if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
      {
        EditorCanvas.repaintAll = true;
         EditorCanvas.currentPath = EditorCanvas.resolvePath(getString());

         FileBrowser.lastPath = EditorCanvas.currentPath;
         TallaVex.display.setCurrent(TallaVex.editor);
      }
      if(c.getCommandType()==Command.HELP)
      {
        FileBrowser.nextScreen = 2;
        EditorCanvas.setDisplay(new FileBrowser());
      }
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("tallavex.p");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
