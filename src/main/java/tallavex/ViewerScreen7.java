package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class ViewerScreen7 extends TextBox implements CommandListener
{
  public ViewerScreen7()
  {
    super("16x64 =>",FileBrowser.lastPath,255, 0);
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
      if(MultiME.previewCommandAction(this,c,s));
      else
      {
    // selectionX records the choice: 0 for BACK, 1 for OK; either way the typed path is
    // resolved, remembered as lastPath and the settings screen is shown.
    if(c.getCommandType()==Command.BACK)PaintCanvas2.selectionX = 0;
    if(c.getCommandType()==Command.OK)PaintCanvas2.selectionX = 1;
    if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
    {
      PaintCanvas2.flipped = true;
      PaintCanvas2.currentPath = PaintCanvas2.resolvePath(getString());
      FileBrowser.lastPath = PaintCanvas2.currentPath;
      TallaVex.display.setCurrent(TallaVex.settings);
    }
    if(c.getCommandType()==Command.HELP)
    {
      FileBrowser.nextScreen = 4;
      PaintCanvas2.setDisplay(new FileBrowser());
    }
      }
  }
}
