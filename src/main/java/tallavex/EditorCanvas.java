/*
 * Keeps a palette-indexed pixel editor's document, view and settings in static fields and draws
 * and drives them from one canvas. pixels holds one palette index per cell, indexed [x][y], and
 * workImage holds the same picture in colour; each edit writes both, and paint blits workImage.
 * saveState fills one snapshot slot (savedPixels, savedPalette, saved sizes and selection), and
 * swapBuffers exchanges the document with it. Other screens leave a string in commandToken and
 * return. The next paint runs runCommand, which passes the token to runFileCommand,
 * runEffectCommand and runNetCommand, and each of these clears the token or moves it to its next
 * stage. Key events go to MultiME, and __keyPressed and __keyRepeated hold the editor's own key
 * handling.
 */
package tallavex;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Most state is static, so the other screens read and write it directly, as with commandToken,
 * ValueBox.value and the selection fields, rather than through this instance.
 */
public class EditorCanvas extends Canvas implements CommandListener, PublicKeys {

    static {
        // Reports this class under the name "tallavex.a2" when it is loaded.
        MultiME.classLoaded("tallavex.a2");
    }

    /**
     * Set at start and cleared by staticSuperCleaningRoutine; the wide-screen title bar and the
     * clearing of the clock corner in paintEditor happen only while it is set.
     */
    static boolean running = true;
    /**
     * repaintIfDue paints only when progressValue is a multiple of this. With the default 5, a
     * job's progress panel is redrawn at rows 0, 5, 10 and so on.
     */
    static int progressStep = 5;
    static int lastKey = -1;
    /**
     * The answer to the photo question: the answer block of __keyPressed stores it for token
     * "Фото(MIDP2)3", and runFileCommand reads it at "Фото(MIDP2)4".
     */
    static boolean usePhotoMidp2;
    static int mode = 0;
    static int cursorX;
    static int penY2 = 3;
    static int penWidth;
    static int lineWeight = 1;
    static Graphics shapeGraphics;
    static int strokeStyle;
    /**
     * Device key codes that __keyPressed compares keyCode with, for the joystick, the soft keys,
     * back, call and the extra keys. staticClinitSuperClone restores these values and the cleaning
     * routine sets them to 0.
     */
    static int keyFire = -26;
    static int keyUp = -59;
    static int keyDown = -60;
    static int keyLeft = -61;
    static int keyRight = -62;
    static int keyBack = -12;
    static int keyCall = -11;
    static int keySoftLeft = -1;
    static int keySoftRight = -4;
    static int keyPreview = -23;
    static int keyCamera = -20;
    static int keyOpen = -13;
    static int keySave = -14;
    /**
     * Top-left offset of the Pre-View picture. The keys keep it at or below 0, and no further left
     * or up than keeps the far edge on the screen. previewWidth and previewHeight are the size
     * that is panned.
     */
    static int previewX = 0;
    static int previewY = 0;
    static int previewWidth = 0;
    static int previewHeight = 0;
    /**
     * Set while PixelCanvas is open to point the transparent colour for the GIF or ICO export, and
     * cleared before PixelCanvas opens for an effect preset.
     */
    static boolean pickingGifTransparent = false;
    static boolean pickingIcoTransparent = false;
    /**
     * When set, setDisplay runs System.gc before each screen change; the answer block toggles it
     * and saveSettings stores it.
     */
    static boolean autoClean = true;
    static boolean progressBars = true;
    static boolean needsRepaint = true;
    /**
     * Passed to FontManager.drawText by drawPlacedText when a custom font is loaded. While it is
     * clear the text is emptied after drawing, and drawPlacedText then sets it.
     */
    static boolean multilineText = false;
    /**
     * Zoomed Pre-View image. drawPreview sets it to null whenever it draws unzoomed, so the next
     * zoom builds it again from the current pixels.
     */
    static Image previewImage = Image.createImage(1, 1);
    static boolean previewZoomed = false;
    static boolean wideScreen = false;
    static boolean keysLocked = false;
    static boolean coordsFromOne = false;
    /**
     * 0 or 1, added to the cursor's cell in the coordinate label. It follows coordsFromOne: both
     * are set together in the answer block.
     */
    static int coordBase = 0;
    static int offsetY2 = 0;
    static int anchorX = 0;
    static int anchorY = 0;
    static int dragStartX = 0;
    static int clipX = 0;
    static int clipY = 0;
    /**
     * Up to 100 guide marks in picture coordinates. Entry i uses guideKinds[i] (1 row, 2 column, 3
     * both), guideRows[i] and guideColumns[i], and guideCount is how many entries are in use.
     */
    static int[] guideColumns = new int[100];
    static int[] guideRows = new int[100];
    static int[] guideKinds = new int[100];
    static int guideCount = 0;
    static boolean showMenu = false;
    static int canvasWidth2 = 64;
    static int canvasHeight2 = 64;
    /**
     * Source of the random steps in quantizeColor.
     */
    static Random random = new Random();
    /**
     * Scratch image at the aligned canvas size. Shapes and placed text are drawn into it in black
     * on white, and then mergeShape or thickenShape carries the drawn pixels into the picture.
     */
    static Image shapeImage;
    /**
     * When set, the next paint clears the whole screen, redraws the swatches and then the editor;
     * paint clears the flag before it draws.
     */
    static boolean repaintAll;
    static boolean loaded;
    static boolean wideLayout;
    /**
     * Set by the up key after swapBuffers. runQueuedDrawing turns it into rebuildPending, so the
     * following paintEditor redraws workImage from the swapped pixels.
     */
    static boolean undoPending;
    static boolean textEditing;
    /**
     * Shows a 32x32 picture as four 16x16 quadrants with a 3-pixel gap. The drawing code tests it
     * together with the 32x32 size, and the click marks and frame label test it alone.
     */
    static boolean explodedView;
    /**
     * Zoom flag. When set each cell is drawn 2x2 and layoutView leaves the view at half as many
     * cells as at 1x.
     */
    static boolean doubleSize;
    /**
     * When set, paintEditor redraws workImage from pixels through the palette before it draws the
     * view, and then clears the flag.
     */
    static boolean rebuildPending;
    /**
     * While set, paint skips runCommand and draws the message box last, and __keyPressed sends
     * keys to the answer block.
     */
    static boolean messageBoxOpen;
    static boolean justLoaded;
    static boolean saveRequested;
    /**
     * 0 for a colour picture. Values above 0 are the bit modes, with 2 for BMX as runFileCommand
     * sets it; the value indexes typeIcons and chooses the BMP or BMX label.
     */
    static int pictureType;
    static int savedPictureType;
    /**
     * Picture coordinates of the clicks of two- and three-click shapes and of the selection
     * corners; clickCount says how many of them are set.
     */
    static int startX;
    static int startY;
    static int endX;
    static int endY;
    static int scrollStep;
    static int holdCount;
    static int labelHeight;
    static int savedPictureWidth;
    static int savedPictureHeight;
    static int clickCount;
    /**
     * Cells moved per key press: 1 for a single press, or 5, 10 and 20 as a held key keeps
     * repeating.
     */
    static int cursorStep;
    /**
     * Gap offsets, 0 or 3, that drawView and paintEditor work out before each fillRect of the
     * exploded view. They are instance fields reused by both methods, so each sets them before
     * use.
     */
    int offsetX;
    int offsetY;
    /**
     * State of the pen (tool 1), toggled by key 5. While it is down, drawView paints the current
     * colour on the cell the cursor was last drawn at.
     */
    static boolean penDown;
    /**
     * While clear, drawView applies tool 1 or 2 to the cell under the drawn cursor. drawView sets
     * it at its end, and the movement keys clear it before each move.
     */
    static boolean keepTrail;
    static boolean linePending;
    /**
     * keyRepeat is set by __keyRepeated before it calls __keyPressed. repeatCount counts the
     * repeats in a row and picks the step; an ordinary press resets it to 0.
     */
    static boolean keyRepeat = false;
    static int repeatCount = 0;
    /**
     * While set, paint draws only the progress panel and __keyPressed ignores keys. Each long job
     * sets it at its start and clears it at its end.
     */
    static boolean busy = false;
    /**
     * Chooses between acting on the whole selection and acting only where cells match a picked
     * colour; applyTiles and the gradient, star, snow and mosaic branches of runEffectCommand read
     * it.
     */
    static boolean applyToAll;
    static boolean horizontalGradient;
    /**
     * Title, text, position and last index of the progress panel. Jobs count progressValue from 0
     * up to progressMax, the last row index.
     */
    static String progressTitle = "";
    static String progressText = "";
    static int progressValue = 0;
    static int progressMax = 0;
    static int effectStrength;
    static boolean previewShown = false;
    static boolean exitRequested = false;
    /**
     * Set when the colour or tool state shown on the panel changes. Other screens may read it;
     * this class only sets it.
     */
    static boolean panelDirty = false;
    /**
     * Set by key 5 with tool 3 or 4. runQueuedDrawing runs the matching PaintCanvas fill on the
     * next paint and clears the flag first.
     */
    static boolean floodFillPending = false;
    static boolean borderFillPending = false;
    static boolean[] pixelBits = new boolean[2050];
    static Image appIcon;
    /**
     * Images that the redraw loops show in the bottom-right corner as they go: index 0 at the
     * start, 1 and 2 at a third and two thirds of the rows.
     */
    static Image[] clockIcons = new Image[3];
    static Image[] typeIcons = new Image[3];
    static Image[] toolGridImages = new Image[1];
    static Image[] effectGridImages = new Image[1];
    static Image[] selectionGridImages = new Image[1];
    /**
     * Palette indices of the current and alternate colours, held as bytes. -1 as a byte is index
     * 255, which is white in the default palette.
     */
    static byte curColor;
    static byte altColor;
    /**
     * Size of the pixel buffers and workImage, taken from the screen. alignedWidth and
     * alignedHeight round it up to a multiple of 8 for shapeImage.
     */
    static int canvasWidth;
    static int alignedWidth;
    static int canvasHeight;
    static int alignedHeight;
    /**
     * The document. Only the first pictureWidth by pictureHeight cells belong to the picture; the
     * rest of the canvas-sized array is spare room.
     */
    static byte[][] pixels;
    /**
     * Temporary copy made by swapBuffers, cropToSelection, pasteBuffer and thickenShape; each of
     * them allocates it afresh.
     */
    static byte[][] scratchPixels;
    /**
     * The single snapshot slot: saveState copies pixels into it and swapBuffers exchanges the two
     * arrays' contents.
     */
    static byte[][] savedPixels;
    /**
     * Clipboard cells stored from the origin, bufferWidth by bufferHeight of them, valid once
     * bufferReady is set. bufferImage is the same cells in colour.
     */
    static byte[][] bufferPixels;
    static boolean bufferReady;
    static int bufferWidth;
    static int bufferHeight;
    static Image bufferImage;
    /**
     * 256 entries of three bytes, red, green and blue; every read goes through toUnsigned, so a
     * stored -1 is 255.
     */
    static byte[] palette = new byte[3 * 256];
    static byte[] scratchBytes;
    static byte[] savedPalette = new byte[3 * 256];
    static byte[] flagByte = new byte[1];
    static byte[] fourBytes = new byte[4];
    /**
     * The picture in colour at canvas size, one image pixel per cell. paintEditor blits it, and
     * each editing method keeps it in step by drawing every cell it changes.
     */
    static Image workImage;
    /**
     * True maps a colour by plain truncation of its channels; false uses the random dithering of
     * quantizeColor. The answer block and saveSettings read it.
     */
    static boolean fastColorMatch = true;
    static boolean showHints = true;
    static boolean dirtyFlag = false;
    /**
     * Screen position of the view's top-left cell.
     */
    static int viewX = 4;
    static int viewY = 18;
    /**
     * Cursor position within the view; its picture cell is viewCursor plus scroll. drawnCursorX
     * and drawnCursorY are where drawView last drew it, which the tools and shapes use.
     */
    static int viewCursorX;
    static int viewCursorY;
    static int drawnCursorX;
    static int drawnCursorY;
    /**
     * Picture cell shown at the view's top-left corner. runQueuedDrawing and centerView keep it
     * between 0 and the picture size minus the view size.
     */
    static int scrollX;
    static int scrollY;
    /**
     * Results of the path boxes: 1 means OK, and runFileCommand starts the matching file job and
     * sets the field back to 0.
     */
    static int saveBmChoice;
    static int exportBmp24Choice;
    static int openBmChoice;
    static int import16x64Choice;
    static int export16x64Choice;
    static int importGifChoice;
    static int importWbmpChoice;
    /**
     * The drawing tool: 0 paints the cell at once, 1 is the pen, 2 inverts cells, 3 and 4 are the
     * two fills, 5 to 12 are two-click shapes, 13 is the triangle and 14 places text.
     */
    static int tool;
    static int maxUndo;
    static int chosenEffect;
    static int chosenSelectionOp;
    /**
     * BMP header sizes. The constructor works them out for the start picture and wraps them into
     * signed byte range for the one-byte header fields.
     */
    static int dataSize;
    static int fileSize;
    static int rowBytes;
    /**
     * Top-left cell where the last paste was placed; it may be negative or past the picture, since
     * cells outside are dropped.
     */
    static int pasteX;
    static int pasteY;
    static int importImageChoice;
    static int exportWbmpChoice;
    /**
     * Stage of the GIF and ICO exports: 1 opens PixelCanvas to point the transparent colour, and 2
     * runs the job. For the GIF stage, 3 is the answer of the colour-depth dialog in
     * runEffectCommand.
     */
    static int exportGifStage;
    static int exportIcoStage;
    /**
     * Loop counters shared by several methods. Because they are static, a nested call to another
     * of those methods changes them.
     */
    static int scanX;
    static int scanY;
    /**
     * The pending command, "" when there is none. Screens set it to one of the shared literals and
     * return; runCommand and the answer block take it up.
     */
    static String commandToken;
    static byte dataSizeByte;
    static byte fileSizeByte;
    /**
     * The picture's size in cells. New pictures and resizes cap it at canvasWidth and
     * canvasHeight, since the pixel arrays do not grow.
     */
    static int pictureHeight = 16;
    static int pictureWidth = 16;
    /**
     * Size of the image chosen for the "??? -> BMP" route, from loadImageSize; it stays 0 when the
     * file could not be read or decoded.
     */
    static int sourceHeight = 0;
    static int sourceWidth = 0;
    /**
     * Most cells the view can show, set by layoutView from the screen. viewWidth and viewHeight
     * are the smaller of these and the picture size.
     */
    static int maxViewWidth;
    static int maxViewHeight;
    static int viewWidth;
    static int viewHeight;
    /**
     * Selection rectangle in picture cells, which the fills, copy, invert, tiles and thickenShape
     * work on; selectAll resets it to the whole picture.
     */
    static int selectedX;
    static int selectedY;
    static int selectedWidth;
    static int selectedHeight;
    static int savedSelectedX;
    static int savedSelectedY;
    static int savedSelectedWidth;
    static int savedSelectedHeight;
    byte flagsByte;
    /**
     * Canvas size read in the constructor; all screen layout is measured from it.
     */
    static int screenWidth;
    static int screenHeight;
    static int fontLineHeight;
    static String titleText;
    static String languageCode = "";
    static String picturePath = "";
    // The job path the path boxes set and FileJobCanvas reads; rawPath and iconPath keep the last
    // file of those kinds.
    static String currentPath;
    static String rawPath;
    static String iconPath;
    static boolean rotateOnImport;
    /**
     * Target size asked in the "??? -> BMP4" and "??? -> BMP5" steps for file job 13; the defaults
     * offered are sourceWidth and sourceHeight.
     */
    static int exportWidth;
    static int exportHeight;
    static int reliefOffset;
    /**
     * Set when text is ready to be placed; runQueuedDrawing clears it and calls drawPlacedText on
     * the next paint.
     */
    static boolean textPending;
    static boolean pendingEdit;
    /**
     * Set after the picture is remapped to the 3-3-2 palette. runEffectCommand then rebuilds the
     * default palette and requests a work image rebuild.
     */
    static boolean paletteRemapped;
    static String errorText2 = "";
    static String errorText = "";
    // 1-bit BMP file header
    static byte[] bmpHeader = new byte[350];
    /**
     * Colour of the cursor mark that paintEditor draws, chosen by whether the cell is 0; both
     * triples start as red.
     */
    int fgRed = 255;
    int fgGreen = 0;
    int fgBlue = 0;
    int bgRed = 255;
    int bgGreen = 0;
    int bgBlue = 0;
    static int randomSeed;
    /**
     * Runs RepaintTask once a second while the keys are locked.
     */
    Timer repaintTimer = new Timer();

    /**
     * Timer task that repaints the canvas only while keysLocked is set; otherwise each tick does
     * nothing.
     */
    static class RepaintTask extends TimerTask {
        private final EditorCanvas outer;

        static {
            // Reports the inner class under the name "tallavex.a2$a".
            MultiME.classLoaded("tallavex.a2$a");
        }

        RepaintTask(EditorCanvas canvas) {
            outer = canvas;
        }

        public void run() {
            if (EditorCanvas.keysLocked) {
                outer.repaint();
                outer.serviceRepaints();
            }
        }

        /**
         * Makes the same report as the static block of this inner class.
         */
        public static void staticClinitSuperClone() {
            MultiME.classLoaded("tallavex.a2$a");
        }

        /**
         * There is no static state here to clear.
         */
        public static void staticSuperCleaningRoutine() {
        }
    }
    /**
     * The lock's current task. __keyRepeated cancels it, so it is set whenever the lock starts.
     */
    RepaintTask repaintTask;
    /**
     * Sets the start state, sizes the buffers to the screen, builds the 1-bit BMP header, and then
     * the palette and images. Any exception deletes the "pcdata" record store and exits the
     * application.
     */
    public EditorCanvas() {
        try {
            // Platform 2 gets full-screen mode; a failure here is ignored and setup goes on.
            if (MainCanvas.getPlatform() == 2)
                setFullScreenMode(true);
        } catch (Exception exception) {
        }
        try {
        
        EditorCanvas.strokeStyle = Graphics.SOLID;
        
        // The label height starts as UiPainter's line height; fontHeightFromFont and the
        // window-font answer replace it later.
        EditorCanvas.labelHeight = UiPainter.lineHeight();
        
        randomSeed = 1 + (int)(System.currentTimeMillis() * 2L);
        
        
        justLoaded = false;
        
        pictureType = 0;
        EditorCanvas.curColor = 0;
        EditorCanvas.altColor = -1;
        
        explodedView = false;
        EditorCanvas.clickCount = 0;
        EditorCanvas.commandToken = "";
        
        EditorCanvas.openBmChoice = 0;
        EditorCanvas.import16x64Choice = 0;
        
        EditorCanvas.export16x64Choice = 0;
        EditorCanvas.importGifChoice = 0;
        EditorCanvas.importWbmpChoice = 0;
        
        EditorCanvas.saveBmChoice = 0;
        EditorCanvas.exportBmp24Choice = 0;
        EditorCanvas.importImageChoice = 0;
        EditorCanvas.exportWbmpChoice = 0;
        EditorCanvas.exportIcoStage = 0;
        EditorCanvas.exportGifStage = 0;
        EditorCanvas.wideLayout = false;
        
        EditorCanvas.messageBoxOpen = false;
        EditorCanvas.repaintAll = true;
        
        EditorCanvas.viewCursorX = 0;
        EditorCanvas.viewCursorY = 0;
        EditorCanvas.drawnCursorX = 0;
        EditorCanvas.drawnCursorY = 0;
        EditorCanvas.scrollX = 0;
        EditorCanvas.scrollY = 0;
        EditorCanvas.tool = 0;
        EditorCanvas.chosenEffect = 0;
        EditorCanvas.chosenSelectionOp = 0;
        
        EditorCanvas.loaded = false;
        
        EditorCanvas.maxUndo = 180;
        
        // A row takes pictureWidth/8 bytes, with a floor of 4. With the default 16x16 grid, 16/8 = 2
        // is raised to 4, so dataSize = 4 * 16 = 64 and fileSize = 64 + 62 = 126.
        EditorCanvas.rowBytes = EditorCanvas.pictureWidth / 8;
        if (EditorCanvas.rowBytes < 4)
        EditorCanvas.rowBytes = 4;
        EditorCanvas.dataSize = EditorCanvas.rowBytes * EditorCanvas.pictureHeight;
        EditorCanvas.fileSize = EditorCanvas.dataSize + 62;
        
        // A value above 127 has 256 taken off, so that Byte.parseByte accepts it and the low byte
        // stays the same. The default fileSize of 126 is left alone, while a dataSize of 4 * 32 =
        // 128 for a 32-row picture would become -128.
        if (EditorCanvas.fileSize > Byte.MAX_VALUE)
        EditorCanvas.fileSize -= 256;
        
        EditorCanvas.fileSizeByte = Byte.parseByte(Integer.toString(EditorCanvas.fileSize));
        
        if (EditorCanvas.dataSize > Byte.MAX_VALUE)
        EditorCanvas.dataSize -= 256;
        
        EditorCanvas.dataSizeByte = Byte.parseByte(Integer.toString(EditorCanvas.dataSize));
        // Read after setFullScreenMode, so the full-screen size is used where that mode was set.
        EditorCanvas.screenWidth = getWidth();
        EditorCanvas.screenHeight = getHeight();
        // Called before deviceModel is read in the test below.
        MainCanvas.detectDevice();
        // Siemens devices in full-screen mode get at least a 176x220 canvas
        if (MainCanvas.deviceModel == "-=Siemens=-" & MainCanvas.getPlatform() == 2) {
        // Only a screen smaller in both directions is raised. A 132x176 screen becomes 176x220,
        // but a 176x208 screen keeps its own size because its width is not below 176.
        if (EditorCanvas.screenWidth < 176 & EditorCanvas.screenHeight < 220) {
        EditorCanvas.canvasWidth = 176;
        EditorCanvas.canvasHeight = 220;
        } else {
        EditorCanvas.canvasWidth = EditorCanvas.screenWidth;
        EditorCanvas.canvasHeight = EditorCanvas.screenHeight;
        }
        } else {
        EditorCanvas.canvasWidth = EditorCanvas.screenWidth;
        EditorCanvas.canvasHeight = EditorCanvas.screenHeight;
        }
        // Rounds up to a multiple of 8 for shapeImage: a width of 130 gives (16 + 1) * 8 = 136,
        // while 176 stays as it is.
        if (EditorCanvas.canvasWidth % 8 == 0)
        EditorCanvas.alignedWidth = EditorCanvas.canvasWidth;
        else
        EditorCanvas.alignedWidth = (EditorCanvas.canvasWidth / 8 + 1) * 8;
        if (EditorCanvas.canvasHeight % 8 == 0)
        EditorCanvas.alignedHeight = EditorCanvas.canvasHeight;
        else
        EditorCanvas.alignedHeight = (EditorCanvas.canvasHeight / 8 + 1) * 8;
        // The three pixel buffers are sized to the canvas, not the grid, so pictureWidth and
        // pictureHeight must not exceed canvasWidth and canvasHeight. The first index is x and the
        // second is y.
        EditorCanvas.pixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];
        EditorCanvas.savedPixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];
        EditorCanvas.bufferPixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];
        
        EditorCanvas.selectedX = 0;
        EditorCanvas.selectedY = 0;
        EditorCanvas.selectedWidth = EditorCanvas.pictureWidth;
        EditorCanvas.selectedHeight = EditorCanvas.pictureHeight;
        selectAll();
        // The header starts zeroed; only the fields set below are non-zero.
        for (int i = 0; i < 350; i++)
        EditorCanvas.bmpHeader[i] = 0;
        
        // Bytes 0 and 1 are the BMP signature 'B' and 'M'; byte 2 is the low byte of the file size
        // worked out above.
        EditorCanvas.bmpHeader[0] = 66;
        EditorCanvas.bmpHeader[1] = 77;
        
        EditorCanvas.bmpHeader[2] = EditorCanvas.fileSizeByte;
        // Offset 10 is where the pixel data begins: 62 is the 14-byte file header, the 40-byte
        // info header (whose size is stored at 14) and a two-entry colour table of 4 bytes per
        // entry.
        EditorCanvas.bmpHeader[10] = 62;
        EditorCanvas.bmpHeader[14] = 40;
        // Width and height are stored little-endian, low byte first: 16 is stored as 16, 0, and
        // 300 would be 44, 1.
        EditorCanvas.bmpHeader[18] = (byte)(EditorCanvas.pictureWidth % 256);
        EditorCanvas.bmpHeader[19] = (byte)(EditorCanvas.pictureWidth / 256);
        EditorCanvas.bmpHeader[22] = (byte)(EditorCanvas.pictureHeight % 256);
        EditorCanvas.bmpHeader[23] = (byte)(EditorCanvas.pictureHeight / 256);
        // Offset 26 holds the plane count 1 and offset 28 the bit depth 1; offset 34 holds the
        // image data size.
        EditorCanvas.bmpHeader[26] = 1;
        EditorCanvas.bmpHeader[28] = 1;
        EditorCanvas.bmpHeader[34] = EditorCanvas.dataSizeByte;
        // The second colour-table entry, at 58 to 60, is white (255 stored as -1); the first
        // entry, at 54 to 57, stays black.
        EditorCanvas.bmpHeader[58] = -1;
        EditorCanvas.bmpHeader[59] = -1;
        EditorCanvas.bmpHeader[60] = -1;
        // Needs alignedWidth, alignedHeight and the canvas size, all set above.
        initBuffers();
        } catch (Exception exception) {
        // The settings store is deleted and the application exits; a failure to delete the store
        // is ignored.
        exception.printStackTrace();
        try {
            MultiME.deleteRecordStore("pcdata", "tallavex.a2");
        } catch (RecordStoreException recordstoreexception) {
        }
        TallaVex.exit();
        }
    }

    /**
     * Snapshots the current document (dimensions, selection, picture type, palette and pixels) into
     * the saved copies. swapBuffers later exchanges with this snapshot.
     */
    static void saveState()
    {
    
    
        EditorCanvas.savedPictureType = EditorCanvas.pictureType;
        EditorCanvas.savedPictureWidth = EditorCanvas.pictureWidth;
        EditorCanvas.savedPictureHeight = EditorCanvas.pictureHeight;
        EditorCanvas.savedSelectedX = EditorCanvas.selectedX;
        EditorCanvas.savedSelectedY = EditorCanvas.selectedY;
        EditorCanvas.savedSelectedWidth = EditorCanvas.selectedWidth;
        EditorCanvas.savedSelectedHeight = EditorCanvas.selectedHeight;
    
    
        // The palette is copied too, so swapping back after a palette change restores the colours.
        System.arraycopy(EditorCanvas.palette, 0, EditorCanvas.savedPalette, 0, EditorCanvas.palette.length);
    
        // Copies row by row so that savedPixels keeps its own arrays and later edits to pixels do
        // not show through.
        for (int i = 0; i < EditorCanvas.pixels.length; i++) {
            System.arraycopy(EditorCanvas.pixels[i], 0, EditorCanvas.savedPixels[i], 0, EditorCanvas.pixels[i].length);
        }
    }

    // Update, Support and PC Gallery. Each reads the address that its MIDlet property (the JAD
    // file) names through UiPainter's HTTP reader; a failed read shows the reader's error text.
    void runNetCommand() {
        // The token is read once into a local. Each branch clears commandToken, while the tests
        // and the closing error block use the local.
        String token = commandToken;
        String title = null;
        HttpFetch fetch = null;
        Image icon = appIcon;
        // Tokens are compared by reference with the literal that the menu stores.
        if (token == "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435") {
            commandToken = "";
            title = Strings.get(590);
            icon = AppInfo.updateIcon;
            // The first line is the newest version; any other than ours is newer.
            fetch = fetchAddress("Update-URL", "");
            String version = UiPainter.readLine(fetch).trim();
            // The message is shown only after a read that succeeded; a failure is reported by the
            // shared block at the end.
            if (!fetch.failed) {
                MessageBox.setMessage(icon, MessageBox.stateInfo, title,
                        Strings.get(version.equals(AppInfo.version) ? 592 : 591),
                        Strings.get(593) + version, Strings.get(594) + AppInfo.version, "", "");
            }
        }
        if (token == "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430") {
            commandToken = "";
            title = Strings.get(595);
            // The text's lines are joined into one page of the help screen, which wraps it.
            fetch = fetchAddress("Support-URL", "");
            String text = UiPainter.readLine(fetch);
            // Reading goes on line by line while the last byte read was a line feed (10) and the
            // fetch has not failed.
            while (UiPainter.readByte == 10 && !fetch.failed) {
                text = text + " " + UiPainter.readLine(fetch);
            }
            if (!fetch.failed) {
                HelpCanvas support = new HelpCanvas();
                support.pages = new String[] {text};
                support.title = title;
                HelpCanvas.page = 0;
                HelpCanvas.dirty = true;
                setDisplay(support);
            }
        }
        if (token == "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC") {
            commandToken = "";
            // Asks for a picture number; the box returns with the next token, and ValueBox.value
            // holds the number.
            setDisplay(new ValueBox(Strings.get(597), 1, "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC2"));
        }
        // The picture of that number is loaded as a camera shot is, by FileJobCanvas's job 12.
        if (token == "\u0413\u0430\u043b\u0435\u0440\u0435\u044f PC2") {
            commandToken = "";
            title = Strings.get(596);
            // The number is appended to the address that the property gives.
            fetch = fetchAddress("PC-Gallery-URL", String.valueOf(ValueBox.value));
            ImageImport.imageBytes = UiPainter.readData(fetch);
            if (!fetch.failed) {
                startFileJob(12);
            }
        }
        // A branch that opened a fetch has it closed here, and a failed fetch is reported with its
        // error text under that branch's title and icon.
        if (fetch != null) {
            UiPainter.closeFetch(fetch);
            if (fetch.failed) {
                MessageBox.setMessage(icon, MessageBox.stateError, title, fetch.error, "", "", "", "");
            }
        }
    }

    // Opens the address that the MIDlet property gives, with suffix added, and reads its status.
    static HttpFetch fetchAddress(String property, String suffix) {
        return UiPainter.fetchResponse(UiPainter.openFetch(TallaVex.instance.getAppProperty(property) + suffix));
    }

    /**
     * Exchanges the current document with the snapshot from saveState: sizes, selection, picture
     * type, pixels and palette. A second call restores the first state, so the up key toggles
     * between the two.
     */
    static void swapBuffers() {
        // One temporary is reused for each pair that is exchanged.
        int tmpGridHeight = EditorCanvas.pictureWidth;
        EditorCanvas.pictureWidth = EditorCanvas.savedPictureWidth;
        EditorCanvas.savedPictureWidth = tmpGridHeight;
        tmpGridHeight = EditorCanvas.pictureHeight;
        EditorCanvas.pictureHeight = EditorCanvas.savedPictureHeight;
        EditorCanvas.savedPictureHeight = tmpGridHeight;
        
        tmpGridHeight = EditorCanvas.selectedWidth;
        EditorCanvas.selectedWidth = EditorCanvas.savedSelectedWidth;
        EditorCanvas.savedSelectedWidth = tmpGridHeight;
        tmpGridHeight = EditorCanvas.selectedHeight;
        EditorCanvas.selectedHeight = EditorCanvas.savedSelectedHeight;
        EditorCanvas.savedSelectedHeight = tmpGridHeight;
        
        tmpGridHeight = EditorCanvas.selectedX;
        EditorCanvas.selectedX = EditorCanvas.savedSelectedX;
        EditorCanvas.savedSelectedX = tmpGridHeight;
        tmpGridHeight = EditorCanvas.selectedY;
        EditorCanvas.selectedY = EditorCanvas.savedSelectedY;
        EditorCanvas.savedSelectedY = tmpGridHeight;
        
        tmpGridHeight = EditorCanvas.pictureType;
        EditorCanvas.pictureType = EditorCanvas.savedPictureType;
        EditorCanvas.savedPictureType = tmpGridHeight;
        
        // The view is limited to maxViewWidth wide and maxViewHeight tall, or to the grid size when
        // the grid is smaller.
        if (EditorCanvas.pictureWidth < EditorCanvas.maxViewWidth + 1)
            EditorCanvas.viewWidth = EditorCanvas.pictureWidth;
        else
            EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
            
            // Runs after either width branch, since the else above covers one statement.
            if (EditorCanvas.pictureHeight < EditorCanvas.maxViewHeight + 1)
                EditorCanvas.viewHeight = EditorCanvas.pictureHeight;
            else
                EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                
                // scratchPixels is used as the temporary for a three-way copy. It is left holding the
                // pixels that were current before the swap.
                EditorCanvas.scratchPixels = new byte[EditorCanvas.pixels.length][EditorCanvas.pixels[0].length];
                
                // Swaps pixels and savedPixels column by column; each column array stays in place
                // and only its contents move.
                for (int i = 0; i < EditorCanvas.pixels.length; i++) {
                    System.arraycopy(EditorCanvas.pixels[i], 0, EditorCanvas.scratchPixels[i], 0, EditorCanvas.pixels[i].length);
                    System.arraycopy(EditorCanvas.savedPixels[i], 0, EditorCanvas.pixels[i], 0, EditorCanvas.savedPixels[i].length);
                    System.arraycopy(EditorCanvas.scratchPixels[i], 0, EditorCanvas.savedPixels[i], 0, EditorCanvas.scratchPixels[i].length);
                }
                
                // scratchBytes serves the same role for the palette and is reallocated on every
                // swap.
                EditorCanvas.scratchBytes = new byte[3 * 256];
                System.arraycopy(EditorCanvas.palette, 0, EditorCanvas.scratchBytes, 0, EditorCanvas.palette.length);
                System.arraycopy(EditorCanvas.savedPalette, 0, EditorCanvas.palette, 0, EditorCanvas.savedPalette.length);
                System.arraycopy(EditorCanvas.scratchBytes, 0, EditorCanvas.savedPalette, 0, EditorCanvas.scratchBytes.length);
    }

    /**
     * Returns cursor, path box choices and flag state to defaults without touching pixels or
     * palette. It then rebuilds the buffer image if a buffer exists, and finally takes a snapshot, so
     * an immediate swap finds the reset state.
     */
    static void resetState() {
    EditorCanvas.curColor = 0;
    EditorCanvas.altColor = -1;
    
    EditorCanvas.strokeStyle = Graphics.SOLID;
    EditorCanvas.explodedView = false;
    
    EditorCanvas.clickCount = 0;
    EditorCanvas.commandToken = "";
    
    EditorCanvas.openBmChoice = 0;
    
    
    EditorCanvas.import16x64Choice = 0;
    EditorCanvas.export16x64Choice = 0;
    EditorCanvas.importGifChoice = 0;
    EditorCanvas.importWbmpChoice = 0;
    EditorCanvas.saveBmChoice = 0;
    EditorCanvas.exportBmp24Choice = 0;
    
    
    EditorCanvas.importImageChoice = 0;
    EditorCanvas.exportIcoStage = 0;
    EditorCanvas.exportWbmpChoice = 0;
    EditorCanvas.exportGifStage = 0;
    EditorCanvas.keepTrail = false;
    EditorCanvas.wideLayout = false;
    
    EditorCanvas.previewShown = false;
    EditorCanvas.exitRequested = false;
    
    EditorCanvas.viewCursorX = 0;
    EditorCanvas.viewCursorY = 0;
    EditorCanvas.drawnCursorX = 0;
    EditorCanvas.drawnCursorY = 0;
    EditorCanvas.scrollX = 0;
    EditorCanvas.scrollY = 0;
    EditorCanvas.tool = 0;
    EditorCanvas.chosenEffect = 0;
    EditorCanvas.chosenSelectionOp = 0;
    
    EditorCanvas.busy = false;
    
    // Same view limits as swapBuffers applies, from the current picture size.
    if (EditorCanvas.pictureWidth < EditorCanvas.maxViewWidth + 1)
        EditorCanvas.viewWidth = EditorCanvas.pictureWidth;
    else
        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
        
        if (EditorCanvas.pictureHeight < EditorCanvas.maxViewHeight + 1)
            EditorCanvas.viewHeight = EditorCanvas.pictureHeight;
        else
            EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
            
    
            
    
            
            
            
        // The selection is made whole before the snapshot below, so the snapshot carries the full
        // selection as well.
        selectAll();
        if (EditorCanvas.bufferReady)
            rebuildBufferImage();
            
        saveState();
    }

    /**
     * Renders bufferPixels into a new bufferImage one pixel at a time through the palette, then
     * clears busy.
     */
    static void rebuildBufferImage() {
        EditorCanvas.bufferImage = Image.createImage(EditorCanvas.bufferWidth, EditorCanvas.bufferHeight);
        Graphics graphics = EditorCanvas.bufferImage.getGraphics();
        ImageBridge.blitToScreen(EditorCanvas.clockIcons[0], EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
        for (int i = 0; i < EditorCanvas.bufferHeight; i++) {
            for (int j = 0; j < EditorCanvas.bufferWidth; j++) {
                // bufferPixels is indexed [x][y], so j is the column.
                graphics.setColor(paletteColor(EditorCanvas.bufferPixels[j][i]));
                graphics.fillRect(j, i, 1, 1);
            }
        }
        EditorCanvas.busy = false;
    }

    /**
     * The 32x32 picture as the 16x64 file holds it, the right half under the left half: its cells
     * go to cells[x][y], and it is drawn through the palette into the image returned.
     */
    static Image image16x64(byte[][] cells) {
        Image image = Image.createImage(16, 64);
        Graphics g = image.getGraphics();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 16; x++) {
                // Trace: cell (5, 40) of the 16x64 image reads pixels[5 + 1 * 16][8], that is (21,
                // 8), in the right half; rows 0 to 31 read the left half unchanged. pixels must be
                // at least 32 by 32.
                cells[x][y] = pixels[x + y / 32 * 16][y % 32];
                g.setColor(paletteColor(cells[x][y]));
                g.fillRect(x, y, 1, 1);
            }
        }
        return image;
    }

    /**
     * Makes the selection cover the whole picture from the origin.
     */
    static void selectAll() {
        EditorCanvas.selectedX = 0;
        EditorCanvas.selectedY = 0;
        EditorCanvas.selectedWidth = EditorCanvas.pictureWidth;
        EditorCanvas.selectedHeight = EditorCanvas.pictureHeight;
    }

    /**
     * Asks the editor held by TallaVex to repaint, for callers that have no instance.
     */
    static void refreshRepaint() {
        TallaVex.editor.repaint();
    }

    // On Siemens devices relative names are placed under the Pictures or Animations folder
    static String resolvePath(String s) {
        String path = s;
        // An empty name is left unchanged. Otherwise characters 1 and 2 are compared with ":/",
        // and a name with a drive part passes through.
        if (MainCanvas.deviceModel == "-=Siemens=-" & !path.equals("") && !path.substring(1, 3).equals(":/")) {
            // Types 0 and 1 go under /Pictures/ and type 2 under /Animations/; any other type
            // keeps the bare name.
            if (EditorCanvas.pictureType < 2)
                path = FileBridge.pathPrefix + "/Pictures/" + path;
            if (EditorCanvas.pictureType == 2)
                path = FileBridge.pathPrefix + "/Animations/" + path;
        }
        return path;
    }

    // Asks whether to carry out options item (the menu's own label is the title).
    static void ask(int item, String line1, String line2) {
        MessageBox.setMessage(appIcon, MessageBox.stateQuestion,
            (Strings.language == 0 ? ListMenuCanvas.optionsItemsRu : ListMenuCanvas.optionsItemsEn)[item], line1, line2, "", "", "");
    }

    /**
     * String 601 for on and 602 for off.
     */
    static String onOff(boolean on) {
        return Strings.get(on ? 601 : 602);
    }

    /**
     * The menu number is set in the static field before the canvas is made.
     */
    static void showMenu(int menu) {
        ListMenuCanvas.currentMenu = menu;
        setDisplay(new ListMenuCanvas());
    }

    /**
     * Takes the loaded font's height for both the line height and the label height, but only while
     * the custom font is on; otherwise both stay as they were.
     */
    static void fontHeightFromFont() {
        if (MainCanvas.useCustomFont) {
            fontLineHeight = FontManager.fontHeight;
            labelHeight = fontLineHeight;
        }
    }

    // Sizes the view as MainCanvas does at start, for the zoom and the wide screen (no side panel).
    static void layoutView() {
        // Trace for a 176x208 screen with the panel: (176 - 49) / 2 = 63 and (208 - 22) / 2 = 93
        // cells at 2x, doubled to 126 by 186 at 1x. The wide screen leaves 8 pixels instead of 49,
        // since there is no side panel.
        maxViewWidth = (screenWidth - (wideScreen ? 8 : 49)) / 2;
        maxViewHeight = (screenHeight - 22) / 2;
        if (!doubleSize) {
            maxViewWidth *= 2;
            maxViewHeight *= 2;
        }
        // centerView sets viewWidth and viewHeight from the new limits and keeps the cursor's cell
        // on screen.
        centerView();
        repaintAll = true;
    }

    // The effects, selection operations and the values they ask for. The token is cleared before
    // its step runs, and put back when it is none of these. A step that asks something shows its
    // screen last; the screen's answer comes back as the next stage.
    void runEffectCommand() {
        // Decrease BPP's dialog answers with exportGifStage 3: "1 bit" thresholds, the other
        // choice merges down to the depth it showed
        if (exportGifStage == 3) {
            exportGifStage = 0;
            if (Options.firstChosen) {
                toBlackAndWhite();
                rebuildPending = true;
                repaintAll = true;
            } else {
                startEffect(30);
            }
        }
        // After Uni-palette (remapToPalette) the pixels index the 3-3-2 palette
        if (paletteRemapped) {
            paletteRemapped = false;
            initPalette();
            rebuildPending = true;
        }
        String token = commandToken;
        String[] actionTokens = {"Uni-Палитра", "Адаптация", "Обрисовка", "Сепия", "Серость", "Цветозамена",
            "Убрать цвет", "Огранка2", "Свечение2", "3D2", "Сканлайн2", "Отразить Л-П", "Отразить В-Н",
            "Повернуть2", "Градиент4", "Звезды3", "Снег3", "Вставить2", "Сглаживание2", "Контраст2",
            "Яркость2", "Гамма2", "Жара2", "Пламя2", "Глюки2"};
        // actions[i] is the PaintCanvas operation for actionTokens[i], so the two arrays must keep
        // the same order and length. For example "Обрисовка", the third token, runs operation 9.
        int[] actions = {22, 22, 9, 20, 21, 12, 29, 3, 11, 8, 7, 24, 25, 23, 4, 6, 13, 1, 2, 15, 16, 19, 5, 14, 32};
        String[] optionTokens = {"Огранка", "Градиент", "Свечение", "3D", "Сканлайн", "Градиент2", "Отразить",
            "Повернуть", "Мозаика15", "Уменьшить Б/Т", "Звезды2", "Снег2"};
        // optionIndexes[i] is the Options menu index for optionTokens[i]. Index 5 is opened by
        // runCommand instead.
        int[] optionIndexes = {0, 1, 2, 3, 4, 6, 7, 8, 9, 11, 12, 13};
        // Pairs: a token that asks the strength, and the stage its box leaves
        String[] strengthTokens = {"Сглаживание", "Сглаживание2", "Контраст", "Контраст2", "Яркость", "Яркость2",
            "Гамма", "Гамма2", "Жара", "Жара2", "Пламя", "Пламя2", "Глюки", "Глюки2", "Звезды", "Звезды2",
            "Снег", "Снег2"};
        // Colour and Colorizer ask the red, green and blue scales in turn
        String[] toneTokens = {"Цвет", "Цвет2", "Цвет3", "Цвет4", "Цветность", "Цветность2", "Цветность3", "Цветность4"};
        // Results gathered from the tables and branches: action runs an effect, options opens
        // Options, preset opens PixelCanvas, editorMode opens BrushTransparencyCanvas, paste opens
        // PastePosition and next holds any other screen. 0, -1 and null mean none.
        int action = 0;
        int options = -1;
        int preset = 0;
        int editorMode = 0;
        int paste = -1;
        Displayable next = null;
        commandToken = "";
        // Each table is scanned in full, with tokens compared by reference; only a literal from
        // these lists can match.
        for (int i = 0; i < actionTokens.length; i++) {
            if (token == actionTokens[i]) {
                action = actions[i];
            }
        }
        for (int i = 0; i < optionTokens.length; i++) {
            if (token == optionTokens[i]) {
                options = optionIndexes[i];
            }
        }
        // Read in pairs. The first token opens a strength box that returns the second, and the
        // second stores the box's value. "Контраст" opens the box, and "Контраст2" sets
        // effectStrength and, through actionTokens, runs operation 15.
        for (int i = 0; i < strengthTokens.length; i += 2) {
            if (token == strengthTokens[i]) {
                next = new ValueBox(Strings.get(570), effectStrength, strengthTokens[i + 1]);
            }
            if (token == strengthTokens[i + 1]) {
                effectStrength = ValueBox.value;
            }
        }
        // Four tokens per tone. Stage 0 asks for red; 1 stores red and asks for green; 2 stores
        // green and asks for blue; 3 stores blue and runs the effect. Trace for i = 7: values[2]
        // is set and action = 17 + 7 / 4 = 18.
        for (int i = 0; i < toneTokens.length; i++) {
            if (token == toneTokens[i]) {
                if (i % 4 > 0) {
                    ToneParams.values[i % 4 - 1] = ValueBox.value;
                }
                if (i % 4 < 3) {
                    next = new ValueBox(Strings.get(571 + i % 4), ToneParams.values[i % 4], toneTokens[i + 1]);
                } else {
                    action = 17 + i / 4;
                }
            }
        }
        // When a table matched, the chain below is skipped.
        if (action > 0 | options >= 0 | next != null) {
            // Taken by the tables above
        } else if (token == "Эффекты") {
            ListMenuCanvas.currentMenu = 4;
            next = new ListMenuCanvas();
        } else if (token == "Градиент3") {
            // With applyToAll the effect runs at once on the selection; otherwise PixelCanvas
            // opens with preset 1, 3 or 4 instead.
            if (applyToAll) action = 4; else preset = 1;
        } else if (token == "Звезды25") {
            if (applyToAll) action = 6; else preset = 3;
        } else if (token == "Снег18") {
            if (applyToAll) action = 13; else preset = 4;
        } else if (token == "Мозаика") {
            editorMode = 2;
        } else if (token == "Мозаика2" & !applyToAll) {
            preset = 2;
        } else if (token == "Мозаика2" | token == "Мозаика3") {
            saveState();
            applyTiles();
        } else if (token == "Тень") {
            next = new ValueBox(Strings.get(574), ShadowSettings.shadowX, "Тень2");
        } else if (token == "Тень2") {
            ShadowSettings.shadowX = ValueBox.value;
            next = new ValueBox(Strings.get(575), ShadowSettings.shadowY, "Тень3");
        } else if (token == "Тень3") {
            ShadowSettings.shadowY = ValueBox.value;
            action = 10;
        } else if (token == "Рельеф") {
            next = new ValueBox(Strings.get(578), reliefOffset, "Рельеф2");
        } else if (token == "Рельеф2") {
            reliefOffset = ValueBox.value;
            action = 31;
        } else if (token == "Спрей") {
            next = new ValueBox(Strings.get(577), Percentage.value, "Спрей2");
        } else if (token == "Спрей2") {
            Percentage.value = ValueBox.value;
            saveState();
            PaintCanvas.sprinkle();
        } else if (token == "Размер холста" | token == "Размер растра") {
            // The width box comes first, then the height box, with stage tokens ending in 2 and 3.
            // Both answers are capped at the canvas size, since the pixel arrays do not grow:
            // asking 300 on a 176-wide canvas gives 176.
            next = new ValueBox(Strings.get(579), pictureWidth, token == "Размер холста" ? "Размер холста2" : "Размер растра2");
        } else if (token == "Размер холста2" | token == "Размер растра2") {
            TargetSize.width = Math.min(ValueBox.value, canvasWidth);
            next = new ValueBox(Strings.get(580), pictureHeight, token == "Размер холста2" ? "Размер холста3" : "Размер растра3");
        } else if (token == "Размер холста3" | token == "Размер растра3") {
            TargetSize.height = Math.min(ValueBox.value, canvasHeight);
            action = token == "Размер холста3" ? 26 : 27;
        } else if (token == "Выделить") {
            // The next two presses of 5 mark the corners (the key-5 block in __keyPressed)
            commandToken = "Выделить2";
            clickCount = 0;
        } else if (token == "Выделить2" & clickCount == 2) {
            clickCount = 0;
            selectedX = Math.min(startX, endX);
            selectedY = Math.min(startY, endY);
            selectedWidth = Math.abs(endX - startX) + 1;
            selectedHeight = Math.abs(endY - startY) + 1;
        } else if (token == "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435") {
            selectAll();
        } else if (token == "Вырезать" | token == "Копировать") {
            if (token == "Вырезать") saveState();
            copyToBuffer();
            if (token == "Вырезать") fillColor(altColor);
        } else if (token == "Очистить" | token == "Закрасить") {
            saveState();
            fillColor(token == "Очистить" ? altColor : curColor);
        } else if (token == "Обратить") {
            saveState();
            invert();
        } else if (token == "Обратить всё") {
            saveState();
            PaintCanvas.invertPalette();
            rebuildPending = true;
            if (bufferReady) rebuildBufferImage();
        } else if (token == "Фрагмент") {
            saveState();
            cropToSelection();
        } else if (token == "Вставить") {
            // 300 lies outside the byte range, so no buffer cell can equal it when the tile code
            // compares, and every cell is used.
            BrushTransparencyCanvas.pickedColor = 300;
            Percentage.value = 0;
            paste = 0;
        } else if (token == "Спецвставка") {
            editorMode = 1;
        } else if (token == "Вставить6") {
            next = new ValueBox(Strings.get(576), Percentage.value, "Вставить5");
        } else if (token == "Вставить5") {
            Percentage.value = ValueBox.value;
            paste = 0;
        } else if (token == "Сдвиг" | token == "Дубликат") {
            // Shift moves the selection, Duplicate copies it, to where PastePosition puts it
            copyToBuffer();
            paste = token == "Сдвиг" ? 2 : 1;
        } else if (token == "Вставить3" | token == "Вставить4") {
            // "Вставить3" fills the source selection with the alternate colour before pasting,
            // which moves the cells; "Вставить4" pastes without clearing.
            saveState();
            if (token == "Вставить3") fillColor(altColor);
            // The place chosen on PastePosition: its cursor plus its scroll, in picture cells.
            pasteBuffer(PastePosition.cursorX + PastePosition.scrollX, PastePosition.cursorY + PastePosition.scrollY);
        } else {
            commandToken = token;
            return;
        }
        repaintAll = true;
        if (options == 11) {
            // The dialog offers the depth reduceColors would reach: one bit less than the colours use
            int colors = countColors();
            Options.colorBits = 0;
            // Example with 20 colours: 2, 4, 8 and 16 are below 20, so colorBits climbs to 4 and
            // stops at 2^5 = 32; colorCount is then 16.
            while (power(2, Options.colorBits + 1) < colors) {
                Options.colorBits++;
            }
            Options.colorCount = power(2, Options.colorBits);
        }
        if (options >= 0) {
            Options.menuIndex = options;
            next = new Options();
        }
        // Each of these opens its own screen, and when more than one is set, the last one assigned
        // to next is shown.
        if (preset > 0) {
            PixelCanvas.needsReload = true;
            PixelCanvas.pendingEffect = preset;
            PixelCanvas.showMessage = false;
            pickingGifTransparent = false;
            pickingIcoTransparent = false;
            next = new PixelCanvas();
        }
        if (editorMode > 0) {
            BrushTransparencyCanvas.needsInit = true;
            BrushTransparencyCanvas.pendingCommand = editorMode;
            BrushTransparencyCanvas.showMessage = false;
            next = new BrushTransparencyCanvas();
        }
        if (paste >= 0) {
            PastePosition.needsInit = true;
            PastePosition.backgroundImage = workImage;
            PastePosition.cursorImage = bufferImage;
            PastePosition.pasteMode = paste;
            next = new PastePosition();
        }
        // The effect starts before the next screen, if one was chosen, is shown.
        if (action > 0) {
            startEffect(action);
        }
        if (next != null) {
            setDisplay(next);
        }
    }

    // Reduces the image to black and white, dithering mid-tones
    static void toBlackAndWhite() {
        saveState();
        for (int x = 0; x < EditorCanvas.pictureWidth; x++) {
            for (int y = 0; y < EditorCanvas.pictureHeight; y++) {
                // Levels below 100 become 0 and levels from 156 up become -1 (index 255). Between
                // them a checkerboard decides: since (y * w + x) / w is y, for an even width the
                // test is x % 2 == y % 2, so with w 16 cell (0, 0) goes black and (1, 0) white.
                int level = brightness(EditorCanvas.pixels[x][y]);
                byte band = 28;
    
                if (level < 128 - band) {
                    EditorCanvas.pixels[x][y] = 0;
                } else if (level < 128 + band & (y * EditorCanvas.pictureWidth + x) % 2 == ((y * EditorCanvas.pictureWidth + x) / EditorCanvas.pictureWidth) % 2) {
                    EditorCanvas.pixels[x][y] = 0;
                } else {
                    EditorCanvas.pixels[x][y] = -1;
                }
            }
        }
    
        // The buffer receives the same treatment, with bufferWidth as the row length.
        if (EditorCanvas.bufferReady) {
            for (int x = 0; x < EditorCanvas.bufferWidth; x++) {
                for (int y = 0; y < EditorCanvas.bufferHeight; y++) {
                    int level = brightness(EditorCanvas.bufferPixels[x][y]);
                    byte band = 28;
        
                    if (level < 128 - band) {
                        EditorCanvas.bufferPixels[x][y] = 0;
                    } else if (level < 128 + band & (y * EditorCanvas.bufferWidth + x) % 2 == ((y * EditorCanvas.bufferWidth + x) / EditorCanvas.bufferWidth) % 2) {
                        EditorCanvas.bufferPixels[x][y] = 0;
                    } else {
                        EditorCanvas.bufferPixels[x][y] = -1;
                    }
                }
            }
        }
    }

    /**
     * Moves the selection to the top-left corner and shrinks the grid to it. The cursor
     * and anchor are then reset to 0,0.
     */
    static void cropToSelection() {
    
    Graphics graphics = EditorCanvas.workImage.getGraphics();
    // The copy keeps the source intact while pixels is rewritten from the origin.
    EditorCanvas.scratchPixels = new byte[EditorCanvas.pixels.length][EditorCanvas.pixels[0].length];
    
    for (int i = 0; i < EditorCanvas.pixels.length; i++)
        System.arraycopy(EditorCanvas.pixels[i], 0, EditorCanvas.scratchPixels[i], 0, EditorCanvas.pixels[i].length);
    
    
    for (int j = 0; j < EditorCanvas.selectedHeight; j++) {
        for (int k = 0; k < EditorCanvas.selectedWidth; k++) {
            // selectedX + selectedWidth and selectedY + selectedHeight must stay within the
            // buffer bounds.
            EditorCanvas.pixels[k][j] = EditorCanvas.scratchPixels[EditorCanvas.selectedX + k][EditorCanvas.selectedY + j];
            // workImage is redrawn alongside, so it has to be at least as large as the selection.
            graphics.setColor(paletteColor(EditorCanvas.pixels[k][j]));
            graphics.fillRect(k, j, 1, 1);
        }
    }
    
    // The copy is released once the move is done.
    EditorCanvas.scratchPixels = null;
    EditorCanvas.selectedX = 0;
    EditorCanvas.selectedY = 0;
    // The selection's width and height become the picture's.
    EditorCanvas.pictureWidth = EditorCanvas.selectedWidth;
    EditorCanvas.pictureHeight = EditorCanvas.selectedHeight;
    
    if (EditorCanvas.pictureWidth < EditorCanvas.maxViewWidth + 1)
        EditorCanvas.viewWidth = EditorCanvas.pictureWidth;
    else
        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
        
        if (EditorCanvas.pictureHeight < EditorCanvas.maxViewHeight + 1)
            EditorCanvas.viewHeight = EditorCanvas.pictureHeight;
        else
            EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
            
            EditorCanvas.viewCursorX = 0;
            EditorCanvas.viewCursorY = 0;
            EditorCanvas.drawnCursorX = 0;
            EditorCanvas.drawnCursorY = 0;
            EditorCanvas.scrollX = 0;
            EditorCanvas.scrollY = 0;
    }

    /**
     * Packs 0..255 channels as 0xRRGGBB, the form that Graphics.setColor(int) takes: (255, 0, 255)
     * gives 16711935.
     */
    static int packRgb(int red, int green, int blue) {
        return blue + green * 256 + red * 65536;
    }

    /**
     * Maps a byte value of -128..-1 to 128..255, so -1 gives 255; values from 0 up pass unchanged.
     */
    static int toUnsigned(int i) {
        if (i < 0)
            i += 256;
        return i;
    }

    /**
     * Colour of palette entry i as 0xRRGGBB. i may be a signed byte, so -1 reads entry 255.
     */
    static int paletteColor(int i)
    {
        return toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 2]) + toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 1]) * 256 + toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3]) * 65536;
    }

    /**
     * Each channel is taken from 255: an entry of (255, 0, 0) gives 0x00FFFF.
     */
    static int invertedColor(int i)
    {
        return 255 - toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 2]) + (255 - toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 1])) * 256 + (255 - toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3])) * 65536;
    }

    // Cyan on reddish palette entries, red on all others
    static int contrastColor(int i) {
    
        
        int color;
        // An entry counts as reddish when red is above 127 and green and blue are below 128. There
        // red marks would not stand out, so cyan is used.
        if (toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3]) > 127 & toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 1]) < 128 & toUnsigned(EditorCanvas.palette[toUnsigned(i) * 3 + 2]) < 128)
            color = packRgb(0, 255, 255);
        else
            color = packRgb(255, 0, 0);
            
        return color;
    }

    // Draws the picture view, then the cursor, selection points and status overlay on top. After
    // another screen (repaintAll) the whole screen is cleared first; an open message box goes last.
    public void paint(Graphics graphics) {
        // Commands run from paint, so a token left by another screen is acted on when this canvas
        // is next shown and painted.
        if (!messageBoxOpen) {
            runCommand();
        }
        // Queued fills and text run before any early return below, so they are carried out even
        // while the lock, preview or progress screen is shown.
        runQueuedDrawing();
        if (keysLocked) {
            drawLockScreen(graphics);
            return;
        }
        if (previewShown) {
            drawPreview(graphics);
            return;
        }
        // While busy only the progress panel is drawn; the repaintIfDue calls of the long jobs end
        // up here.
        if (busy) {
            drawProgressPanel(graphics);
            return;
        }
        if (repaintAll) {
            repaintAll = false;
            graphics.setColor(196, 196, 196);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawColorSwatches(graphics);
        }
        paintEditor(graphics);
        drawView(graphics);
        if (messageBoxOpen) {
            MessageBox.drawMessage(graphics);
        }
    }

    // Carries out the command token that a menu, grid, dialog or editor key left in commandToken.
    // Each branch takes its token once: it clears it, or moves it to its next stage, before it
    // acts. It runs from paint, never while a message box waits for its answer.
    void runCommand() {
        // The yes/no options only ask; the answer block in __keyPressed takes the token.
        if (commandToken == "Выход из проги") {
            ask(0, Strings.get(600), "");
        }
        if (commandToken == "Авточистка") {
            ask(15, onOff(autoClean), Strings.get(603));
        }
        if (commandToken == "Индикаторы") {
            ask(16, onOff(progressBars), Strings.get(603));
        }
        if (commandToken == "Начало координат") {
            ask(17, Strings.get(604 + coordBase), Strings.get(603));
        }
        if (commandToken == "Шрифт окон") {
            ask(18, onOff(MainCanvas.useCustomFont), Strings.get(603));
        }
        if (commandToken == "Извлечь FP") {
            ask(23, Strings.get(606), Strings.get(607));
        }
        // A new picture takes its width, then its height, from two value boxes, each at most the
        // canvas's, which the pixel buffers are sized to.
        if (commandToken == "Новый BMP/BMX") {
            commandToken = "";
            setDisplay(new ValueBox(Strings.get(608), pictureWidth, "Новый BMP/BMX2"));
        }
        if (commandToken == "Новый BMP/BMX2") {
            commandToken = "";
            NewImageSize.newWidth = Math.min(ValueBox.value, canvasWidth);
            setDisplay(new ValueBox(Strings.get(609), pictureHeight, "Новый BMP/BMX3"));
        }
        if (commandToken == "Новый BMP/BMX3") {
            commandToken = "";
            NewImageSize.newHeight = Math.min(ValueBox.value, canvasHeight);
            initNewImage();
            repaintAll = true;
        }
        if (commandToken == "Помощь") {
            commandToken = "";
            HelpCanvas.dirty = true;
            setDisplay(new HelpCanvas());
        }
        if (commandToken == "Тип рисунка") {
            commandToken = "";
            setDisplay(new PictureTypeCanvas());
        }
        if (commandToken == "Чистка памяти") {
            commandToken = "";
            System.gc();
        }
        if (commandToken == "Чем рисуем...") {
            commandToken = "";
            setDisplay(new ControlSetupCanvas());
        }
        // The language is stored with the other settings on exit.
        if (commandToken == "To English") {
            commandToken = "";
            Strings.language = 1 - Strings.language;
        }
        // The base disk menu writes the drive and keeps the token, so the token goes first.
        if (commandToken == "Базовый диск") {
            commandToken = "";
            showMenu(7);
        }
        // The font browser starts in the folder that "Извлечь FP" fills; choosing a file comes
        // back as "Выбрали шрифт". Browsing starts with the sample of the font under the cursor.
        if (commandToken == "Открыть шрифт" | commandToken == "Обзор шрифта") {
            // previewMode is taken from the token before the token is cleared.
            FileBrowser.previewMode = commandToken == "Обзор шрифта";
            commandToken = "";
            FileBrowser.currentPath = FileBridge.pathPrefix + "/Pictures/Fonts/";
            FileBrowser.nextScreen = 13;
            setDisplay(new FileBrowser());
        }
        if (commandToken == "Выбрали шрифт") {
            commandToken = "";
            // Nothing is loaded when lastPath is empty.
            if (!FileBrowser.lastPath.equals("")) {
                FontManager.loadFont(FileBrowser.lastPath);
                fontHeightFromFont();
            }
        }
        if (commandToken == "Закрыть шрифт") {
            commandToken = "";
            // The custom font is dropped. If the window-font option is on, the font at
            // MainCanvas.fontPath is loaded again in its place.
            FontManager.fontLoaded = false;
            FontManager.fontData = null;
            if (MainCanvas.useCustomFont) {
                FontManager.loadFont(MainCanvas.fontPath);
                fontHeightFromFont();
            }
        }
        if (commandToken == "Лупа 1х/2х") {
            commandToken = "";
            doubleSize = !doubleSize;
            layoutView();
        }
        if (commandToken == "Широкий экран") {
            commandToken = "";
            wideScreen = !wideScreen;
            layoutView();
        }
        if (commandToken == "Центровка") {
            commandToken = "";
            centerView();
            repaintAll = true;
        }
        if (commandToken == "Подбор цвета") {
            commandToken = "";
            Options.menuIndex = 5;
            Options.firstChosen = fastColorMatch;
            setDisplay(new Options());
        }
        if (commandToken == "Метки") {
            commandToken = "";
            showMenu(8);
        }
        // Marks are kept in picture coordinates: 1 a row, 2 a column, 3 both.
        if ((commandToken == "+ Гориз.метку" | commandToken == "+ Верт.метку" | commandToken == "+ Крест.метку") & guideCount < 100) {
            // The kind is read here, before the token is cleared below. Once 100 marks exist the
            // add is skipped, but the block below still clears the token.
            guideKinds[guideCount] = commandToken == "+ Гориз.метку" ? 1 : commandToken == "+ Верт.метку" ? 2 : 3;
            guideRows[guideCount] = viewCursorY + scrollY;
            guideColumns[guideCount] = viewCursorX + scrollX;
            guideCount++;
        }
        if (commandToken == "- Последнюю" & guideCount > 0) {
            guideCount--;
        }
        if (commandToken == "- Все метки") {
            guideCount = 0;
        }
        if (commandToken == "+ Гориз.метку" | commandToken == "+ Верт.метку" | commandToken == "+ Крест.метку"
            | commandToken == "- Последнюю" | commandToken == "- Все метки") {
            commandToken = "";
            repaintAll = true;
        }
        // The comparator keeps a snapshot that the up key swaps with the picture.
        if (commandToken == "В компаратор") {
            commandToken = "";
            saveState();
        }
        if (commandToken == "Толщина линий") {
            commandToken = "";
            setDisplay(new ValueBox((Strings.language == 0 ? ListMenuCanvas.commandItemsRu : ListMenuCanvas.commandItemsEn)[8], lineWeight, "Толщина линий2"));
        }
        if (commandToken == "Толщина линий2") {
            commandToken = "";
            lineWeight = ValueBox.value;
        }
        if (commandToken == "Тип линии") {
            commandToken = "";
            // Graphics.SOLID and Graphics.DOTTED are 0 and 1, so this flips between them.
            strokeStyle = 1 - strokeStyle;
            panelDirty = true;
        }
        // BMX Player plays the picture itself, Player 16x64 its 16x64 arrangement.
        if (commandToken == "Плеер BMX" | commandToken == "Плеер 16x64") {
            PlayerCanvas.firstPaint = true;
            // A fresh 16 by 64 array is made for image16x64 to fill.
            setDisplay(commandToken == "Плеер BMX" ? new PlayerCanvas(workImage, pictureWidth, pictureHeight)
                       : new PlayerCanvas(image16x64(new byte[16][64]), 16, 64));
            commandToken = "";
        }
        // A BMX frame is a quarter of the picture's height: the one under the cursor is selected
        // and copied to the buffer.
        if (commandToken == "Копия") {
            commandToken = "";
            selectedX = 0;
            // The frame height is pictureHeight / 4. With 64 rows and the cursor on row 37 the
            // frame height is 16 and selectedY = 37 / 16 * 16 = 32.
            selectedY = (viewCursorY + scrollY) / (pictureHeight / 4) * (pictureHeight / 4);
            selectedWidth = pictureWidth;
            selectedHeight = pictureHeight / 4;
            copyToBuffer();
        }
        // The 32x32 picture goes to the buffer as the 16x64 file holds it.
        if (commandToken == "Копия 16х64") {
            commandToken = "";
            // image16x64 fills bufferPixels itself, so the buffer's cells and its image come from
            // the same pass.
            bufferImage = image16x64(bufferPixels);
            bufferWidth = 16;
            bufferHeight = 64;
            bufferReady = true;
        }
        // Shows a 32x32 picture as its four 16x16 frames apart.
        if (commandToken == "Разбить") {
            commandToken = "";
            explodedView = !explodedView;
            repaintAll = true;
        }
        // Keys are locked until '#' is held (__keyRepeated); the task repaints the lock screen.
        if (commandToken == "Блокировка") {
            commandToken = "";
            keysLocked = true;
            // A new task each time, since a cancelled TimerTask cannot be scheduled again; it runs
            // at once and then every 1000 ms.
            repaintTask = new RepaintTask(this);
            repaintTimer.schedule(repaintTask, 0, 1000);
            // Class.forName throws where the vendor light class is missing, so turnOff runs only
            // where it exists; any failure is ignored.
            try {
                Class.forName("com.siemens.mp.game.Light");
                LightController.turnOff();
            } catch (Exception exception) {}
        }
        if (commandToken == "Предпросмотр") {
            commandToken = "";
            previewShown = !previewShown;
            previewZoomed = false;
            previewX = 0;
            previewY = 0;
            repaintAll = true;
        }
        // The MC60 keys turn the picture a quarter left or right.
        if (commandToken == "Влево (MC60)" | commandToken == "Вправо (MC60)") {
            // firstChosen tells operation 23 which way to turn: true for the right key.
            Options.firstChosen = commandToken == "Вправо (MC60)";
            commandToken = "";
            startEffect(23);
        }
        // The three dispatchers run after the options above, in this order, and each one sees
        // whatever the others left in commandToken.
        runFileCommand();
        runEffectCommand();
        runNetCommand();
    }

	// Average of the red, green and blue components of a palette entry
	static int brightness(int colorIndex) {
		int index = EditorCanvas.toUnsigned(colorIndex);
		// Integer average of the channels: (255, 0, 0) gives 85 and (255, 255, 255) gives 255.
		return (EditorCanvas.toUnsigned(EditorCanvas.palette[index * 3])
				+ EditorCanvas.toUnsigned(EditorCanvas.palette[index * 3 + 1])
				+ EditorCanvas.toUnsigned(EditorCanvas.palette[index * 3 + 2])) / 3;
	}

	/**
	 * Builds the 3-3-2 palette, a white shapeImage and a workImage filled with entry 255 (white in
	 * that palette). It then calls PaintCanvas.fillWithSecondaryPixels and registers this canvas
	 * as its own command listener.
	 */
	private void initBuffers() throws Exception {
		EditorCanvas.initPalette();
		EditorCanvas.shapeImage = Image.createImage(EditorCanvas.alignedWidth, EditorCanvas.alignedHeight);
		Graphics bufferGraphics = EditorCanvas.shapeImage.getGraphics();
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);
		EditorCanvas.workImage = Image.createImage(EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);
		Graphics workGraphics = EditorCanvas.workImage.getGraphics();
		workGraphics.setColor(EditorCanvas.paletteColor(255));
		workGraphics.fillRect(0, 0, EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);
		PaintCanvas.fillWithSecondaryPixels();
		EditorCanvas.commandToken = "";
		setCommandListener(this);
	}

	/**
	 * Hands the command to MultiME; nothing else happens here, whichever result it returns.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
		}
	}

	/**
	 * Draws the changing part of the view on top of paintEditor's picture. It applies tools 1 and
	 * 2 to the cell where the cursor was last drawn, redraws that cell, draws the cursor at its
	 * new place and the click marks, and then shows the coordinate label or, on a wide screen, the
	 * title bar with swatches.
	 */
	public void drawView(Graphics graphics) {
		int curX = EditorCanvas.drawnCursorX;
		int curY = EditorCanvas.drawnCursorY;
		if (!EditorCanvas.keepTrail) {
			// Tool 2 sets the cell to 255 minus its value and takes a snapshot first. As a byte,
			// 255 - 0 gives -1, and 255 - (-1) gives 256, which casts back to 0.
			if (EditorCanvas.tool == 2) {
				EditorCanvas.saveState();
				EditorCanvas.pixels[EditorCanvas.drawnCursorX + EditorCanvas.scrollX][EditorCanvas.drawnCursorY + EditorCanvas.scrollY] = (byte) (255
						- EditorCanvas.pixels[EditorCanvas.drawnCursorX + EditorCanvas.scrollX][EditorCanvas.drawnCursorY
								+ EditorCanvas.scrollY]);
				EditorCanvas.fillWorkImage(EditorCanvas.drawnCursorX + EditorCanvas.scrollX, EditorCanvas.drawnCursorY + EditorCanvas.scrollY,
						EditorCanvas.pixels[EditorCanvas.drawnCursorX + EditorCanvas.scrollX][EditorCanvas.drawnCursorY
								+ EditorCanvas.scrollY],
						1, 1);
			}
			// The pen paints the current colour on the cell the cursor is leaving, with a snapshot
			// for each cell.
			if (EditorCanvas.tool == 1 & EditorCanvas.penDown) {
				EditorCanvas.saveState();
				EditorCanvas.pixels[EditorCanvas.drawnCursorX + EditorCanvas.scrollX][EditorCanvas.drawnCursorY + EditorCanvas.scrollY] = EditorCanvas.curColor;
				EditorCanvas.fillWorkImage(EditorCanvas.drawnCursorX + EditorCanvas.scrollX, EditorCanvas.drawnCursorY + EditorCanvas.scrollY,
						EditorCanvas.pixels[EditorCanvas.drawnCursorX + EditorCanvas.scrollX][EditorCanvas.drawnCursorY
								+ EditorCanvas.scrollY],
						1, 1);
			}
		}
		// A 32×32 grid drawn while explodedView is split into 16-cell quadrants with a 3-pixel gap.
		// Cells at index 16 and above shift by 3: column 20 is drawn at viewX + 3 + 20.
		if (EditorCanvas.pictureHeight == 32 & EditorCanvas.pictureWidth == 32 & EditorCanvas.explodedView) {
			if (curX < 16)
				offsetX = 0;
			else
				offsetX = 3;
			if (curY < 16)
				offsetY = 0;
			else
				offsetY = 3;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		// The old cell is drawn again from pixels, which erases the cursor mark there.
		int pixelX = EditorCanvas.drawnCursorX + EditorCanvas.scrollX;
		int pixelY = EditorCanvas.drawnCursorY + EditorCanvas.scrollY;
		graphics.setColor(EditorCanvas.paletteColor(EditorCanvas.pixels[pixelX][pixelY]));
		if (!EditorCanvas.doubleSize) {
			graphics.fillRect(EditorCanvas.viewX + offsetX + curX, EditorCanvas.viewY + offsetY + curY, 1, 1);
			// The offsets are worked out again for viewCursorX/viewCursorY, because the new cursor
			// may sit in a different quadrant from the old one.
			if (EditorCanvas.pictureHeight == 32 & EditorCanvas.pictureWidth == 32 & EditorCanvas.explodedView) {
				if (EditorCanvas.viewCursorX < 16)
					offsetX = 0;
				else
					offsetX = 3;
				if (EditorCanvas.viewCursorY < 16)
					offsetY = 0;
				else
					offsetY = 3;
			} else {
				offsetX = 0;
				offsetY = 0;
				// Guide marks are drawn only outside the exploded view.
				EditorCanvas.drawGuides(graphics, EditorCanvas.viewX, EditorCanvas.viewY,
						EditorCanvas.viewWidth, EditorCanvas.viewHeight, EditorCanvas.scrollX, EditorCanvas.scrollY);
			}
			graphics.setColor(EditorCanvas
					.contrastColor(EditorCanvas.pixels[EditorCanvas.viewCursorX + EditorCanvas.scrollX][EditorCanvas.viewCursorY
							+ EditorCanvas.scrollY]));
			graphics.fillRect(EditorCanvas.viewX + offsetX + EditorCanvas.viewCursorX,
					EditorCanvas.viewY + offsetY + EditorCanvas.viewCursorY, 1, 1);
			// The clip keeps the click marks inside the view; setClip afterwards restores the full
			// screen.
			graphics.clipRect(EditorCanvas.viewX, EditorCanvas.viewY,
					EditorCanvas.viewWidth + offsetX, EditorCanvas.viewHeight + offsetY);
			if (EditorCanvas.clickCount > 0) {
				offsetX = 0;
				offsetY = 0;
				if (EditorCanvas.explodedView) {
					if (EditorCanvas.startX > 15)
						offsetX = 3;
					if (EditorCanvas.startY > 15)
						offsetY = 3;
				}
				// startX/startY index pixels directly without adding scroll. Scroll is
				// subtracted only when converting to screen position, so these are picture
				// coordinates.
				graphics.setColor(EditorCanvas.contrastColor(EditorCanvas.pixels[EditorCanvas.startX][EditorCanvas.startY]));
				graphics.fillRect(EditorCanvas.viewX + EditorCanvas.startX + offsetX - EditorCanvas.scrollX,
						EditorCanvas.viewY + EditorCanvas.startY + offsetY - EditorCanvas.scrollY, 1, 1);
				// A second stored point, taken from endX/endY, is drawn only when
				// clickCount is 2.
				if (EditorCanvas.clickCount == 2) {
					offsetX = 0;
					offsetY = 0;
					if (EditorCanvas.explodedView) {
						if (EditorCanvas.endX > 15)
							offsetX = 3;
						if (EditorCanvas.endY > 15)
							offsetY = 3;
					}
					graphics.setColor(EditorCanvas.contrastColor(EditorCanvas.pixels[EditorCanvas.endX][EditorCanvas.endY]));
					graphics.fillRect(EditorCanvas.viewX + EditorCanvas.endX + offsetX - EditorCanvas.scrollX,
							EditorCanvas.viewY + EditorCanvas.endY + offsetY - EditorCanvas.scrollY, 1, 1);
				}
			}
			graphics.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
		} else {
			// At 2x the old cell is redrawn as a 2x2 block, with the gap offsets added once.
			graphics.fillRect(EditorCanvas.viewX + curX * 2 + offsetX,
					EditorCanvas.viewY + curY * 2 + offsetY, 2, 2);
			graphics.setColor(EditorCanvas
					.contrastColor(EditorCanvas.pixels[EditorCanvas.viewCursorX + EditorCanvas.scrollX][EditorCanvas.viewCursorY
							+ EditorCanvas.scrollY]));
			if (EditorCanvas.pictureHeight == 32 & EditorCanvas.pictureWidth == 32 & EditorCanvas.explodedView) {
				if (EditorCanvas.viewCursorX < 16)
					offsetX = 0;
				else
					offsetX = 3;
				if (EditorCanvas.viewCursorY < 16)
					offsetY = 0;
				else
					offsetY = 3;
			} else {
				EditorCanvas.drawGuidesScaled(graphics, EditorCanvas.viewX, EditorCanvas.viewY,
						EditorCanvas.viewWidth, EditorCanvas.viewHeight, EditorCanvas.scrollX, EditorCanvas.scrollY);
				offsetX = 0;
				offsetY = 0;
			}
			graphics.setColor(EditorCanvas
					.contrastColor(EditorCanvas.pixels[EditorCanvas.viewCursorX + EditorCanvas.scrollX][EditorCanvas.viewCursorY
							+ EditorCanvas.scrollY]));
			// Here the 3-pixel gap is added once after doubling, not doubled: column 20 lands at
			// viewX + 40 + 3.
			graphics.fillRect(EditorCanvas.viewX + EditorCanvas.viewCursorX * 2 + offsetX,
					EditorCanvas.viewY + EditorCanvas.viewCursorY * 2 + offsetY, 2, 2);
			graphics.clipRect(EditorCanvas.viewX, EditorCanvas.viewY,
					offsetX + EditorCanvas.viewWidth * 2, offsetY + EditorCanvas.viewHeight * 2);
			if (EditorCanvas.clickCount > 0) {
				offsetX = 0;
				offsetY = 0;
				if (EditorCanvas.explodedView) {
					if (EditorCanvas.startX > 15)
						offsetX = 3;
					if (EditorCanvas.startY > 15)
						offsetY = 3;
				}
				graphics.setColor(
						EditorCanvas.contrastColor(
								EditorCanvas.pixels[EditorCanvas.startX][EditorCanvas.startY]));
				graphics.fillRect(EditorCanvas.viewX + EditorCanvas.startX * 2 + offsetX
						- EditorCanvas.scrollX * 2,
						EditorCanvas.viewY + EditorCanvas.startY * 2 + offsetY
								- EditorCanvas.scrollY * 2,
						2, 2);
				if (EditorCanvas.clickCount == 2) {
					offsetX = 0;
					offsetY = 0;
					if (EditorCanvas.explodedView) {
						if (EditorCanvas.endX > 15)
							offsetX = 3;
						if (EditorCanvas.endY > 15)
							offsetY = 3;
					}
					graphics.setColor(
							EditorCanvas.contrastColor(
									EditorCanvas.pixels[EditorCanvas.endX][EditorCanvas.endY]));
					graphics.fillRect(EditorCanvas.viewX + EditorCanvas.endX * 2 + offsetX
							- EditorCanvas.scrollX * 2,
							EditorCanvas.viewY + EditorCanvas.endY * 2 + offsetY
									- EditorCanvas.scrollY * 2,
							2, 2);
				}
			}
			graphics.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
		}
		if (!EditorCanvas.wideScreen) {
			graphics.setColor(196, 196, 196);
			// The label box is 41 pixels wide and right-aligned, ending 2 pixels before the screen
			// edge. The TOP | RIGHT anchor right-aligns the text at screenWidth - 3.
			graphics.fillRect(EditorCanvas.screenWidth - 43, EditorCanvas.screenHeight - 19
					- EditorCanvas.labelHeight, 41, EditorCanvas.labelHeight + 1);
			UiPainter.drawShadowTextSmall(
					graphics, (EditorCanvas.viewCursorX + EditorCanvas.scrollX + EditorCanvas.coordBase) + "x"
							+ (EditorCanvas.viewCursorY + EditorCanvas.scrollY + EditorCanvas.coordBase),
					EditorCanvas.screenWidth - 3,
					EditorCanvas.screenHeight - 19 - EditorCanvas.labelHeight, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
			// For type 2 the frame number is 1 + 4 * row / pictureHeight: row 40 of 64 gives 1 +
			// 160 / 64 = 3. In the exploded view the quadrant gives it, column half * 2 + row half
			// + 1, so bottom-left is 2 and top-right is 3.
			if (EditorCanvas.pictureType == 2) {
				graphics.setColor(196, 196, 196);
				graphics.fillRect(EditorCanvas.screenWidth - 43, EditorCanvas.viewY + 1
						+ EditorCanvas.labelHeight * 2, 41, EditorCanvas.labelHeight + 1);
				if (!EditorCanvas.explodedView) {
					UiPainter.drawShadowTextSmall(graphics,
							Strings.get(34) + (1 + 4 * (EditorCanvas.viewCursorY + EditorCanvas.scrollY)
											/ EditorCanvas.pictureHeight),
							EditorCanvas.screenWidth - 3,
							EditorCanvas.viewY + 1 + EditorCanvas.labelHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(graphics,
							Strings.get(34) + (EditorCanvas.viewCursorX / 16 * 2
											+ EditorCanvas.viewCursorY / 16 + 1),
							EditorCanvas.screenWidth - 3,
							EditorCanvas.viewY + 1 + EditorCanvas.labelHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				}
			}
		} else if (EditorCanvas.running) {
			// On the wide screen the coordinates go to the title bar and the two swatches to its
			// right end.
			UiPainter.drawTitleBarIconPlain(graphics,
					(EditorCanvas.viewCursorX + EditorCanvas.scrollX + EditorCanvas.coordBase) + "x"
							+ (EditorCanvas.viewCursorY + EditorCanvas.scrollY + EditorCanvas.coordBase),
					EditorCanvas.appIcon);

			// Current color swatch (primary) with a blue outline
			graphics.setColor(EditorCanvas.paletteColor(EditorCanvas.curColor));
			graphics.fillRect(screenWidth - 37, 6, 15, 7);
			graphics.setColor(160, 160, 255);
			graphics.drawRoundRect(screenWidth - 38, 5, 16, 8, 5, 5);

			// Secondary color swatch
			graphics.setColor(EditorCanvas.paletteColor(EditorCanvas.altColor));
			graphics.fillRect(screenWidth - 19, 6, 15, 7);
			graphics.setColor(160, 160, 255);
			graphics.drawRoundRect(screenWidth - 20, 5, 16, 8, 5, 5);
		}
		// The cursor just drawn is the one the next paint erases, and the cell that the tools and
		// the brush trail take as the cursor's. The trail of this move is drawn, so a repaint
		// before the next move keeps it.
		EditorCanvas.drawnCursorX = EditorCanvas.viewCursorX;
		EditorCanvas.drawnCursorY = EditorCanvas.viewCursorY;
		EditorCanvas.keepTrail = true;
	}

	// Carries out what the editor's keys and screens queued for the next paint: the two fills,
	// the placed text, and a rebuild of the work image after undo or a palette remap.
	void runQueuedDrawing() {
		// A cursor moved past an edge of the view scrolls the view, as far as the picture goes; it
		// stays on the picture.
		scrollX = Math.max(0, Math.min(pictureWidth - viewWidth, scrollX + Math.min(0, viewCursorX) + Math.max(0, viewCursorX - viewWidth + 1)));
		scrollY = Math.max(0, Math.min(pictureHeight - viewHeight, scrollY + Math.min(0, viewCursorY) + Math.max(0, viewCursorY - viewHeight + 1)));
		// The cursor is clamped after scrolling, so it stays on the same cell. Trace with
		// viewWidth 20, scrollX 5 and viewCursorX 22: the excess 22 - 20 + 1 = 3 gives scrollX 8,
		// the cursor is clamped to 19, and 8 + 19 = 27 = 5 + 22.
		viewCursorX = Math.max(0, Math.min(viewWidth - 1, viewCursorX));
		viewCursorY = Math.max(0, Math.min(viewHeight - 1, viewCursorY));
		// Each flag is cleared before its work runs, so a repaint started inside the work does not
		// run it a second time.
		if (floodFillPending) {
			floodFillPending = false;
			PaintCanvas.floodSame();
		}
		if (borderFillPending) {
			borderFillPending = false;
			PaintCanvas.floodNotSecondary();
		}
		if (textPending) {
			textPending = false;
			drawPlacedText();
		}
		if (undoPending) {
			undoPending = false;
			rebuildPending = true;
		}
	}

	// The key lock: the time, which the repaint task redraws every tick, and how to unlock. The
	// editor is drawn whole again after it.
	void drawLockScreen(Graphics graphics) {
		Calendar clock = Calendar.getInstance();
		int minute = clock.get(Calendar.MINUTE);
		graphics.setColor(196, 196, 196);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Minutes below 10 get a leading zero, so nine past eight reads 8:09.
		UiPainter.drawShadowTextBold(graphics, clock.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute,
				screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 0, 0, true);
		UiPainter.drawShadowTextSmall(graphics, Strings.get(540), screenWidth / 2, screenHeight / 2 + 5,
				Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
		repaintAll = true;
	}

	// Pre-View: the picture alone at the offset the keys pan, zoomed to twice its size.
	void drawPreview(Graphics graphics) {
		graphics.setColor(196, 196, 196);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (previewZoomed) {
			if (previewImage == null) {
				// Built once per zoom, at twice the picture size.
				previewImage = Image.createImage(pictureWidth * 2, pictureHeight * 2);
				PaintCanvas.drawZoomedPixels(previewImage.getGraphics(), 0, 0, pictureWidth, pictureHeight, 0, 0);
			}
			graphics.drawImage(previewImage, previewX, previewY, Graphics.TOP | Graphics.LEFT);
		} else {
			// Built again on the next zoom, as the picture may have changed.
			previewImage = null;
			graphics.clipRect(previewX, previewY, pictureWidth, pictureHeight);
			graphics.drawImage(workImage, previewX, previewY, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	// The progress of the editor's own long jobs, drawn over the editor as PaintCanvas draws its
	// own; the editor is drawn whole again after it.
	void drawProgressPanel(Graphics graphics) {
		UiPainter.drawTitleBarIcon(graphics, progressTitle, appIcon);
		UiPainter.drawShadowTextBold(graphics, progressText, screenWidth - 3, 35, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
		UiPainter.drawPercentBar(graphics, 10, screenHeight - 33, screenWidth - 11, screenHeight - 19, progressMax, progressValue);
		repaintAll = true;
	}

	/**
	 * Redraws every picture cell of workImage from pixels through the palette, leaving cells
	 * outside pictureWidth by pictureHeight as they are. The clock images are shown at the rows
	 * reached so far.
	 */
	public void redrawWorkImage() {
		Graphics workGraphics = EditorCanvas.workImage.getGraphics();
		for (int y = 0; y < EditorCanvas.pictureHeight; y++) {
			for (int x = 0; x < EditorCanvas.pictureWidth; x++) {
				workGraphics.setColor(
						EditorCanvas.toUnsigned(EditorCanvas.palette[EditorCanvas.toUnsigned(EditorCanvas.pixels[x][y]) * 3]),
						EditorCanvas.toUnsigned(EditorCanvas.palette[
								EditorCanvas.toUnsigned(EditorCanvas.pixels[x][y]) * 3 + 1]),
						EditorCanvas.toUnsigned(EditorCanvas.palette[
								EditorCanvas.toUnsigned(EditorCanvas.pixels[x][y]) * 3 + 2]));
				workGraphics.fillRect(x, y, 1, 1);
			}
			if (y == 0)
				ImageBridge.blitToScreen(EditorCanvas.clockIcons[0],
						EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
			// With a pictureHeight below 3, these thresholds fall on row 0, so more than one icon can
			// be applied on the same row.
			if (y == EditorCanvas.pictureHeight / 3)
				ImageBridge.blitToScreen(EditorCanvas.clockIcons[1],
						EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
			if (y == 2 * EditorCanvas.pictureHeight / 3)
				ImageBridge.blitToScreen(EditorCanvas.clockIcons[2],
						EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
		}
	}

	/**
	 * Paints a width by height block of workImage in one palette colour. pixels is not touched, so
	 * callers set the cells themselves.
	 */
	static void fillWorkImage(int x, int y, byte colorIndex, int width, int height) {
		Graphics workGraphics = EditorCanvas.workImage.getGraphics();
		workGraphics.setColor(EditorCanvas.toUnsigned(EditorCanvas.palette[EditorCanvas.toUnsigned(colorIndex) * 3]),
				EditorCanvas.toUnsigned(EditorCanvas.palette[EditorCanvas.toUnsigned(colorIndex) * 3 + 1]),
				EditorCanvas.toUnsigned(EditorCanvas.palette[EditorCanvas.toUnsigned(colorIndex) * 3 + 2]));
		workGraphics.fillRect(x, y, width, height);
	}

	/**
	 * Number of distinct palette indices used in the picture, from 1 to 256, counted with the
	 * shared scanX and scanY.
	 */
	static int countColors() {
		int count = 0;
		boolean used[] = new boolean[256];
		for (scanX = 0; scanX < 256; scanX++)
			used[scanX] = false;
		for (scanY = 0; scanY < EditorCanvas.pictureHeight; scanY++) {
			for (scanX = 0; scanX < EditorCanvas.pictureWidth; scanX++)
				used[EditorCanvas.toUnsigned(EditorCanvas.pixels[scanX][scanY])] = true;
		}
		for (scanX = 0; scanX < 256; scanX++) {
			if (used[scanX])
				count++;
		}
		return count;
	}

	/**
	 * Kind 1 is a horizontal line at guideRows, kind 2 a vertical line at guideColumns, and kind 3 both.
	 * Values in other kinds are ignored.
	 */
	static void drawGuides(Graphics graphics, int x, int y, int width, int height,
			int colOffset, int rowOffset) {
		// The clip limits the lines to the view, and the offsets turn picture coordinates into
		// view ones: a row mark at 30 with rowOffset 10 is drawn 20 pixels below y.
		graphics.clipRect(x, y, width, height);
		for (int index = 0; index < EditorCanvas.guideCount; index++) {
			if (EditorCanvas.guideKinds[index] == 1) {
				// Each mark is a solid magenta line drawn over again with dotted green, so it
				// shows on any colour.
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] - rowOffset, x + width,
						y + EditorCanvas.guideRows[index] - rowOffset);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] - rowOffset, x + width,
						y + EditorCanvas.guideRows[index] - rowOffset);
			}
			if (EditorCanvas.guideKinds[index] == 2) {
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] - colOffset, y, x + EditorCanvas.guideColumns[index] - colOffset,
						y + height);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] - colOffset, y, x + EditorCanvas.guideColumns[index] - colOffset,
						y + height);
			}
			if (EditorCanvas.guideKinds[index] == 3) {
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] - rowOffset, x + width,
						y + EditorCanvas.guideRows[index] - rowOffset);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] - rowOffset, x + width,
						y + EditorCanvas.guideRows[index] - rowOffset);
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] - colOffset, y, x + EditorCanvas.guideColumns[index] - colOffset,
						y + height);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] - colOffset, y, x + EditorCanvas.guideColumns[index] - colOffset,
						y + height);
			}
		}
		// Stroke and clip are restored for the drawing that follows.
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
	}

	/**
	 * The 2x form of drawGuides: a mark at row r becomes two pixel lines, at y + 2 * (r -
	 * rowOffset) and the line below it, covering a zoomed cell's height.
	 */
	static void drawGuidesScaled(Graphics graphics, int x, int y, int width, int height,
			int colOffset, int rowOffset) {
		graphics.clipRect(x, y, width * 2, height * 2);
		for (int index = 0; index < EditorCanvas.guideCount; index++) {
			if (EditorCanvas.guideKinds[index] == 1) {
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
			}
			if (EditorCanvas.guideKinds[index] == 2) {
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(
						x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y, x
						+ 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y + height * 2);
			}
			if (EditorCanvas.guideKinds[index] == 3) {
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(x, y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2,
						x + width * 2,
						y + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.drawLine(x, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2, x
						+ width * 2, y + 1 + EditorCanvas.guideRows[index] * 2 - rowOffset * 2);
				graphics.setStrokeStyle(Graphics.SOLID);
				graphics.setColor(255, 0, 255);
				graphics.drawLine(x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(
						x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.setColor(0, 255, 0);
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawLine(
						x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y,
						x + EditorCanvas.guideColumns[index] * 2 - colOffset * 2,
						y + height * 2);
				graphics.drawLine(x + 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y, x
						+ 1 + EditorCanvas.guideColumns[index] * 2 - colOffset * 2, y + height * 2);
			}
		}
		// As in drawGuides, the solid stroke and the full clip are restored.
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
	}

    /**
     * Draws the picture part of the view. At 1x it blits workImage through a clip; at 2x it draws
     * zoomed cells through PaintCanvas. An exploded 32x32 picture gets four quadrants, and then
     * come the click marks, the type label, the BMX frame ticks and the cursor. drawView adds the
     * changing part after this.
     */
    public void paintEditor(Graphics graphics) {
        if(!doubleSize) {
            if(!(pictureHeight == 32 & pictureWidth == 32 & explodedView)) {
                // The rebuild is done before the image is drawn, so the first paint after an undo
                // or remap shows the rebuilt picture.
                if(rebuildPending) {
                    ImageBridge.blitToScreen(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    this.redrawWorkImage();
                    rebuildPending = false;
                }

                // On the wide screen the corner where the clock images appear is painted over with
                // the background colour.
                if(wideScreen & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                graphics.clipRect(viewX, viewY, viewWidth, viewHeight);
                // The image is shifted by the scroll and clipped to the view, so only the visible
                // window of the picture shows.
                graphics.drawImage(workImage, viewX - scrollX, viewY - scrollY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(viewX - 1, viewY - 1, viewWidth + 1, viewHeight + 1, 5, 5);
            }

            // A 32x32 image is shown as four 16x16 quadrants with a gap between them
            if(pictureHeight == 32 & pictureWidth == 32 & explodedView) {
                if(rebuildPending) {
                    ImageBridge.blitToScreen(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    this.redrawWorkImage();
                    rebuildPending = false;
                }

                if(wideScreen & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                // Each quadrant clips a 16x16 window and shifts the image so its cells land there.
                // For example the window at viewX + 19 shows image columns 16..31, drawn from
                // viewX + 3.
                graphics.clipRect(viewX, viewY, 16, 16);
                graphics.drawImage(workImage, viewX, viewY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(viewX + 19, viewY + 19, 16, 16);
                graphics.drawImage(workImage, viewX + 3, viewY + 3, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(viewX + 19, viewY, 16, 16);
                graphics.drawImage(workImage, viewX + 3, viewY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(viewX, viewY + 19, 16, 16);
                graphics.drawImage(workImage, viewX, viewY + 3, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(viewX - 1, viewY - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(viewX + 19 - 1, viewY - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(viewX - 1, viewY + 19 - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(viewX + 19 - 1, viewY + 19 - 1, 17, 17, 5, 5);
            }

            graphics.clipRect(viewX, viewY, viewWidth, viewHeight);
            // The click marks use picture coordinates, with the gap added for cells in the lower
            // or right half of the exploded view.
            if(clickCount > 0) {
                this.offsetX = 0;
                this.offsetY = 0;
                if(explodedView) {
                    if(startX > 15) {
                        this.offsetX = 3;
                    }

                    if(startY > 15) {
                        this.offsetY = 3;
                    }
                }

                graphics.setColor(contrastColor(pixels[startX][startY]));
                graphics.fillRect(viewX + startX + this.offsetX - scrollX, viewY + startY + this.offsetY - scrollY, 1, 1);
                if(clickCount == 2) {
                    this.offsetX = 0;
                    this.offsetY = 0;
                    if(explodedView) {
                        if(endX > 15) {
                            this.offsetX = 3;
                        }

                        if(endY > 15) {
                            this.offsetY = 3;
                        }
                    }

                    graphics.setColor(contrastColor(pixels[endX][endY]));
                    graphics.fillRect(viewX + endX + this.offsetX - scrollX, viewY + endY + this.offsetY - scrollY, 1, 1);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            if(!wideScreen) {
                graphics.drawImage(typeIcons[pictureType], screenWidth - 41, viewY, Graphics.TOP | Graphics.LEFT);
                if(pictureType == 2) {
                    UiPainter.drawShadowTextBold(graphics, "BMX", screenWidth - 7, viewY + 1, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
                } else {
                    UiPainter.drawShadowTextBold(graphics, "BMP", screenWidth - 7, viewY + 1, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
                }

                UiPainter.drawShadowTextSmall(graphics, "" + Integer.toString(pictureWidth) + "x" + Integer.toString(pictureHeight), screenWidth - 3, viewY + 1 + labelHeight, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
            }

            // For type 2, ticks on both sides of the view mark where each quarter of the height
            // ends: a 64-row picture gets ticks above rows 16, 32, 48 and 64, moved up by the
            // scroll.
            if(pictureType == 2 & !explodedView) {
                graphics.clipRect(viewX - 1, viewY - 1, viewWidth + 2, viewHeight + 2);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(viewX + viewWidth, viewY - 1 + pictureHeight / 4 - scrollY, 1, 1);
                graphics.fillRect(viewX + viewWidth, viewY - 1 + pictureHeight / 4 * 2 - scrollY, 1, 1);
                graphics.fillRect(viewX + viewWidth, viewY - 1 + pictureHeight / 4 * 3 - scrollY, 1, 1);
                graphics.fillRect(viewX + viewWidth, viewY - 1 + pictureHeight / 4 * 4 - scrollY, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 4 - scrollY, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 4 * 2 - scrollY, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 4 * 3 - scrollY, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 4 * 4 - scrollY, 1, 1);
                // A 32x32 picture also gets ticks above and below its middle column.
                if(pictureHeight == 32 & pictureWidth == 32) {
                    graphics.fillRect(viewX + pictureWidth / 2, viewY - 1, 1, 1);
                    graphics.fillRect(viewX + pictureWidth / 2, viewY + pictureHeight, 1, 1);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            if(pixels[viewCursorX][viewCursorY] != 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }

            if(pictureHeight == 32 & pictureWidth == 32 & explodedView) {
                if(viewCursorX < 16) {
                    this.offsetX = 0;
                } else {
                    this.offsetX = 3;
                }

                if(viewCursorY < 16) {
                    this.offsetY = 0;
                } else {
                    this.offsetY = 3;
                }
            } else {
                this.offsetX = 0;
                this.offsetY = 0;
            }

            graphics.fillRect(viewX + this.offsetX + viewCursorX, viewY + this.offsetY + viewCursorY, 1, 1);
        } else {
            if(!(pictureHeight == 32 & pictureWidth == 32 & explodedView)) {
                if(rebuildPending) {
                    ImageBridge.blitToScreen(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    this.redrawWorkImage();
                    rebuildPending = false;
                }

                if(wideScreen & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                // At 2x PaintCanvas draws the cells from the view's scroll position, inside a clip
                // twice the view size.
                graphics.clipRect(viewX, viewY, viewWidth * 2, viewHeight * 2);
                PaintCanvas.drawZoomedPixels(graphics, viewX, viewY, viewWidth, viewHeight, scrollX, scrollY);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(viewX - 1, viewY - 1, viewWidth * 2 + 1, viewHeight * 2 + 1, 5, 5);
            }

            if(pictureHeight == 32 & pictureWidth == 32 & explodedView) {
                if(rebuildPending) {
                    ImageBridge.blitToScreen(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    this.redrawWorkImage();
                    rebuildPending = false;
                }

                if(wideScreen & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                // The zoomed quadrants are 32 pixels each with a 3-pixel gap, so the right and
                // lower ones start at viewX + 35 and viewY + 35.
                PaintCanvas.drawZoomedPixels(graphics, viewX, viewY, 16, 16, 0, 0);
                PaintCanvas.drawZoomedPixels(graphics, viewX + 3 + 32, viewY + 3 + 32, 16, 16, 16, 16);
                PaintCanvas.drawZoomedPixels(graphics, viewX + 3 + 32, viewY, 16, 16, 16, 0);
                PaintCanvas.drawZoomedPixels(graphics, viewX, viewY + 3 + 32, 16, 16, 0, 16);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(viewX - 1, viewY - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(viewX + 35 - 1, viewY - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(viewX - 1, viewY + 35 - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(viewX + 35 - 1, viewY + 35 - 1, 33, 33, 5, 5);
            }

            if(clickCount > 0) {
                this.offsetX = 0;
                this.offsetY = 0;
                if(explodedView) {
                    if(startX > 15) {
                        this.offsetX = 3;
                    }

                    if(startY > 15) {
                        this.offsetY = 3;
                    }
                }

                graphics.clipRect(viewX, viewY, this.offsetX + viewWidth * 2, this.offsetY + viewHeight * 2);
                graphics.setColor(contrastColor(pixels[startX][startY]));
                graphics.fillRect(viewX + startX * 2 + this.offsetX - scrollX * 2, viewY + startY * 2 + this.offsetY - scrollY * 2, 2, 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if(clickCount == 2) {
                    this.offsetX = 0;
                    this.offsetY = 0;
                    if(explodedView) {
                        if(endX > 15) {
                            this.offsetX = 3;
                        }

                        if(endY > 15) {
                            this.offsetY = 3;
                        }
                    }

                    graphics.clipRect(viewX, viewY, this.offsetX + viewWidth * 2, this.offsetY + viewHeight * 2);
                    graphics.setColor(contrastColor(pixels[endX][endY]));
                    graphics.fillRect(viewX + endX * 2 + this.offsetX - scrollX * 2, viewY + endY * 2 + this.offsetY - scrollY * 2, 2, 2);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            if(!wideScreen) {
                graphics.drawImage(typeIcons[pictureType], screenWidth - 41, viewY, Graphics.TOP | Graphics.LEFT);
                if(pictureType == 2) {
                    UiPainter.drawShadowTextBold(graphics, "BMX", screenWidth - 7, viewY + 1, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
                } else {
                    UiPainter.drawShadowTextBold(graphics, "BMP", screenWidth - 7, viewY + 1, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
                }

                UiPainter.drawShadowTextSmall(graphics, "" + Integer.toString(pictureWidth) + "x" + Integer.toString(pictureHeight), screenWidth - 3, viewY + 1 + labelHeight, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
            }

            if(pictureType == 2 & !explodedView) {
                graphics.clipRect(viewX - 1, viewY - 1, viewWidth * 2 + 2, viewHeight * 2 + 2);
                graphics.setColor(0, 0, 0);
                // At 2x a quarter of the height is pictureHeight / 2 screen pixels: 64 rows give
                // ticks 32, 64, 96 and 128 pixels down, less twice the scroll.
                graphics.fillRect(viewX + viewWidth * 2, viewY - 1 + pictureHeight / 2 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX + viewWidth * 2, viewY - 1 + pictureHeight / 2 * 2 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX + viewWidth * 2, viewY - 1 + pictureHeight / 2 * 3 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX + viewWidth * 2, viewY - 1 + pictureHeight / 2 * 4 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 2 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 2 * 2 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 2 * 3 - scrollY * 2, 1, 1);
                graphics.fillRect(viewX - 1, viewY - 1 + pictureHeight / 2 * 4 - scrollY * 2, 1, 1);
                if(pictureHeight == 32 & pictureWidth == 32) {
                    graphics.fillRect(viewX + pictureWidth, viewY - 1, 1, 1);
                    graphics.fillRect(viewX + pictureWidth, viewY + pictureHeight * 2, 1, 1);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            if(pixels[viewCursorX][viewCursorY] == 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }

            if(pictureHeight == 32 & pictureWidth == 32 & explodedView) {
                if(viewCursorX < 16) {
                    this.offsetX = 0;
                } else {
                    this.offsetX = 3;
                }

                if(viewCursorY < 16) {
                    this.offsetY = 0;
                } else {
                    this.offsetY = 3;
                }
            } else {
                this.offsetX = 0;
                this.offsetY = 0;
            }

            graphics.clipRect(viewX, viewY, this.offsetX + viewWidth * 2, this.offsetY + viewHeight * 2);
            graphics.fillRect(viewX + viewCursorX * 2 + this.offsetX, viewY + viewCursorY * 2 + this.offsetY, 2, 2);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // The open and save tokens, at the FileBrowser route that shows their path box
    static final String[] pathBoxTokens = {null, "Открыть BM", "Сохранить BM", "Импорт 16\u044564", "Экспорт", "Импорт WBMP",
            "Экспорт WBMP", "Экспорт BMP24", "Импорт GIF", "Экспорт GIF", null, "Импорт хз", null, null, null, "Экспорт ICO"};
    // The tokens that start with the file browser, at their route
    static final String[] browseTokens = {null, null, null, null, null, null, null, null, null, null, "Видео-GIF", null,
            "Разбор GIF", null, "BMPs->GIFs", null, "???->BMP24", "Снять 3GP/MP4 кадр"};
    // BMPs->GIFs: the folder of 1.bmp, 2.bmp, ... and the jobs run on them so far
    static String batchFolder;
    /**
     * Counts BatchCreate passes. Even steps load index.bmp and odd steps save index.gif, so step s
     * works on file s / 2 + 1.
     */
    static int batchStep;

    // The file jobs: the path boxes' choices, the browser's routes and FileJobCanvas's jobs.
    void runFileCommand() {
        // A path box's OK (1) runs its job once. Only one box is ever open, so one field at most
        // is set; GIF and ICO first have the transparent colour pointed, which PixelCanvas
        // returns as 2.
        if (openBmChoice == 1) { openBmChoice = 0; startFileJob(1); }
        if (importWbmpChoice == 1) { importWbmpChoice = 0; startFileJob(2); }
        if (import16x64Choice == 1) { import16x64Choice = 0; startFileJob(3); }
        if (saveBmChoice == 1) { saveBmChoice = 0; startFileJob(4); }
        if (exportBmp24Choice == 1) { exportBmp24Choice = 0; startFileJob(5); }
        if (export16x64Choice == 1) { export16x64Choice = 0; startFileJob(6); }
        if (exportWbmpChoice == 1) { exportWbmpChoice = 0; startFileJob(7); }
        if (importGifChoice == 1) { importGifChoice = 0; startFileJob(8); }
        if (exportGifStage == 2) { exportGifStage = 0; startFileJob(9); }
        if (exportIcoStage == 2) { exportIcoStage = 0; startFileJob(10); }
        if (importImageChoice == 1) { importImageChoice = 0; startFileJob(11); }
        if (exportGifStage == 1) { exportGifStage = 0; pickingGifTransparent = true; pickTransparentColor(); }
        if (exportIcoStage == 1) { exportIcoStage = 0; pickingIcoTransparent = true; pickTransparentColor(); }
        // Both tables are searched on every pass, and routeOf gives 0 for a token that is in
        // neither.
        int box = routeOf(pathBoxTokens);
        int browsed = routeOf(browseTokens);
        // One token a pass: each branch clears its token or moves it to its next stage
        if (box > 0) {
            // BMX and BM 16x64 are picture type 2, as the start screen sets it
            if (box == 1) { pictureType = ListMenuCanvas.selectedFormat == "BMX" ? 2 : 0; }
            if (box == 3) { pictureType = 2; }
            commandToken = "";
            // The route number tells the browser which path box to show.
            FileBrowser.nextScreen = box;
            FileBrowser.openScreen();
        } else if (browsed > 0) {
            // BMPs->GIFs keeps a token: BatchCounter, which names the folder and the count,
            // returns to it
            commandToken = browsed == 14 ? "BatchCreate" : "";
            batchStep = 0;
            FileJobCanvas.animFrame = 0;
            browse(browsed);
        } else if (commandToken == "Открыть..." | commandToken == "Сохранить...") {
            ListMenuCanvas.currentMenu = commandToken == "Открыть..." ? 5 : 6;
            commandToken = "";
            setDisplay(new ListMenuCanvas());
        } else if (commandToken == "??? -> BMP3") {
            // The picture chosen is scaled to the width and height asked, its own size at first
            commandToken = "";
            if (!FileBrowser.lastPath.equals("")) {
                loadImageSize(FileBrowser.lastPath);
                setDisplay(new ValueBox(Strings.get(550), sourceWidth, "??? -> BMP4"));
            }
        } else if (commandToken == "??? -> BMP4") {
            exportWidth = ValueBox.value;
            commandToken = "";
            setDisplay(new ValueBox(Strings.get(551), sourceHeight, "??? -> BMP5"));
        } else if (commandToken == "??? -> BMP5") {
            exportHeight = ValueBox.value;
            commandToken = "";
            startFileJob(13);
        } else if (commandToken == "BatchCreate") {
            // Job 1 loads index.bmp, job 9 saves it as index.gif; FileJobCanvas puts the token
            // back after each.
            if (batchStep == 0) { batchFolder = currentPath; }
            // Trace with total 2: steps 0 and 1 load and save file 1, steps 2 and 3 file 2, and at
            // step 4 the index 3 is past the total, which clears the token and ends the batch.
            BatchCounter.index = batchStep / 2 + 1;
            if (BatchCounter.index > BatchCounter.total) {
                commandToken = "";
            } else if (batchStep++ % 2 == 0) {
                currentPath = batchFolder + BatchCounter.index + ".bmp";
                startFileJob(1);
            } else {
                currentPath = batchFolder + BatchCounter.index + ".gif";
                // 300 lies outside the palette indices 0..255, so no index matches it.
                FileJobCanvas.transparentIndex = 300;
                startFileJob(9);
            }
        } else if (commandToken == "Видео-GIF3") {
            // Each GIF chosen becomes the next frame of the first one's name with "~"; Cancel ends
            commandToken = "";
            if (FileBrowser.lastPath.equals("")) {
                FileJobCanvas.animFrame = 0;
            } else {
                currentPath = FileBrowser.lastPath;
                // The first frame also records the target: a temporary path is marked and animPath
                // keeps the first file's name.
                if (FileJobCanvas.animFrame == 0) {
                    FileJobCanvas.markTempPath("gif");
                    FileJobCanvas.animPath = FileBrowser.lastPath;
                }
                FileJobCanvas.animFrame++;
                startFileJob(14);
            }
        } else if (commandToken == "" & FileJobCanvas.animFrame > 0) {
            // A frame was added: the browser asks for the next
            browse(10);
        } else if (commandToken == "Разбор GIF3") {
            commandToken = "";
            if (!FileBrowser.lastPath.equals("")) {
                currentPath = FileBrowser.lastPath;
                startFileJob(15);
            }
        } else if (commandToken == "Фото") {
            // The answer comes back in __keyPressed's answer block, which stores usePhotoMidp2 and
            // moves the token to "Фото(MIDP2)4".
            commandToken = "Фото(MIDP2)3";
            MessageBox.setMessage(appIcon, MessageBox.stateQuestion, Strings.get(552), Strings.get(553), Strings.get(554), Strings.get(555), "", "");
        } else if (commandToken == "Фото(MIDP2)4") {
            commandToken = "";
            if (usePhotoMidp2) {
                takeSnapshot("capture://video");
            }
        } else if (commandToken == "3GP -> BMP3") {
            commandToken = "";
            if (!FileBrowser.lastPath.equals("")) {
                takeSnapshot("file:///".concat(FileBrowser.lastPath));
            }
        }
    }

    // Where the token stands in the table of routes, 0 when it is not there
    static int routeOf(String[] tokens) {
        int route = tokens.length - 1;
        // Searches from the last index down to 1. Index 0 is never compared, so 0 can mean not
        // found; tokens are compared by reference.
        while (route > 0 && commandToken != tokens[route]) {
            route--;
        }
        return route;
    }

    // Opens the file browser for the given route; its choice comes back as that route's screen
    static void browse(int route) {
        FileBrowser.nextScreen = route;
        setDisplay(new FileBrowser());
    }

    // PixelCanvas lets the user point the transparent colour for the GIF or ICO export
    static void pickTransparentColor() {
        PixelCanvas.needsReload = true;
        PixelCanvas.showMessage = false;
        setDisplay(new PixelCanvas());
    }

    // A frame of the camera or of a video becomes the picture (job 12); a phone without MMAPI
    // video gets its own message instead.
    static void takeSnapshot(String locator) {
        // hasVideoSupport looks for the media classes by name before any of them is used.
        if (!hasVideoSupport()) {
            MessageBox.setMessage(appIcon, MessageBox.stateError, Strings.get(424), Strings.get(556), Strings.get(557), Strings.get(558), "", "");
        } else {
            try {
                ImageImport.imageBytes = VideoSnapshot.take(locator);
                startFileJob(12);
            } catch (Exception e) {
                MessageBox.setMessage(appIcon, MessageBox.stateError, Strings.get(424), Strings.get(425), Strings.get(426), "", "", "");
            }
        }
    }

    /**
     * Places the text set on TextEditorScreen: after a snapshot it is drawn in black on a white
     * shapeImage, and PaintCanvas.mergeShape merges it into the picture. The system font is used
     * unless a custom font is loaded.
     */
    public void drawPlacedText() {
        saveState();
        shapeGraphics = shapeImage.getGraphics();
        shapeGraphics.setColor(255, 255, 255);
        shapeGraphics.fillRect(0, 0, shapeImage.getWidth(), shapeImage.getHeight());
        shapeGraphics.setColor(0, 0, 0);
        if(!FontManager.fontLoaded) {
            shapeGraphics.setFont(Font.getFont(TextEditorScreen.font, TextEditorScreen.textstyle, TextEditorScreen.size));
            shapeGraphics.drawString(TextEditorScreen.text, TextEditorScreen.textX + TextEditorScreen.viewX, TextEditorScreen.textY + TextEditorScreen.viewY, TextEditorScreen.align | TextEditorScreen.anchor);
        } else {
            FontManager.drawText(shapeGraphics, TextEditorScreen.text, TextEditorScreen.textX + TextEditorScreen.alignShiftX + TextEditorScreen.viewX, TextEditorScreen.textY + TextEditorScreen.alignShiftY + TextEditorScreen.viewY, (TextEditorScreen.textstyle & 1) != 0, TextEditorScreen.xAdd, TextEditorScreen.yAdd, TextEditorScreen.italic, multilineText);
            // In single-line mode the text is emptied after drawing, and multilineText is then set
            // for later calls.
            if(!multilineText) {
                TextEditorScreen.text = "";
            }

            multilineText = true;
        }

        PaintCanvas.mergeShape();
    }

    /**
     * Starts a blank picture of NewImageSize's width and height. It resets the palette, colours,
     * cursor and tool, has PaintCanvas fill the pixels, sizes the view and selection, paints
     * workImage white over the new size and ends with resetState, which also takes the snapshot.
     */
    public void initNewImage() {
        clickCount = 0;
        initPalette();
        curColor = 0;
        altColor = -1;
        PaintCanvas.fillWithSecondaryPixels();
        viewCursorX = 0;
        viewCursorY = 0;
        drawnCursorX = 0;
        drawnCursorY = 0;
        scrollX = 0;
        scrollY = 0;
        tool = 0;
        loaded = false;
        maxUndo = 180;
        // The size changes after fillWithSecondaryPixels and before PaintCanvas.loadState.
        pictureWidth = NewImageSize.newWidth;
        pictureHeight = NewImageSize.newHeight;
        if(pictureWidth < maxViewWidth + 1) {
            viewWidth = pictureWidth;
        } else {
            viewWidth = maxViewWidth;
        }

        if(pictureHeight < maxViewHeight + 1) {
            viewHeight = pictureHeight;
        } else {
            viewHeight = maxViewHeight;
        }

        selectedX = 0;
        selectedY = 0;
        selectedWidth = pictureWidth;
        selectedHeight = pictureHeight;
        PaintCanvas.loadState();
        Graphics graphics = workImage.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, pictureWidth, pictureHeight);
        resetState();
    }

    /**
     * Integer power by repeated multiplication: exponent 0 gives 1, and 2 to the 5 gives 32.
     */
    static int power(int base, int exponent) {
        int result;
        if(exponent == 0) {
            result = 1;
        } else {
            result = base;

            for(int i = 0; i < exponent - 1; ++i) {
                result *= base;
            }
        }

        return result;
    }

    // Fills the palette with a 3-3-2 RGB colour cube
    static void initPalette() {
        for(int i = 0; i < 256; ++i) {
            int red = i / 32;
            int green = i % 32 / 4;
            int blue = i % 4;
            // Index bits are RRRGGGBB: red level i / 32, green (i % 32) / 4, blue i % 4. Levels
            // 0..7 are scaled by 36.43, so 7 gives 255 and 1 gives 36, and blue levels 0..3 by 85.
            // Index 204 is red 218, green 109, blue 0.
            palette[i * 3] = (byte)(red * 3643 / 100);
            palette[1 + i * 3] = (byte)(green * 3643 / 100);
            palette[2 + i * 3] = (byte)(blue * 85);
        }

    }

    /**
     * Sets all 256 entries to black.
     */
    static void clearPalette() {
        for(int i = 0; i < 768; ++i) {
            palette[i] = 0;
        }

    }

    /**
     * Same mapping as toPaletteIndex for int channels; toUnsigned brings a signed byte value into
     * 0..255 first.
     */
    static byte rgbToPaletteIndex(int red, int green, int blue) {
        byte index;
        if(!fastColorMatch) {
            index = quantizeColor(red, green, blue);
        } else {
            int unsignedRed = toUnsigned(red);
            int unsignedGreen = toUnsigned(green);
            int unsignedBlue = toUnsigned(blue);
            index = (byte)(unsignedRed / 32 * 32 + unsignedGreen / 32 * 4 + unsignedBlue / 64);
        }

        return index;
    }

    /**
     * Every screen change in this class goes through here, so autoClean applies to all of them.
     */
    static void setDisplay(Displayable displayable) {
        if(autoClean) {
            System.gc();
        }

        TallaVex.display.setCurrent(displayable);
    }

    // Runs FileJobCanvas's file job number job on currentPath; it returns to the editor.
    static void startFileJob(int job) {
        FileJobCanvas.pendingJob = job;
        FileJobCanvas.jobPending = true;
        setDisplay(new FileJobCanvas());
    }

    // Runs PaintCanvas's operation number action on the selection, after an undo snapshot. Its
    // state is loaded here too: a key released on its screen before the first paint runs it.
    static void startEffect(int action) {
        saveState();
        PaintCanvas.loadState();
        PaintCanvas.pendingAction = action;
        PaintCanvas.ready = true;
        setDisplay(new PaintCanvas());
    }

    // Centres the view on the cursor, clamped to the image bounds
    static void centerView() {
        if(pictureWidth < maxViewWidth + 1) {
            viewWidth = pictureWidth;
        } else {
            viewWidth = maxViewWidth;
        }

        if(pictureHeight < maxViewHeight + 1) {
            viewHeight = pictureHeight;
        } else {
            viewHeight = maxViewHeight;
        }

        int absoluteX = scrollX + viewCursorX;
        int absoluteY = scrollY + viewCursorY;
        // Trace with maxViewWidth 60 and the cursor on cell 10: scrollX = 10 - 30 = -20 and
        // viewCursorX = 30. The negative scroll then moves into the cursor, giving scrollX 0 and
        // viewCursorX 10.
        scrollX = absoluteX - maxViewWidth / 2;
        scrollY = absoluteY - maxViewHeight / 2;
        viewCursorX = maxViewWidth / 2;
        viewCursorY = maxViewHeight / 2;
        drawnCursorX = viewCursorX;
        drawnCursorY = viewCursorY;
        if(scrollX < 0) {
            viewCursorX += scrollX;
            scrollX = 0;
            drawnCursorX = viewCursorX;
        }

        if(scrollY < 0) {
            viewCursorY += scrollY;
            scrollY = 0;
            drawnCursorY = viewCursorY;
        }

        // At the far edge the excess moves into the cursor in the same way: scrollX past
        // pictureWidth - viewWidth is cut back and the cursor moves right by the difference.
        if(scrollX > pictureWidth - viewWidth) {
            viewCursorX = viewCursorX + scrollX - pictureWidth + viewWidth;
            scrollX = pictureWidth - viewWidth;
            drawnCursorX = viewCursorX;
        }

        if(scrollY > pictureHeight - viewHeight) {
            viewCursorY = viewCursorY + scrollY - pictureHeight + viewHeight;
            scrollY = pictureHeight - viewHeight;
            drawnCursorY = viewCursorY;
        }

    }

	/**
	 * True only when every entry equals what initPalette writes, since k * 255 / 3 equals k * 85.
	 * The loop stops at the first entry that differs.
	 */
	static boolean isDefaultPalette() {
		boolean result = true;
		for (int outer_checkIndex = 0; (outer_checkIndex < 256) & result; ++outer_checkIndex) {
			int pi = outer_checkIndex / 32;
			int pj = (outer_checkIndex % 32) / 4;
			int pk = outer_checkIndex % 4;
			if ((palette[outer_checkIndex * 3] != (byte) (pi * 3643 / 100)) | (palette[1 + outer_checkIndex * 3] != (byte) (pj * 3643 / 100)) | (palette[2 + outer_checkIndex * 3] != (byte) (pk * 255 / 3))) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Copies the selection into bufferPixels and bufferImage, both from their own origin, showing
	 * progress by rows. bufferPixels is canvas-sized, so any selection inside the picture fits.
	 */
	public void copyToBuffer() {
		bufferImage = Image.createImage(selectedWidth, selectedHeight);
		bufferWidth = selectedWidth;
		bufferHeight = selectedHeight;
		bufferReady = true;
		Graphics g = bufferImage.getGraphics();
		busy = true;
		progressTitle = Strings.get(43);
		progressValue = 0;
		// progressMax holds the last row index so progress runs from 0 to progressMax.
		progressMax = selectedHeight - 1;
		// Progress repaints happen only in progress mode 1, and repaintIfDue thins them further.
		if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		for (int row = selectedY; row < (selectedY + selectedHeight); ++row) {
			for (int col = selectedX; col < (selectedX + selectedWidth); ++col) {
				// The source region is copied into bufferPixels from its own origin (0,0) so
				// pasteBuffer and applyTiles can read it independent of selectedX and selectedY.
				bufferPixels[col - selectedX][row - selectedY] = pixels[col][row];
				g.setColor(paletteColor(pixels[col][row]));
				g.fillRect(col - selectedX, row - selectedY, 1, 1);
			}
			progressValue = row - selectedY;
			if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	/**
	 * Writes the buffer's cells into pixels and workImage with the buffer's origin at (dx, dy) in
	 * picture cells; dx and dy may be negative. Cells are first laid over a copy of pixels and
	 * then copied back within the same bounds.
	 */
	public void pasteBuffer(int dx, int dy) {
		int col;
		int row;
		Graphics g = workImage.getGraphics();
		byte val;
		pasteX = dx;
		pasteY = dy;
		// scratchPixels starts as a copy of pixels, so cells the shifted buffer does not cover keep
		// their old values.
		scratchPixels = new byte[pixels.length][pixels[0].length];
		// Here row runs over the width as the first index and col over the height as the second.
		for (row = 0; row < pictureWidth; ++row) {
			for (col = 0; col < pictureHeight; ++col) { scratchPixels[row][col] = pixels[row][col]; }
		}
		for (row = 0; row < bufferHeight; ++row) {
			for (col = 0; col < bufferWidth; ++col) {
				// Cells shifted outside the grid are dropped rather than wrapped; the first array
				// index is compared with pictureWidth and the second with pictureHeight.
				if ((col + pasteX > -1) & (col + pasteX < pictureWidth) & (row + pasteY > -1) & (row + pasteY < pictureHeight)) { scratchPixels[col + pasteX][row + pasteY] = bufferPixels[col][row]; }
			}
		}
		busy = true;
		progressTitle = Strings.get(43);
		progressText = Strings.get(44);
		progressValue = 0;
		progressMax = bufferHeight - 1;
		if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		for (row = 0; row < bufferHeight; ++row) {
			for (col = 0; col < bufferWidth; ++col) {
				if ((col + pasteX > -1) & (col + pasteX < pictureWidth) & (row + pasteY > -1) & (row + pasteY < pictureHeight)) {
					val = scratchPixels[col + pasteX][row + pasteY];
					pixels[col + pasteX][row + pasteY] = val;
					g.setColor(paletteColor(val));
					g.fillRect(col + pasteX, row + pasteY, 1, 1);
				}
			}
			progressValue = row;
			if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		}
		busy = false;
	}

	/**
	 * Replaces each selected cell's index i with 255 - i, so 0 becomes 255 and 200 becomes 55, and
	 * redraws it. In the 3-3-2 palette this flips each channel's level, 7 - level.
	 */
	public void invert() {
		Graphics g = workImage.getGraphics();
		busy = true;
		progressTitle = Strings.get(45);
		progressText = Strings.get(46);
		progressValue = 0;
		progressMax = selectedHeight - 1;
		if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		for (scanY = selectedY; scanY < (selectedY + selectedHeight); ++scanY) {
			for (scanX = selectedX; scanX < (selectedX + selectedWidth); ++scanX) {
				pixels[scanX][scanY] = (byte) (255 - toUnsigned(pixels[scanX][scanY]));
				g.setColor(paletteColor(pixels[scanX][scanY]));
				g.fillRect(scanX, scanY, 1, 1);
			}
			progressValue = scanY - selectedY;
			if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	/**
	 * Sets every selected cell to color and paints the same rectangle of workImage in one call.
	 */
	public void fillColor(byte color) {
		for (scanY = selectedY; scanY < (selectedY + selectedHeight); ++scanY) {
			for (scanX = selectedX; scanX < (selectedX + selectedWidth); ++scanX) { pixels[scanX][scanY] = color; }
		}

		Graphics g = workImage.getGraphics();
		g.setColor(paletteColor(color));
		g.fillRect(selectedX, selectedY, selectedWidth, selectedHeight);
	}

	/**
	 * Stamps the buffer across the selection as repeating tiles. With a 4x4 buffer and a selection
	 * starting at x 10, x 13 takes buffer column (13 - 10) % 4 = 3 and x 14 takes column 0 again.
	 */
	public void applyTiles() {
		Graphics g = workImage.getGraphics();
		busy = true;
		progressTitle = Strings.get(47);
		progressText = Strings.get(48);
		progressValue = 0;
		progressMax = selectedHeight - 1;
		if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		for (scanY = selectedY; scanY < (selectedY + selectedHeight); ++scanY) {
			for (scanX = selectedX; scanX < (selectedX + selectedWidth); ++scanX) {
				// The buffer repeats as tiles through the modulo. Cells equal to
				// BrushTransparencyCanvas.pickedColor are never copied. When applyToAll is false, a cell is
				// replaced only where it already holds PixelCanvas.pickedValue.
				if ((applyToAll & (bufferPixels[(scanX - selectedX) % bufferWidth][(scanY - selectedY) % bufferHeight] != BrushTransparencyCanvas.pickedColor)) | (!applyToAll & (pixels[scanX][scanY] == PixelCanvas.pickedValue) & (bufferPixels[(scanX - selectedX) % bufferWidth][(scanY - selectedY) % bufferHeight] != BrushTransparencyCanvas.pickedColor))) {
					pixels[scanX][scanY] = bufferPixels[(scanX - selectedX) % bufferWidth][(scanY - selectedY) % bufferHeight];
					g.setColor(paletteColor(pixels[scanX][scanY]));
					g.fillRect(scanX, scanY, 1, 1);
				}
			}
			progressValue = scanY - selectedY;
			if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	/**
	 * Limits v to 0..255 and returns it as a byte: 300 gives -1 (255) and -5 gives 0.
	 */
	public byte clamp(int v) {
		int value = v;
		if (value < 0) { value = 0; }
		if (value > 255) { value = 255; }
		return (byte) value;
	}

	/**
	 * Draws the progress panel once with the title and text, then clears busy again.
	 */
	public void showMessage(String title, String str) {
		busy = true;
		progressTitle = title;
		progressText = str;
		progressValue = 0;
		// The message is shown once; repaintIfDue still paints only when 0 % progressStep is 0 and
		// progressBars is set.
		progressMax = 1;
		repaintIfDue();
		busy = false;
	}

	/**
	 * Repaints the selected cells of workImage from pixels under a progress panel with the given
	 * title and text; pixels itself is not changed.
	 */
	public void redrawText(String msg, String err) {
		busy = true;
		progressTitle = msg;
		progressText = err;
		progressValue = 0;
		progressMax = selectedHeight - 1;
		if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		Graphics g = workImage.getGraphics();
		for (scanY = selectedY; scanY < (selectedY + selectedHeight); ++scanY) {
			for (scanX = selectedX; scanX < (selectedX + selectedWidth); ++scanX) {
				g.setColor(paletteColor(pixels[scanX][scanY]));
				g.fillRect(scanX, scanY, 1, 1);
			}
			progressValue = scanY - selectedY;
			if (MainCanvas.progressMode == 1) { repaintIfDue(); }
		}

		busy = false;
	}

	/**
	 * Channel values 0..255 of a palette entry; the index may be a signed byte.
	 */
	static int redOf(int paletteIndex) {
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3]);
	}

	static int greenOf(int paletteIndex) {
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3 + 1]);
	}

	static int blueOf(int paletteIndex) {
		return toUnsigned(palette[toUnsigned(paletteIndex) * 3 + 2]);
	}

	/**
	 * Palette index of the colour halfway between (red, green, blue) and entry paletteIndex,
	 * matched through rgbToPaletteIndex.
	 */
	public int averageAt(int red, int green, int blue, int paletteIndex) {
		return rgbToPaletteIndex((red + toUnsigned(palette[toUnsigned(paletteIndex) * 3])) / 2, (green + toUnsigned(palette[1 + toUnsigned(paletteIndex) * 3])) / 2, (blue + toUnsigned(palette[2 + toUnsigned(paletteIndex) * 3])) / 2);
	}

	/**
	 * Palette index of the colour halfway between the two entries, channel by channel.
	 */
	public int averageOf(int index1, int index2) {
		return rgbToPaletteIndex((toUnsigned(palette[toUnsigned(index2) * 3]) + toUnsigned(palette[toUnsigned(index1) * 3])) / 2, (toUnsigned(palette[1 + toUnsigned(index2) * 3]) + toUnsigned(palette[1 + toUnsigned(index1) * 3])) / 2, (toUnsigned(palette[2 + toUnsigned(index2) * 3]) + toUnsigned(palette[2 + toUnsigned(index1) * 3])) / 2);
	}

	/**
	 * Depends on the screen width alone: true for 101 pixels or less.
	 */
	static boolean isSmallScreen(int rowHeight) {
		return screenWidth <= 101;
	}

	// Progress repaint happens only every progressStep-th step, and only when enabled.
	static boolean shouldRepaint(int currentStart, int maxWidth) {
		return currentStart % progressStep == 0 & progressBars;
	}

	/**
	 * serviceRepaints makes the panel show before the job's loop goes on.
	 */
	public void repaintIfDue() {
		if (shouldRepaint(progressValue, progressMax)) {
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Draws a red cross with dark red edges in the bottom-right corner, between x screenWidth - 23
	 * and screenWidth - 8 and between y screenHeight - 19 and screenHeight - 4.
	 */
	public void paintPointer(Graphics g) {
		g.setColor(255, 0, 0);
		g.drawLine(screenWidth - 7 - 16, screenHeight - 19, screenWidth - 8, screenHeight - 4);
		g.drawLine(screenWidth - 8, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4);

		g.setColor(127, 0, 0);
		g.drawLine(screenWidth - 7 - 16 + 1, screenHeight - 19, screenWidth - 8, screenHeight - 4 - 1);
		g.drawLine(screenWidth - 7 - 16, screenHeight - 19 + 1, screenWidth - 8 - 1, screenHeight - 4);
		g.drawLine(screenWidth - 8 - 1, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4 - 1);
		g.drawLine(screenWidth - 8, screenHeight - 19 + 1, screenWidth - 7 - 16 + 1, screenHeight - 4);
	}

	/**
	 * Replaces everything from the last dot with segment, or appends segment when there is no dot:
	 * "a.bmp" with ".gif" gives "a.gif". segment carries its own dot.
	 */
	static void replaceExtension(String segment) {
		if (FileBrowser.lastPath.lastIndexOf('.') != -1) {
			FileBrowser.lastPath = FileBrowser.lastPath.substring(0, FileBrowser.lastPath.lastIndexOf('.')) + segment;
		} else {
			FileBrowser.lastPath = FileBrowser.lastPath + segment;
		}
	}

	// Maps a colour to the 3-3-2 palette, either dithered or by plain truncation.
	static byte toPaletteIndex(byte red, byte green, byte blue) {
		byte index;
		if (!fastColorMatch) {
			index = quantizeColor(red, green, blue);
		} else {
			int unsignedRed = toUnsigned(red);
			int unsignedGreen = toUnsigned(green);
			int unsignedBlue = toUnsigned(blue);
			// Plain truncation packs RRRGGGBB: red, green and blue are cut to their top 3, 3 and 2 bits,
			// e.g. (200,100,50) gives 6*32+3*4+0 = 204.
			index = (byte) ((unsignedRed / 32) * 32 + (unsignedGreen / 32) * 4 + (unsignedBlue / 64));
		}

		return index;
	}

	// Picks the nearest palette level per channel and randomly steps to the neighbouring level.
	static byte quantizeColor(int red, int green, int blue) {
		red = toUnsigned(red);
		green = toUnsigned(green);
		blue = toUnsigned(blue);
		// redLevel and greenLevel are levels 0..7 and blueLevel is 0..3, the same scale as the palette built by
		// isDefaultPalette.
		int redLevel = red * 7 / 255;
		int greenLevel = green * 7 / 255;
		int blueLevel = blue / 85;
		int redNext = 0;
		int greenNext = 0;
		int blueNext = 0;
		// The neighbour level sits on the side the value lies past its own level; clamping below
		// keeps it within 0..7 (or 0..3 for blue).
		if (red > redLevel * 255 / 7) { redNext = redLevel + 1; }
		if (red < redLevel * 255 / 7) { redNext = redLevel - 1; }
		if (red == redLevel * 255 / 7) { redNext = redLevel; }
		if (redNext > 7) { redNext = 7; }
		if (redNext < 0) { redNext = 0; }
		if (green > greenLevel * 255 / 7) { greenNext = greenLevel + 1; }
		if (green < greenLevel * 255 / 7) { greenNext = greenLevel - 1; }
		if (green == greenLevel * 255 / 7) { greenNext = greenLevel; }
		if (greenNext > 7) { greenNext = 7; }
		if (greenNext < 0) { greenNext = 0; }
		if (blue > blueLevel * 85) { blueNext = blueLevel + 1; }
		if (blue < blueLevel * 85) { blueNext = blueLevel - 1; }
		if (blue == blueLevel * 85) { blueNext = blueLevel; }
		if (blueNext > 3) { blueNext = 3; }
		if (blueNext < 0) { blueNext = 0; }
		// The chance of moving to the neighbour grows with the distance above the base level;
		// Math.abs keeps the random remainder in 0..35 (0..84 for blue).
		if ((redLevel != redNext) & (Math.abs(random.nextInt() % 36) < (red - redLevel * 36))) { redLevel = redNext; }
		if ((greenLevel != greenNext) & (Math.abs(random.nextInt() % 36) < (green - greenLevel * 36))) { greenLevel = greenNext; }
		if ((blueLevel != blueNext) & (Math.abs(random.nextInt() % 85) < (blue - blueLevel * 85))) { blueLevel = blueNext; }

		// Packs the levels the way the palette indexes them: levels 6, 3 and 0 give 204.
		return (byte) (redLevel * 32 + greenLevel * 4 + blueLevel);
	}

	/**
	 * True only if both the VideoControl and the Player class can be loaded; a failure to find
	 * either leaves it false.
	 */
	static boolean hasVideoSupport() {
		boolean supported = false;
		try {
			Class.forName("javax.microedition.media.control.VideoControl");
			try {
				Class.forName("javax.microedition.media.Player");
				supported = true;
			} catch (Exception e2) {}
		} catch (Exception e) {}
		return supported;
	}

	/**
	 * Reads the file whole, decodes it as an image and keeps its size in sourceWidth and
	 * sourceHeight. Any failure closes the file, ignores an error from that close and leaves both
	 * sizes 0.
	 */
	public void loadImageSize(String filename) {
		new FileBridge();
		Image.createImage(1, 1);
		int width = 0, height = 0, fd = 0;
		try {
			fd = FileBridge.openPath(filename);
			int size = FileBridge.getLength(fd);
			byte[] data = new byte[size];
			FileBridge.readBytes(fd, data, 0, size);
			FileBridge.closeFile(fd);
			Image img = Image.createImage(data, 0, size);
			width = img.getWidth();
			height = img.getHeight();
		} catch (Exception e) {
			try { FileBridge.closeFile(fd); } catch (Exception e2) {}
		}
		sourceWidth = width;
		sourceHeight = height;
	}

	/**
	 * Strings numbered from 518 and from 526, by index.
	 */
	public String getLabel(int index) { return Strings.get(518 + index); }

	public String getTitle(int index) { return Strings.get(526 + index); }

	/**
	 * Pads a one-digit hex string to two: "f" gives "0f".
	 */
	public String padHex(String hex) { return hex.length() == 1 ? "0" + hex : hex; }

	// Draws the current and the alternate colour as two small swatches.
	public void drawColorSwatches(Graphics g) {
		if (!wideScreen) {
			g.setColor(paletteColor(curColor));
			g.fillRect(screenWidth - 40, screenHeight - 16, 15, 6);
			g.setColor(160, 160, 255);
			g.drawRoundRect(screenWidth - 41, screenHeight - 17, 16, 7, 5, 5);
			g.setColor(paletteColor(altColor));
			g.fillRect(screenWidth - 40, screenHeight - 9, 15, 6);
			g.setColor(160, 160, 255);
			g.drawRoundRect(screenWidth - 41, screenHeight - 10, 16, 7, 5, 5);
		}
	}

	/**
	 * True on the first or last column or row of the largest view; the movement keys then ask for
	 * a full redraw.
	 */
	public boolean cursorAtEdge() {
		return viewCursorX == maxViewWidth - 1 | viewCursorX == 0 | viewCursorY == maxViewHeight - 1 | viewCursorY == 0;
	}

	public boolean cursorBeyondEdge() {
		// True when the cursor lies outside 0..viewWidth-1 or 0..viewHeight-1.
		return viewCursorX >= viewWidth | viewCursorX < 0 | viewCursorY >= viewHeight | viewCursorY < 0;
	}

	/**
	 * Key events go to MultiME; this class's own key handling is in __keyPressed and
	 * __keyRepeated.
	 */
	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	// Copies the bundled font resource into the fonts folder of the file system.
	public void extractFont(String fontName) {
		new FileBridge();

		// The resource is read from its .png name and written under a .pcf name.
		InputStream in = MultiME.getResourceAsStream(fontName.getClass(), "/tallavex/" + fontName + ".png", "tallavex.a2");
		try {
			int handle;
			// The device model string decides whether a slash follows the path prefix.
			if (MainCanvas.deviceModel != "-=Motorola=-") {
				handle = FileBridge.createFile(FileBridge.pathPrefix + "/Pictures/Fonts/" + fontName + ".pcf");
			} else {
				handle = FileBridge.createFile(FileBridge.pathPrefix + "Pictures/Fonts/" + fontName + ".pcf");
			}
			scratchBytes = new byte[768];
			int count;
			// Copied in chunks of up to 768 bytes until read returns 0 or less.
			count = in.read(scratchBytes);
			while (count > 0) {
				FileBridge.writeBytes(handle, scratchBytes, 0, count);
				count = in.read(scratchBytes);
			}
			FileBridge.closeFile(handle);
		} catch (IOException ioe) { }
	}

	// Grows the selection mask by lineWeight - 1 pixels and paints it in the current colour.
	public void thickenShape() {
		int x;
		int y;
		int x2;
		int y2;
		int borderLayer;

		// getPixel and setPixel below act on shapeImage after this call.
		ImageBridge.prepareImage(shapeImage);

		// scratchPixels starts as a copy of the current mask so the dilation only ever adds pixels to
		// it.
		scratchPixels = new byte[selectedWidth][selectedHeight];
		for (y = 0; y < selectedHeight; y++) {
			for (x = 0; x < selectedWidth; x++) {
				scratchPixels[x][y] = (byte) ImageBridge.getPixel(selectedX + x, selectedY + y);
			}
		}

		// Runs lineWeight - 1 times, each pass growing the mask by one pixel horizontally and
		// vertically; with lineWeight 1 the mask is painted unchanged, with lineWeight 3 it grows by
		// two pixels on each side.
		for (borderLayer = 0; borderLayer < lineWeight - 1; borderLayer++) {
			for (y = 0; y < selectedHeight; y++) {
				// x starts at 1 and stops before selectedWidth - 1 so that x - 1 and x + 1 stay
				// inside scratchPixels.
				for (x = 1; x < selectedWidth - 1; x++) {
					// One pass of the dilation: a mask pixel (value 1) whose left or right
					// neighbour is not 1 marks that neighbour in scratchPixels. Reads come from the
					// image and writes go to scratchPixels, so pixels added in this pass do not spread
					// further until the next pass.
					if (ImageBridge.getPixel(selectedX + x, selectedY + y) == 1 & ImageBridge.getPixel(selectedX + x - 1, selectedY + y) != 1) {
						scratchPixels[x - 1][y] = 1;
					}
					if (ImageBridge.getPixel(selectedX + x, selectedY + y) == 1 & ImageBridge.getPixel(selectedX + x + 1, selectedY + y) != 1) {
						scratchPixels[x + 1][y] = 1;
					}
				}
			}
			for (x = 0; x < selectedWidth; x++) {
				// Same bound on y as the horizontal pass, keeping y - 1 and y + 1 inside scratchPixels.
				for (y = 1; y < selectedHeight - 1; y++) {
					if (ImageBridge.getPixel(selectedX + x, selectedY + y) == 1 & ImageBridge.getPixel(selectedX + x, selectedY + y - 1) != 1) {
						scratchPixels[x][y - 1] = 1;
					}
					if (ImageBridge.getPixel(selectedX + x, selectedY + y) == 1 & ImageBridge.getPixel(selectedX + x, selectedY + y + 1) != 1) {
						scratchPixels[x][y + 1] = 1;
					}
				}
			}

			for (y = 0; y < selectedHeight; y++) {
				for (x = 0; x < selectedWidth; x++) {
					ImageBridge.setPixel(selectedX + x, selectedY + y, scratchPixels[x][y]);
				}
			}
		}

		Graphics g = workImage.getGraphics();
		int color = paletteColor(curColor);
		for (y2 = selectedY; y2 < selectedY + selectedHeight; y2++) {
			for (x2 = selectedX; x2 < selectedX + selectedWidth; x2++) {
				// Every non-zero mask pixel is written both to pixels, indexed by absolute image
				// coordinates, and to workImage, keeping the two in step.
				if (ImageBridge.getPixel(x2, y2) != 0) {
					pixels[x2][y2] = curColor;
					g.setColor(color);
					g.fillRect(x2, y2, 1, 1);
				}
			}
		}
	}

	/**
	 * Rewrites the "pcdata" store as nine one-byte records and then exits the application. A
	 * failure while writing closes the store, if it is open, and the application still exits.
	 */
	static void saveSettings() {
		RecordStore recordStore = null;
		try {
			// The store is deleted first, so the records are written into a fresh store; a missing
			// store is ignored.
			MultiME.deleteRecordStore("pcdata", "tallavex.a2");
		} catch (RecordStoreException e) { }
		try {
			recordStore = MultiME.openRecordStore("pcdata", true, "tallavex.a2");
			byte[] b = new byte[1];

			// Record order: language, fastColorMatch, showHints, menu selection, autoClean, progressBars,
			// custom font, drive index, coordsFromOne. Each record is one byte, booleans as 1 or
			// 0.
			b[0] = (byte) Strings.language;
			recordStore.addRecord(b, 0, b.length);
			if (fastColorMatch) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (showHints) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (ControlSetupCanvas.joystickCursor) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (autoClean) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (progressBars) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);
			if (MainCanvas.useCustomFont) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);

			// The drive record is the position of the current path prefix in drivePrefixes,
			// compared by reference, or 0 when none matches.
			b[0] = 0;
			scanX = 0;
			while (scanX < MainCanvas.drivePrefixes.length) {
				if (MainCanvas.drivePrefixes[scanX] == FileBridge.pathPrefix) {
					b[0] = (byte) scanX;
				}
				scanX++;
			}
			recordStore.addRecord(b, 0, b.length);
			if (coordsFromOne) {
				b[0] = 1;
			} else {
				b[0] = 0;
			}
			recordStore.addRecord(b, 0, b.length);

			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e2) {
			} catch (RecordStoreException e2) {
			}
		}

		TallaVex.exit();
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	/**
	 * Sets the statics that have start values back to them and reports the class again; statics
	 * without a start value are left as they are.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("tallavex.a2");
		running = true;
		progressStep = 5;
		lastKey = -1;
		mode = 0;
		penY2 = 3;
		lineWeight = 1;
		keyFire = -26;
		keyUp = -59;
		keyDown = -60;
		keyLeft = -61;
		keyRight = -62;
		keyBack = -12;
		keyCall = -11;
		keySoftLeft = -1;
		keySoftRight = -4;
		keyPreview = -23;
		keyCamera = -20;
		keyOpen = -13;
		keySave = -14;
		previewX = 0;
		previewY = 0;
		previewWidth = 0;
		previewHeight = 0;
		pickingGifTransparent = false;
		pickingIcoTransparent = false;
		autoClean = true;
		progressBars = true;
		needsRepaint = true;
		multilineText = false;
		previewImage = Image.createImage(1, 1);
		previewZoomed = false;
		wideScreen = false;
		keysLocked = false;
		coordsFromOne = false;
		coordBase = 0;
		offsetY2 = 0;
		anchorX = 0;
		anchorY = 0;
		dragStartX = 0;
		clipX = 0;
		clipY = 0;
		guideColumns = new int[100];
		guideRows = new int[100];
		guideKinds = new int[100];
		guideCount = 0;
		showMenu = false;
		canvasWidth2 = 64;
		canvasHeight2 = 64;
		random = new Random();
		keyRepeat = false;
		repeatCount = 0;
		busy = false;
		progressTitle = "";
		progressText = "";
		progressValue = 0;
		progressMax = 0;
		previewShown = false;
		exitRequested = false;
		panelDirty = false;
		floodFillPending = false;
		borderFillPending = false;
		// 2050 entries: room for the 2048 bits of a 16x64 picture.
		pixelBits = new boolean[2050];
		clockIcons = new Image[3];
		typeIcons = new Image[3];
		toolGridImages = new Image[1];
		effectGridImages = new Image[1];
		selectionGridImages = new Image[1];
		palette = new byte[3 * 256];
		savedPalette = new byte[3 * 256];
		flagByte = new byte[1];
		fourBytes = new byte[4];
		fastColorMatch = true;
		showHints = true;
		dirtyFlag = false;
		viewX = 4;
		viewY = 18;
		pictureHeight = 16;
		pictureWidth = 16;
		sourceHeight = 0;
		sourceWidth = 0;
		languageCode = "";
		picturePath = "";
		errorText2 = "";
		errorText = "";
		bmpHeader = new byte[350];
	}

  /**
   * The editor's key handling. With keys locked nothing happens here. In Pre-View keys zoom and
   * pan, and with a message box open they answer it. Otherwise keys move the cursor, apply the
   * tool with 5 and open the menus, palette and grids.
   */
  public void __keyPressed(int keyCode)
  {
    if (!keysLocked) {
      // busy keeps keys out while a long job shows its progress.
      if (!previewShown & !busy)
      {
        if (messageBoxOpen)
        {
          // The left soft key and back answer no, but only to a question; the right soft key and
          // fire answer yes to any box.
          if ((keyCode == keySoftLeft | keyCode == keyBack) & MessageBox.currentState == MessageBox.stateQuestion) {
            MessageBox.answer = MessageBox.answerNo;
            messageBoxOpen = false;
          }
          if (keyCode == keySoftRight | keyCode == keyFire) {
            MessageBox.answer = MessageBox.answerYes;
            messageBoxOpen = false;
          }
          if ((keyCode == keySoftLeft | keyCode == keyBack) & MessageBox.currentState == MessageBox.stateQuestion
              | (keyCode == keySoftRight | keyCode == keyFire)) {
            // Commands are compared with == on string literals. This matches only when
            // commandToken holds the identical literal instance, which is the case for values
            // assigned from literals elsewhere.
            if (commandToken == "Выход из проги") {
              // Each handler clears commandToken before acting on the answer. A later check in
              // the same pass therefore cannot fire for the same command.
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes) {
                saveSettings();
              }
            }
            if (commandToken == "Авточистка") {
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes) {
                autoClean = !autoClean;
              }
            }
            if (commandToken == "Индикаторы") {
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes) {
                progressBars = !progressBars;
              }
            }
            if (commandToken == "Начало координат") {
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes)
              {
                // coordBase mirrors coordsFromOne as 1 or 0. Both must change together.
                coordsFromOne = !coordsFromOne;
                if (coordsFromOne) {
                  coordBase = 1;
                } else {
                  coordBase = 0;
                }
              }
            }
            if (commandToken == "Шрифт окон") {
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes)
              {
                MainCanvas.useCustomFont = !MainCanvas.useCustomFont;
                if (MainCanvas.useCustomFont)
                {
                  FontManager.loadFont(MainCanvas.fontPath);
                  fontLineHeight = FontManager.fontHeight;
                  labelHeight = fontLineHeight;
                }
                else
                {
                  // The monospace, bold, small system font.
                  labelHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
                  fontLineHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
                  FontManager.fontLoaded = false;
                  FontManager.fontData = null;
                }
              }
            }
            if (commandToken == "Извлечь FP") {
              commandToken = "";
              if (MessageBox.answer == MessageBox.answerYes)
              {
                // Motorola paths have no leading slash after the root prefix
                if (MainCanvas.deviceModel != "-=Motorola=-")
                {
                  try
                  {
                    new FileBridge();
                    if (FileBridge.getFileSize(FileBridge.pathPrefix + "/Pictures/Fonts") < 0)
                    {
                      try
                      {
                        new FileBridge();
                        FileBridge.makeDir(FileBridge.pathPrefix + "/Pictures");
                      }
                      catch (Exception e1) {}
                      try
                      {
                        new FileBridge();
                        FileBridge.makeDir(FileBridge.pathPrefix + "/Pictures/Fonts");
                      }
                      catch (Exception e1) {}
                    }
                  }
                  catch (Exception e1) {}
                  FileBrowser.currentPath = FileBridge.pathPrefix + "/Pictures/Fonts/";
                }
                else
                {
                  try
                  {
                    new FileBridge();
                    if (FileBridge.getFileSize(FileBridge.pathPrefix + "Pictures/Fonts") < 0)
                    {
                      try
                      {
                        new FileBridge();
                        FileBridge.makeDir(FileBridge.pathPrefix + "Pictures");
                      }
                      catch (Exception e1) {}
                      try
                      {
                        new FileBridge();
                        FileBridge.makeDir(FileBridge.pathPrefix + "Pictures/Fonts");
                      }
                      catch (Exception e1) {}
                    }
                  }
                  catch (Exception e1) {}
                  FileBrowser.currentPath = FileBridge.pathPrefix + "Pictures/Fonts/";
                }
                extractFont("tahoma15b");
                extractFont("tahoma8");
                extractFont("tnr10");
                extractFont("arial14");
              }
            }
            // This question keeps a token: it moves to the next stage, which runFileCommand takes
            // up.
            if ((commandToken == "Фото(MIDP2)3") & (MessageBox.currentState == MessageBox.stateQuestion)) {
              commandToken = "Фото(MIDP2)4";
              usePhotoMidp2 = MessageBox.answer == MessageBox.answerYes;
            }
            // A full redraw removes the box from the screen.
            repaintAll = true;
            repaint();
            serviceRepaints();
          }
        }
        else
        {
          if (keyRepeat) {
            repeatCount++;
          } else {
            repeatCount = 0;
          }
          // Held keys move the cursor faster, except while drawing a line
          if (keyRepeat & (tool < 1 | tool > 2 | tool == 1 & !penDown))
          {
            // After a single press, the second repeat moves 5 cells, the fourth 10 and the seventh
            // 20.
            if (repeatCount < 3) {
              cursorStep = 5;
            } else if (repeatCount < 6) {
              cursorStep = 10;
            } else {
              cursorStep = 20;
            }
            keyRepeat = false;
          }
          else
          {
            cursorStep = 1;
          }
          // Without the joystick cursor the number keys and the joystick swap codes. The KEY_NUM
          // tests below then move the cursor and the game-action tests open menus, so this swap
          // decides which key set does which.
          if (!ControlSetupCanvas.joystickCursor)
          {
            if (keyCode == KEY_NUM2) {
              keyCode = keyUp;
            } else if (keyCode == keyUp) {
              keyCode = KEY_NUM2;
            }
            if (keyCode == KEY_NUM8) {
              keyCode = keyDown;
            } else if (keyCode == keyDown) {
              keyCode = KEY_NUM8;
            }
            if (keyCode == KEY_NUM4) {
              keyCode = keyLeft;
            } else if (keyCode == keyLeft) {
              keyCode = KEY_NUM4;
            }
            if (keyCode == KEY_NUM6) {
              keyCode = keyRight;
            } else if (keyCode == keyRight) {
              keyCode = KEY_NUM6;
            }
          }
          // From here on, fire acts as 5.
          if (keyCode == keyFire) {
            keyCode = KEY_NUM5;
          }
          // Each move key works the same way. At an edge of the largest view a full redraw is
          // asked for, and with the pen down a line from the drawn cursor is marked and painted
          // first. Then the cursor moves by cursorStep, and runQueuedDrawing scrolls and clamps it
          // on the next paint. Key 1 moves up and left.
          if (keyCode == KEY_NUM1)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            // keepTrail is set after this repaint, so the repaint after the move does not apply
            // the pen again.
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX -= cursorStep;
            viewCursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 2 moves up.
          if (keyCode == KEY_NUM2)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 3 moves up and right.
          if (keyCode == KEY_NUM3)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX += cursorStep;
            viewCursorY -= cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 4 moves left.
          if (keyCode == KEY_NUM4)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX -= cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 6 moves right.
          if (keyCode == KEY_NUM6)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX += cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 7 moves down and left.
          if (keyCode == KEY_NUM7)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX -= cursorStep;
            viewCursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 8 moves down.
          if (keyCode == KEY_NUM8)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          // Key 9 moves down and right.
          if (keyCode == KEY_NUM9)
          {
            keepTrail = false;
            if (cursorAtEdge())
            {
              if (tool == 1 & penDown)
              {
                drawnCursorX = viewCursorX;
                drawnCursorY = viewCursorY;
                linePending = true;
                repaint();
                serviceRepaints();
              }
              repaintAll = true;
            }
            if (cursorBeyondEdge() & tool == 1 & penDown)
            {
              drawnCursorX = viewCursorX;
              drawnCursorY = viewCursorY;
              linePending = true;
              repaint();
              serviceRepaints();
              keepTrail = true;
            }
            viewCursorX += cursorStep;
            viewCursorY += cursorStep;
            repaint();
            serviceRepaints();
          }
          if (keyCode == KEY_NUM5)
          {
            panelDirty = true;
            // While selecting, the two presses mark opposite corners; the dispatcher then sets
            // the selection from them
            if (commandToken == "Выделить2")
            {
              endX = viewCursorX + scrollX;
              endY = viewCursorY + scrollY;
              if (clickCount++ == 0)
              {
                startX = endX;
                startY = endY;
              }
              repaint();
              serviceRepaints();
              return;
            }
            // Tools 0 to 2 take a snapshot. The pen toggles down or up, and tool 0 paints the cell
            // under the cursor at once.
            if (tool < 3)
            {
              saveState();
              if (tool == 1) {
                penDown = !penDown;
              }
              if (tool == 0)
              {
                pixels[viewCursorX + scrollX][viewCursorY + scrollY] = curColor;
                fillWorkImage(viewCursorX + scrollX, viewCursorY + scrollY, pixels[viewCursorX + scrollX][viewCursorY + scrollY], 1, 1);
              }
            }
            // Two-click shapes: the first click fixes the start point, the second draws
            if ((tool > 4) & (tool < 13))
            {
              if (clickCount == 1)
              {
                // Second click: shapes are drawn black on a white shapeImage. The result is then
                // merged through thickenShape or PaintCanvas.mergeShape.
                saveState();
                clickCount = 0;
                // The end point is where the cursor was last drawn, in picture cells.
                endX = drawnCursorX + scrollX;
                endY = drawnCursorY + scrollY;
                shapeGraphics = shapeImage.getGraphics();
                shapeGraphics.setColor(255, 255, 255);
                shapeGraphics.fillRect(0, 0, shapeImage.getWidth(), shapeImage.getHeight());
                shapeGraphics.setColor(0, 0, 0);
                if (tool == 5)
                {
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawLine(startX, startY, endX, endY);
                }
                if (tool == 6)
                {
                  // The outline ellipse is fitted to the box between the two points, so the
                  // corners are put in order first.
                  if (endX < startX)
                  {
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawArc(startX, startY, endX - startX, endY - startY, 0, 360);
                }
                if (tool == 7)
                {
                  // Filled shapes cover both end cells, since fillArc and fillRect fill exactly
                  // width by height pixels, so the far edge moves out by one. Clicks at x 2 and 5
                  // fill columns 2..5, width 4; clicked in reverse order, startX becomes 6 before
                  // the swap and the result is the same.
                  if (endX >= startX) {
                    endX++;
                  }
                  if (endY >= startY) {
                    endY++;
                  }
                  if (endX < startX)
                  {
                    startX++;
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    startY++;
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.fillArc(startX, startY, endX - startX, endY - startY, 0, 360);
                }
                if (tool == 8)
                {
                  // The first point is the centre and the second sets the radii: centre (10, 10)
                  // and point (14, 12) give an ellipse 8 wide and 4 tall in a box from (6, 8).
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawArc(startX - Math.abs(endX - startX), startY - Math.abs(endY - startY),
                      2 * Math.abs(endX - startX), 2 * Math.abs(endY - startY), 0, 360);
                }
                if (tool == 9)
                {
                  shapeGraphics.fillArc(startX - Math.abs(endX - startX), startY - Math.abs(endY - startY),
                      2 * Math.abs(endX - startX) + 1, 2 * Math.abs(endY - startY) + 1, 0, 360);
                  // The ellipse is clipped at the top edge: fill the cut-off part up to the border
                  if ((Math.abs(endY - startY) > startY) & (startY > 0))
                  {
                    int leftX = -1;
                    int rightX = -1;
                    ImageBridge.prepareImage(shapeImage);
                    // Both scans read row startY - 1. rightX keeps the value from the last
                    // matching column to the right and leftX from the last one to the left, and a
                    // side left at -1 falls back to the picture edge.
                    for (int x = startX; x < pictureWidth; x++) {
                      if (ImageBridge.getPixel(x, startY - 1) != 0) {
                        rightX = x - 1;
                      }
                    }
                    if (rightX == -1) {
                      rightX = pictureWidth - 1;
                    }
                    for (int x = startX; x > -1; x--) {
                      if (ImageBridge.getPixel(x, startY - 1) != 0) {
                        leftX = x + 1;
                      }
                    }
                    if (leftX == -1) {
                      leftX = 0;
                    }
                    shapeGraphics.fillRect(leftX, 0, rightX - leftX, startY);
                  }
                }
                if (tool == 10)
                {
                  if (endX < startX)
                  {
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  // drawRect covers width + 1 by height + 1 pixels, so the outline passes through
                  // both clicked cells without the adjustment the filled shapes need.
                  shapeGraphics.drawRect(startX, startY, endX - startX, endY - startY);
                }
                if (tool == 11)
                {
                  if (endX >= startX) {
                    endX++;
                  }
                  if (endY >= startY) {
                    endY++;
                  }
                  if (endX < startX)
                  {
                    startX++;
                    int tmp = startX;
                    startX = endX;
                    endX = tmp;
                  }
                  if (endY < startY)
                  {
                    startY++;
                    int tmp = startY;
                    startY = endY;
                    endY = tmp;
                  }
                  shapeGraphics.fillRect(startX, startY, endX - startX, endY - startY);
                }
                if (tool == 12)
                {
                  // Polyline: the end point becomes the start of the next segment
                  shapeGraphics.setStrokeStyle(strokeStyle);
                  shapeGraphics.drawLine(startX, startY, endX, endY);
                  clickCount = 1;
                  startX = drawnCursorX + scrollX;
                  startY = drawnCursorY + scrollY;
                }
                // The stroke is reset to solid. Above weight 1, thickenShape grows the shape and
                // paints it; otherwise mergeShape merges it.
                shapeGraphics.setStrokeStyle(Graphics.SOLID);
                if (lineWeight > 1) {
                  thickenShape();
                } else {
                  PaintCanvas.mergeShape();
                }
                repaintAll = true;
              }
              else if (clickCount == 0)
              {
                clickCount = 1;
                startX = drawnCursorX + scrollX;
                startY = drawnCursorY + scrollY;
                panelDirty = true;
              }
            }
            // Triangle: three clicks
            if (tool == 13)
            {
              if (clickCount == 0)
              {
                clickCount = 1;
                startX = drawnCursorX + scrollX;
                startY = drawnCursorY + scrollY;
                panelDirty = true;
              }
              else if (clickCount == 1)
              {
                clickCount = 2;
                endX = drawnCursorX + scrollX;
                endY = drawnCursorY + scrollY;
                panelDirty = true;
              }
              else if (clickCount == 2)
              {
                saveState();
                clickCount = 0;
                shapeGraphics = shapeImage.getGraphics();
                shapeGraphics.setColor(255, 255, 255);
                shapeGraphics.fillRect(0, 0, shapeImage.getWidth(), shapeImage.getHeight());
                shapeGraphics.setColor(0, 0, 0);
                shapeGraphics.setStrokeStyle(strokeStyle);
                shapeGraphics.drawLine(startX, startY, endX, endY);
                // The third point is the cursor itself: the sides run from each stored point to it
                // and between the two.
                shapeGraphics.drawLine(drawnCursorX + scrollX, drawnCursorY + scrollY, endX, endY);
                shapeGraphics.drawLine(drawnCursorX + scrollX, drawnCursorY + scrollY, startX, startY);
                if (lineWeight > 1) {
                  thickenShape();
                } else {
                  PaintCanvas.mergeShape();
                }
                repaintAll = true;
              }
            }
            // The fills are queued and run on the next paint through runQueuedDrawing.
            if (tool == 3)
            {
              saveState();
              floodFillPending = true;
              repaintAll = true;
            }
            if (tool == 4)
            {
              saveState();
              borderFillPending = true;
              repaintAll = true;
            }
            if (tool == 14)
            {
              linePending = false;
              repaintAll = false;
              setDisplay(new TextEditorScreen());
            }
            repaint();
            serviceRepaints();
          }
          if (keyCode == keySoftLeft)
          {
            if (pictureType > 0)
            {
              // In bit mode, 255 - curColor toggles between the two values 0 and 255, stored as
              // bytes. No palette screen is shown.
              curColor = (byte) (255 - curColor);
              panelDirty = true;
              repaint();
              serviceRepaints();
            }
            else
            {
              // Colour pictures open the palette with both colours marked.
              PaletteCanvas.fgCursor = toUnsigned(curColor);
              PaletteCanvas.bgCursor = toUnsigned(altColor);
              setDisplay(new PaletteCanvas());
            }
          }
          if (keyCode == keyCall)
          {
            // The call key toggles the stroke style between solid and dotted.
            if (strokeStyle == Graphics.SOLID)
            {
              strokeStyle = Graphics.DOTTED;
            }
            else
            {
              strokeStyle = Graphics.SOLID;
            }
            panelDirty = true;
            repaint();
            serviceRepaints();
          }
          // Game actions other than the number keys: right opens menu 2. Excluding KEY_NUM6 keeps
          // 6, which getGameAction also maps to RIGHT, for the cursor.
          if ((getGameAction(keyCode) == RIGHT) & (keyCode != KEY_NUM6))
          {
            ListMenuCanvas.currentMenu = 2;
            repaintAll = true;
            setDisplay(new ListMenuCanvas());
          }
          if ((getGameAction(keyCode) == LEFT) & (keyCode != KEY_NUM4))
          {
            // For a 32x32 bit picture left opens menu 3; otherwise it swaps the two colours.
            if ((pictureHeight == 32) & (pictureWidth == 32) & (pictureType > 0))
            {
              ListMenuCanvas.currentMenu = 3;
              repaintAll = true;
              setDisplay(new ListMenuCanvas());
            }
            else
            {
              byte tmp = curColor;
              curColor = altColor;
              altColor = tmp;
              panelDirty = true;
              repaint();
              serviceRepaints();
            }
          }
          if ((getGameAction(keyCode) == DOWN) & (keyCode != KEY_NUM8))
          {
            // Down picks up the cell's colour. If the cell already has the current colour, a
            // second press swaps the current and alternate colours.
            if (curColor != pixels[viewCursorX + scrollX][viewCursorY + scrollY])
            {
              curColor = pixels[viewCursorX + scrollX][viewCursorY + scrollY];
            }
            else
            {
              curColor = altColor;
              altColor = pixels[viewCursorX + scrollX][viewCursorY + scrollY];
            }
            panelDirty = true;
            repaint();
            serviceRepaints();
          }
          if ((getGameAction(keyCode) == UP) & (keyCode != KEY_NUM2))
          {
            // Up exchanges the picture with the snapshot: one level of undo, and a second press
            // redoes it.
            swapBuffers();
            undoPending = true;
            repaintAll = true;
            repaint();
            serviceRepaints();
          }
          if (keyCode == KEY_NUM0)
          {
            // Key 0 opens menu 1.
            ListMenuCanvas.currentMenu = 1;
            repaintAll = true;
            setDisplay(new ListMenuCanvas());
          }
          // Back, or the preview key on one device model, toggles Pre-View.
          if ((keyCode == keyBack) | (MainCanvas.deviceModel == "-=Motorola=-") & (keyCode == keyPreview))
          {
            previewShown = !previewShown;
            previewZoomed = false;
            previewX = 0;
            previewY = 0;
            repaintAll = true;
            repaint();
            serviceRepaints();
          }
          if (keyCode == keySoftRight)
          {
            // Pending clicks are dropped before the tool grid opens.
            if (clickCount != 0) {
              clickCount = 0;
            }
            keepTrail = true;
            ToolGridCanvas.mode = 0;
            setDisplay(new ToolGridCanvas());
          }
          if (keyCode == keyOpen)
          {
            commandToken = "Открыть...";
            repaint();
            serviceRepaints();
          }
          if (keyCode == keySave)
          {
            commandToken = "Сохранить...";
            repaint();
            serviceRepaints();
          }
          // Star opens grid 1 only for colour pictures; pound opens grid 2 for any picture.
          if ((keyCode == KEY_STAR) & (pictureType == 0))
          {
            keepTrail = true;
            ToolGridCanvas.mode = 1;
            setDisplay(new ToolGridCanvas());
          }
          if (keyCode == KEY_POUND)
          {
            keepTrail = true;
            ToolGridCanvas.mode = 2;
            setDisplay(new ToolGridCanvas());
          }
          // On one device model the camera key starts the photo question.
          if ((MainCanvas.deviceModel == "-=Siemens=-") & (keyCode == keyCamera))
          {
            commandToken = "Фото";
            repaint();
            serviceRepaints();
          }
        }
      }
      else
      {
        if (!busy)
        {
          // The pannable size is the picture's, or the zoomed image's while zoomed.
          if (!previewZoomed)
          {
            previewWidth = pictureWidth;
            previewHeight = pictureHeight;
          }
          else
          {
            previewWidth = previewImage.getWidth();
            previewHeight = previewImage.getHeight();
          }
          if ((keyCode == KEY_NUM5) | (keyCode == keyFire))
          {
            // The offset is clamped with the size measured before the toggle. The far edge is kept
            // at or past the screen edge, then the near edge at or left of 0; for a picture
            // smaller than the screen the second rule wins and leaves it at 0.
            previewZoomed = !previewZoomed;
            if (previewX + previewWidth < screenWidth) {
              previewX = screenWidth - previewWidth;
            }
            if (previewX > 0) {
              previewX = 0;
            }
            if (previewY + previewHeight < screenHeight) {
              previewY = screenHeight - previewHeight;
            }
            if (previewY > 0) {
              previewY = 0;
            }
            repaint();
            serviceRepaints();
          }
          // Panning moves 20 pixels a press, and only along a side larger than the screen: a
          // 300-wide image on a 176-wide screen stops at previewX = -124.
          if (previewWidth > screenWidth)
          {
            if ((keyCode == KEY_NUM6) | (keyCode == keyRight))
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              repaint();
              serviceRepaints();
            }
            if ((keyCode == KEY_NUM4) | (keyCode == keyLeft))
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
          if (previewHeight > screenHeight)
          {
            if ((keyCode == KEY_NUM8) | (keyCode == keyDown))
            {
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if ((keyCode == KEY_NUM2) | (keyCode == keyUp))
            {
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
          // The diagonal keys pan only when both sides are larger than the screen; 9, 7, 3 and 1
          // combine the two axes.
          if ((previewHeight > screenHeight) & (previewWidth > screenWidth))
          {
            if (keyCode == KEY_NUM9)
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == KEY_NUM7)
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              previewY -= 20;
              if (previewY + previewHeight < screenHeight) {
                previewY = screenHeight - previewHeight;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == KEY_NUM3)
            {
              previewX -= 20;
              if (previewX + previewWidth < screenWidth) {
                previewX = screenWidth - previewWidth;
              }
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
            if (keyCode == KEY_NUM1)
            {
              previewX += 20;
              if (previewX > 0) {
                previewX = 0;
              }
              previewY += 20;
              if (previewY > 0) {
                previewY = 0;
              }
              repaint();
              serviceRepaints();
            }
          }
        }
        // Back, pound or the preview key on one device model leave Pre-View.
        if ((!busy) & ((keyCode == keyBack) | (keyCode == KEY_POUND)
            | (MainCanvas.deviceModel == "-=Motorola=-") & (keyCode == keyPreview)))
        {
          previewShown = !previewShown;
          exitRequested = false;
          repaintAll = true;
          repaint();
          serviceRepaints();
        }
      }
    }
  }

    /**
     * Holding pound while locked unlocks the keys; any other repeat sets keyRepeat and runs as a
     * press, which speeds up the cursor.
     */
    public void __keyRepeated(int keyCode) {
        // '#' while keysLocked stops the repaint task and switches the light back on where supported
        if (keyCode == KEY_POUND && keysLocked) {
            repaintTask.cancel();
            // This branch only runs while keysLocked is true, so this toggle always leaves keysLocked
            // false. That also stops any run() still queued from repainting.
            keysLocked = !keysLocked;
            try {
                Class.forName("com.siemens.mp.game.Light");
                LightController.turnOn();
            } catch (Exception exception) {}
            repaint();
            // serviceRepaints() blocks until the pending paint has finished. The unlocked screen
            // is therefore drawn before this key event returns.
            serviceRepaints();
            return;
        }
        keyRepeat = true;
        // Every repeated key except '#' while keysLocked acts as a normal press.
        __keyPressed(keyCode);
    }

    /**
     * MultiME receives the release; __keyReleased does nothing.
     */
    @Override
    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {}

    /**
     * Sets the statics to false, 0 or null, which releases the buffers, images, palette and
     * strings.
     */
    public static void staticSuperCleaningRoutine() {
        running = false;
        progressStep = 0;
        lastKey = 0;
        usePhotoMidp2 = false;
        mode = 0;
        cursorX = 0;
        penY2 = 0;
        penWidth = 0;
        lineWeight = 0;
        shapeGraphics = null;
        strokeStyle = 0;
        keyFire = 0;
        keyUp = 0;
        keyDown = 0;
        keyLeft = 0;
        keyRight = 0;
        keyBack = 0;
        keyCall = 0;
        keySoftLeft = 0;
        keySoftRight = 0;
        keyPreview = 0;
        keyCamera = 0;
        keyOpen = 0;
        keySave = 0;
        previewX = 0;
        previewY = 0;
        previewWidth = 0;
        previewHeight = 0;
        pickingGifTransparent = false;
        pickingIcoTransparent = false;
        autoClean = false;
        progressBars = false;
        needsRepaint = false;
        multilineText = false;
        previewImage = null;
        previewZoomed = false;
        wideScreen = false;
        keysLocked = false;
        coordsFromOne = false;
        coordBase = 0;
        offsetY2 = 0;
        anchorX = 0;
        anchorY = 0;
        dragStartX = 0;
        clipX = 0;
        clipY = 0;
        guideColumns = null;
        guideRows = null;
        guideKinds = null;
        guideCount = 0;
        showMenu = false;
        canvasWidth2 = 0;
        canvasHeight2 = 0;
        random = null;
        shapeImage = null;
        repaintAll = false;
        loaded = false;
        wideLayout = false;
        undoPending = false;
        textEditing = false;
        explodedView = false;
        doubleSize = false;
        rebuildPending = false;
        messageBoxOpen = false;
        justLoaded = false;
        saveRequested = false;
        pictureType = 0;
        savedPictureType = 0;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        scrollStep = 0;
        holdCount = 0;
        labelHeight = 0;
        savedPictureWidth = 0;
        savedPictureHeight = 0;
        clickCount = 0;
        cursorStep = 0;
        penDown = false;
        keepTrail = false;
        linePending = false;
        keyRepeat = false;
        repeatCount = 0;
        busy = false;
        applyToAll = false;
        horizontalGradient = false;
        progressTitle = null;
        progressText = null;
        progressValue = 0;
        progressMax = 0;
        effectStrength = 0;
        previewShown = false;
        exitRequested = false;
        panelDirty = false;
        floodFillPending = false;
        borderFillPending = false;
        pixelBits = null;
        appIcon = null;
        clockIcons = null;
        typeIcons = null;
        toolGridImages = null;
        effectGridImages = null;
        selectionGridImages = null;
        curColor = 0;
        altColor = 0;
        canvasWidth = 0;
        alignedWidth = 0;
        canvasHeight = 0;
        alignedHeight = 0;
        pixels = null;
        scratchPixels = null;
        savedPixels = null;
        bufferPixels = null;
        bufferReady = false;
        bufferWidth = 0;
        bufferHeight = 0;
        bufferImage = null;
        palette = null;
        scratchBytes = null;
        savedPalette = null;
        flagByte = null;
        fourBytes = null;
        workImage = null;
        fastColorMatch = false;
        showHints = false;
        dirtyFlag = false;
        viewX = 0;
        viewY = 0;
        viewCursorX = 0;
        viewCursorY = 0;
        drawnCursorX = 0;
        drawnCursorY = 0;
        scrollX = 0;
        scrollY = 0;
        saveBmChoice = 0;
        exportBmp24Choice = 0;
        openBmChoice = 0;
        import16x64Choice = 0;
        export16x64Choice = 0;
        importGifChoice = 0;
        importWbmpChoice = 0;
        tool = 0;
        maxUndo = 0;
        chosenEffect = 0;
        chosenSelectionOp = 0;
        dataSize = 0;
        fileSize = 0;
        rowBytes = 0;
        pasteX = 0;
        pasteY = 0;
        importImageChoice = 0;
        exportWbmpChoice = 0;
        exportGifStage = 0;
        exportIcoStage = 0;
        scanX = 0;
        scanY = 0;
        commandToken = null;
        dataSizeByte = 0;
        fileSizeByte = 0;
        pictureHeight = 0;
        pictureWidth = 0;
        sourceHeight = 0;
        sourceWidth = 0;
        maxViewWidth = 0;
        maxViewHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        selectedX = 0;
        selectedY = 0;
        selectedWidth = 0;
        selectedHeight = 0;
        savedSelectedX = 0;
        savedSelectedY = 0;
        savedSelectedWidth = 0;
        savedSelectedHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        fontLineHeight = 0;
        titleText = null;
        languageCode = null;
        picturePath = null;
        errorText2 = null;
        errorText = null;
        bmpHeader = null;
        randomSeed = 0;
    }
}
