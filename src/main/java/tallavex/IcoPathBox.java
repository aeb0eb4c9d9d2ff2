package tallavex;

public class IcoPathBox extends PathBox
{
  public IcoPathBox()
  {
    super("ICO =>",15);
  }

  void setChoice(int choice)
  {
    EditorCanvas.exportIcoStage = choice;
  }
}
