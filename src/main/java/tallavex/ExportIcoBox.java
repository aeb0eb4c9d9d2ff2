/*
 * Path box titled "ICO =>"; setChoice stores into EditorCanvas.exportIcoStage.
 */
package tallavex;

public class ExportIcoBox extends PathBox
{
  public ExportIcoBox()
  {
    super("ICO =>",15);
  }

  void setChoice(int choice)
  {
    EditorCanvas.exportIcoStage = choice;
  }
}
