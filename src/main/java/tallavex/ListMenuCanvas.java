/*
 * Draws one of eight list menus, chosen by the static currentMenu, and turns a confirmed item into
 * a command key in EditorCanvas.commandToken before handing the display back to TallaVex.editor.
 * paint builds the title, list items and clock bar once, while needsRepaint is true, and on every
 * call draws menuState through UiPainter. keyPressed, keyRepeated and keyReleased forward to
 * MultiME, and the list handling lives in __keyPressed and __keyRepeated: list movement goes to
 * UiPainter.handleListKey, while confirm and cancel keys set the token and switch screens. The
 * effects, open and save menus keep their cursor and offset in statics, so they reopen where they
 * were left. staticSuperCleaningRoutine clears every static, and staticClinitSuperClone restores
 * all of them except currentMenu and clock.
 */
package tallavex;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

// Menu screens: options, commands, 32x32=>16x64, effects, marks, base disk, open/save formats
public class ListMenuCanvas extends Canvas implements CommandListener, PublicKeys{
	static {
		MultiME.classLoaded("tallavex.u");
	}
	/**
	 * Which menu paint and __keyPressed serve: 1 options, 2 commands, 3 the 16x64 list, 4 effects,
	 * 5 open as, 6 save as, 7 base disk, 8 marks. Any other value sets no title or items.
	 */
	static int currentMenu;
	/**
	 * Refreshed with Calendar.getInstance on each full paint and read only there, for the clock.
	 */
	static Calendar clock;
	/**
	 * Russian titles, shown when Strings.language is 0. Any other language value uses the matching
	 * English title below.
	 */
	static String optionsTitleRu = "\u041c\u0435\u043d\u044e \u043e\u043f\u0446\u0438\u0439";
	static String commandsTitleRu = "\u041a\u043e\u043c\u0430\u043d\u0434\u044b";
	static String bm16x64TitleRu = "32x32=>16x64";
	static String effectsTitleRu = "\u0414\u043e\u043f.\u044d\u0444\u0444\u0435\u043a\u0442\u044b";
	static String openAsTitleRu = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043a";
	static String saveAsTitleRu = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043a\u0430\u043a";
	static String marksTitleRu = "\u041c\u0435\u0442\u043a\u0438";
	static String baseTitleRu = "\u0411\u0430\u0437\u043e\u0432\u044b\u0439: ";
	static String optionsTitleEn = "Options";
	static String commandsTitleEn = "Commands";
	static String bm16x64TitleEn = "32x32=>16x64";
	static String effectsTitleEn = "Add.effects";
	static String openAsTitleEn = "Open as";
	static String saveAsTitleEn = "Save as";
	static String marksTitleEn = "Marks";
	static String baseTitleEn = "Base: ";
    /**
     * The Russian arrays serve as display text and also as the command key written to
     * EditorCanvas.commandToken, whatever the UI language. Their text and order must match what the
     * editor expects.
     */
    static String[] optionsItemsRu = {"\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438",
		"\u041d\u043e\u0432\u044b\u0439 BMP/BMX", "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...",
		"\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...", "\u0412\u0438\u0434\u0435\u043e-GIF",
		"\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "BMPs->GIFs", "???->BMP24",
		"\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440",
		"\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435",
		"\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430", "\u041f\u043e\u043c\u043e\u0449\u044c",
		"\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC",
		"\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430",
		"\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438",
		"\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430",
		"\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b",
		"\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442",
		"\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d",
		"\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...",
		"\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",
		"\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",
		"\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a",
		"\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP", "To English"};
    /**
     * Command menu keys. In this menu star and pound send the tenth entry and the last entry
     * directly, skipping the list.
     */
    static String[] commandItemsRu = {"\u041b\u0443\u043f\u0430 1\u0445/2\u0445",
		"\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f",
		"\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430", "\u041c\u0435\u0442\u043a\u0438",
		"\u0424\u0440\u0430\u0433\u043c\u0435\u043d\u0442",
		"\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442",
		"\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422",
		"\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440",
		"\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439",
		"\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438", "\u041a\u043e\u043f\u0438\u044f",
		"\u041f\u043b\u0435\u0435\u0440 BMX",
		"\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430",
		"\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430",
		"\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430",
		"\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d",
		"\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430", "\u0424\u043e\u0442\u043e",
		"\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430",
		"\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440"};
    /**
     * Keys for menu 3, picked by the same cursor index that moves over the English labels.
     */
    static String[] bm16x64ItemsRu = {"\u042d\u043a\u0441\u043f\u043e\u0440\u0442", "\u041a\u043e\u043f\u0438\u044f 16\u044564",
		"\u041f\u043b\u0435\u0435\u0440 16x64", "\u0420\u0430\u0437\u0431\u0438\u0442\u044c"};
    /**
     * Keys for the effects menu. The effects cursor and offset are saved just before one of these
     * is taken.
     */
    static String[] effectItemsRu = {"\u0417\u0432\u0435\u0437\u0434\u044b", "\u0416\u0430\u0440\u0430", "\u0421\u043d\u0435\u0433",
		"\u041f\u043b\u0430\u043c\u044f", "\u0421\u0435\u043f\u0438\u044f",
		"\u0421\u0435\u0440\u043e\u0441\u0442\u044c", "\u0420\u0435\u043b\u044c\u0435\u0444",
		"\u0413\u043b\u044e\u043a\u0438", "\u0421\u043f\u0440\u0435\u0439",
		"\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430"};
    /**
     * Keys for the marks menu, whose title also shows EditorCanvas.guideCount out of 100.
     */
    static String[] marksItemsRu = {"+ \u0413\u043e\u0440\u0438\u0437.\u043c\u0435\u0442\u043a\u0443",
		"+ \u0412\u0435\u0440\u0442.\u043c\u0435\u0442\u043a\u0443",
		"+ \u041a\u0440\u0435\u0441\u0442.\u043c\u0435\u0442\u043a\u0443",
		"- \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e",
		"- \u0412\u0441\u0435 \u043c\u0435\u0442\u043a\u0438"};
    /**
     * Each English list must keep the length and order of its Russian list. The cursor moves over
     * the English labels, but the key taken is the Russian entry at the same index, so options
     * index 2, "Open...", sends optionsItemsRu[2].
     */
    static String[] optionsItemsEn = {"Exit", "New BMP/BMX", "Open...", "Save...", "Video-GIF", "Unpack aniGIF", "BMPs->GIFs",
		"???->BMP24", "3GP/MP4 Snapshot", "Update", "Support", "Help", "PC Gallery", "Picture type", "Memclean",
		"AutoMemclean", "Progressbars", "ZP Position", "Window font", "Control setup", "Load font",
		"Unload font", "Base disk", "Unpack FP", "To Russian"};
    static String[] commandItemsEn = {"Zoom 1\u0445/2\u0445", "Adaptation", "Interpolation", "Marks", "Fragment", "Decrease CLR",
		"Decrease BPP", "Put-In stack", "Line weight", "Line type", "Frame-Copy", "BMX Player", "Canvas size",
		"Raster size", "Browse font", "Wide screen", "Centering", "Camera", "Keys Block", "Pre-View"};
    static String[] bm16x64ItemsEn = {"Export", "Copy 16\u044564", "Player 16x64", "Explode"};
    static String[] effectItemsEn = {"Stars", "Hot air", "Snow", "Flame", "Sepia", "Grays", "Stone", "Drugs", "Spray",
		"Colorswitch"};
    static String[] marksItemsEn = {"+ Horiz.mark", "+ Vert.mark", "+ Cross mark", "- Last mark", "- All marks"};
    /**
     * The label last confirmed in the open or save menu. The branches compare it with == against
     * literals, and that matches only because it is the same interned literal taken from
     * openFormats or saveFormats.
     */
    static String selectedFormat="";
    /**
     * Index order sets where each format sits in the list. A renamed label must also be renamed in
     * its branch in __keyPressed, or confirming it sends an empty command key.
     */
    static String[] openFormats={//the labels shown
    	"BMP","BMX","BM 16x64","GIF","WBMP","???(MIDP2.0)"};
    /**
     * The same rule as openFormats applies. BMP and BMX map to one shared save key.
     */
    static String[] saveFormats={//the labels shown
    	"BMP","BMX","BMP24","GIF","WBMP","ICO"};
	/**
	 * Items, cursor and offset of the list on screen. paint loads it, and UiPainter draws and
	 * moves it.
	 */
	ListState menuState=new ListState();
	/**
	 * True only until the first paint after construction. Only then are the title, items and
	 * bottom bar drawn; later paints redraw just the list box.
	 */
	boolean needsRepaint=true;
    /**
     * Saved positions of the open, save and effects lists. They are static, so they outlast this
     * canvas. They are copied into menuState on the full paint and back again on confirm.
     */
    static int openCursor=0;
	static int openOffset=0;
    static int saveCursor=0;
	static int saveOffset=0;
    static int effectCursor=0;
	static int effectOffset=0;
	public ListMenuCanvas(){
		super();
		try{
    		// Full screen is used only on platform 2. Any exception from the check or the call is
    		// ignored, so the canvas is still built.
    		if (MainCanvas.getPlatform()==2){
    			this.setFullScreenMode(true); //resets the canvas surface to the screen height
    		}
		}catch(Exception e){}
		try{
			// A failure here is printed, and construction still completes.
			initCommands();
			needsRepaint=true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Registers this canvas as its own command listener, so commandAction receives its commands.
	 */
	private void initCommands()throws Exception
	{
		this.setCommandListener(this);
	}
	public void keyRepeated(int key) {
		MultiME.globalKeyRepeated(this,key); //passes the key on
	}
	public void keyPressed(int key) {
		MultiME.globalKeyPressed(this,key); //passes the key on
	}
    public void commandAction(Command c, Displayable s) 
    {
    	// Commands are offered only to the MultiME preview. When it returns false, nothing else is
    	// done.
    	if (MultiME.previewCommandAction(this,c,s)){
    		return; //true: the preview handled it
    	}
    }

	protected void paint (Graphics g) {
		if (needsRepaint){
			// Visible rows of the list. A 320-pixel screen gives (320-30)/12 = 24, and screens of
			// 30 pixels or less give 0 or less.
			int rows=(EditorCanvas.screenHeight-30)/12;
			//draw title:
			{
				// Each branch tests currentMenu on its own, and only one can match. For menus 4, 5
				// and 6 the saved cursor and offset are written after setListItems, so they
				// replace whatever it left in menuState.
				if (currentMenu==1){ //options
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,optionsTitleRu, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, optionsItemsRu, rows);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,optionsTitleEn, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, optionsItemsEn, rows);
					}
				}
				if (currentMenu==2){ //commands
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,commandsTitleRu, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, commandItemsRu, rows);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,commandsTitleEn, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, commandItemsEn, rows);
					}
				}
				if (currentMenu==3){ //32x32=>16x64
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,bm16x64TitleRu, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, bm16x64ItemsRu, rows);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,bm16x64TitleEn, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, bm16x64ItemsEn, rows);
					}
				}
				if (currentMenu==8){ //marks
					if (Strings.language==0) {//ru
						// With guideCount 7, for example, the title reads the marks title followed
						// by ": 7/100".
						UiPainter.drawTitleBarIcon(g,marksTitleRu+": "+Integer.toString(EditorCanvas.guideCount)+"/"+100, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, marksItemsRu, rows);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,marksTitleEn+": "+Integer.toString(EditorCanvas.guideCount)+"/"+100, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, marksItemsEn, rows);
					}
				}
				if (currentMenu==4){ //effects
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,effectsTitleRu, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, effectItemsRu, rows);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,effectsTitleEn, EditorCanvas.appIcon);
						UiPainter.setListItems(menuState, effectItemsEn, rows);
					}
					menuState.cursor=effectCursor;
					menuState.offset=effectOffset;
				}
				if (currentMenu==7){ //base disk menu
					if (Strings.language==0) {//ru
						// The base title appends FileBridge.pathPrefix, so it shows the prefix
						// confirmed last in this menu.
						UiPainter.drawTitleBarIcon(g,baseTitleRu+FileBridge.pathPrefix, EditorCanvas.appIcon);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,baseTitleEn+FileBridge.pathPrefix, EditorCanvas.appIcon);
					}
					// The base menu uses MainCanvas.drivePrefixes in both languages and keeps no saved
					// cursor.
					UiPainter.setListItems(menuState, MainCanvas.drivePrefixes, rows);
				}
				if (currentMenu==5){ //open as
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,openAsTitleRu, EditorCanvas.appIcon);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,openAsTitleEn, EditorCanvas.appIcon);
					}
					// Format labels have no Russian version, so both languages list openFormats.
					UiPainter.setListItems(menuState, openFormats, rows);
					menuState.cursor=openCursor;
					menuState.offset=openOffset;
				}
				if (currentMenu==6){ //save as
					if (Strings.language==0) {//ru
						UiPainter.drawTitleBarIcon(g,saveAsTitleRu, EditorCanvas.appIcon);
					}
					else {//en
						UiPainter.drawTitleBarIcon(g,saveAsTitleEn, EditorCanvas.appIcon);
					}
					UiPainter.setListItems(menuState, saveFormats, rows);
					menuState.cursor=saveCursor;
					menuState.offset=saveOffset;
				}
			}
			//draw bottom:
			{
				// A fresh Calendar instance gives the current time for the bottom bar.
				clock=Calendar.getInstance();
				String hour = Integer.toString( clock.get( Calendar.HOUR_OF_DAY ) );
				String minute = Integer.toString(clock.get(Calendar.MINUTE));
				// Minutes are padded to two digits but hours are not: hour 9 and minute 5 give
				// "9:05".
				if (minute.length()==1){
					minute = "0"+minute;
				}
				int lift;
	    		// Screens 80 pixels tall or less draw the clock 1 pixel above the bottom edge.
	    		// Taller screens draw it on the edge itself.
	    		if (EditorCanvas.screenHeight>80) lift=0; else lift=1;
	    		// The soft-key labels from Strings entries 190 and 15 are drawn before the clock,
	    		// so the clock text lands on top of the bar.
	    		UiPainter.drawTwoLabelBar(g, Strings.get(190), true, Strings.get(15), true);
	    		// The clock is centred horizontally and drawn in red (255, 0, 0), with its bottom
	    		// at the screen height minus lift.
	    		UiPainter.drawShadowTextSmall(g, hour+":"+minute, EditorCanvas.screenWidth/2, (EditorCanvas.screenHeight) -lift, Graphics.BOTTOM | Graphics.HCENTER, 255,0,0, true);
			}
			// Nothing in this class sets it true again, so later paints keep the title and items
			// from this first pass.
			needsRepaint=false;
		}
		// Runs on every paint, including the repaints that follow list moves from handleListKey.
		UiPainter.drawListBox(g, menuState);
	}

	/**
	 * Resets every static except currentMenu and clock to its initial value, undoing
	 * staticSuperCleaningRoutine. These literals must match the field initialisers, because the
	 * Russian entries are the command keys the editor receives.
	 */
	public static void staticClinitSuperClone(){
		MultiME.classLoaded("tallavex.u");
		optionsTitleRu = "\u041c\u0435\u043d\u044e \u043e\u043f\u0446\u0438\u0439";
		commandsTitleRu = "\u041a\u043e\u043c\u0430\u043d\u0434\u044b";
		bm16x64TitleRu = "32x32=>16x64";
		effectsTitleRu = "\u0414\u043e\u043f.\u044d\u0444\u0444\u0435\u043a\u0442\u044b";
		openAsTitleRu = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043a";
		saveAsTitleRu = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043a\u0430\u043a";
		marksTitleRu = "\u041c\u0435\u0442\u043a\u0438";
		baseTitleRu = "\u0411\u0430\u0437\u043e\u0432\u044b\u0439: ";
		optionsTitleEn = "Options";
		commandsTitleEn = "Commands";
		bm16x64TitleEn = "32x32=>16x64";
		effectsTitleEn = "Add.effects";
		openAsTitleEn = "Open as";
		saveAsTitleEn = "Save as";
		marksTitleEn = "Marks";
		baseTitleEn = "Base: ";
		optionsItemsRu = new String[]{"\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438",
			"\u041d\u043e\u0432\u044b\u0439 BMP/BMX", "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...",
			"\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...", "\u0412\u0438\u0434\u0435\u043e-GIF",
			"\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "BMPs->GIFs", "???->BMP24",
			"\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440",
			"\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435",
			"\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430", "\u041f\u043e\u043c\u043e\u0449\u044c",
			"\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC",
			"\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430",
			"\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438",
			"\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430",
			"\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u044b",
			"\u041d\u0430\u0447\u0430\u043b\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442",
			"\u0428\u0440\u0438\u0444\u0442 \u043e\u043a\u043e\u043d",
			"\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...",
			"\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",
			"\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",
			"\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0434\u0438\u0441\u043a",
			"\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP", "To English"};
	    commandItemsRu = new String[]{"\u041b\u0443\u043f\u0430 1\u0445/2\u0445",
			"\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f",
			"\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430", "\u041c\u0435\u0442\u043a\u0438",
			"\u0424\u0440\u0430\u0433\u043c\u0435\u043d\u0442",
			"\u0423\u0431\u0440\u0430\u0442\u044c \u0446\u0432\u0435\u0442",
			"\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c \u0411/\u0422",
			"\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440",
			"\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439",
			"\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438", "\u041a\u043e\u043f\u0438\u044f",
			"\u041f\u043b\u0435\u0435\u0440 BMX",
			"\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430",
			"\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430",
			"\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430",
			"\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d",
			"\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430", "\u0424\u043e\u0442\u043e",
			"\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430",
			"\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440"};
	    bm16x64ItemsRu = new String[]{"\u042d\u043a\u0441\u043f\u043e\u0440\u0442", "\u041a\u043e\u043f\u0438\u044f 16\u044564",
			"\u041f\u043b\u0435\u0435\u0440 16x64", "\u0420\u0430\u0437\u0431\u0438\u0442\u044c"};
	    effectItemsRu = new String[]{"\u0417\u0432\u0435\u0437\u0434\u044b", "\u0416\u0430\u0440\u0430", "\u0421\u043d\u0435\u0433",
			"\u041f\u043b\u0430\u043c\u044f", "\u0421\u0435\u043f\u0438\u044f",
			"\u0421\u0435\u0440\u043e\u0441\u0442\u044c", "\u0420\u0435\u043b\u044c\u0435\u0444",
			"\u0413\u043b\u044e\u043a\u0438", "\u0421\u043f\u0440\u0435\u0439",
			"\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430"};
	    marksItemsRu = new String[]{"+ \u0413\u043e\u0440\u0438\u0437.\u043c\u0435\u0442\u043a\u0443",
			"+ \u0412\u0435\u0440\u0442.\u043c\u0435\u0442\u043a\u0443",
			"+ \u041a\u0440\u0435\u0441\u0442.\u043c\u0435\u0442\u043a\u0443",
			"- \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e",
			"- \u0412\u0441\u0435 \u043c\u0435\u0442\u043a\u0438"};
	    optionsItemsEn = new String[]{"Exit", "New BMP/BMX", "Open...", "Save...", "Video-GIF", "Unpack aniGIF", "BMPs->GIFs",
			"???->BMP24", "3GP/MP4 Snapshot", "Update", "Support", "Help", "PC Gallery", "Picture type", "Memclean",
			"AutoMemclean", "Progressbars", "ZP Position", "Window font", "Control setup", "Load font",
			"Unload font", "Base disk", "Unpack FP", "To Russian"};
	    commandItemsEn = new String[]{"Zoom 1\u0445/2\u0445", "Adaptation", "Interpolation", "Marks", "Fragment", "Decrease CLR",
			"Decrease BPP", "Put-In stack", "Line weight", "Line type", "Frame-Copy", "BMX Player", "Canvas size",
			"Raster size", "Browse font", "Wide screen", "Centering", "Camera", "Keys Block", "Pre-View"};
	    bm16x64ItemsEn = new String[]{"Export", "Copy 16\u044564", "Player 16x64", "Explode"};
	    effectItemsEn = new String[]{"Stars", "Hot air", "Snow", "Flame", "Sepia", "Grays", "Stone", "Drugs", "Spray",
			"Colorswitch"};
	    marksItemsEn = new String[]{"+ Horiz.mark", "+ Vert.mark", "+ Cross mark", "- Last mark", "- All marks"};
		selectedFormat="";
	    openFormats=new String[]{
	    	"BMP","BMX","BM 16x64","GIF","WBMP","???(MIDP2.0)"};
	    saveFormats=new String[]{
	    	"BMP","BMX","BMP24","GIF","WBMP","ICO"};
	    // Every saved position restarts at the top of its list.
	    openCursor=0;
		openOffset=0;
	    saveCursor=0;
		saveOffset=0;
	    effectCursor=0;
		effectOffset=0;
	}
	
	
    public void __keyPressed(int keyCode){
		// handleListKey receives the game action. A true result means the list changed, so it is
		// repainted and drawn at once.
		if (UiPainter.handleListKey(menuState,getGameAction(keyCode))){
			repaint();serviceRepaints(); //refreshes the screen
		}
		// In the options menu, star and pound send fixed keys straight to the editor without using
		// the list.
		if (keyCode==KEY_STAR & currentMenu==1){
			EditorCanvas.commandToken="\u0412\u043b\u0435\u0432\u043e (MC60)";
			EditorCanvas.repaintAll=true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if (keyCode==KEY_POUND & currentMenu==1){
			EditorCanvas.commandToken="\u0412\u043f\u0440\u0430\u0432\u043e (MC60)";
			EditorCanvas.repaintAll=true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		// In the commands menu, star sends the same key as commandItemsRu[9], shown as "Line
		// type", and pound sends the same key as the last entry, "Pre-View".
		if (keyCode==KEY_STAR & currentMenu==2){
			EditorCanvas.commandToken="\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438";
			EditorCanvas.repaintAll=true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if (keyCode==KEY_POUND & currentMenu==2){
			EditorCanvas.commandToken="\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440";
			EditorCanvas.repaintAll=true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		// The right soft key, RIGHT or fire confirms the item under the cursor.
		if (keyCode==EditorCanvas.keySoftRight | getGameAction(keyCode)==Canvas.RIGHT | keyCode==EditorCanvas.keyFire){
			// Menus 1, 2, 3, 4 and 8 take the Russian entry at getCursorIndex as the key. For
			// example, cursor index 3 in the commands menu sends commandItemsRu[3], shown in
			// English as "Marks".
			if (currentMenu==1){
				EditorCanvas.commandToken=optionsItemsRu[UiPainter.getCursorIndex(menuState)];
			}
			if (currentMenu==2){
				EditorCanvas.commandToken=commandItemsRu[UiPainter.getCursorIndex(menuState)];
			}
			if (currentMenu==3){
				EditorCanvas.commandToken=bm16x64ItemsRu[UiPainter.getCursorIndex(menuState)];
			}
			if (currentMenu==8){
				EditorCanvas.commandToken=marksItemsRu[UiPainter.getCursorIndex(menuState)];
			}
			if (currentMenu==4){
				// Both cursor and offset are saved, so the effects list reopens scrolled as it
				// was.
				effectCursor=menuState.cursor; 
				effectOffset=menuState.offset; 
				EditorCanvas.commandToken=effectItemsRu[UiPainter.getCursorIndex(menuState)];
			}
			if (currentMenu==7){ //base disk menu
				// In the base menu the choice goes into FileBridge.pathPrefix and
				// FileBrowser.currentPath, and commandToken is left unchanged.
				FileBridge.pathPrefix=MainCanvas.drivePrefixes[UiPainter.getCursorIndex(menuState)];
				// FileBrowser.currentPath is reset to the new prefix, so browsing starts from that
				// prefix.
				FileBrowser.currentPath=FileBridge.pathPrefix;
			}
			// Every menu except open and save switches to the editor here. Menus 5 and 6 first map
			// the format to a command key below.
			if (currentMenu<5 | currentMenu>6){//other than the open and save menus
				EditorCanvas.repaintAll=true;
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (currentMenu==5){
				// Positions are saved only on confirm. A cancel keeps the previously saved
				// position.
				openCursor=menuState.cursor; 
				openOffset=menuState.offset;
				// commandToken is cleared first, so a format with no matching branch still leaves
				// it empty.
				EditorCanvas.commandToken="";selectedFormat=openFormats[UiPainter.getCursorIndex(menuState)];
				// Example: cursor index 3 gives "GIF" and sends the GIF import key. BMP and BMX
				// share one open key.
				if (selectedFormat=="BMP"|selectedFormat=="BMX"){
					EditorCanvas.commandToken="\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM";
				}
				if (selectedFormat=="BM 16x64"){
					EditorCanvas.commandToken="\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564";
				}
				if (selectedFormat=="GIF"){
					EditorCanvas.commandToken="\u0418\u043c\u043f\u043e\u0440\u0442 GIF";
				}
				if (selectedFormat=="WBMP"){
					EditorCanvas.commandToken="\u0418\u043c\u043f\u043e\u0440\u0442 WBMP";
				}
				if (selectedFormat=="???(MIDP2.0)"){
					EditorCanvas.commandToken="\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437";
				}
				// The editor is shown even when commandToken stayed empty.
				EditorCanvas.repaintAll=true;
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (currentMenu==6){
				saveCursor=menuState.cursor; 
				saveOffset=menuState.offset;
				// Cleared and then mapped as in the open menu. Index 2, "BMP24", sends the BMP24
				// export key.
				EditorCanvas.commandToken="";selectedFormat=saveFormats[UiPainter.getCursorIndex(menuState)];
				if (selectedFormat=="BMP"|selectedFormat=="BMX"){
					EditorCanvas.commandToken="\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM";
				}
				if (selectedFormat=="WBMP"){
					EditorCanvas.commandToken="\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP";
				}
				if (selectedFormat=="GIF"){
					EditorCanvas.commandToken="\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF";
				}
				if (selectedFormat=="BMP24"){
					EditorCanvas.commandToken="\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24";
				}
				if (selectedFormat=="ICO"){
					EditorCanvas.commandToken="\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO";
				}
				EditorCanvas.repaintAll=true;
				TallaVex.display.setCurrent(TallaVex.editor);
			}
		}
        // The left soft key, LEFT or back cancels: it returns to the editor with an empty commandToken. This check
        // runs after the confirm block, so if a key code matched both, the cancel would overwrite
        // the confirm.
        if(keyCode==EditorCanvas.keySoftLeft | getGameAction(keyCode)==Canvas.LEFT | keyCode==EditorCanvas.keyBack){
        	EditorCanvas.repaintAll=true;
        	EditorCanvas.commandToken="";
        	TallaVex.display.setCurrent(TallaVex.editor);
        }
	}
	/**
	 * Repeats only move the list. Holding a confirm or cancel key does nothing here.
	 */
	public void __keyRepeated(int keyCode){
		if (UiPainter.handleListKey(menuState,getGameAction(keyCode))){
			repaint();serviceRepaints(); //refreshes the screen
		}
	}
	/**
	 * Forwarded to MultiME, like presses and repeats.
	 */
	public void keyReleased(int keyCode){
		MultiME.globalKeyReleased(this, keyCode);
	}
	/**
	 * Key releases need no handling in this canvas.
	 */
	public void __keyReleased(int keyCode) {
	}
	/**
	 * staticClinitSuperClone must run before this canvas paints or confirms again, because paint
	 * and __keyPressed read the arrays that are nulled here.
	 */
	public static void staticSuperCleaningRoutine(){
		currentMenu=0;
		clock=null;
		optionsTitleRu=null;
		commandsTitleRu=null;
		bm16x64TitleRu=null;
		effectsTitleRu=null;
		openAsTitleRu=null;
		saveAsTitleRu=null;
		marksTitleRu=null;
		baseTitleRu =null;
		optionsTitleEn =null;
		commandsTitleEn =null;
		bm16x64TitleEn =null;
		effectsTitleEn =null;
		openAsTitleEn =null;
		saveAsTitleEn =null;
		marksTitleEn =null;
		baseTitleEn =null;
		optionsItemsRu =null;
		commandItemsRu =null;
		bm16x64ItemsRu =null;
		effectItemsRu =null;
		marksItemsRu =null;
		optionsItemsEn =null;
		commandItemsEn =null;
		bm16x64ItemsEn =null;
		effectItemsEn =null;
		marksItemsEn =null;
	    selectedFormat=null;
	    openFormats=null;
	    saveFormats=null;
	    openCursor=0;
		openOffset=0;
	    saveCursor=0;
		saveOffset=0;
	    effectCursor=0;
		effectOffset=0;
	}
}
