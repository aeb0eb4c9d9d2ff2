package tallavex;

public class ImagePathBox extends PathBox
{
  public ImagePathBox()
  {
    super("<= ???",11);
  }

  void setChoice(int choice)
  {
    EditorCanvas.importImageChoice = choice;
  }
}
