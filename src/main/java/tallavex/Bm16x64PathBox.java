package tallavex;

public class Bm16x64PathBox extends PathBox
{
  public Bm16x64PathBox()
  {
    super("16x64 =>",4);
  }

  void setChoice(int choice)
  {
    EditorCanvas.export16x64Choice = choice;
  }
}
