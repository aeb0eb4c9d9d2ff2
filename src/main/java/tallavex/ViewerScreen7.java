package tallavex;

public class ViewerScreen7 extends ViewerScreenA
{
  public ViewerScreen7()
  {
    super("16x64 =>",4);
  }

  void setChoice(int choice)
  {
    PaintCanvas2.selectionX = choice;
  }
}
