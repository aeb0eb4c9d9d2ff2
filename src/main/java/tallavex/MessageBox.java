package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * All message data is static, so only one message exists at a time. setMessage fills it and
 * drawMessage paints it on a Graphics that the caller supplies.
 */
public class MessageBox extends Canvas implements CommandListener,PublicKeys
{
  static
  {
    MultiME.classLoaded("tallavex.v");
  }

  /**
   * The answers share values with the states: answerNo and stateInfo equal stateNone (0), and
   * answerYes equals stateQuestion (1), so checks on either name of a pair match the same value.
   */
  static int stateNone = 0;
  static int answerNo = stateNone;
  static int answerYes = 1;
  static int stateInfo = stateNone;
  static int stateQuestion = 1;
  static int stateError = 2;
  static int stateWarning = 3;
  static String line1;
  static String line2;
  static String line3;
  static String line4;
  static String line5;
  static String title;
  static int line1Y;
  static int line2Y;
  static int line3Y;
  static int line4Y;
  static int line5Y;
  /**
   * Indexed by currentState when drawn on platform 2, so states must stay within 0 to 3.
   */
  static Image[] icons = new Image[4];
  static Image titleIcon;
  /**
   * answer and returnScreen are written in this class only by staticSuperCleaningRoutine;
   * setMessage leaves both as they were.
   */
  static int answer;
  static int currentState;
  static Displayable returnScreen;

  //Info screen drawn through drawMessage: a title bar, five right-aligned labels
  //and a soft-key bar that depends on the current state.
   public MessageBox()
   {

     // A failing setup is printed and ignored, so the box is still built, but without a command
     // listener.
     try{setup();}catch(Exception e){e.printStackTrace();}
   }

   private void setup() throws Exception
   {
       setCommandListener(this);
   }

   public void commandAction(Command c,Displayable s)
   {


       // Every command reaches MultiME first; both branches are empty, so this box adds no
       // handling of its own either way.
       if(MultiME.previewCommandAction(this,c,s));
       else
       {
     }
   }

  //The canvas itself draws nothing; the message is drawn through drawMessage.
   protected void paint( Graphics g )
   {
   }

  //The main drawing method that draws various elements like the title, message lines, and other UI components based on the current state of the box.
  //The method draws a title using the UiPainter.drawTitleBarIcon() method and some icons and actions (text) depending on the current state (currentState).
    static void drawMessage(Graphics g)
    {
            // Rows start at y 17 below the title bar and are spaced one font line apart; for a
            // 12-pixel font they fall at 17, 29, 41, 53 and 65.
            line1Y=17;
          line2Y=17+EditorCanvas.fontLineHeight;
          line3Y=17+EditorCanvas.fontLineHeight*2;
          line4Y=17+EditorCanvas.fontLineHeight*3;
          line5Y=17+EditorCanvas.fontLineHeight*4;
            // Drawn before the icon and the lines, so those lie on top wherever they overlap the
            // title bar.
            UiPainter.drawTitleBarIcon(g, title,titleIcon);
            if (MainCanvas.getPlatform() == 2)  {  g.drawImage(icons[currentState], 4, 19 , Graphics.LEFT | Graphics.TOP); }

          // Each line is right-aligned 4 pixels in from the right edge of the screen.
          UiPainter.drawShadowTextSmall(g , line1, EditorCanvas.screenWidth -4,line1Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , line2, EditorCanvas.screenWidth -4,line2Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , line3,  EditorCanvas.screenWidth -4,line3Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , line4,  EditorCanvas.screenWidth -4,line4Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);
          UiPainter.drawShadowTextSmall(g , line5,  EditorCanvas.screenWidth -4,line5Y , Graphics.RIGHT |Graphics.TOP, 0,0,0, true);


          // Each state picks its soft-key bar; the question alone shows two labels, while the
          // error, warning and info states show only the right-hand label.
          if(currentState==stateError)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
          if(currentState==stateWarning)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
          if(currentState==stateQuestion)
          {
                  UiPainter.drawTwoLabelBar(g, Strings.get(195),true , Strings.get(194), true);

          }
          if(currentState==stateInfo)
          {
              UiPainter.drawTwoLabelBar(g, "", false, Strings.get(15), true);
          }
    }

    //The setMessage method sets various properties required to configure the message, such as:
    //sets the labels for message lines (line1 to line5).
    //the title,
    //the title icon,
    //the current state, which determines how the box behaves or is drawn.

    static void setMessage(Image icon,int state,String newTitle, String l1,String l2,String l3,String l4, String l5)
    {
      line1=l1;
      line2=l2;
      line3=l3;
      line4=l4;
      line5=l5;
      title = newTitle;
      titleIcon = icon;
      // currentState must stay within 0..3. drawMessage indexes icons with it on platform 2, and
      // any other value draws no soft-key bar at all.
      currentState=state;
      // Sets the editor's messageBoxOpen flag; nothing in this class clears it again.
      EditorCanvas.messageBoxOpen = true;
    }

  /**
   * Restores the state constants and registration after staticSuperCleaningRoutine. Lines, title,
   * title icon and row positions stay null or 0 until setMessage and drawMessage run again.
   */
  public static void staticClinitSuperClone() {MultiME.classLoaded("tallavex.v");
  stateNone = 0;
  answerNo = stateNone;
  answerYes = 1;
  stateInfo = stateNone;
  stateQuestion = 1;
  stateError = 2;
  stateWarning = 3;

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
     * After this every state constant is 0, so drawMessage state checks only work again after
     * staticClinitSuperClone restores them.
     */
    public static void staticSuperCleaningRoutine()
    {
      stateNone = 0;
      answerNo = 0;
      answerYes = 0;
      stateInfo = 0;
      stateQuestion = 0;
      stateError = 0;
      stateWarning = 0;
      line1 = null;
      line2 = null;
      line3 = null;
      line4 = null;
      line5 = null;
      title = null;
      line1Y = 0;
      line2Y = 0;
      line3Y = 0;
      line4Y = 0;
      line5Y = 0;
      icons = null;
      titleIcon = null;
      answer = 0;
      currentState = 0;
      returnScreen = null;
    }
}
