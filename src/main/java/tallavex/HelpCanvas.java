package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class HelpCanvas
    extends Canvas
    implements CommandListener, PublicKeys{

    /**
     * Holds the wrapped lines of the current page; filled by showWrappedText and scrolled by the
     * key handlers.
     */
    ListState
        listState = new ListState();

    /**
     * Static, so dirty and page are shared by every HelpCanvas, and page is kept from one opening
     * to the next.
     */
    static boolean
        dirty;

    static int
        page;

    // The help pages, by language (0 Russian, 1 English), one string a page.
    static String[][]
        helpTexts = {
            {"2, 4, 6, 8 — курсор. 5 или центр джойстика — рисовать.",
             "Вверх — отмена. Влево — поменять цвета. Вниз — взять цвет под курсором. Вправо — меню.",
             "0 — главное меню. * — эффекты. # — выделение. Левая софт-клавиша — цвета, правая — инструменты."},
            {"2, 4, 6, 8 move the cursor. 5 or fire draws.",
             "Up: undo. Left: swap the colours. Down: pick the colour under the cursor. Right: menu.",
             "0: main menu. *: effects. #: selection. Left soft key: colours; right soft key: tools."}};

    // The pages shown and the title before the page number: the help in the current language,
    // unless the screen is given another text (Support's).
    String[]
        pages = helpTexts[Strings.language];

    String
        title = Strings.get(504);

    static {
        MultiME.classLoaded("tallavex.w");
        dirty = true;
        page = 0;
    }


    public HelpCanvas() {
        try {
            // Full screen is only requested on platform 2; any exception it throws is ignored so
            // the canvas is still built.
            if (MainCanvas.getPlatform() == 2)setFullScreenMode(true);
        }
        catch (Exception e) {
        }
        try {
            setupCommands();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showWrappedText(String text, ListState state) {//split up long strings so they fit in the width of the screen
        int maxLines = 500;
        String[] lines = new String[maxLines];
        int lineCount = 0;
        int cut = 0;
        // Wrap width leaves 17 pixels of the screen width for margins; a 240 pixel screen wraps at
        // 223.
        int wrapWidth = EditorCanvas.screenWidth - 17;
        String rest = "";
        String line = "";
        String carry = "";
        // Line widths are measured with the small monospace system font.
        Font font = Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_SMALL);
        rest = text;
        // Visible rows for the list box, at 12 pixels a row after 30 pixels of title and label
        // bars; a 320 pixel high screen gives 24.
        int rows = (EditorCanvas.screenHeight - 30) / 12;
        // An empty text adds no lines, so the list box is left empty.
        while (rest.length() > 0) {
            // Grows the prefix one character at a time until it reaches wrapWidth pixels; line keeps the
            // longest prefix still narrower than wrapWidth.
            while (font.stringWidth(rest.substring(0, cut)) < wrapWidth) { //here is where words are broken down into small enough entries
                line = rest.substring(0, cut); //in the list
                cut++;
                if (cut > rest.length()) { //this if statement prevents an error that occurs when the line goes off the end of the page
                    break;
                }
            }
            carry = "";
            // Only a line that overflowed is moved back to a break point; when the whole rest of
            // the text fits, cut has passed the end and it is kept whole.
            if (cut <= rest.length()) { //similar to above statement; prevents one more if statement from erroring
                // Example: the line "draw the cur" breaks after the space, leaving "draw the " and
                // carrying "cur". A line with no break point is cut at the width.
                for (int i = line.length() - 1; i > -1; i--) { //moves back the definition of each line to not split words up
                    String ch = line.substring(i, i + 1);
                    if (ch.equals(" ") | ch.equals(",") | ch.equals(";") | ch.equals(".")) { //spaces as well as ",", ";", "." are counted
                        carry = line.substring(i + 1); //and used as "break points" for the disassembly of the line
                        line = line.substring(0, i + 1); //this line ends at the last break point
                        break; //break out of the for loop
                    }
                }
            }
            // The array holds at most 500 lines, so a text needing more overflows lines.
            lines[lineCount] = line; //put the line in the "row" entry of the word array
            lineCount++; //go on to the next line
            // Resumes from cut - 1 because cut ends one past the last prefix that fit, so the
            // character that overflowed starts the next line; the carried-over word fragment carry
            // goes in front of it.
            rest = carry + rest.substring(cut - 1, rest.length()); //get the line back into one string
            cut = 0; //reset cut
        }
        // Copies into an array of exactly lineCount entries so the list box gets only the lines in
        // use.
        String[] wrapped = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            wrapped[i] = lines[i]; //simple do loop to put objects in
        }
        UiPainter.setListItems(state, wrapped, rows);
    }


    private void setupCommands()throws Exception {
 setCommandListener(this);
    }


    public void commandAction(Command command, Displayable displayable) {
       if (MultiME.previewCommandAction(this, command, displayable)) {
           return;
       }
    }

    public void keyRepeated(int keyCode) {
    	MultiME.globalKeyRepeated(this, keyCode);
    }


    public void keyPressed(int keyCode){
        MultiME.globalKeyPressed(this,keyCode);
    }

    protected void paint(Graphics g) {

        // Title, wrapping and bars are redone only after a page change or a class reset; every
        // other repaint draws just the list box.
        if (dirty) {
            dirty = false;
            // draw background and all non moving items here
            UiPainter.drawTitleBarIcon(g, title + Integer.toString(page + 1) + "/" + Integer.toString(pages.length), EditorCanvas.appIcon);
             // Wrapping is redone here, so a page change replaces the list contents.
             showWrappedText(pages[page], listState);
             UiPainter.drawTwoLabelBar(g, Strings.get(2), true, "", true);
        }

        // draw everything that moves here
        UiPainter.drawListBox(g, listState);


    }

    /**
     * Repeats the static initializer so the class state can be reset without reloading it.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.w");
        dirty = true;
        page = 0;
    }


    public void __keyPressed(int keyCode) { //key handler called through MultiME

        // Page turns wrap around at both ends, so page always stays a valid index into pages.
        if (this.getGameAction(keyCode) == RIGHT) { //next page
            page++;
            if (page > pages.length - 1) {
                page = 0; //loop back over from end to beginning
            }
            dirty = true;
            // serviceRepaints waits until the paint is done, so the new page is already in
            // listState when the same key reaches the list box below.
            this.repaint();
            this.serviceRepaints();
        }

        if (this.getGameAction(keyCode) == LEFT) { //previous page
            page--;
            if (page < 0) {
                page = pages.length - 1; //loop back over from beginning to end
            }
            dirty = true;
            this.repaint();
            this.serviceRepaints();
        }

         // Single bar is a non-short-circuit or, so both key codes are always compared.
         if (keyCode == EditorCanvas.keySoftLeft | keyCode ==EditorCanvas. keyBack) { //set the repaintAll flag
             // Asks the editor to redraw everything when it is shown again.
             EditorCanvas.repaintAll = true;
             EditorCanvas.setDisplay(TallaVex.editor); //switch to the editor
         }

          // Every key is also passed to the list box, so scrolling works alongside the page keys.
          if (UiPainter.handleListKey(listState, this.getGameAction(keyCode))) {//handle scrolling the text page
              this.repaint();
              this.serviceRepaints();
          }


    }


 	/**
 	 * Held keys only scroll; page turns and leaving the screen happen on a press only.
 	 */
 	public void __keyRepeated(int keyCode) {
 		if (UiPainter.handleListKey(listState, this.getGameAction(keyCode))) {//handle scrolling the text page
             this.repaint();
             this.serviceRepaints();
         }
 	}


     public void keyReleased(int keyCode) {
     	MultiME.globalKeyReleased(this, keyCode);
     }


 	public void __keyReleased(int keyCode) {
 	}

    /**
     * Clears dirty, unlike the reset above, so the next paint skips the static redraw until a page
     * key sets it again.
     */
    public static void staticSuperCleaningRoutine() {
        dirty = false;
        page = 0;
    }
}
