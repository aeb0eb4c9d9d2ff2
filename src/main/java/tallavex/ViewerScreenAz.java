package tallavex;

public class ViewerScreenAz extends ViewerScreenA
{
  public ViewerScreenAz()
  {
    super("ICO =>",15);
  }

  void setChoice(int choice)
  {
    PaintCanvas2.sidebarHeight = choice;
  }
}
