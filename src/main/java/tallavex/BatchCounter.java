package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * "BMPs->GIFs": asks how many pictures, 1.bmp to total.bmp, the folder chosen in the file browser
 * holds; index is the one being converted.
 */
public class BatchCounter extends TextBox implements CommandListener
{
  /**
   * Counted from 1. EditorCanvas's batch loop stops once index passes total.
   */
  static int index;
  static int total;

  public BatchCounter()
  {
    // The box takes at most four digits, so total is at most 9999.
    super("BMPs->GIFs","",4,TextField.NUMERIC);
    setCommandListener(this);
    addCommand(new Command(Strings.get(14),Command.BACK,2));
    addCommand(new Command(Strings.get(15),Command.OK,1));
  }

  public void commandAction(Command c,Displayable s)
  {
    if(MultiME.previewCommandAction(this,c,s))return;
    // BACK leaves nothing to convert; OK starts from 1.bmp in the chosen folder.
    total = 0;
    index = 1;
    if(c.getCommandType()==Command.OK)
    {
      // An empty or non-numeric entry leaves total at 0, and the batch then ends before any file
      // is loaded.
      try{total = Integer.parseInt(getString());}catch(NumberFormatException e){}
      EditorCanvas.currentPath = EditorCanvas.resolvePath(FileBrowser.lastPath);
    }
    EditorCanvas.repaintAll = true;
    TallaVex.display.setCurrent(TallaVex.editor);
  }
}
