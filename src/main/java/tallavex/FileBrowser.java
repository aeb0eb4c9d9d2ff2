/*
 * Browses drives and folders through FileBridge's static path calls, shows them as an icon list
 * drawn by UiPainter from browserState, and hands a chosen path to the next screen. currentPath
 * names the folder shown, and an empty currentPath means the drive list built by loadRootEntries.
 * reloadList fills the list for currentPath. openSelected and the Back keys move down and up
 * through folders, saving the cursor row and scroll position per level in savedSelections and
 * savedScrollPositions at stackDepth. Choosing a file sets lastPath, and openScreen then shows the
 * screen picked by nextScreen. Commands delete, rename or create entries through forms and text
 * boxes, and preview mode draws the entry under the cursor as an image or a font sample.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public class FileBrowser extends Canvas implements CommandListener, PublicKeys {
   static boolean unusedFlag;
   static int unusedIndex;
   /**
    * Icon table filled by slot in reloadList and loadRootEntries: 0 folder, 1 unrecognised entry,
    * 6 drive root, and the other slots by file extension.
    */
   static Image[] icons;
   static String[] fileNames;
   static Image[] itemIcons;
   /**
    * Folder being listed. A drive appears as "a:", with no slash, and a subfolder path ends with
    * "/", as in "a:/pics/".
    */
   static String currentPath;
   /**
    * Is "/" only when currentPath ends with ":", so "a:" plus "/" plus "pics" gives "a:/pics";
    * otherwise it is empty because the path already ends with "/".
    */
   static String pathSeparator;
   /**
    * Path handed to the next screen: a chosen file, the current folder, or an empty string.
    * BatchCounter reads it as the folder to convert.
    */
   static String lastPath;
   /**
    * Picks which screen openScreen shows, from 1 to 17. Any other value shows nothing new.
    */
   static int nextScreen;
   static int unusedAction;
   private TextBox textBox;
   private Form form;
   static FileBridge unusedBridge;
   static BrowserState browserState;
   /**
    * Captured during list painting, so the confirm and cancel commands of the forms and text boxes
    * return to the screen that was showing.
    */
   static Displayable currentDisplay;
   static boolean loadError;
   static boolean previewMode;
   /**
    * The list at savedSelections and the one at savedScrollPositions hold one slot per folder
    * level, indexed by stackDepth. A level being entered starts at row 0 with no scroll.
    */
   static int[] savedSelections;
   static int[] savedScrollPositions;
   static int stackDepth;

   static {
      MultiME.classLoaded("tallavex.h");
      unusedFlag = false;
      icons = new Image[11];
      // Placeholder only: reloadList and loadRootEntries replace it with an array sized to the
      // listing.
      fileNames = new String[1000];
      currentPath = "a:";
      pathSeparator = "";
      browserState = new BrowserState();
      loadError = false;
      previewMode = false;
      savedSelections = new int[500];
      savedScrollPositions = new int[500];
      stackDepth = 0;
   }

   /**
    * Building the browser lists the current static currentPath at once, because initCommands calls
    * reloadList first.
    */
   public FileBrowser() {
      try {
         if (MainCanvas.getPlatform() == 2) {
            this.setFullScreenMode(true);
         }
      } catch (Exception e) {
      }

      try {
         this.initCommands();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void reloadList() {
      try {
         if (currentPath.endsWith("//")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
         }

         pathSeparator = "";
         if (currentPath.endsWith(":")) {
            pathSeparator = "/";
         }

         // The empty list is handed to UiPainter before listing, so if listing throws, the browser
         // shows an empty list rather than the previous folder.
         loadError = false;
         fileNames = new String[0];
         itemIcons = new Image[0];
         // Visible rows are the screen height less 20, in 18-pixel rows: a 176-pixel screen gives
         // 156 / 18 = 8 rows.
         UiPainter.setImageListItems(browserState, fileNames, itemIcons, (EditorCanvas.screenHeight - 20) / 18);
         // On a 101-pixel-wide screen the folder is listed without the added separator, so a drive
         // is listed as "a:" instead of "a:/".
         if (EditorCanvas.screenWidth == 101) {
            fileNames = FileBridge.listFiles(currentPath);
         } else {
            fileNames = FileBridge.listFiles(currentPath + pathSeparator);
         }

         // A null listing becomes an empty array, and itemIcons keeps the zero-length array made
         // above, so both lengths stay equal.
         if (fileNames != null) {
            itemIcons = new Image[fileNames.length];
         } else {
            fileNames = new String[0];
         }
      } catch (Exception e) {
         loadError = true;
      }

      if (!loadError) {
         // A trailing "/" is cut from folder names, so "pics/" is shown as "pics". Folders are
         // then found again by testing the name with "/" appended.
         for (int i = 0; i < fileNames.length; ++i) {
            if (fileNames[i].endsWith("/")) {
               fileNames[i] = fileNames[i].substring(
                  0, fileNames[i].length() - 1
               );
            }

            try {
               // The folder test comes first, and extensions are compared in upper case, so ".bmp"
               // and ".BMP" match alike. ".3GP" and ".MP4" share one icon, and an unknown
               // extension or a failing exists call falls back to slot 1.
               if (FileBridge.exists(currentPath + pathSeparator + fileNames[i] + "/")) {
                  itemIcons[i] = icons[0];
               } else if (fileNames[i].toUpperCase().endsWith(".BMP")) {
                  itemIcons[i] = icons[2];
               } else if (fileNames[i].toUpperCase().endsWith(".BMX")) {
                  itemIcons[i] = icons[3];
               } else if (fileNames[i].toUpperCase().endsWith(".WBMP")) {
                  itemIcons[i] = icons[4];
               } else if (fileNames[i].toUpperCase().endsWith(".GIF")) {
                  itemIcons[i] = icons[5];
               } else if (fileNames[i].toUpperCase().endsWith(".PCF")) {
                  itemIcons[i] = icons[7];
               } else if (fileNames[i].toUpperCase().endsWith(".PNG")) {
                  itemIcons[i] = icons[8];
               } else if (fileNames[i].toUpperCase().endsWith(".JPG")) {
                  itemIcons[i] = icons[9];
               } else if (fileNames[i].toUpperCase().endsWith(".3GP")) {
                  itemIcons[i] = icons[10];
               } else if (fileNames[i].toUpperCase().endsWith(".MP4")) {
                  itemIcons[i] = icons[10];
               } else {
                  itemIcons[i] = icons[1];
               }
            } catch (Exception e) {
               itemIcons[i] = icons[1];
            }
         }
      }

      int visibleRows = (EditorCanvas.screenHeight - 20) / 18;
      UiPainter.setImageListItems(browserState, fileNames, itemIcons, visibleRows);
      // Restores the row and scroll position saved for this level; openSelected zeroes them for a
      // folder just entered.
      browserState.row = savedSelections[stackDepth];
      browserState.top = savedScrollPositions[stackDepth];
   }

   /**
    * commandAction compares labels with ==, so it depends on Strings.get returning the same String
    * object each time it is called for a given id.
    */
   private void initCommands() throws Exception {
      this.reloadList();
      this.addCommand(new Command(Strings.get(346), Command.ITEM, 1));
      this.addCommand(new Command(Strings.get(347), Command.CANCEL, 2));
      this.addCommand(new Command(Strings.get(348), Command.ITEM, 3));
      this.addCommand(new Command(Strings.get(349), Command.ITEM, 4));
      this.addCommand(new Command(Strings.get(350), Command.ITEM, 5));
      this.addCommand(new Command(Strings.get(351), Command.ITEM, 6));
      this.addCommand(new Command(Strings.get(352), Command.ITEM, 7));
      this.setCommandListener(this);
   }

   /**
    * With FileBridge.apiType 2 the roots come from listRoots, and a failure leaves an empty list.
    * Otherwise each of the 14 drive names is probed by listing it, and only those that list
    * without throwing are kept. If only "a:" and "c:" answer, the list is {"a:", "c:"}, all with
    * the drive icon.
    */
   public void loadRootEntries() {
      int count = 0;
      String[] rootNames = new String[20];
      if (FileBridge.apiType == 2) {
         try {
            rootNames = FileBridge.listRoots();
            count = rootNames.length;
         } catch (IOException e) {
         }
      } else {
         rootNames = new String[20];
         String[] driveLetters = new String[]{"a", "b", "c", "d", "e", "f", "g", "0", "1", "2", "3", "4", "5", "6"};

         // Probe each drive letter by trying to list its root
         for (int i = 0; i < driveLetters.length; ++i) {
            String path = driveLetters[i] + ":";

            try {
               if (EditorCanvas.screenWidth == 101) {
                  FileBridge.listFiles(path);
               } else {
                  FileBridge.listFiles(path + "/");
               }

               rootNames[count] = path;
               ++count;
            } catch (Exception e) {
            }
         }
      }

      fileNames = new String[count];
      itemIcons = new Image[count];

      for (int i = 0; i < count; ++i) {
         fileNames[i] = rootNames[i];
         itemIcons[i] = icons[6];
      }

      int visibleRows = (EditorCanvas.screenHeight - 20) / 18;
      UiPainter.setImageListItems(browserState, fileNames, itemIcons, visibleRows);
      browserState.row = savedSelections[stackDepth];
      browserState.top = savedScrollPositions[stackDepth];
      // The empty path marks the drive level for openSelected, paint, Back handling and
      // openScreen.
      currentPath = "";
      this.repaint();
      this.serviceRepaints();
   }

   @Override
   public void commandAction(Command command, Displayable ds) {
      if (!MultiME.previewCommandAction(this, command, ds)) {
         // Strings.get(348) picks the folder being shown, not an entry in it, and opens the next
         // screen with the folder stack reset.
         if (command.getLabel() == Strings.get(348)) {
            lastPath = currentPath;
            stackDepth = 0;
            savedSelections[0] = 0;
            savedScrollPositions[0] = 0;
            this.openScreen();
         }

         if (command.getLabel() == Strings.get(350)) {
            this.form = new Form(Strings.get(353));
            // Asks for confirmation before deleting the entry under the
            // cursor. The actual deleteFile runs when the command with label 356 arrives.
            this.form.append(new StringItem("", Strings.get(354) + browserState.names[UiPainter.getImageCursorIndex(browserState)] + "?"));
            // Strings.get(355) cancels and Strings.get(356) confirms; both are handled further
            // down in this method.
            this.form.addCommand(new Command(Strings.get(355), Command.CANCEL, 1));
            this.form.addCommand(new Command(Strings.get(356), Command.OK, 2));
            this.form.setCommandListener(this);
            EditorCanvas.setDisplay(this.form);
         }

         // Failures from delete, rename and makeDir are ignored. The list is reloaded either way
         // and the previous screen comes back.
         if (command.getLabel() == Strings.get(356)) {
            // The entry deleted is whichever one the cursor is on when the confirm command
            // arrives.
            try {
               new FileBridge();
               FileBridge.deleteFile(currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)]);
            } catch (Exception e) {
            }

            this.reloadList();
            EditorCanvas.setDisplay(currentDisplay);
         }

         if (command.getLabel() == Strings.get(351)) {
            // Rename opens a text box holding up to 255 characters, prefilled with the current
            // name. Its OK command carries Strings.get(357), which is handled next.
            this.textBox = new TextBox(Strings.get(357), "", 255, 0);
            this.textBox.addCommand(new Command(Strings.get(357), Command.OK, 1));
            this.textBox.addCommand(new Command(Strings.get(358), Command.CANCEL, 2));
            this.textBox.setString(browserState.names[UiPainter.getImageCursorIndex(browserState)]);
            this.textBox.setCommandListener(this);
            EditorCanvas.setDisplay(this.textBox);
         }

         if (command.getLabel() == Strings.get(357)) {
            try {
               new FileBridge();
               // Only the name changes: the new name is placed in the same folder as the old one.
               FileBridge.renameFile(
                  currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)],
                  currentPath + pathSeparator + this.textBox.getString()
               );
            } catch (Exception e) {
            }

            this.reloadList();
            EditorCanvas.setDisplay(currentDisplay);
         }

         // Strings.get(352) clears the folder stack and shows the drive list.
         if (command.getLabel() == Strings.get(352)) {
            savedSelections[0] = 0;
            savedScrollPositions[0] = 0;
            stackDepth = 0;
            this.loadRootEntries();
         }

         // A new folder takes the name typed into the text box.
         if ((command.getCommandType() == Command.OK) & command.getLabel() == Strings.get(359)) {
            try {
               new FileBridge();
               FileBridge.makeDir(currentPath + pathSeparator + this.textBox.getString());
            } catch (Exception e) {
            }

            this.reloadList();
            EditorCanvas.setDisplay(currentDisplay);
         }

         // Strings.get(358) cancels the rename and new-folder text boxes, and Strings.get(355)
         // cancels the delete form. Both reload the list and return.
         if (command.getLabel() == Strings.get(358) | command.getLabel() == Strings.get(355)) {
            this.reloadList();
            EditorCanvas.setDisplay(currentDisplay);
         }

         // The new-folder text box has an OK command with Strings.get(359), which the new-folder
         // branch above acts on.
         if (command.getLabel() == Strings.get(349)) {
            this.textBox = new TextBox(Strings.get(349), "", 255, 0);
            this.textBox.addCommand(new Command(Strings.get(359), Command.OK, 1));
            this.textBox.addCommand(new Command(Strings.get(358), Command.CANCEL, 2));
            this.textBox.setCommandListener(this);
            EditorCanvas.setDisplay(this.textBox);
         }

         // Strings.get(346) behaves like pressing Right: it opens the entry under the cursor.
         if (command.getLabel() == Strings.get(346)) {
            this.__keyPressed(EditorCanvas.keyRight);
         }

         // Strings.get(347) opens the next screen with an empty lastPath and the folder stack
         // reset.
         if (command.getLabel() == Strings.get(347)) {
            lastPath = "";
            stackDepth = 0;
            savedSelections[0] = 0;
            savedScrollPositions[0] = 0;
            this.openScreen();
         }
      }
   }

   @Override
   public void keyRepeated(int key) {
      MultiME.globalKeyRepeated(this, key);
   }

   @Override
   public void keyReleased(int key) {
      MultiME.globalKeyReleased(this, key);
   }

   @Override
   public void keyPressed(int key) {
      MultiME.globalKeyPressed(this, key);
   }

   /**
    * Works in three cases. At the drive level the chosen drive name becomes currentPath. A folder
    * is entered by appending its name and "/", so "a:" with "pics" becomes "a:/pics/". A file sets
    * lastPath, for example "a:/pics/x.bmp", and opens the next screen. Any exception is swallowed
    * and the list stays as it was.
    */
   public void openSelected() {
      pathSeparator = "";
      if (currentPath.endsWith(":")) {
         pathSeparator = "/";
      }

      try {
         if (currentPath.equals("")) {
            // The current row and scroll position are pushed at stackDepth before moving down, so
            // going back can restore them.
            savedSelections[stackDepth] = browserState.row;
            savedScrollPositions[stackDepth] = browserState.top;
            stackDepth++;
            savedSelections[stackDepth] = 0;
            savedScrollPositions[stackDepth] = 0;
            currentPath = browserState.names[UiPainter.getImageCursorIndex(browserState)];
            this.reloadList();
         } else if (FileBridge.exists(currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)] + "/")) {
            savedSelections[stackDepth] = browserState.row;
            savedScrollPositions[stackDepth] = browserState.top;
            stackDepth++;
            savedSelections[stackDepth] = 0;
            savedScrollPositions[stackDepth] = 0;
            currentPath = currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)] + "/";
            this.reloadList();
         } else {
            lastPath = currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)];
            stackDepth = 0;
            savedSelections[0] = 0;
            savedScrollPositions[0] = 0;
            this.openScreen();
         }
      } catch (Exception e) {
      }
   }

   /**
    * Cuts the trailing "/" and then everything after the previous "/": "a:/pics/sub/" becomes
    * "a:/pics/". From "a:/pics/" it gives "a:/", which becomes "a:" unless apiType is 2. The
    * method expects a folder path that ends with "/".
    */
   public void goToParent() {
      currentPath = currentPath.substring(0, currentPath.length() - 1);
      currentPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1);
      if (FileBridge.apiType != 2 & currentPath.endsWith(":/")) {
         currentPath = String.valueOf(currentPath.charAt(0)) + ":";
      }

      this.reloadList();
   }

   static void openScreen() {
      // At the drive level there is no folder, so FileBridge.pathPrefix is used as currentPath
      // instead.
      if (currentPath.equals("")) {
         currentPath = FileBridge.pathPrefix;
      }

      // nextScreen picks the screen that receives the chosen file. Several values reuse the
      // editor with a preset name in commandToken.
      if (nextScreen == 1) {
         EditorCanvas.setDisplay(new PathBox());
      }

      if (nextScreen == 2) {
         EditorCanvas.setDisplay(new SaveBmBox());
      }

      if (nextScreen == 3) {
         EditorCanvas.setDisplay(new Import16x64Box());
      }

      if (nextScreen == 4) {
         EditorCanvas.setDisplay(new Export16x64Box());
      }

      if (nextScreen == 5) {
         EditorCanvas.setDisplay(new ImportWbmpBox());
      }

      if (nextScreen == 6) {
         EditorCanvas.setDisplay(new ExportWbmpBox());
      }

      if (nextScreen == 7) {
         EditorCanvas.setDisplay(new ExportBmp24Box());
      }

      if (nextScreen == 8) {
         EditorCanvas.setDisplay(new ImportGifBox());
      }

      if (nextScreen == 9) {
         EditorCanvas.setDisplay(new ExportGifBox());
      }

      if (nextScreen == 10) {
         EditorCanvas.repaintAll = true;
         EditorCanvas.commandToken = "Видео-GIF3";
         EditorCanvas.setDisplay(TallaVex.editor);
      }

      if (nextScreen == 11) {
         EditorCanvas.setDisplay(new ImportImageBox());
      }

      if (nextScreen == 12) {
         EditorCanvas.repaintAll = true;
         EditorCanvas.commandToken = "Разбор GIF3";
         EditorCanvas.setDisplay(TallaVex.editor);
      }

      if (nextScreen == 13) {
         EditorCanvas.repaintAll = true;
         EditorCanvas.commandToken = "Выбрали шрифт";
         EditorCanvas.setDisplay(TallaVex.editor);
      }

      if (nextScreen == 14) {
         EditorCanvas.setDisplay(new BatchCounter());
      }

      if (nextScreen == 15) {
         EditorCanvas.setDisplay(new ExportIcoBox());
      }

      if (nextScreen == 16) {
         EditorCanvas.repaintAll = true;
         EditorCanvas.commandToken = "??? -> BMP3";
         EditorCanvas.setDisplay(TallaVex.editor);
      }

      if (nextScreen == 17) {
         EditorCanvas.repaintAll = true;
         EditorCanvas.commandToken = "3GP -> BMP3";
         EditorCanvas.setDisplay(TallaVex.editor);
      }
   }

   @Override
   protected void paint(Graphics g) {
      // An empty list has no entry to preview, so it is shown as a list.
      if (!previewMode | browserState.names.length == 0) {
         // Remembered here so that commands from forms and text boxes can bring this screen back.
         currentDisplay = FakeDisplay.getDisplay(TallaVex.instance).getCurrent();
         if (currentPath.equals("")) {
            // At the drive level the title is Strings.get(360); in a folder it is the path itself.
            UiPainter.drawTitleBarIcon(g, Strings.get(360), EditorCanvas.appIcon);
         } else {
            UiPainter.drawTitleBarIcon(g, currentPath, EditorCanvas.appIcon);
         }

         UiPainter.drawImageListBox(g, browserState);
      } else {
         // The preview clears the screen to white, and any failure in loading or drawing the entry
         // is marked with a red cross over the whole screen.
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
         String previewPath = currentPath + pathSeparator + browserState.names[UiPainter.getImageCursorIndex(browserState)];

         try {
            // In preview mode a .PCF entry is shown as a sample of the font. Afterwards the user's
            // custom font is loaded again, because loadFont replaced the font state.
            if (previewPath.toUpperCase().endsWith(".PCF")) {
               FontManager.loadFont(previewPath);
               g.setColor(0, 0, 0);
               FontManager.drawText(g, "ABCabc\nАБВабв", 0, 0, false, 0, 0, false, true);
               FontManager.fontLoaded = false;
               FontManager.fontData = null;
               if (MainCanvas.useCustomFont) {
                  FontManager.loadFont(MainCanvas.fontPath);
                  EditorCanvas.fontLineHeight = FontManager.fontHeight;
                  EditorCanvas.labelHeight = EditorCanvas.fontLineHeight;
               }
            }
         } catch (Exception e) {
            g.setColor(255, 0, 0);
            g.drawLine(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
            g.drawLine(EditorCanvas.screenWidth, 0, 0, EditorCanvas.screenHeight);
            if (MainCanvas.useCustomFont) {
               FontManager.loadFont(MainCanvas.fontPath);
               EditorCanvas.fontLineHeight = FontManager.fontHeight;
               EditorCanvas.labelHeight = EditorCanvas.fontLineHeight;
            }
         }

         new FileBridge();

         try {
            if (!previewPath.toUpperCase().endsWith(".PCF")) {
               // Reads the whole file into memory and decodes it with Image.createImage, so a file
               // that is not a decodable image ends in the red cross.
               int handle = FileBridge.openPath(previewPath);
               int len = FileBridge.getLength(handle);
               byte[] data = new byte[len];
               FileBridge.readBytes(handle, data, 0, len);
               FileBridge.closeFile(handle);
               Image img = Image.createImage(data, 0, len);
               // Anchored TOP|LEFT, the image is centred by its offsets. The size label
               // is anchored BOTTOM|HCENTER at the bottom edge.
               g.drawImage(img, (EditorCanvas.screenWidth - img.getWidth()) / 2, (EditorCanvas.screenHeight - img.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               UiPainter.drawOutlineTextBold(
                  g,
                  Integer.toString(img.getWidth()) + "x" + Integer.toString(img.getHeight()),
                  EditorCanvas.screenWidth / 2,
                  EditorCanvas.screenHeight,
                  Graphics.BOTTOM | Graphics.HCENTER,
                  0,
                  0,
                  0,
                  255,
                  255,
                  255
               );
            }
         } catch (Exception e) {
            g.setColor(255, 0, 0);
            g.drawLine(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
            g.drawLine(EditorCanvas.screenWidth, 0, 0, EditorCanvas.screenHeight);
         }

         // The entry's icon and name are drawn one text line above the bottom edge, leaving the
         // bottom line free for the size label.
         g.drawImage(
            browserState.icons[UiPainter.getImageCursorIndex(browserState)], 0, EditorCanvas.screenHeight - UiPainter.lineHeight(), Graphics.BOTTOM | Graphics.LEFT
         );
         UiPainter.drawOutlineTextBold(
            g,
            browserState.names[UiPainter.getImageCursorIndex(browserState)],
            EditorCanvas.screenWidth / 2,
            EditorCanvas.screenHeight - UiPainter.lineHeight() - 2,
            Graphics.BOTTOM | Graphics.HCENTER,
            0,
            0,
            0,
            255,
            255,
            255
         );
      }
   }

   /**
    * Repeats the static initializer, so the browser statics can be set up again after
    * staticSuperCleaningRoutine.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("tallavex.h");
      unusedFlag = false;
      icons = new Image[11];
      fileNames = new String[1000];
      currentPath = "a:";
      pathSeparator = "";
      browserState = new BrowserState();
      loadError = false;
      previewMode = false;
      savedSelections = new int[500];
      savedScrollPositions = new int[500];
      stackDepth = 0;
   }

   public void __keyPressed(int key) {
      // Key 1 toggles between the list and the preview; handling then goes on to the checks below
      // for the same key.
      if (key == KEY_NUM1) {
         previewMode = !previewMode;
         this.repaint();
         this.serviceRepaints();
      }

      pathSeparator = "";
      if (currentPath.endsWith(":")) {
         pathSeparator = "/";
      }

      // Cursor movement is left to UiPainter, and the screen is redrawn only when it reports a
      // change.
      if (UiPainter.handleImageListKey(browserState, this.getGameAction(key))) {
         this.repaint();
         this.serviceRepaints();
      }

      // RIGHT or the alternate keys open the selection. Opening can change currentPath, so the Back
      // test below sees the updated path.
      if (getGameAction(key) == RIGHT | key == EditorCanvas.keyFire | key == EditorCanvas.keyRight) {
         this.openSelected();
         this.repaint();
         this.serviceRepaints();
      }

      // Back does nothing at the drive level. Otherwise it pops one level, or zeroes slot 0 when
      // already at the top, and that slot is restored when the list is reloaded. For "a:/pics/" (8
      // characters) it moves to the parent with its saved cursor, while "a:/" or "a:" (3
      // characters or fewer) returns to the drive list.
      if ((getGameAction(key) == LEFT | key == EditorCanvas.keyLeft | key == EditorCanvas.keyBack) & !currentPath.equals("")) {
         if (stackDepth > 0) {
            stackDepth--;
         } else {
            savedSelections[0] = 0;
            savedScrollPositions[0] = 0;
         }

         if (currentPath.length() > 3) {
            this.goToParent();
            this.repaint();
            this.serviceRepaints();
         } else {
            this.loadRootEntries();
         }
      }
   }

   /**
    * A repeated key only moves the cursor; it never opens an entry or goes back.
    */
   public void __keyRepeated(int key) {
      if (UiPainter.handleImageListKey(browserState, this.getGameAction(key))) {
         this.repaint();
         this.serviceRepaints();
      }
   }

   public void __keyReleased(int key) {
   }

   /**
    * Every static is set to null or zero, so the static initializer's values must be set again
    * through staticClinitSuperClone before the browser is used; until then reloadList would fail
    * on the null currentPath.
    */
   public static void staticSuperCleaningRoutine() {
      unusedFlag = false;
      unusedIndex = 0;
      icons = null;
      fileNames = null;
      itemIcons = null;
      currentPath = null;
      pathSeparator = null;
      lastPath = null;
      nextScreen = 0;
      unusedAction = 0;
      unusedBridge = null;
      browserState = null;
      currentDisplay = null;
      loadError = false;
      previewMode = false;
      savedSelections = null;
      savedScrollPositions = null;
      stackDepth = 0;
   }
}
