package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public class ViewerScreenA extends TextBox implements CommandListener
{
  int screen;

  public ViewerScreenA()
  {
    this("<= BM",1);
  }

  /** The path boxes ViewerScreen7, G, Ax and Az are this one with their own title, browser
   * screen number and choice field. */
  ViewerScreenA(String title,int screen)
  {
    super(title,FileBrowser.lastPath,255, 0);
    this.screen = screen;
    try{buildCommands();}catch(Exception e){e.printStackTrace();}
  }

  /** Records the choice: 0 for BACK, 1 for OK. */
  void setChoice(int choice)
  {
    PaintCanvas2.tileStep = choice;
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
    // Either way the typed path is resolved, remembered as lastPath and the settings screen is
    // shown.
    if(c.getCommandType()==Command.BACK)setChoice(0);
    if(c.getCommandType()==Command.OK)setChoice(1);
    if(c.getCommandType() == Command.OK | c.getCommandType() ==Command.BACK)
    {
      PaintCanvas2.flipped = true;
      PaintCanvas2.currentPath = PaintCanvas2.resolvePath(getString());
      FileBrowser.lastPath = PaintCanvas2.currentPath;
      TallaVex.display.setCurrent(TallaVex.settings);
    }
    if(c.getCommandType()==Command.HELP)
    {
      FileBrowser.nextScreen = screen;
      PaintCanvas2.setDisplay(new FileBrowser());
    }
      }
  }
}
