package tallavex;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PaintCanvas2 extends Canvas implements CommandListener, PublicKeys {

    static boolean initialized;
    static int screenWidth;
    static int screenHeight;
    static boolean running;
    static int cursorX;
    static int cursorY;
    static int penColor;
    static int backColor;
    static int toolIndex;
    static Graphics bufferGraphics;
    static int brushSize;
    static int zoomLevel;
    static int scrollX;
    static int scrollY;
    static int imageWidth;
    static int imageHeight;
    static int frameIndex;
    static int frameCount;
    static int menuIndex;
    static int menuTop;
    static int menuCount;
    static int selectionX;
    static int selectionY;
    static int selectionWidth;
    static int selectionHeight;
    static int clipWidth;
    static int clipHeight;
    static int tickCount;
    static boolean dirty;
    static boolean gridVisible;
    static boolean zoomed;
    static boolean selecting;
    static boolean hasSelection;
    static boolean clipboardFull;
    static Image bufferImage;
    static boolean menuVisible;
    static boolean dialogVisible;
    static boolean paused;
    static boolean soundOn;
    static int lineStartX;
    static int lineStartY;
    static int lineEndX;
    static int lineEndY;
    static int gridSize;
    static int gridColor;
    static int paletteIndex;
    static int[] paletteColors;
    static int[] colorTable;
    static int[] pixelBuffer;
    static int paletteSize;
    static boolean paletteVisible;
    static int undoIndex;
    static int undoCount;
    static Random random;
    static Image cursorImage;
    static boolean fillMode;
    static boolean lineMode;
    static boolean rectMode;
    static boolean ovalMode;
    static boolean textMode;
    static boolean pickMode;
    static boolean eraseMode;
    static boolean mirrorX;
    static boolean mirrorY;
    static boolean filledShapes;
    static boolean saving;
    static int dialogState;
    static int dialogResult;
    static int textX;
    static int textY;
    static int fontStyle;
    static int fontSize;
    static int lastKey;
    static int repeatCount;
    static int stampX;
    static int stampY;
    static int stampIndex;
    static int stampCount;
    static int shapeType;
    static boolean loading;
    static boolean helpVisible;
    static boolean infoVisible;
    static boolean keyRepeating;
    static int animationSpeed;
    static boolean exitConfirm;
    static boolean fullScreen;
    static boolean cursorVisible;
    static String fileName;
    static String statusText;
    static int textCursor;
    static int textLength;
    static int textScroll;
    static boolean animating;
    static boolean playing;
    static boolean looping;
    static boolean onionSkin;
    static boolean modified;
    static boolean[] layerVisible;
    static Image paletteImage;
    static Image[] toolIcons;
    static Image[] menuIcons;
    static Image[] brushImages;
    static Image[] frameImages;
    static Image[] undoImages;
    static byte currentTool;
    static byte currentBrush;
    static int patternIndex;
    static int patternCount;
    static int brushIndex;
    static int brushCount;
    static byte[][] frameData;
    static byte[][] undoData;
    static byte[][] clipData;
    static byte[][] patternData;
    static boolean undoAvailable;
    static int undoLimit;
    static int redoCount;
    static Image previewImage;
    static byte[] imageData;
    static byte[] rowBuffer;
    static byte[] paletteData;
    static byte[] headerData;
    static byte[] fileBuffer;
    static Image backgroundImage;
    static boolean redoAvailable;
    static boolean sizeChanged;
    static boolean pointerDown;
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    static int dragStartX;
    static int dragStartY;
    static int dragEndX;
    static int dragEndY;
    static int moveStep;
    static int moveSpeed;
    static int keyHoldTime;
    static int pointerX;
    static int pointerY;
    static int lastPointerX;
    static int lastPointerY;
    static int fontHeight;
    static int fontWidth;
    static int lineHeight;
    static int titleHeight;
    static int barHeight;
    static int menuWidth;
    static int menuHeight;
    static int targetX;
    static int targetY;
    static int previewX;
    static int previewY;
    static int previewWidth;
    static int previewHeight;
    static int paletteX;
    static int paletteY;
    static String titleText;
    static byte fillStyle;
    static byte lineStyle;
    static int fileIndex;
    static int fileCount;
    static int fileSize;
    static int fileOffset;
    static int saveSlot;
    static int slotCount;
    static int errorCode;
    static int colorRed;
    static int colorGreen;
    static int colorBlue;
    static int colorComponent;
    static int sliderValue;
    static int sliderMin;
    static int sliderMax;
    static int sliderStep;
    static int timerDelay;
    static int lightTimeout;
    static int idleTicks;
    static int frameDelay;
    static String messageText;
    static String promptText;
    static String inputText;
    static String labelText;
    static String errorText;
    static byte[] settingsData;
    static int screenState;
    RepaintTask repaintTask;

    public void __keyRepeated(int keyCode) {
        // '#' while paused stops the repaint task and switches the light back on where supported
        if (keyCode == KEY_POUND && paused) {
            // Cancel the task before clearing the pause flag. A cancelled TimerTask can never be
            // scheduled again, so pausing again later needs a new RepaintTask instance.
            repaintTask.cancel();
            // This branch only runs while paused is true, so this toggle always leaves paused
            // false. That also stops any run() still queued from repainting.
            paused = !paused;
            // Class.forName checks whether the vendor light class exists on this device before
            // LightController is touched. Without it, a device lacking the class could fail when
            // LightController links against it.
            try {
                Class.forName("com.siemens.mp.game.Light");
                LightController.turnOn();
            } catch (Exception exception) {}
            repaint();
            // serviceRepaints() blocks until the pending paint has finished. The un-paused screen
            // is therefore drawn before this key event returns.
            serviceRepaints();
            return;
        }
        // Set before delegating so __keyPressed can tell a held key from a fresh press. Nothing
        // here resets the flag, so the code that reads it has to clear it.
        keyRepeating = true;
        // Every repeated key except '#' while paused acts as a normal press.
        __keyPressed(keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
        // Releases go through MultiME rather than being handled here. Any handling of a release
        // lands in __keyReleased, which ignores it.
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {}

    /**
     * Puts every static field back to its Java default: 0, false or null. This keeps state from
     * one run from leaking into the next while the class stays loaded. A static field added to
     * this class must also be reset here. The instance field repaintTask is not touched.
     */
    public static void staticSuperCleaningRoutine() {
        initialized = false;
        screenWidth = 0;
        screenHeight = 0;
        running = false;
        cursorX = 0;
        cursorY = 0;
        penColor = 0;
        backColor = 0;
        toolIndex = 0;
        // Images and buffers are dropped so they can be garbage collected. Any code that runs
        // after this and before re-initialisation must handle these nulls.
        bufferGraphics = null;
        brushSize = 0;
        zoomLevel = 0;
        scrollX = 0;
        scrollY = 0;
        imageWidth = 0;
        imageHeight = 0;
        frameIndex = 0;
        frameCount = 0;
        menuIndex = 0;
        menuTop = 0;
        menuCount = 0;
        selectionX = 0;
        selectionY = 0;
        selectionWidth = 0;
        selectionHeight = 0;
        clipWidth = 0;
        clipHeight = 0;
        tickCount = 0;
        dirty = false;
        gridVisible = false;
        zoomed = false;
        selecting = false;
        hasSelection = false;
        clipboardFull = false;
        bufferImage = null;
        menuVisible = false;
        dialogVisible = false;
        paused = false;
        soundOn = false;
        lineStartX = 0;
        lineStartY = 0;
        lineEndX = 0;
        lineEndY = 0;
        gridSize = 0;
        gridColor = 0;
        paletteIndex = 0;
        paletteColors = null;
        colorTable = null;
        pixelBuffer = null;
        paletteSize = 0;
        paletteVisible = false;
        undoIndex = 0;
        undoCount = 0;
        // random becomes null, so it must be recreated before any use after a reset.
        random = null;
        cursorImage = null;
        fillMode = false;
        lineMode = false;
        rectMode = false;
        ovalMode = false;
        textMode = false;
        pickMode = false;
        eraseMode = false;
        mirrorX = false;
        mirrorY = false;
        filledShapes = false;
        saving = false;
        dialogState = 0;
        dialogResult = 0;
        textX = 0;
        textY = 0;
        fontStyle = 0;
        fontSize = 0;
        lastKey = 0;
        repeatCount = 0;
        stampX = 0;
        stampY = 0;
        stampIndex = 0;
        stampCount = 0;
        shapeType = 0;
        loading = false;
        helpVisible = false;
        infoVisible = false;
        keyRepeating = false;
        animationSpeed = 0;
        exitConfirm = false;
        fullScreen = false;
        cursorVisible = false;
        fileName = null;
        statusText = null;
        textCursor = 0;
        textLength = 0;
        textScroll = 0;
        animating = false;
        playing = false;
        looping = false;
        onionSkin = false;
        modified = false;
        layerVisible = null;
        paletteImage = null;
        toolIcons = null;
        menuIcons = null;
        brushImages = null;
        frameImages = null;
        undoImages = null;
        currentTool = 0;
        currentBrush = 0;
        patternIndex = 0;
        patternCount = 0;
        brushIndex = 0;
        brushCount = 0;
        frameData = null;
        undoData = null;
        clipData = null;
        patternData = null;
        undoAvailable = false;
        undoLimit = 0;
        redoCount = 0;
        previewImage = null;
        imageData = null;
        rowBuffer = null;
        paletteData = null;
        headerData = null;
        fileBuffer = null;
        backgroundImage = null;
        redoAvailable = false;
        sizeChanged = false;
        pointerDown = false;
        viewX = 0;
        viewY = 0;
        viewWidth = 0;
        viewHeight = 0;
        dragStartX = 0;
        dragStartY = 0;
        dragEndX = 0;
        dragEndY = 0;
        moveStep = 0;
        moveSpeed = 0;
        keyHoldTime = 0;
        pointerX = 0;
        pointerY = 0;
        lastPointerX = 0;
        lastPointerY = 0;
        fontHeight = 0;
        fontWidth = 0;
        lineHeight = 0;
        titleHeight = 0;
        barHeight = 0;
        menuWidth = 0;
        menuHeight = 0;
        targetX = 0;
        targetY = 0;
        previewX = 0;
        previewY = 0;
        previewWidth = 0;
        previewHeight = 0;
        paletteX = 0;
        paletteY = 0;
        titleText = null;
        fillStyle = 0;
        lineStyle = 0;
        fileIndex = 0;
        fileCount = 0;
        fileSize = 0;
        fileOffset = 0;
        saveSlot = 0;
        slotCount = 0;
        errorCode = 0;
        colorRed = 0;
        colorGreen = 0;
        colorBlue = 0;
        colorComponent = 0;
        sliderValue = 0;
        sliderMin = 0;
        sliderMax = 0;
        sliderStep = 0;
        timerDelay = 0;
        lightTimeout = 0;
        idleTicks = 0;
        frameDelay = 0;
        messageText = null;
        promptText = null;
        inputText = null;
        labelText = null;
        errorText = null;
        settingsData = null;
        screenState = 0;
    }

    /**
     * Timer task that keeps the canvas repainting only while the canvas is paused. Being an inner
     * class, each task belongs to one canvas instance, and repaint() targets that canvas.
     */
    class RepaintTask extends TimerTask {

        static {
            // Reports this class to MultiME the first time it is loaded.
            MultiME.classLoaded("tallavex.a2$a");
        }

        public void run() {
            // The flag is read at every tick. Clearing paused stops the repaints even before the
            // task is cancelled.
            if (paused) {
                repaint();
                // Each tick waits for its paint to finish, so slow paints delay later ticks
                // instead of piling up.
                serviceRepaints();
            }
        }

        /**
         * Repeats the registration from the static initializer. This lets MultiME register the
         * class again after a reset, since the static block runs only once per load.
         */
        public static void staticClinitSuperClone() {
            MultiME.classLoaded("tallavex.a2$a");
        }

        /**
         * The task has no static state, so there is nothing to reset.
         */
        public static void staticSuperCleaningRoutine() {}
    }
}
