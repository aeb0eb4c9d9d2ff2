package tallavex;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Drawing canvas whose state lives almost entirely in static fields, so every instance shares and
 * overwrites the same document.
 */
public class PaintCanvas2 extends Canvas implements CommandListener, PublicKeys {

    static {
        // Reports this class under the name "tallavex.a2" when it is loaded.
        MultiME.classLoaded("tallavex.a2");
    }

    static boolean running = true;
    static int brushSize = 5;
    static int lastKey = -1;
    static boolean keyRepeat;
    static int mode = 0;
    static int cursorX;
    static int penY2 = 3;
    static int penWidth;
    static int zoomLevel = 1;
    static Graphics backGraphics;
    static int pendingOps;
    static int keyAltFire = -26;
    static int colorIndexA = -59;
    static int colorIndexB = -60;
    static int keyAltLeft = -61;
    static int keyAltRight = -62;
    static int keyOk = -12;
    static int keySoftLeft = -11;
    static int keyEdit = -1;
    static int keyClear = -4;
    static int cellSize = -23;
    static int keyMenu = -20;
    static int hoverIndex = -13;
    static int frameCount = -14;
    static int keyAlt = 0;
    static int keyHelp = 0;
    static int contentWidth = 0;
    static int contentHeight = 0;
    static boolean hasSelection = false;
    static boolean gridOn = false;
    static boolean autoClean = true;
    static boolean autoSave2 = true;
    static boolean needsRepaint = true;
    static boolean fullScreen = false;
    static Image scratchImage = Image.createImage(1, 1);
    static boolean dragging = false;
    static boolean confirmPending = false;
    static boolean paused = false;
    static boolean drawingActive = false;
    static int coordMode = 0;
    static int offsetY = 0;
    static int scrollX = 0;
    static int scrollY = 0;
    static int dragStartX = 0;
    static int clipX = 0;
    static int clipY = 0;
    static int[] columnX = new int[100];
    static int[] historyY = new int[100];
    static int[] guideKinds = new int[100];
    static int guideCount = 0;
    static boolean showMenu = false;
    static int canvasWidth2 = 64;
    static int canvasHeight2 = 64;
    static Random random = new Random();
    static Image backgroundImage;
    static boolean flipped;
    static boolean loaded;
    static boolean wideLayout;
    static boolean inputMode;
    static boolean textEditing;
    static boolean isSaving;
    static boolean previewMode;
    static boolean animating;
    static boolean autoSave;
    static boolean justLoaded;
    static boolean saveRequested;
    static int currentDir;
    static int savedDir;
    static int optionIndex;
    static int menuTop;
    static int menuCount;
    static int charIndex;
    static int scrollStep;
    static int repeatCount;
    static int deviceId;
    static int savedWidth;
    static int savedHeight;
    static int cursorCount;
    static int listIndex;
    int lastX;
    int lastY;
    static boolean altMode;
    static boolean dirty3;
    static boolean modified;
    static boolean dirtyRect = false;
    static int holdCount = 0;
    static boolean busy = false;
    static boolean soundOn;
    static boolean vibrate;
    static String lastFileName = "";
    static String defaultLabel = "";
    static int fileCount = 0;
    static int fileIndex = 0;
    static int counter;
    static boolean helpVisible = false;
    static boolean exitRequested = false;
    static boolean dirty = false;
    static boolean musicOn = false;
    static boolean erasing = false;
    static boolean[] keyHeld = new boolean[2050];
    static Image brushImage;
    static Image[] iconImages = new Image[3];
    static Image[] buttonImages = new Image[3];
    static Image[] tabIcons = new Image[1];
    static Image[] buttonIcons = new Image[1];
    static Image[] cursorImages = new Image[1];
    static byte curColor;
    static byte altColor;
    static int canvasWidth;
    static int alignedWidth;
    static int canvasHeight;
    static int alignedHeight;
    static byte[][] pixels;
    static byte[][] edgeMap;
    static byte[][] backPixels;
    static byte[][] previewPixels;
    static boolean bufferReady;
    static int bufferWidth;
    static int bufferHeight;
    static Image bufferImage;
    static byte[] palette = new byte[3 * 256];
    static byte[] fontBuffer;
    static byte[] paletteBuffer = new byte[3 * 256];
    static byte[] flagByte = new byte[1];
    static byte[] fourBytes = new byte[4];
    static Image workImage;
    static boolean firstRun = true;
    static boolean showHelp = true;
    static boolean dirtyFlag = false;
    static int borderWidth = 4;
    static int gridWidth2 = 18;
    static int cursorCol;
    static int cursorPixelY;
    static int cursorX2;
    static int cursorY;
    static int anchorX;
    static int anchorY;
    static int cursorPhase;
    static int cursorBlink;
    static int tileStep;
    static int toolbarY;
    static int selectionX;
    static int selectionY;
    static int selectionWidth;
    static int selectionHeight;
    static int maxUndo;
    static int tickCount;
    static int pendingClicks;
    static int rowStride;
    static int headerSize;
    static int tileSize;
    static int markX;
    static int markY;
    static int sidebarX;
    static int sidebarY;
    static int sidebarWidth;
    static int sidebarHeight;
    static int toolX;
    static int toolY;
    static String currentFile;
    static byte rowStrideByte;
    static byte headerSizeByte;
    static int gridWidth = 16;
    static int gridHeight = 16;
    static int imageHeight = 0;
    static int imageWidth = 0;
    static int brushSize2;
    static int maxViewHeight;
    static int viewWidth;
    static int viewHeight;
    static int mapOriginX;
    static int mapOriginY;
    static int lastImageWidth;
    static int lastImageHeight;
    static int savedViewportX;
    static int savedViewportY;
    static int savedViewportWidth;
    static int savedViewportHeight;
    byte flagsByte;
    static int screenWidth;
    static int screenHeight;
    static int frameIndex;
    static String titleText;
    static String languageCode = "";
    static String inputText = "";
    static String errorText2 = "";
    static String errorText = "";
    // 1-bit BMP file header
    static byte[] bmpHeader = new byte[350];
    int fgRed = 255;
    int fgGreen = 0;
    int fgBlue = 0;
    int bgRed = 255;
    int bgGreen = 0;
    int bgBlue = 0;
    static int randomSeed;
    Timer repaintTimer = new Timer();

    /**
     * Timer task that repaints the canvas only while paused is set; otherwise each tick does
     * nothing.
     */
    class RepaintTask extends TimerTask {
        private final PaintCanvas2 outer;

        static {
            // Reports the inner class under the name "tallavex.a2$a".
            MultiME.classLoaded("tallavex.a2$a");
        }

        RepaintTask() {
            outer = PaintCanvas2.this;
        }

        public void run() {
            if (PaintCanvas2.paused) {
                outer.repaint();
                // Forces the queued repaint to complete before the timer tick returns.
                outer.serviceRepaints();
            }
        }

        public static void staticClinitSuperClone() {
            MultiME.classLoaded("tallavex.a2$a");
        }

        public static void staticSuperCleaningRoutine() {
        }
    }
    RepaintTask repaintTask;
    /**
     * Sets up the document, the pixel buffers and the BMP header. Any exception in setup deletes
     * the "pcdata" record store and exits the application.
     */
    public PaintCanvas2() {
        try {
            // Full-screen mode is requested only on platform 2. A failure there is ignored so that
            // construction continues.
            if (MainCanvas.getPlatform() == 2)
                setFullScreenMode(true);
        } catch (Exception exception) {
        }
        try {
        
        PaintCanvas2.pendingOps = 0;
        
        PaintCanvas2.deviceId = UiPainter.getFontHeight();
        
        // The seed comes from the clock, so it differs between runs.
        randomSeed = 1 + (int)(System.currentTimeMillis() * 2L);
        
        
        justLoaded = false;
        
        currentDir = 0;
        PaintCanvas2.curColor = 0;
        PaintCanvas2.altColor = -1;
        
        isSaving = false;
        PaintCanvas2.cursorCount = 0;
        PaintCanvas2.currentFile = "";
        
        PaintCanvas2.tileStep = 0;
        PaintCanvas2.toolbarY = 0;
        
        PaintCanvas2.selectionX = 0;
        PaintCanvas2.selectionY = 0;
        PaintCanvas2.selectionWidth = 0;
        
        PaintCanvas2.cursorPhase = 0;
        PaintCanvas2.cursorBlink = 0;
        PaintCanvas2.sidebarX = 0;
        PaintCanvas2.sidebarY = 0;
        PaintCanvas2.sidebarHeight = 0;
        PaintCanvas2.sidebarWidth = 0;
        PaintCanvas2.wideLayout = false;
        
        PaintCanvas2.autoSave = false;
        PaintCanvas2.flipped = true;
        
        PaintCanvas2.cursorCol = 0;
        PaintCanvas2.cursorPixelY = 0;
        PaintCanvas2.cursorX2 = 0;
        PaintCanvas2.cursorY = 0;
        PaintCanvas2.anchorX = 0;
        PaintCanvas2.anchorY = 0;
        PaintCanvas2.selectionHeight = 0;
        PaintCanvas2.tickCount = 0;
        PaintCanvas2.pendingClicks = 0;
        
        PaintCanvas2.loaded = false;
        
        PaintCanvas2.maxUndo = 180;
        
        // A row takes gridHeight/8 bytes, with a floor of 4. With the default 16x16 grid, 16/8 = 2
        // is raised to 4, so rowStride = 4 * 16 = 64 and headerSize = 64 + 62 = 126.
        PaintCanvas2.tileSize = PaintCanvas2.gridHeight / 8;
        if (PaintCanvas2.tileSize < 4)
        PaintCanvas2.tileSize = 4;
        PaintCanvas2.rowStride = PaintCanvas2.tileSize * PaintCanvas2.gridWidth;
        PaintCanvas2.headerSize = PaintCanvas2.rowStride + 62;
        
        // Values above 127 are wrapped into signed byte range before parsing; for example 200
        // becomes -56. Without this, Byte.parseByte would throw and abort construction. Only the
        // low byte of each size reaches the header.
        if (PaintCanvas2.headerSize > Byte.MAX_VALUE)
        PaintCanvas2.headerSize -= 256;
        
        PaintCanvas2.headerSizeByte = Byte.parseByte(Integer.toString(PaintCanvas2.headerSize));
        
        if (PaintCanvas2.rowStride > Byte.MAX_VALUE)
        PaintCanvas2.rowStride -= 256;
        
        PaintCanvas2.rowStrideByte = Byte.parseByte(Integer.toString(PaintCanvas2.rowStride));
        PaintCanvas2.screenWidth = getWidth();
        PaintCanvas2.screenHeight = getHeight();
        MainCanvas.detectDevice();
        // Siemens devices in full-screen mode get at least a 176x220 canvas
        if (MainCanvas.deviceModel == "-=Siemens=-" & MainCanvas.getPlatform() == 2) {
        if (PaintCanvas2.screenWidth < 176 & PaintCanvas2.screenHeight < 220) {
        PaintCanvas2.canvasWidth = 176;
        PaintCanvas2.canvasHeight = 220;
        } else {
        PaintCanvas2.canvasWidth = PaintCanvas2.screenWidth;
        PaintCanvas2.canvasHeight = PaintCanvas2.screenHeight;
        }
        } else {
        PaintCanvas2.canvasWidth = PaintCanvas2.screenWidth;
        PaintCanvas2.canvasHeight = PaintCanvas2.screenHeight;
        }
        // Rounds each dimension up to a multiple of 8; for example 170 becomes (21 + 1) * 8 = 176.
        if (PaintCanvas2.canvasWidth % 8 == 0)
        PaintCanvas2.alignedWidth = PaintCanvas2.canvasWidth;
        else
        PaintCanvas2.alignedWidth = (PaintCanvas2.canvasWidth / 8 + 1) * 8;
        if (PaintCanvas2.canvasHeight % 8 == 0)
        PaintCanvas2.alignedHeight = PaintCanvas2.canvasHeight;
        else
        PaintCanvas2.alignedHeight = (PaintCanvas2.canvasHeight / 8 + 1) * 8;
        // The three pixel buffers are sized to the canvas, not the grid, so gridHeight and
        // gridWidth must not exceed canvasWidth and canvasHeight. The first index is x and the
        // second is y.
        PaintCanvas2.pixels = new byte[PaintCanvas2.canvasWidth][PaintCanvas2.canvasHeight];
        PaintCanvas2.backPixels = new byte[PaintCanvas2.canvasWidth][PaintCanvas2.canvasHeight];
        PaintCanvas2.previewPixels = new byte[PaintCanvas2.canvasWidth][PaintCanvas2.canvasHeight];
        
        PaintCanvas2.mapOriginX = 0;
        PaintCanvas2.mapOriginY = 0;
        // gridHeight is the horizontal extent and gridWidth the vertical one, as in resetViewport
        // and cropToViewport.
        PaintCanvas2.lastImageWidth = PaintCanvas2.gridHeight;
        PaintCanvas2.lastImageHeight = PaintCanvas2.gridWidth;
        resetViewport();
        // Clears the whole header, so any field not set below is zero.
        for (int i = 0; i < 350; i++)
        PaintCanvas2.bmpHeader[i] = 0;
        
        // The header begins with the ASCII signature "BM". The file size goes at offset 2, the
        // pixel data offset (62) at 10, and the info header size (40) at 14.
        PaintCanvas2.bmpHeader[0] = 66;
        PaintCanvas2.bmpHeader[1] = 77;
        
        PaintCanvas2.bmpHeader[2] = PaintCanvas2.headerSizeByte;
        PaintCanvas2.bmpHeader[10] = 62;
        PaintCanvas2.bmpHeader[14] = 40;
        // Width and height are written little-endian as two bytes each, so dimensions up to 65535
        // fit.
        PaintCanvas2.bmpHeader[18] = (byte)(PaintCanvas2.gridHeight % 256);
        PaintCanvas2.bmpHeader[19] = (byte)(PaintCanvas2.gridHeight / 256);
        PaintCanvas2.bmpHeader[22] = (byte)(PaintCanvas2.gridWidth % 256);
        PaintCanvas2.bmpHeader[23] = (byte)(PaintCanvas2.gridWidth / 256);
        // Offset 26 holds 1 plane and offset 28 holds 1 bit per pixel. Offset 34 holds the image
        // data size.
        PaintCanvas2.bmpHeader[26] = 1;
        PaintCanvas2.bmpHeader[28] = 1;
        PaintCanvas2.bmpHeader[34] = PaintCanvas2.rowStrideByte;
        // The second palette entry is set to white. The first stays zero, which gives black.
        PaintCanvas2.bmpHeader[58] = -1;
        PaintCanvas2.bmpHeader[59] = -1;
        PaintCanvas2.bmpHeader[60] = -1;
        // Runs last, after every size it may depend on has been set.
        initBuffers();
        } catch (Exception exception) {
        exception.printStackTrace();
        try {
            MultiME.deleteRecordStore("pcdata", "tallavex.a2");
        } catch (RecordStoreException recordstoreexception) {
        }
        TallaVex.exit();
        }
    }

    /**
     * Snapshots the current document (dimensions, viewport, directory, palette and pixels) into
     * the saved copies. swapBuffers later exchanges with this snapshot.
     */
    static void saveState()
    {
        int paletteSize = 0;
    
    
        PaintCanvas2.savedDir = PaintCanvas2.currentDir;
        PaintCanvas2.savedWidth = PaintCanvas2.gridHeight;
        PaintCanvas2.savedHeight = PaintCanvas2.gridWidth;
        PaintCanvas2.savedViewportX = PaintCanvas2.mapOriginX;
        PaintCanvas2.savedViewportY = PaintCanvas2.mapOriginY;
        PaintCanvas2.savedViewportWidth = PaintCanvas2.lastImageWidth;
        PaintCanvas2.savedViewportHeight = PaintCanvas2.lastImageHeight;
    
    
        System.arraycopy(PaintCanvas2.palette, 0, PaintCanvas2.paletteBuffer, 0, PaintCanvas2.palette.length);
    
        // Copies row by row so that backPixels keeps its own arrays and later edits to pixels do
        // not show through.
        for (int i = 0; i < PaintCanvas2.pixels.length; i++) {
            System.arraycopy(PaintCanvas2.pixels[i], 0, PaintCanvas2.backPixels[i], 0, PaintCanvas2.pixels[i].length);
        }
    }

    /**
     * Exchanges the current document with the saved snapshot field by field. Calling it twice
     * restores the original state.
     */
    static void swapBuffers() {
        int tmpGridHeight = PaintCanvas2.gridHeight;
        PaintCanvas2.gridHeight = PaintCanvas2.savedWidth;
        PaintCanvas2.savedWidth = tmpGridHeight;
        tmpGridHeight = PaintCanvas2.gridWidth;
        PaintCanvas2.gridWidth = PaintCanvas2.savedHeight;
        PaintCanvas2.savedHeight = tmpGridHeight;
        
        tmpGridHeight = PaintCanvas2.lastImageWidth;
        PaintCanvas2.lastImageWidth = PaintCanvas2.savedViewportWidth;
        PaintCanvas2.savedViewportWidth = tmpGridHeight;
        tmpGridHeight = PaintCanvas2.lastImageHeight;
        PaintCanvas2.lastImageHeight = PaintCanvas2.savedViewportHeight;
        PaintCanvas2.savedViewportHeight = tmpGridHeight;
        
        tmpGridHeight = PaintCanvas2.mapOriginX;
        PaintCanvas2.mapOriginX = PaintCanvas2.savedViewportX;
        PaintCanvas2.savedViewportX = tmpGridHeight;
        tmpGridHeight = PaintCanvas2.mapOriginY;
        PaintCanvas2.mapOriginY = PaintCanvas2.savedViewportY;
        PaintCanvas2.savedViewportY = tmpGridHeight;
        
        tmpGridHeight = PaintCanvas2.currentDir;
        PaintCanvas2.currentDir = PaintCanvas2.savedDir;
        PaintCanvas2.savedDir = tmpGridHeight;
        
        // The view is limited to brushSize2 wide and maxViewHeight tall, or to the grid size when
        // the grid is smaller.
        if (PaintCanvas2.gridHeight < PaintCanvas2.brushSize2 + 1)
            PaintCanvas2.viewWidth = PaintCanvas2.gridHeight;
        else
            PaintCanvas2.viewWidth = PaintCanvas2.brushSize2;
            
            if (PaintCanvas2.gridWidth < PaintCanvas2.maxViewHeight + 1)
                PaintCanvas2.viewHeight = PaintCanvas2.gridWidth;
            else
                PaintCanvas2.viewHeight = PaintCanvas2.maxViewHeight;
                
                // edgeMap is used as the temporary for a three-way copy. It is left holding the
                // pixels that were current before the swap.
                PaintCanvas2.edgeMap = new byte[PaintCanvas2.pixels.length][PaintCanvas2.pixels[0].length];
                
                for (int i = 0; i < PaintCanvas2.pixels.length; i++) {
                    System.arraycopy(PaintCanvas2.pixels[i], 0, PaintCanvas2.edgeMap[i], 0, PaintCanvas2.pixels[i].length);
                    System.arraycopy(PaintCanvas2.backPixels[i], 0, PaintCanvas2.pixels[i], 0, PaintCanvas2.backPixels[i].length);
                    System.arraycopy(PaintCanvas2.edgeMap[i], 0, PaintCanvas2.backPixels[i], 0, PaintCanvas2.edgeMap[i].length);
                }
                
                // fontBuffer serves the same role for the palette and is reallocated on every
                // swap.
                PaintCanvas2.fontBuffer = new byte[3 * 256];
                System.arraycopy(PaintCanvas2.palette, 0, PaintCanvas2.fontBuffer, 0, PaintCanvas2.palette.length);
                System.arraycopy(PaintCanvas2.paletteBuffer, 0, PaintCanvas2.palette, 0, PaintCanvas2.paletteBuffer.length);
                System.arraycopy(PaintCanvas2.fontBuffer, 0, PaintCanvas2.paletteBuffer, 0, PaintCanvas2.fontBuffer.length);
    }

    /**
     * Returns cursor, selection, sidebar and flag state to defaults without touching pixels or
     * palette. It then rebuilds the preview if a buffer exists, and finally takes a snapshot, so
     * an immediate swap finds the reset state.
     */
    static void resetState() {
    PaintCanvas2.curColor = 0;
    PaintCanvas2.altColor = -1;
    
    PaintCanvas2.pendingOps = 0;
    PaintCanvas2.isSaving = false;
    
    PaintCanvas2.cursorCount = 0;
    PaintCanvas2.currentFile = "";
    
    PaintCanvas2.tileStep = 0;
    
    
    PaintCanvas2.toolbarY = 0;
    PaintCanvas2.selectionX = 0;
    PaintCanvas2.selectionY = 0;
    PaintCanvas2.selectionWidth = 0;
    PaintCanvas2.cursorPhase = 0;
    PaintCanvas2.cursorBlink = 0;
    
    
    PaintCanvas2.sidebarX = 0;
    PaintCanvas2.sidebarHeight = 0;
    PaintCanvas2.sidebarY = 0;
    PaintCanvas2.sidebarWidth = 0;
    PaintCanvas2.dirty3 = false;
    PaintCanvas2.wideLayout = false;
    
    PaintCanvas2.helpVisible = false;
    PaintCanvas2.exitRequested = false;
    
    PaintCanvas2.cursorCol = 0;
    PaintCanvas2.cursorPixelY = 0;
    PaintCanvas2.cursorX2 = 0;
    PaintCanvas2.cursorY = 0;
    PaintCanvas2.anchorX = 0;
    PaintCanvas2.anchorY = 0;
    PaintCanvas2.selectionHeight = 0;
    PaintCanvas2.tickCount = 0;
    PaintCanvas2.pendingClicks = 0;
    
    PaintCanvas2.busy = false;
    
    if (PaintCanvas2.gridHeight < PaintCanvas2.brushSize2 + 1)
        PaintCanvas2.viewWidth = PaintCanvas2.gridHeight;
    else
        PaintCanvas2.viewWidth = PaintCanvas2.brushSize2;
        
        if (PaintCanvas2.gridWidth < PaintCanvas2.maxViewHeight + 1)
            PaintCanvas2.viewHeight = PaintCanvas2.gridWidth;
        else
            PaintCanvas2.viewHeight = PaintCanvas2.maxViewHeight;
            
    
            
    
            
            
            
        resetViewport();
        if (PaintCanvas2.bufferReady)
            buildPreview();
            
        saveState();
    }

    /**
     * Renders previewPixels into a new bufferImage one pixel at a time through the palette, then
     * clears busy.
     */
    static void buildPreview() {
        PaintCanvas2.bufferImage = Image.createImage(PaintCanvas2.bufferWidth, PaintCanvas2.bufferHeight);
        Graphics graphics = PaintCanvas2.bufferImage.getGraphics();
        ImageBridge.applyImageOptions(PaintCanvas2.iconImages[0], PaintCanvas2.screenWidth - 23, PaintCanvas2.screenHeight - 29);
        for (int i = 0; i < PaintCanvas2.bufferHeight; i++) {
            for (int j = 0; j < PaintCanvas2.bufferWidth; j++) {
                // previewPixels is indexed [x][y], so j is the column.
                graphics.setColor(paletteColor(PaintCanvas2.previewPixels[j][i]));
                graphics.fillRect(j, i, 1, 1);
            }
        }
        PaintCanvas2.busy = false;
    }

    /**
     * Makes the viewport cover the whole grid from the origin.
     */
    static void resetViewport() {
        PaintCanvas2.mapOriginX = 0;
        PaintCanvas2.mapOriginY = 0;
        PaintCanvas2.lastImageWidth = PaintCanvas2.gridHeight;
        PaintCanvas2.lastImageHeight = PaintCanvas2.gridWidth;
    }

    // On Siemens devices relative names are placed under the Pictures or Animations folder
    static String resolvePath(String s) {
        String s1 = "";
        String path = s;
        if (MainCanvas.deviceModel == "-=Siemens=-" & !path.equals("") && !path.substring(1, 3).equals(":/")) {
            if (PaintCanvas2.currentDir < 2)
                path = FileBridge.pathPrefix + "/Pictures/" + path;
            if (PaintCanvas2.currentDir == 2)
                path = FileBridge.pathPrefix + "/Animations/" + path;
        }
        return path;
    }

    // Reduces the image to black and white, dithering mid-tones
    static void thresholdBuffers() {
        saveState();
        for (int i = 0; i < PaintCanvas2.gridHeight; i++) {
            for (int j = 0; j < PaintCanvas2.gridWidth; j++) {
                // Brightness below 100 (128 - 28) becomes black. Brightness from 100 to 155
                // follows a parity pattern on the cell index. Brightness of 156 and above becomes
                // palette index 255 (-1).
                int i1 = brightness(PaintCanvas2.pixels[i][j]);
                byte byte0 = 28;
    
                if (i1 < 128 - byte0) {
                    PaintCanvas2.pixels[i][j] = 0;
                } else if (i1 < 128 + byte0 & (j * PaintCanvas2.gridHeight + i) % 2 == ((j * PaintCanvas2.gridHeight + i) / PaintCanvas2.gridHeight) % 2) {
                    PaintCanvas2.pixels[i][j] = 0;
                } else {
                    PaintCanvas2.pixels[i][j] = -1;
                }
            }
        }
    
        // The preview receives the same treatment, with bufferWidth as the row length.
        if (PaintCanvas2.bufferReady) {
            for (int k = 0; k < PaintCanvas2.bufferWidth; k++) {
                for (int j1 = 0; j1 < PaintCanvas2.bufferHeight; j1++) {
                    int k1 = brightness(PaintCanvas2.previewPixels[k][j1]);
                    byte byte1 = 28;
        
                    if (k1 < 128 - byte1) {
                        PaintCanvas2.previewPixels[k][j1] = 0;
                    } else if (k1 < 128 + byte1 & (j1 * PaintCanvas2.bufferWidth + k) % 2 == ((j1 * PaintCanvas2.bufferWidth + k) / PaintCanvas2.bufferWidth) % 2) {
                        PaintCanvas2.previewPixels[k][j1] = 0;
                    } else {
                        PaintCanvas2.previewPixels[k][j1] = -1;
                    }
                }
            }
        }
    }

    /**
     * Moves the viewport rectangle to the top-left corner and shrinks the grid to it. The cursor
     * and anchor are then reset to 0,0.
     */
    static void cropToViewport() {
    int b = 0;
    int b1 = 0;
    int b2 = 0;
    
    Graphics graphics = PaintCanvas2.workImage.getGraphics();
    // Copies the whole image first, because the source and target regions overlap in pixels;
    // reading in place would pick up cells that were already moved.
    PaintCanvas2.edgeMap = new byte[PaintCanvas2.pixels.length][PaintCanvas2.pixels[0].length];
    
    for (int i = 0; i < PaintCanvas2.pixels.length; i++)
        System.arraycopy(PaintCanvas2.pixels[i], 0, PaintCanvas2.edgeMap[i], 0, PaintCanvas2.pixels[i].length);
    
    
    for (int j = 0; j < PaintCanvas2.lastImageHeight; j++) {
        for (int k = 0; k < PaintCanvas2.lastImageWidth; k++) {
            // mapOriginX + lastImageWidth and mapOriginY + lastImageHeight must stay within the
            // buffer bounds.
            PaintCanvas2.pixels[k][j] = PaintCanvas2.edgeMap[PaintCanvas2.mapOriginX + k][PaintCanvas2.mapOriginY + j];
            // workImage is redrawn alongside, so it has to be at least as large as the viewport.
            graphics.setColor(paletteColor(PaintCanvas2.pixels[k][j]));
            graphics.fillRect(k, j, 1, 1);
        }
    }
    
    PaintCanvas2.edgeMap = null;
    PaintCanvas2.mapOriginX = 0;
    PaintCanvas2.mapOriginY = 0;
    // The viewport width becomes gridHeight and the height becomes gridWidth, matching the axis
    // use in the rest of the class.
    PaintCanvas2.gridHeight = PaintCanvas2.lastImageWidth;
    PaintCanvas2.gridWidth = PaintCanvas2.lastImageHeight;
    
    if (PaintCanvas2.gridHeight < PaintCanvas2.brushSize2 + 1)
        PaintCanvas2.viewWidth = PaintCanvas2.gridHeight;
    else
        PaintCanvas2.viewWidth = PaintCanvas2.brushSize2;
        
        if (PaintCanvas2.gridWidth < PaintCanvas2.maxViewHeight + 1)
            PaintCanvas2.viewHeight = PaintCanvas2.gridWidth;
        else
            PaintCanvas2.viewHeight = PaintCanvas2.maxViewHeight;
            
            PaintCanvas2.cursorCol = 0;
            PaintCanvas2.cursorPixelY = 0;
            PaintCanvas2.cursorX2 = 0;
            PaintCanvas2.cursorY = 0;
            PaintCanvas2.anchorX = 0;
            PaintCanvas2.anchorY = 0;
    }

    /**
     * Packs the channels as 0xRRGGBB; for example (255, 0, 0) gives 16711680.
     */
    static int packRgb(int i, int j, int k) {
        return k + j * 256 + i * 65536;
    }

    /**
     * Maps a signed byte value to 0-255; for example -1 becomes 255.
     */
    static int toUnsigned(int i) {
        if (i < 0)
            i += 256;
        return i;
    }

    /**
     * Palette entries are three bytes, red, green and blue, at index * 3. Index -1 reads offsets
     * 765 to 767. The result is 0xRRGGBB.
     */
    static int paletteColor(int i)
    {
        return toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 2]) + toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 1]) * 256 + toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3]) * 65536;
    }

    /**
     * Each channel is 255 minus the stored value. For example, white gives 0.
     */
    static int invertedColor(int i)
    {
        return 255 - toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 2]) + (255 - toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 1])) * 256 + (255 - toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3])) * 65536;
    }

    // Cyan on reddish palette entries, red on all others
    static int contrastColor(int i) {
    
        
        int j = 0;
        int color;
        // An entry counts as reddish when red is above 127 and green and blue are both below 128.
        // The bitwise & evaluates all three comparisons.
        if (toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3]) > 127 & toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 1]) < 128 & toUnsigned(PaintCanvas2.palette[toUnsigned(i) * 3 + 2]) < 128)
            color = packRgb(0, 255, 255);
        else
            color = packRgb(255, 0, 0);
            
        return color;
    }

}
