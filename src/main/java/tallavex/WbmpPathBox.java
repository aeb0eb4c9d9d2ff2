package tallavex;

public class WbmpPathBox extends PathBox
{
  public WbmpPathBox()
  {
    super("<= WBMP",5);
  }

  void setChoice(int choice)
  {
    EditorCanvas.importWbmpChoice = choice;
  }
}
