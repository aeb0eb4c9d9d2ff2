/*
 * A PathBox that stores its picked choice in EditorCanvas.importWbmpChoice.
 */
package tallavex;

public class ImportWbmpBox extends PathBox
{
  public ImportWbmpBox()
  {
    super("<= WBMP",5);
  }

  void setChoice(int choice)
  {
    EditorCanvas.importWbmpChoice = choice;
  }
}
