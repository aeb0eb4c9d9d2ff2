/*
 * A PathBox that stores its picked choice in EditorCanvas.importImageChoice.
 */
package tallavex;

public class ImportImageBox extends PathBox
{
  public ImportImageBox()
  {
    super("<= ???",11);
  }

  void setChoice(int choice)
  {
    EditorCanvas.importImageChoice = choice;
  }
}
