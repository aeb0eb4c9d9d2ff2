package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class MessageBox extends Canvas implements CommandListener,PublicKeys
{
  static
  {
    MultiME.classLoaded("tallavex.v");
  }

  /**
   * Several states share values: stateMain and stateDone equal stateNone (0), and stateSelect
   * equals stateExport (1), so checks on either name of a pair match the same state.
   */
  static int stateNone = 0;
  static int stateMain = stateNone;
  static int stateSelect = 1;
  static int stateDone = stateNone;
  static int stateExport = 1;
  static int stateBmp = 2;
  static int stateGif = 3;
  static String label1;
  static String label2;
  static String label3;
  static String label4;
  static String label5;
  static String title;
  static int row1Y;
  static int row2Y;
  static int row3Y;
  static int row4Y;
  static int row5Y;
  /**
   * Indexed by currentState when drawn on platform 2, so states must stay within 0 to 3.
   */
  static Image[] icons = new Image[4];
  static Image backgroundImage;
  static int spare;
  static int currentState;
  static Displayable returnScreen;

  //Info screen drawn through drawMenu: a title bar, five right-aligned labels
  //and a soft-key bar that depends on the current state.
   public MessageBox()
   {

     try{setup();}catch(Exception e){e.printStackTrace();}
   }

   private void setup() throws Exception
   {
       setCommandListener(this);
   }

   public void commandAction(Command c,Displayable s)
   {


       if(MultiME.previewCommandAction(this,c,s));
       else
       {
     }
   }

  //The canvas itself draws nothing; the menu is drawn through drawMenu.
   protected void paint( Graphics g )
   {
   }

  //The main drawing method that draws various elements like the title, menu items, and other UI components based on the current state of the menu.
  //The method draws a title using the UiPainter.drawTitleBarIcon() method and some icons and actions (text) depending on the current state (currentState).
    static void drawMenu(Graphics g)
    {
            // Rows start at y 17 below the title bar and are spaced one font line apart; for a
            // 12-pixel font they fall at 17, 29, 41, 53 and 65.
            row1Y=17;
          row2Y=17+EditorCanvas.fontLineHeight;
          row3Y=17+EditorCanvas.fontLineHeight*2;
          row4Y=17+EditorCanvas.fontLineHeight*3;
          row5Y=17+EditorCanvas.fontLineHeight*4;
            UiPainter.drawTitleBarIcon(g, title,backgroundImage);
            if (MainCanvas.getPlatform() == 2)  {  g.drawImage(icons[currentState], 4, 19 , Graphics.LEFT | Graphics.TOP); }

          UiPainter.drawShadowTextSmall(g , label1, EditorCanvas.screenWidth -4,row1Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , label2, EditorCanvas.screenWidth -4,row2Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , label3,  EditorCanvas.screenWidth -4,row3Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , label4,  EditorCanvas.screenWidth -4,row4Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , label5,  EditorCanvas.screenWidth -4,row5Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);


          // Each state picks its soft-key bar; export alone shows two labels, while the BMP, GIF
          // and done states show only the right-hand label.
          if(currentState==stateBmp)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
          if(currentState==stateGif)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
          if(currentState==stateExport)
          {
                  UiPainter.drawTwoLabelBar(g, Strings.get(195),true , Strings.get(194), true);

          }
          if(currentState==stateDone)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
    }

    //The setMenuLabels method sets various properties required to configure the menu, such as:
    //sets the labels for menu options (label1 to label5).
    //the title,
    //the background image,
    //the current state, which determines how the menu behaves or is drawn.

    static void setMenuLabels(Image bg,int state,String newTitle, String l1,String l2,String l3,String l4, String l5)
    {
      label1=l1;
      label2=l2;
      label3=l3;
      label4=l4;
      label5=l5;
      title = newTitle;
      backgroundImage = bg;
      currentState=state;
      EditorCanvas.autoSave = true;
    }

  public static void staticClinitSuperClone() {MultiME.classLoaded("tallavex.v");
  stateNone = 0;
  stateMain = stateNone;
  stateSelect = 1;
  stateDone = stateNone;
  stateExport = 1;
  stateBmp = 2;
  stateGif = 3;

   // A fresh empty array, so icons must be loaded again after re-registration.
   icons = new Image[4];}

    //key pressed and repeated event handler for the canvas

    public void keyPressed(int keyCode){MultiME.globalKeyPressed(this,keyCode); }

    public void __keyPressed(int keyCode)
    {
      //empty
    }

    public void keyRepeated(int keyCode){MultiME.globalKeyRepeated(this,keyCode); }

    public void __keyRepeated(int keyCode)
    {
    //empty
    }

    public void keyReleased(int keyCode)
    {
      MultiME.globalKeyReleased(this,keyCode);
    }

    public void __keyReleased(int keyCode)
    {

    }

    /**
     * After this every state constant is 0, so drawMenu state checks only work again after
     * staticClinitSuperClone restores them.
     */
    public static void staticSuperCleaningRoutine()
    {
      stateNone = 0;
      stateMain = 0;
      stateSelect = 0;
      stateDone = 0;
      stateExport = 0;
      stateBmp = 0;
      stateGif = 0;
      label1 = null;
      label2 = null;
      label3 = null;
      label4 = null;
      label5 = null;
      title = null;
      row1Y = 0;
      row2Y = 0;
      row3Y = 0;
      row4Y = 0;
      row5Y = 0;
      icons = null;
      backgroundImage = null;
      spare = 0;
      currentState = 0;
      returnScreen = null;
    }
}
