/*
 * Lists one directory, or the filesystem roots when the path is "/", as parent, folder, image and
 * font entries, draws them as a scrolling list with icons, and acts on the chosen entry. Selecting
 * a folder or ".." moves into it, a .fnt file is loaded into the midlet, and an image file is
 * decoded and handed to the canvas according to the mode set by setType. showCurrDir rebuilds the
 * container array, resets cursor and scroll state and sets scan, after which each draw call loads
 * at most one thumbnail through scanIcons. The selected entry is always container[topIndex +
 * cursorRow], and lastRow, which moveDown uses, is computed in draw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class FileBrowser {
   /**
    * Mode set by setType; select compares it with OPEN_IMAGE, ADD_ICON and ADD_FRAME to pick the
    * canvas method that receives a loaded image.
    */
   int Type;
   int OPEN_IMAGE = 1;
   int ADD_ICON = 2;
   int ADD_FRAME = 3;

   /**
    * Entry kinds stored in Container.type; showCurrDir assigns them from the name and draw chooses
    * the row icon from them.
    */
   int IS_PARENT = 0;
   int IS_FOLDER= 1;
   int IS_IMAGE = 2;
   int IS_FONT = 3;
   int IN_CORRUPT= 4;

   PhotoCanvas canvas;
   PhotoEditorMIDlet midlet;

   /**
    * scanindex is the next container slot scanIcons will examine; scan asks draw to keep loading
    * thumbnails, and scanning marks a step in progress.
    */
   int scanindex = 0;
   boolean scan = false;
   boolean scanning = false;

   Graphics g;

   String currDirName;

   /**
    * Shared connection field that showCurrDir, select and loadIcon each open and close within one
    * call.
    */
   FileConnection fc;
   Enumeration enumeration;

   Vector menu;
   Container[] container;

   int menuSize;
   int topIndex;

   int WIDTH;
   int HEIGHT;

   javax.microedition.lcdui.Image folder;
   javax.microedition.lcdui.Image picture;
   javax.microedition.lcdui.Image root;
   javax.microedition.lcdui.Image fontimg;
   javax.microedition.lcdui.Font  linesFont;
   int headerHeight;
   int rowHeight;

   int X,Y,W,H;
   int lastRow;
   int cursorRow;
   boolean entryIsListed = false;
   boolean entryIsFolder = false;
   String  lastImageDir;

    public void init(int width,int height){
      HEIGHT = height;
      WIDTH = width;
      X = 0;
      Y = 0;
      W = WIDTH;
      H = HEIGHT;
    }

    /**
     * Picks the starting folder by mode: the last image folder for OPEN_IMAGE, else the midlet's
     * icon or frame folder; any other value keeps the current path. It then relists.
     */
    public void setType(int type)
    {
       Type = type;
       if(Type == OPEN_IMAGE)
       {
        currDirName = lastImageDir;
       }
       if(Type == ADD_ICON)
       {
        currDirName = midlet.iconDir;
       }
       if(Type == ADD_FRAME)
       {
        currDirName = midlet.frameDir;
       }
       showCurrDir();
    }

    public void draw(Graphics gr,int x,int y,int w,int h){
      g = gr;
      X = x;
      Y = y;
      W = w;
      H = h;
      // lastRow is the highest cursor row that fits in the window. Two rows are reserved: for example,
      // with H=160 and rowHeight=16, lastRow is 8.
      lastRow =  H/rowHeight -2;
      // Keeps the cursor inside short lists: with 3 entries lastRow becomes 2.
      if (lastRow>= menuSize){lastRow = menuSize -1;}
      g.setClip(X, Y, W, H);
        int k = 0;
        for (int i = 0; i < container.length; i++) {
            // Entry i is drawn at Y + headerHeight + (i - topIndex) * rowHeight. The highlight is
            // drawn once, when i reaches topIndex, so its offset reduces to cursorRow * rowHeight.
            if (topIndex == i){
              g.setColor(0x7199ce);
              // Rows are shifted up by topIndex, so topIndex is the scroll offset and cursorRow is
              // the highlighted row inside the window.
              g.fillRoundRect(X , Y+headerHeight+(1+k+cursorRow)*rowHeight-(topIndex+1)*rowHeight, WIDTH,rowHeight, 4, 2);
            }
            // Image entries show their loaded thumbnail once mini is true, and the generic picture
            // icon until then.
            if(container[i].type == IS_PARENT){g.drawImage(root,X+7,Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight,0);}else
            if(container[i].type == IS_FOLDER){g.drawImage(folder,X+7,Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight,0);}else
            if(container[i].type == IS_FONT){g.drawImage(fontimg,X+7,Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight,0);}else
            if(container[i].type == IS_IMAGE && container[i].mini == false){g.drawImage(picture,X+7,Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight,0);}else
            if(container[i].type == IS_IMAGE && container[i].mini == true){g.drawImage(container[i].imgmini,X+7,Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight,0);}
            g.setColor(0xeeeeee);
            String str = container[i].name;
            // The slash is dropped only for display; the stored name keeps it because select and
            // traverseDirectory test for it.
            if (str.endsWith("/")){
              str = str.substring(0, str.length()-1);
            }
            g.drawString(str, X+7+Math.max(rowHeight ,picture.getHeight()),Y+headerHeight+(1+k)*rowHeight-(topIndex+1)*rowHeight, 0);
            k++;
        }

      // The header is painted after the rows so it covers the row scrolled just above topIndex,
      // which lands at Y because headerHeight equals rowHeight.
      g.setColor(0x656565);
      g.fillRect(X , Y, W, rowHeight);
      g.setColor(0xcecece);
      g.drawString(currDirName,X+3,Y, Graphics.LEFT | Graphics.TOP);
      g.setClip(0, 0, WIDTH, HEIGHT);

      // Loads at most one thumbnail per repaint; scanning guards against re-entry.
      if(scan == true && scanning == false)
      scanIcons();

    }


    /**
     * When the cursor is on the top row the window scrolls instead: cursorRow 0 with topIndex 3
     * gives topIndex 2 and cursorRow 0. At topIndex 0 and cursorRow 0 both stay 0.
     */
    public void moveUp() {
      if (cursorRow == 0)
      topIndex--;
      if(topIndex <=0 && cursorRow == 0)
      {cursorRow = 0;topIndex=0;}
      cursorRow--;
      if(cursorRow <=0)cursorRow = 0; 
    }

    /**
     * When the cursor is on the last row the window scrolls, capped so the last entry ends on that
     * row. With menuSize 20 and lastRow 8, topIndex stops at 11 and the selection at entry 19.
     */
    public void moveDown() {
        if (cursorRow == lastRow)
        topIndex++;
        if (topIndex > menuSize-1-cursorRow)
        {cursorRow = lastRow;topIndex=menuSize-1-cursorRow;}
        cursorRow++;
        if(cursorRow > lastRow)cursorRow = lastRow;
    }

    public void select() {
      String name = container[topIndex+cursorRow].name;
      // Names ending in "/" and ".." both move through traverseDirectory, then the list is rebuilt
      // for the new path.
      if(name.endsWith("/") || name.equals(".."))
      {
        traverseDirectory(name);
        scan = false;
        showCurrDir();
      }else
      if(name.endsWith(".fnt"))
      {
        // Fonts always go to slot 1, and leaving the browser is signalled through canvas.browsing.
        loadFont(1,currDirName + name);
        canvas.browsing = false;
      }else
      if(name.endsWith(".jpg") || name.endsWith(".bmp")||name.endsWith(".png") ||name.endsWith(".gif") ||name.endsWith(".jpeg")||name.endsWith(".wbmp")|| name.endsWith(".JPEG")|| name.endsWith(".JPG"))
      {
       Image img = null;
       Image thumb = null;
       byte[] bytes = null;
        // The whole file is read into an array sized by fileSize. For JPEGs the embedded thumbnail
        // is also extracted, so a failed full decode, caught as Throwable, can still yield an
        // image.
        try {
            fc = (FileConnection)Connector.open("file:///" + currDirName + name);
            InputStream is = fc.openInputStream();
            int sizef;
            sizef = (int)fc.fileSize();
            try{
              bytes = new byte[ sizef ];
              new java.io.DataInputStream(is).readFully(bytes);
              if(name.endsWith(".jpeg") ||name.endsWith(".jpg") ||name.endsWith(".JPG")||name.endsWith(".JPEG")){
                if(bytes !=null)
                thumb = iconJpeg(bytes);
              }
              if(bytes !=null)
              img = Image.createImage(bytes, 0, bytes.length);
              bytes = null;
            }catch(Throwable e){
              bytes = null;
              img = null;
            }
            bytes = null;
            if ( is != null ) is.close();
            if ( fc != null ) fc.close();
            System.gc();
        } catch (Exception ex) {
            bytes = null;
            img = null;
        }
        // Falls back to an immutable copy of the thumbnail when the full image could not be
        // created.
        if(img == null && thumb != null)
        img = Image.createImage(thumb);
        // With no image at all nothing is passed on and the browser stays open.
        if ( img != null )
        {
          if(Type == OPEN_IMAGE)
          {
            canvas.newimage = true;
            canvas.srcImage(img);
          }
          if(Type == ADD_ICON)
          {
            canvas.srcIcon(img);
          }
          if(Type == ADD_FRAME)
          {
            canvas.srcFrame(img);
          }
          img = null;
          scan = false;
        }
        System.gc();
      }
    }

    /**
     * Goes to the parent by cutting after the slash before the trailing one: "E:/Images/" becomes
     * "E:/", and "E:/" has no earlier slash, so it becomes "/" and the roots are listed.
     */
    public void back() {
      int index = currDirName.lastIndexOf('/', currDirName.length()-2);
      if(index != -1)
      currDirName = currDirName.substring(0, index+1);
      else
      currDirName = "/";
      scan = false;
      showCurrDir();
    }

    /**
     * One entry is handled per call and the index advances even past non-images, so thumbnails
     * appear one repaint at a time until the index passes the end and scan is cleared.
     */
    public void scanIcons(){
      // Thumbnail scanning only runs while midlet.thumbnails is true; otherwise it stops.
      if(midlet.thumbnails == false){scan = false;return;}
      scanning = true;
      if(scanindex < container.length){
        if(container[scanindex].type ==  IS_IMAGE && container[scanindex].mini == false)
        container[scanindex].imgmini = loadIcon(container[scanindex].dir+container[scanindex].name);
        if(container[scanindex].imgmini != null)
        container[scanindex].mini = true;
      }else{
        scan = false;
      }
      scanindex ++;
      scanning = false;
    }


    // Extracts the embedded JPEG thumbnail: a second SOI marker (FF D8) up to the following EOI marker (FF D9).
    public  Image iconJpeg(byte[] src){
      Image thumb = null;
      boolean foundStart = false;
      boolean foundEnd = false;
      int start = 0;
      int end = 0;
      try{
      // The search for a second start marker begins at offset 3. A thumbnail is built only if that
      // marker is found below offset 5*1024 and before the last two bytes. Index errors are caught
      // and return null.
      if (src != null && ((src[0] &0xff) == 0xFF && (src[1] &0xff) == 0xD8)){
        int pos = 2;
        do {
          pos++;
          if ((src[pos] & 0xFF) == 0xFF && (src[pos + 1] & 0xFF) == 0xD8){foundStart = true;start = pos;}
        } while (foundStart == false  && (pos < src.length-2 || pos < 5*1024));
        if(foundStart != false && pos < 5*1024 && pos < src.length-2)
        {
          do {
            pos++;
            if ((src[pos] & 0xFF) == 0xFF && (src[pos + 1] & 0xFF) == 0xD9){foundEnd = true;end = pos;}
          } while (foundEnd == false  && (pos < src.length-2 || pos < 20*1024));
          if(foundStart != false && foundEnd != false && (pos < src.length-2 || pos < 20*1024)){
            // The length includes both end-marker bytes: start 100 and end 3000 give 2902 bytes.
            thumb = Image.createImage(src, start, end-start+2);
          }else{thumb = null;}
        }else{thumb = null;}
      } else { thumb = null;}
      }catch(Throwable  e){
      thumb = null;
      }
      return thumb;
    }

     /**
      * Returns a rowHeight-by-rowHeight thumbnail, or null on any failure; for JPEGs it prefers the embedded
      * thumbnail.
      */
     Image loadIcon(String path){
       Image img = null;
       Image icon = null;
       byte[] bytes = null;
        try {
            fc = (FileConnection)Connector.open("file:///" + path);
            InputStream is = fc.openInputStream();
            int sizef;
            sizef = (int)fc.fileSize();
            try{
              bytes = new byte[ sizef ];
              new java.io.DataInputStream(is).readFully(bytes);
              if(path.endsWith(".jpeg") ||path.endsWith(".jpg") ||path.endsWith(".JPG")||path.endsWith(".JPEG")){
                if(bytes !=null)
                img = iconJpeg(bytes);
              }
              // Non-JPEGs and JPEGs without an embedded thumbnail decode the full file before
              // resizing.
              if(img == null)
              img = Image.createImage(bytes, 0, bytes.length);
              bytes = null;
              if(img !=null)
              icon = ImageEffects.resizeImage(img,rowHeight,rowHeight,true);
            }catch(Throwable e){
            }
            // A decode failure leaves icon null; the connection is still closed and icon returned.
            bytes = null;
            img = null;
            if ( is != null ) is.close();
            if ( fc != null ) fc.close();
            System.gc();
            return icon;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Any exception is swallowed, so select clears canvas.browsing whether or not the font loaded.
     */
    public void loadFont(int slot,String path){
     try{
      FileConnection file = (FileConnection)Connector.open("file:///" + path);
      InputStream is = file.openInputStream();
      midlet.createFont(slot,is);
      is.close();
      file.close();
      }catch(Exception e){}
    }

    void showCurrDir() {
      // Remembers the folder for the next OPEN_IMAGE browse.
      if(Type == OPEN_IMAGE)
      lastImageDir = currDirName;
      scan = false;
      scanning = false;
      cursorRow = 0;
      topIndex = 0;
        try {
            menu.removeAllElements();
            int i = 0;
            if ("/".equals(currDirName)) {
                enumeration = FileSystemRegistry.listRoots();
            } else {
                menu.addElement("..");
                i++;
                fc = (FileConnection)Connector.open("file:///" + currDirName);
                enumeration = fc.list();
            }
            while (enumeration.hasMoreElements()) {
                String file = (String)enumeration.nextElement();
                checkEntry(file);
                // Folders are inserted at position i, after ".." and earlier folders, and listed
                // files are appended, so "a.jpg","B/","c.fnt","D/" become
                // "..","B/","D/","a.jpg","c.fnt". Unlisted files are skipped.
                if(file.endsWith("/")){
                menu.insertElementAt(file, i);
                i++;
                }
                else{
                // entryIsListed is true for images and .fnt files, so fonts are listed too.
                if(entryIsListed == true)
                menu.addElement(file);
                }
            }
            if ( fc != null ) fc.close();
        } catch (IOException ex) {
            try { if ( fc != null ) fc.close(); } catch (IOException e) {}
        }
        menuSize = menu.size();
        container = new Container[menuSize];
        for (int i = 0; i < menuSize; i++) {
            String s = (String)menu.elementAt(i);
            container[i] = new Container();
            container[i].name = s;
            container[i].dir = currDirName;
            container[i].imgmini = null;
            container[i].mini = false;
            // Any name that is not "..", a folder or .fnt was admitted by checkEntry's image
            // extensions, so it becomes IS_IMAGE.
            if(s.equals(".."))container[i].type=IS_PARENT;else
            if(s.endsWith("/"))container[i].type=IS_FOLDER;else{
            if(s.endsWith(".fnt"))container[i].type=IS_FONT;else
            container[i].type=IS_IMAGE;}
        }
        menu.removeAllElements();


      // The thumbnail scan restarts from the first entry of the new list.
      scanindex = 0;
      scan = true;

    }

    void traverseDirectory(String file) {

        // At the roots, the chosen root name becomes the whole path, e.g. "E:/"; elsewhere ".."
        // goes up as in back, and a folder name is appended with its slash.
        if (currDirName.equals("/")) {
            currDirName = file;
        } else {
            if (file.equals("..")) {
                int index = currDirName.lastIndexOf('/', currDirName.length()-2);
                if(index != -1)
                currDirName = currDirName.substring(0, index+1);
                else
                currDirName = "/";
            } else {
                currDirName += file;
            }
        }
    }

    /**
     * Sets entryIsListed for image and .fnt extensions only; checks are case-sensitive except for
     * the JPG and JPEG variants.
     */
    void checkEntry(String name){
          entryIsListed = false;
          entryIsFolder = false;
          if(name.endsWith(".jpg") || name.endsWith(".bmp")||name.endsWith(".png") ||name.endsWith(".gif") ||name.endsWith(".jpeg")||name.endsWith(".wbmp")|| name.endsWith(".JPEG")|| name.endsWith(".JPG")|| name.endsWith(".fnt"))
          entryIsListed = true;
          if(name.endsWith("/"))
          entryIsFolder = true;
    }

    /**
     * Missing icon resources are ignored here, but draw reads the picture icon's height, so
     * it must load.
     */
    public void loadImage(){
      try{
        folder = MultiME.createImage("/res/folder.png", "FileBrowser");
        picture = MultiME.createImage("/res/picture.png", "FileBrowser");
        root = MultiME.createImage("/res/root.png", "FileBrowser");
        fontimg = MultiME.createImage("/res/font.png", "FileBrowser");
      }catch ( Exception ex ){
      }
    }

    /**
     * One list row. dir is the folder it was listed from, which scanIcons joins with name to build
     * the file path, and mini tells whether imgmini holds a thumbnail.
     */
    public static final class Container {
        public String name;
        public String dir;
        public int type;
        public javax.microedition.lcdui.Image imgmini;
        public boolean mini;
         static { MultiME.classLoaded("FileBrowser$Container"); }

        public static void staticClinitSuperClone()
        {
            MultiME.classLoaded("FileBrowser$Container");
        }

        public static void staticSuperCleaningRoutine()
        {
        }
    }

    public FileBrowser(PhotoEditorMIDlet mid,PhotoCanvas can) {
        this.midlet = mid;
        this.canvas = can;
        currDirName = "/";
        menu =  new Vector();
        linesFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Rows and header share the small monospace font height, and thumbnails are resized to
        // this square size.
        rowHeight = linesFont.getHeight();
        headerHeight = linesFont.getHeight();
        // OPEN_IMAGE browsing starts in the midlet's image folder until showCurrDir records
        // another.
        lastImageDir = midlet.imageDir;
        loadImage();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("FileBrowser");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
    static { MultiME.classLoaded("FileBrowser"); }
}
