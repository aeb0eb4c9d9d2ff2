package tallavex;

public class ViewerScreenG extends ViewerScreenA
{
  public ViewerScreenG()
  {
    super("<= WBMP",5);
  }

  void setChoice(int choice)
  {
    PaintCanvas2.selectionWidth = choice;
  }
}
