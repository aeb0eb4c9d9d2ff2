package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

/**
 * A path text box whose OK and BACK both store the resolved path and return to the editor, and
 * whose HELP opens the file browser.
 */
public class PathBox extends TextBox implements CommandListener
{
  /**
   * Passed to FileBrowser.nextScreen when HELP is chosen.
   */
  int browserScreen;

  public PathBox()
  {
    // The default box has the title "<= BM" and browser screen 1.
    this("<= BM",1);
  }

  /** The path boxes Export16x64Box, ImportWbmpBox, ImportImageBox and ExportIcoBox are this one
   * with their own title, browser screen number and choice field. */
  PathBox(String title,int browserScreen)
  {
    // Starts with the last browser path and accepts at most 255 characters.
    super(title,FileBrowser.lastPath,255, 0);
    this.browserScreen = browserScreen;
    try{buildCommands();}catch(Exception e){e.printStackTrace();}
  }

  /** Records the choice: 0 for BACK, 1 for OK. */
  void setChoice(int choice)
  {
    EditorCanvas.openBmChoice = choice;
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
      // When MultiME handles the command, the empty statement makes this box do nothing more.
      if(MultiME.previewCommandAction(this,c,s));
      else
      {
    // Either way the typed path is resolved, remembered as lastPath and the editor is
    // shown.
    if(c.getCommandType()==Command.BACK)setChoice(0);
    if(c.getCommandType()==Command.OK)setChoice(1);
    if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
    {
      EditorCanvas.repaintAll = true;
      EditorCanvas.currentPath = EditorCanvas.resolvePath(getString());
      // The next path box then starts with this path.
      FileBrowser.lastPath = EditorCanvas.currentPath;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if(c.getCommandType()==Command.HELP)
    {
      // HELP records no choice and keeps the typed path unresolved.
      FileBrowser.nextScreen = browserScreen;
      EditorCanvas.setDisplay(new FileBrowser());
    }
      }
  }
}
