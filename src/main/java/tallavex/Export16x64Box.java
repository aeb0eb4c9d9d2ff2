/*
 * Path box titled "16x64 =>"; setChoice stores into EditorCanvas.export16x64Choice.
 */
package tallavex;

public class Export16x64Box extends PathBox
{
  public Export16x64Box()
  {
    super("16x64 =>",4);
  }

  void setChoice(int choice)
  {
    EditorCanvas.export16x64Choice = choice;
  }
}
