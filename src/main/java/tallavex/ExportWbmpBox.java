/*
 * Same flow as the GIF path box, but for WBMP: the BACK or OK choice goes to
 * EditorCanvas.exportWbmpChoice as 0 or 1. The typed path is resolved into currentPath and
 * lastPath before the editor is shown, and HELP opens a FileBrowser with nextScreen 6.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class ExportWbmpBox extends TextBox implements CommandListener
{
  static
  {
    MultiME.classLoaded("tallavex.s");
  }

  public ExportWbmpBox()
  {
    super("WBMP =>",FileBrowser.lastPath,255, 0);
    try{buildCommands();}catch(Exception e){e.printStackTrace();}
  }
  
  private void buildCommands() throws Exception
  {    
      setCommandListener(this);
      addCommand(new Command(Strings.get(196),Command.HELP,3));
      addCommand(new Command(Strings.get(14),Command.BACK,2));
      addCommand(new Command(Strings.get(15),Command.OK,1));
  }
  
  public void commandAction(Command c,Displayable s)
  {
      // A true result from the MultiME preview handler means the command was taken there, so none
      // of the branches below run.
      if(MultiME.previewCommandAction(this,c,s));
      else
      {
    if(c.getCommandType()==Command.BACK)EditorCanvas.exportWbmpChoice = 0;
    if(c.getCommandType()==Command.OK)EditorCanvas.exportWbmpChoice = 1;
    if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
    {
      EditorCanvas.repaintAll = true;
      // lastPath is set from the resolved value, so the next path box opens with that form.
      EditorCanvas.currentPath = EditorCanvas.resolvePath(this.getString());

      FileBrowser.lastPath = EditorCanvas.currentPath;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if(c.getCommandType()==Command.HELP)
    {
      FileBrowser.nextScreen = 6;
      EditorCanvas.setDisplay(new FileBrowser());
    }
      }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("tallavex.s");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
  
}
