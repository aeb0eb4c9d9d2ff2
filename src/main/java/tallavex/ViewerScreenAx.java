package tallavex;

public class ViewerScreenAx extends ViewerScreenA
{
  public ViewerScreenAx()
  {
    super("<= ???",11);
  }

  void setChoice(int choice)
  {
    PaintCanvas2.sidebarX = choice;
  }
}
