/*
 * Text box where the user edits the target path for a GIF export, prefilled from
 * FileBrowser.lastPath. commandAction writes the BACK or OK choice into
 * EditorCanvas.exportGifStage, stores the resolved path in EditorCanvas.currentPath and lastPath,
 * and returns to the editor. HELP instead opens a FileBrowser with nextScreen 9.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class ExportGifBox extends TextBox implements CommandListener
{
  static
  {
    MultiME.classLoaded("tallavex.q");
  }

  public ExportGifBox()
  {
    // The arguments are the title, the initial text, a 255-character limit and constraint 0, which
    // is TextField.ANY, so any text can be typed.
    super("GIF =>",FileBrowser.lastPath,255, 0);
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
      // When the MultiME preview handler returns true, it has taken the command and nothing below
      // runs.
      if(MultiME.previewCommandAction(this,c,s));
      else
      {
    // exportGifStage records the choice: 0 for BACK, 1 for OK; either way the typed path is
    // resolved, remembered as lastPath and the editor is shown.
    if(c.getCommandType()==Command.BACK)EditorCanvas.exportGifStage = 0;
    if(c.getCommandType()==Command.OK)EditorCanvas.exportGifStage = 1;
    if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
    {
      EditorCanvas.repaintAll = true;
      EditorCanvas.currentPath = EditorCanvas.resolvePath(getString());
      FileBrowser.lastPath = EditorCanvas.currentPath;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if(c.getCommandType()==Command.HELP)
    {
      FileBrowser.nextScreen = 9;
      EditorCanvas.setDisplay(new FileBrowser());
    }
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("tallavex.q");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
  
}
