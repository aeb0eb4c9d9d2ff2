package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * Asks one whole number for the command that shows it, in the style of the path boxes. OK keeps
 * the number in value and leaves the command's next stage in commandToken; BACK leaves nothing to
 * do. Either way the editor is shown again, where the dispatcher takes the next stage.
 */
public class ValueBox extends TextBox implements CommandListener
{
  static int value;
  String next;

  public ValueBox(String title,int start,String next)
  {
    // TextField.NUMERIC allows only digits and a leading minus sign. With at most 5 characters,
    // value stays within -9999..99999.
    super(title,String.valueOf(start),5,TextField.NUMERIC);
    this.next = next;
    setCommandListener(this);
    addCommand(new Command(Strings.get(14),Command.BACK,2));
    addCommand(new Command(Strings.get(15),Command.OK,1));
  }

  public void commandAction(Command c,Displayable s)
  {
    if(MultiME.previewCommandAction(this,c,s))return;
    // This is cleared first, so BACK, or OK on a blank or unparsable entry, leaves no stage for
    // the dispatcher.
    EditorCanvas.commandToken = "";
    if(c.getCommandType()==Command.OK)
    {
      try{value = Integer.parseInt(getString());EditorCanvas.commandToken = next;}catch(NumberFormatException e){}
    }
    EditorCanvas.repaintAll = true;
    TallaVex.display.setCurrent(TallaVex.editor);
  }
}
