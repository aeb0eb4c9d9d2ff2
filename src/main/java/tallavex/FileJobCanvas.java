/*
 * Loads pictures from files into the editor's palette-indexed pixel grid and writes that grid back
 * out. It covers BMP at 1, 4, 8 and 24 bits, WBMP, a 16x64 one-bit BMP shown as a 32x32 picture,
 * GIF with its own LZW decoder and encoder, animated GIF frames, a 16x16 icon, platform-decoded
 * images and a resized 24-bit BMP export. pendingJob chooses the job: runPendingJob copies the
 * editor's fields and array references in through pullState, calls one loader or saver, then
 * copies size, type and paths back and hands the display back to the editor. paint either runs the
 * pending job at once or shows a waiting screen until __keyReleased runs it, and while busy is set
 * it draws a title, an icon and a progress bar from status fields that each long loop refreshes
 * through updateProgress. Almost all state is static and shared by every job, including the LZW
 * bit, packet and hash-table fields, so only one job may run at a time.
 */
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
 * Nearly every field is static, so jobs pass data to each other and to the editor through them;
 * only headerBuffer and the two LZW hash tables belong to an instance.
 */
public class FileJobCanvas extends Canvas implements CommandListener, PublicKeys
{
    /**
     * Registers the class with MultiME under the name tallavex.a8 when the class loads;
     * staticClinitSuperClone makes the same call when it restores the initial values.
     */
    static
    {
        MultiME.classLoaded("tallavex.a8");
    }

    /**
     * Bits per GIF pixel on output: 2 to this power palette entries are written, 256 at the
     * default 8, and it becomes the LZW minimum code size, raised to 2 when it is 1.
     */
    static int colorDepth = 8;
    /**
     * Set from the flags of each GIF image descriptor that loadGif reads; interlaced makes
     * decodeLzwImage reorder the decoded rows once the frame is complete.
     */
    static boolean localColorTable;
    static boolean interlaced;
    /**
     * Copies of the editor's selection rectangle taken by pullState; resetSelection writes the
     * editor's own fields, not these.
     */
    static int selectedX;
    static int selectedY;
    static int selectedWidth;
    static int selectedHeight;
    static int scratchY;
    static int viewHeight;
    /**
     * Column and row counters of the loaders' pixel loops, kept static; rowIndex also serves as
     * the row number reported to the progress bar.
     */
    static int colIndex;
    static int rowIndex;
    static int strength;
    /**
     * Largest picture the editor holds; loadScaledImage cuts its source down to it and the other
     * loaders refuse larger files with a size message.
     */
    static int maxWidth;
    static int maxHeight;
    /**
     * Size of the current picture: loaders set it, savers and the GIF encoder read it, and
     * runPendingJob copies it back to EditorCanvas after every job.
     */
    static int imageWidth;
    static int imageHeight;
    static int cursorX;
    static int scrollX;
    static int cursorY;
    static int scrollY;
    /**
     * Size of the bufferPixels grid that buildPreview paints one pixel at a time.
     */
    static int bufferHeight;
    static int bufferWidth;
    /**
     * Scratch value: a padded row length while reading, the whole pixel-data size while a BMP
     * header is written, and 256 in loadBmp16x64.
     */
    static int rowStride;
    /**
     * Total file size stored in header bytes 2 to 4 of a BMP being written.
     */
    static int fileSize;
    // 0 saves an 8-bit BMP, above 0 a 1-bit BMP
    static int pictureType;
    static Image workImage;
    static Image bufferImage;
    /**
     * The editor's app icon, passed with every error box and drawn in the progress title bar.
     */
    static Image dialogImage;
    /**
     * Path the current job reads or writes; unpackGif changes it for each frame and puts the
     * source path back at the end.
     */
    static String filePath;
    /**
     * Copied back into EditorCanvas.picturePath by runPendingJob; saveBmp, saveBmp24 and
     * exportScaledBmp set it to filePath when they finish.
     */
    static String lastOutputPath;
    /**
     * One-byte sink for the reserved fourth byte of each BMP palette entry while a palette is
     * read.
     */
    static byte[] scratchByte = new byte[1];
    /**
     * Sink for the 0 to 3 padding bytes that end each 4- and 8-bit BMP row while reading.
     */
    static byte[] padBytes = new byte[4];
    /**
     * Shared header and row buffer: 54 or 62 BMP header bytes, then one packed row at a time of a
     * 1-bit BMP or WBMP, and the whole 318-byte 16x64 file; saveBmp, saveBmp24 and exportScaledBmp
     * clear all 350 bytes before building a header.
     */
    byte[] headerBuffer = new byte[350];
    /**
     * Starts true; runPendingJob clears it before doing any work, because updateProgress repaints
     * during the job and paint would otherwise start the same job again.
     */
    static boolean jobPending = true;
    /**
     * Number that runPendingJob dispatches on: 1 to 8 and 10 to 15 each call one loader or saver,
     * and 9 saves a GIF with or without transparency.
     */
    static int pendingJob;
    /**
     * Holds one GIF data sub-block; 256 bytes cover the largest length a single length byte can
     * give, 255.
     */
    static byte[] readBuffer = new byte[256];
    /**
     * Length byte of the last sub-block readBlockBytes read; 0 marks the terminator that ends a
     * sequence of sub-blocks.
     */
    static int blockSize;
    /**
     * Palette index saved as transparent by GIF and icon output; for GIF, runPendingJob treats
     * values above 255 as no transparency at all.
     */
    static int transparentIndex;
    // loadGif stops after this many frames; at 0 or below it reads them all (it counts down)
    static int frameLimit;
    // Видео-GIF: the frame addGifFrame writes next and the animation it writes it to
    static int animFrame;
    /**
     * Path of the animated GIF that addGifFrame creates at frame 1 and extends for every later
     * frame.
     */
    static String animPath;
    /**
     * Whether the running job belongs to a batch; runPendingJob decides it from
     * EditorCanvas.commandToken before the job starts.
     */
    static boolean isBatch = false;
    /**
     * The batch position as index/total, appended to the progress title; empty outside a batch.
     */
    static String batchLabel = "";
    static byte curColor;
    static byte altColor;
    /**
     * The editor's pixel grid indexed [x][y], each byte a palette index; pullState shares the
     * editor's array, so every write here changes the editor's picture directly.
     */
    static byte[][] pixelIndices;
    /**
     * Taken from the editor's scratch grid by pullState, then replaced by a fresh full copy of
     * pixelIndices each time deinterlaceRows runs.
     */
    static byte[][] pixelBackup;
    /**
     * Grid that buildPreview draws, indexed [x][y] like pixelIndices and coloured through the same
     * palette.
     */
    static byte[][] bufferPixels;
    /**
     * Colour table as consecutive R, G, B bytes, entry n at 3n; BMP and icon files keep B, G, R,
     * so their readers and writers swap the order, while GIF tables are copied as they are.
     */
    static byte[] palette;
    /**
     * True while a job loop runs; paint draws the status screen only while it is set, and
     * runPendingJob clears it after every job.
     */
    static boolean busy = false;
    /**
     * Text and values of the progress screen: a title, a kind line drawn at the top right, and the
     * value and maximum of the percent bar.
     */
    static String statusTitle = "";
    static String statusKind = "";
    static int progressValue = 0;
    static int progressMax = 0;
    static final int unsetValue = -1;

    /**
     * Input of the LZW encoder: the frame size, the grid it reads from, the minimum code size, and
     * how many pixels readPixel has handed out and has left.
     */
    static int frameWidth;
    static int frameHeight;
    static byte[][] pixelSource;
    static int lzwMinCodeSize;
    static int pixelsRemaining;
    static int pixelsRead;

    static final int defaultCodeBits = 12;

    /**
     * The hash table is held as 100 rows of 5100 / 100 = 51 columns, 5100 slots in all, which
     * covers the 5003 slots probed.
     */
    static int tableRows = 100;
    static int tableSize = 5100;
    /**
     * Current code width in bits and the largest code that width holds before writeCode widens it.
     */
    static int currentCodeBits;
    /**
     * Codes never grow past 12 bits; once 4096 codes are assigned compressPixels resets the table
     * with a clear code.
     */
    static int maxCodeBits = 12;
    static int codeLimit;
    static int maxCodeCount = 4096;
    /**
     * Keys and code values of the open-addressed hash table; encodeLzwData allocates them for one
     * image and drops them once it is written.
     */
    public int[][] hashKeys;
    public int[][] hashValues;
    /**
     * Number of slots probed: 5003 while encoding and 0 after encodeLzwData finishes.
     */
    static int hashSize = 5003;
    /**
     * Next free LZW code the encoder will assign to a new string.
     */
    static int nextCode = 0;
    /**
     * Set by resetEncoder so that writeCode, right after sending the clear code, returns the width
     * to initialCodeBits.
     */
    static boolean clearPending = false;
    /**
     * Code width after a clear, plus the clear and end codes; with 8-bit pixels they are 9, 256
     * and 257.
     */
    static int initialCodeBits;
    static int clearCode;
    static int endCode;
    /**
     * Bits already produced but not yet sent as a byte, lowest bits first, and how many of them
     * are pending.
     */
    static int bitBuffer = 0;
    static int bitCount = 0;
    /**
     * Entry n keeps the low n bits, (1 << n) - 1 for n from 0 to 16; writeCode uses it to drop
     * stale bits above the pending ones.
     */
    static int[] bitMasks = new int[] { 0, 0x01, 0x03, 0x07, 0x0f,
        0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff,
        0x1fff, 0x3fff, 0x7fff, 0xffff
    };
    /**
     * GIF sub-block being assembled and its length so far; flushPacket writes it behind its length
     * byte.
     */
    static int packetLength;
    static byte[] packetBuffer = new byte[256];

    /**
     * Asks for full-screen mode only when MainCanvas reports platform 2; a failure there is
     * swallowed so the command listener is still installed.
     */
    public FileJobCanvas()
    {
        try
        {
            if (MainCanvas.getPlatform() == 2)
            {
                setFullScreenMode(true);
            }
        } catch (Exception exception)
        {
        }
        try
        {
            setupCommands();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Регистрация CommandListener.
     */
    private void setupCommands() throws Exception
    {
        // The canvas is its own listener, so commandAction receives every command added to it.
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Commands are offered to MultiME first; anything it does not take is ignored here.
        if (MultiME.previewCommandAction(this, command, displayable))
        {
            return;
        }
    }

    /**
     * Pull state from the editor. Called before image operations.
     */
    static void pullState()
    {
        // Arrays and images are copied by reference, so the jobs write straight into the editor's
        // pixels and palette; plain numbers and strings are copies that runPendingJob writes back
        // itself.
        selectedX = EditorCanvas.selectedX;
        selectedY = EditorCanvas.selectedY;
        selectedWidth = EditorCanvas.selectedWidth;
        selectedHeight = EditorCanvas.selectedHeight;
        curColor = EditorCanvas.curColor;
        altColor = EditorCanvas.altColor;
        strength = EditorCanvas.effectStrength;
        palette = EditorCanvas.palette;
        pixelIndices = EditorCanvas.pixels;
        pixelBackup = EditorCanvas.scratchPixels;
        bufferPixels = EditorCanvas.bufferPixels;
        maxWidth = EditorCanvas.canvasWidth;
        maxHeight = EditorCanvas.canvasHeight;
        imageWidth = EditorCanvas.pictureWidth;
        imageHeight = EditorCanvas.pictureHeight;
        cursorX = EditorCanvas.drawnCursorX;
        scrollX = EditorCanvas.scrollX;
        cursorY = EditorCanvas.drawnCursorY;
        scrollY = EditorCanvas.scrollY;
        workImage = EditorCanvas.workImage;
        bufferImage = EditorCanvas.bufferImage;
        bufferHeight = EditorCanvas.bufferHeight;
        bufferWidth = EditorCanvas.bufferWidth;
        dialogImage = EditorCanvas.appIcon;
        pictureType = EditorCanvas.pictureType;
        filePath = EditorCanvas.currentPath;
        // lastOutputPath starts as the editor's picturePath, so a job that does not set it leaves
        // that path unchanged when runPendingJob writes it back.
        lastOutputPath = EditorCanvas.picturePath;
    }

    /**
     * Reset selection window to full image bounds.
     * Called after new image loaded.
     */
    static void resetSelection()
    {
        // Uses imageWidth and imageHeight, so a loader must set them before calling this.
        EditorCanvas.selectedX = 0;
        EditorCanvas.selectedY = 0;
        EditorCanvas.selectedWidth = imageWidth;
        EditorCanvas.selectedHeight = imageHeight;
    }

    /**
     * Turns a signed byte value into 0 to 255: -1 becomes 255, -128 becomes 128, and 0 to 255 pass
     * through unchanged.
     */
    static int unsignedByte(int value)
    {
        if (value < 0)
        {
            value += 256;
        }
        return value;
    }

    /**
     * A dimension no larger than the limit is used as is, otherwise the limit: with maxViewWidth
     * 120, a 100-wide picture gives a view 100 wide and a 200-wide one a view 120 wide.
     */
    static void clampViewport()
    {
        if (imageWidth < EditorCanvas.maxViewWidth + 1)
        {
            EditorCanvas.viewWidth = imageWidth;
        } else
        {
            EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
        }
        if (imageHeight < EditorCanvas.maxViewHeight + 1)
        {
            EditorCanvas.viewHeight = imageHeight;
        } else
        {
            EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
        }
        resetSelection();
    }

    /**
     * Reset editor state after a new image was loaded.
     */
    static void resetState()
    {
        // Besides the tools and the import and export choices, this empties
        // EditorCanvas.commandToken, which is why runPendingJob puts BatchCreate back after a
        // batch job.
        curColor = 0;
        altColor = -1;
        EditorCanvas.strokeStyle = 0;
        EditorCanvas.explodedView = false;
        EditorCanvas.clickCount = 0;
        EditorCanvas.commandToken = "";
        EditorCanvas.openBmChoice = 0;
        EditorCanvas.import16x64Choice = 0;
        EditorCanvas.export16x64Choice = 0;
        EditorCanvas.saveBmChoice = 0;
        EditorCanvas.exportBmp24Choice = 0;
        EditorCanvas.importImageChoice = 0;
        EditorCanvas.exportWbmpChoice = 0;
        EditorCanvas.keepTrail = false;
        EditorCanvas.wideLayout = false;
        EditorCanvas.previewShown = false;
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
        EditorCanvas.previewShown = false;
        if (imageWidth < EditorCanvas.maxViewWidth + 1)
        {
            EditorCanvas.viewWidth = imageWidth;
        } else
        {
            EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
        }
        if (imageHeight < EditorCanvas.maxViewHeight + 1)
        {
            EditorCanvas.viewHeight = imageHeight;
        } else
        {
            EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
        }
        // The editor's picture size and selection come from imageWidth and imageHeight, so these
        // must already hold the loaded size.
        EditorCanvas.pictureWidth = imageWidth;
        EditorCanvas.pictureHeight = imageHeight;
        resetSelection();
        // buildPreview reads bufferPixels and the buffer size, so it runs only when the editor
        // reports its buffer ready.
        if (EditorCanvas.bufferReady)
        {
            buildPreview();
        }
        EditorCanvas.saveState();
    }

    /**
     * Returns the 0xRRGGBB colour of a palette entry (palette is stored as R, G, B).
     */
    static int paletteColor(int index)
    {
        // Example: entry 2 holding R 0x12, G 0x34, B 0x56 gives 0x56 + 0x34 * 256 + 0x12 * 65536 =
        // 0x123456. The index is made unsigned first, so byte -1 reads entry 255.
        return unsignedByte(palette[unsignedByte(index) * 3 + 2]) + unsignedByte(palette[unsignedByte(index) * 3 + 1]) * 256 + unsignedByte(palette[unsignedByte(index) * 3]) * 65536;
    }

    /**
     * Build full-size preview image from pixel data.
     */
    static void buildPreview()
    {
        // Before the loop it puts clockIcons[0] on the screen 23 pixels from the right edge and 29
        // from the bottom; the new image replaces bufferImage and busy is cleared at the end.
        bufferImage = Image.createImage(bufferWidth, bufferHeight);
        Graphics localGraphics = bufferImage.getGraphics();
        ImageBridge.blitToScreen(EditorCanvas.clockIcons[0], EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
        for (int y = 0; y < bufferHeight; y++)
        {
            for (int x = 0; x < bufferWidth; x++)
            {
                localGraphics.setColor(paletteColor(bufferPixels[x][y]));
                localGraphics.fillRect(x, y, 1, 1);
            }
        }
        busy = false;
    }

    /**
     * Repaints the progress screen when the editor asks for it.
     */
    public void updateProgress()
    {
        // serviceRepaints makes paint run before this call returns, which is how progress becomes
        // visible while a job loops on the same thread; shouldRepaint decides how often that
        // happens.
        if (EditorCanvas.shouldRepaint(progressValue, progressMax))
        {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Raises base to a non-negative power by repeated multiplication; exponent 0 gives 1, and a
     * negative exponent skips the loop and returns base. Example: intPow(2, 7 - 3) = 16, the bit
     * of the fourth pixel in a packed byte.
     */
    static int intPow(int base, int exponent)
    {
        int result = base;
        if (exponent == 0)
        {
            result = 1;
        } else
        {
            for (int index = 0; index < exponent - 1; index++)
            {
                result *= base;
            }
        }
        return result;
    }

    /**
     * Reads a 62-byte header once and loads 1-bit files inside the first try; 4-, 8- and 24-bit
     * files are left to three later blocks that reopen the file, each entered by the bit count at
     * header byte 28 together with the size check. handle stays -1 when the file is missing or
     * openPath fails, which keeps those blocks from running.
     */
    public void loadBmp()
    {
        new FileBridge();
        // Zeroed so a missing or unreadable file leaves bit count 0, which none of the later
        // blocks accepts.
        byte[] bmpHeader = new byte[62];
        for (int i = 0; i < 62; i++)
        {
            bmpHeader[i] = 0;
        }
        int handle = -1;
        boolean exists = false;
        try
        {
            // Any exception while asking for the size counts the file as missing.
            exists = FileBridge.getFileSize(filePath) >= 0;
        } catch (Exception localException)
        {
        }
        int width = 0;
        int height = 0;
        if (!exists)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(362), Strings.get(363),
                    Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else
        {
            try
            {
                handle = FileBridge.openPath(filePath);
                FileBridge.seekTo(handle, 0);
                FileBridge.readBytes(handle, bmpHeader, 0, 62);
                // 66 and 77 are the ASCII letters BM that start every BMP file.
                if (bmpHeader[0] == 66 & bmpHeader[1] == 77)
                {
                    // Only the low two bytes of the 32-bit width and height fields at offsets 18
                    // and 22 are used.
                    height = unsignedByte(bmpHeader[22]) + unsignedByte(bmpHeader[23]) * 256;
                    width = unsignedByte(bmpHeader[18]) + unsignedByte(bmpHeader[19]) * 256;
                    MultiME.out.println("niw=" + width + "; nih=" + height);
                    // A 1-bit file within the size limits loads here; every other case falls
                    // through to the checks that set error messages.
                    if (bmpHeader[28] == 1 & width <= maxWidth & height <= maxHeight & width != 0 & height != 0)
                    {
                        MultiME.out.println("Inside BW detection");
                        imageHeight = height;
                        imageWidth = width;
                        // Row length in bytes rounded up to a multiple of 4: a 10-pixel row needs
                        // 1 + 9 / 8 = 2 bytes and is read as 4.
                        rowStride = 1 + (imageWidth - 1) / 8;
                        if (rowStride % 4 != 0)
                        {
                            rowStride += 4 - rowStride % 4;
                        }
                        byte[] bmpRow = new byte[rowStride];
                        PaintCanvas.fillWithSecondaryPixels();
                        EditorCanvas.initPalette();
                        // Pixel data of a 1-bit file starts at 62: 14 bytes of file header, 40 of
                        // info header and two 4-byte palette entries.
                        FileBridge.seekTo(handle, 62);
                        busy = true;
                        statusTitle = Strings.get(368);
                        statusKind = Strings.get(369);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        updateProgress();
                        // clearValue and setValue are the palette indices stored for 0 and 1 bits,
                        // either 0 or -1, which is index 255.
                        int clearValue;
                        int setValue;
                        // a white first palette entry means cleared bits are white
                        if (bmpHeader[54] == -1 & bmpHeader[55] == -1 & bmpHeader[56] == -1 & bmpHeader[57] == 0)
                        {
                            clearValue = -1;
                            setValue = 0;
                        } else
                        {
                            clearValue = 0;
                            setValue = -1;
                        }
                        rowIndex = 0;
                        while (rowIndex < imageHeight)
                        {
                            FileBridge.readBytes(handle, bmpRow, 0, rowStride);
                            // BMP rows are stored bottom up, so file row r fills picture row
                            // imageHeight - r - 1; bit 7 of each byte is the leftmost of its 8
                            // pixels.
                            for (int x = 0; x < imageWidth; x++)
                            {
                                if ((bmpRow[x / 8] & intPow(2, 7 - x % 8)) == 0)
                                {
                                    pixelIndices[x][imageHeight - rowIndex - 1] = (byte) clearValue;
                                } else
                                {
                                    pixelIndices[x][imageHeight - rowIndex - 1] = (byte) setValue;
                                }
                            }
                            progressValue = rowIndex;
                            updateProgress();
                            rowIndex++;
                        }
                        busy = false;
                        if (imageWidth < EditorCanvas.maxViewWidth + 1)
                        {
                            EditorCanvas.viewWidth = imageWidth;
                        } else
                        {
                            EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                        }
                        if (imageHeight < EditorCanvas.maxViewHeight + 1)
                        {
                            EditorCanvas.viewHeight = imageHeight;
                        } else
                        {
                            EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                        }
                        // A 1-bit load turns type 0 into type 1 so saveBmp writes the picture back
                        // as 1-bit; a type already above 0 is kept.
                        if (pictureType == 0)
                        {
                            pictureType = 1;
                        }
                        EditorCanvas.picturePath = filePath;
                        EditorCanvas.rebuildPending = true;
                        resetState();
                        EditorCanvas.saveState();
                    } else
                    {
                        if ((width > maxWidth) | (height > maxHeight))
                        {
                            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(370),
                                    Strings.get(371), Strings.get(372), Strings.get(373),
                                    Strings.get(374) + maxWidth + "\u0445" + maxHeight,
                                    Strings.get(375));
                        }
                        if ((width == 0) | (height == 0))
                        {
                            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(376),
                                    Strings.get(377), Strings.get(378), Strings.get(379),
                                    Strings.get(380), Strings.get(381));
                        }
                        // Bit counts 4, 8 and 24 within the limits raise no message here, because
                        // the blocks after this try load them.
                        if ((bmpHeader[28] != 1) & (bmpHeader[28] != 8) & (bmpHeader[28] != 24) & (bmpHeader[28] != 4))
                        {
                            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(382),
                                    Strings.get(383), Strings.get(384), Strings.get(385),
                                    Strings.get(386), Strings.get(387));
                        }
                    }
                } else
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(388),
                            Strings.get(389), Strings.get(390), Strings.get(391),
                            Strings.get(392), Strings.get(393));
                }
                FileBridge.closeFile(handle);
                busy = false;
            } catch (Exception localException2)
            {
                MultiME.out.print(localException2.getMessage());
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394),
                        Strings.get(395), Strings.get(396), Strings.get(397),
                        Strings.get(398), Strings.get(399));
            }
        }
        // Reopens the file for a 4-bit BMP; the header bytes read by the first try decide whether
        // this block runs.
        if (handle >= 0 & bmpHeader[28] == 4 & width <= maxWidth & height <= maxHeight & width != 0 & height != 0)
        {
            scratchByte[0] = 0;
            for (int i = 0; i < 4; i++)
            {
                padBytes[i] = 0;
            }
            try
            {
                int fileHandle = FileBridge.openPath(filePath);
                FileBridge.readBytes(fileHandle, headerBuffer, 0, 54);
                imageHeight = height;
                imageWidth = width;
                // Rechecks against the 54 bytes just read; the palette that follows holds 16
                // entries of B, G, R and a reserved byte, stored into palette as R, G, B.
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & headerBuffer[28] == 4)
                {
                    PaintCanvas.fillWithSecondaryPixels();
                    EditorCanvas.clearPalette();
                    for (int c = 0; c < 16; c++)
                    {
                        FileBridge.readBytes(fileHandle, palette, 2 + c * 3, 1);
                        FileBridge.readBytes(fileHandle, palette, 1 + c * 3, 1);
                        FileBridge.readBytes(fileHandle, palette, c * 3, 1);
                        FileBridge.readBytes(fileHandle, scratchByte, 0, 1);
                    }
                    byte[] bmpRow = new byte[imageWidth];
                    busy = true;
                    statusTitle = Strings.get(518);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    rowIndex = 0;
                    while (rowIndex < imageHeight)
                    {
                        // Reads (width + 1) / 2 bytes, then pads to a multiple of 4: width 10
                        // reads 5 bytes and 4 - (2 + 1) / 2 = 3 pad bytes, 8 in all, while a width
                        // that is a multiple of 8 needs no pad.
                        FileBridge.readBytes(fileHandle, bmpRow, 0, (imageWidth + 1) / 2);
                        if (imageWidth % 8 != 0)
                        {
                            FileBridge.readBytes(fileHandle, padBytes, 0, 4 - (imageWidth % 8 + 1) / 2);
                        }
                        // two pixels per byte, high nibble first
                        for (int x = 0; x < imageWidth; x++)
                        {
                            pixelIndices[x][imageHeight - rowIndex - 1] = (byte) (unsignedByte(bmpRow[x / 2]) / 16);
                            x++;
                            if (x < imageWidth)
                            {
                                pixelIndices[x][imageHeight - rowIndex - 1] = (byte) (unsignedByte(bmpRow[x / 2]) % 16);
                            }
                        }
                        progressValue = rowIndex;
                        updateProgress();
                        rowIndex++;
                    }
                    if (imageWidth < EditorCanvas.maxViewWidth + 1)
                    {
                        EditorCanvas.viewWidth = imageWidth;
                    } else
                    {
                        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                    }
                    if (imageHeight < EditorCanvas.maxViewHeight + 1)
                    {
                        EditorCanvas.viewHeight = imageHeight;
                    } else
                    {
                        EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                    }
                }
                FileBridge.closeFile(fileHandle);
                busy = false;
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
                // Loaded 4-, 8- and 24-bit pictures become type 0, so saveBmp later writes them as
                // 8-bit with a full palette.
                pictureType = 0;
            } catch (Exception localException1)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394),
                        Strings.get(395), Strings.get(396), Strings.get(397),
                        Strings.get(398), Strings.get(399));
            }
        }
        if (handle >= 0 & bmpHeader[28] == 8 & width <= maxWidth & height <= maxHeight & width != 0 & height != 0)
        {
            scratchByte[0] = 0;
            for (int i = 0; i < 4; i++)
            {
                padBytes[i] = 0;
            }
            try
            {
                int fileHandle = FileBridge.openPath(filePath);
                FileBridge.readBytes(fileHandle, headerBuffer, 0, 54);
                imageHeight = height;
                imageWidth = width;
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & headerBuffer[28] == 8)
                {
                    PaintCanvas.fillWithSecondaryPixels();
                    EditorCanvas.initPalette();
                    // 256 palette entries of four bytes follow the 54-byte header, so the pixel
                    // rows start at byte 1078.
                    for (int c = 0; c < 256; c++)
                    {
                        FileBridge.readBytes(fileHandle, palette, 2 + c * 3, 1);
                        FileBridge.readBytes(fileHandle, palette, 1 + c * 3, 1);
                        FileBridge.readBytes(fileHandle, palette, c * 3, 1);
                        FileBridge.readBytes(fileHandle, scratchByte, 0, 1);
                    }
                    byte[] bmpRow = new byte[imageWidth];
                    busy = true;
                    statusTitle = Strings.get(400);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    rowIndex = 0;
                    while (rowIndex < imageHeight)
                    {
                        // One palette index per byte; rows are padded to a multiple of 4, so a
                        // 10-pixel row is followed by 2 pad bytes.
                        FileBridge.readBytes(fileHandle, bmpRow, 0, imageWidth);
                        if (imageWidth % 4 != 0)
                        {
                            FileBridge.readBytes(fileHandle, padBytes, 0, 4 - imageWidth % 4);
                        }
                        for (int x = 0; x < imageWidth; x++)
                        {
                            pixelIndices[x][imageHeight - rowIndex - 1] = bmpRow[x];
                        }
                        progressValue = rowIndex;
                        updateProgress();
                        rowIndex++;
                    }
                    if (imageWidth < EditorCanvas.maxViewWidth + 1)
                    {
                        EditorCanvas.viewWidth = imageWidth;
                    } else
                    {
                        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                    }
                    if (imageHeight < EditorCanvas.maxViewHeight + 1)
                    {
                        EditorCanvas.viewHeight = imageHeight;
                    } else
                    {
                        EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                    }
                }
                FileBridge.closeFile(fileHandle);
                busy = false;
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
                pictureType = 0;
            } catch (Exception localException1)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395),
                        Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        if (handle >= 0 & bmpHeader[28] == 24 & width <= maxWidth & height <= maxHeight & width != 0 & height != 0)
        {
            scratchByte[0] = 0;
            for (int i = 0; i < 4; i++)
            {
                padBytes[i] = 0;
            }
            try
            {
                int fileHandle = FileBridge.openPath(filePath);
                FileBridge.readBytes(fileHandle, headerBuffer, 0, 54);
                imageHeight = height;
                imageWidth = width;
                if (imageWidth <= maxWidth & imageHeight <= maxHeight & headerBuffer[28] == 24)
                {
                    // Three bytes per pixel rounded up to a multiple of 4: width 10 gives 30, then
                    // (1 + 30 / 4) * 4 = 32.
                    int rowBytes = imageWidth * 3;
                    if (rowBytes % 4 != 0)
                    {
                        rowBytes = (1 + imageWidth * 3 / 4) * 4;
                    }
                    byte[] bmpRow = new byte[rowBytes];
                    busy = true;
                    // With showHints off the colours are reduced to a palette built from the image
                    // itself; with it on each pixel goes through EditorCanvas.toPaletteIndex after
                    // initPalette.
                    if (!EditorCanvas.showHints)
                    {
                        statusTitle = Strings.get(401);
                        statusKind = Strings.get(402);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        updateProgress();
                        PaintCanvas.fillWithSecondaryPixels();
                        int colorCount = 0;
                        boolean refining = false;
                        boolean backedOff = false;
                        // coarsen the colour step until the image fits into 256 entries, then refine it once
                        for (int step = 1; step < 300; step += 2)
                        {
                            colorCount = 0;
                            int colorIndex = 0;
                            boolean overflow = false;
                            int divisor;
                            // Trace: divisors 1 and 3 overflow and 5 fits, so refining is set and
                            // step 7 tries 7 - 3 = 4; if 4 fits the loop stops, otherwise
                            // backedOff makes step 9 try 9 - 4 = 5 again, which fits and stops it.
                            // A divisor of 1 that fits stops at once.
                            if (backedOff)
                            {
                                divisor = step - 4;
                            } else if (!refining)
                            {
                                divisor = step;
                            } else
                            {
                                divisor = step - 3;
                            }
                            rowIndex = 0;
                            while (rowIndex < imageHeight)
                            {
                                FileBridge.readBytes(fileHandle, bmpRow, 0, rowBytes);
                                for (int x = 0; x < imageWidth; x++)
                                {
                                    // Each channel is rounded down to a multiple of divisor: with
                                    // divisor 5 a red of 203 becomes 200, so nearby colours merge
                                    // into one palette entry.
                                    int redLevel = unsignedByte(bmpRow[2 + x * 3]) / divisor;
                                    int greenLevel = unsignedByte(bmpRow[1 + x * 3]) / divisor;
                                    int blue = unsignedByte(bmpRow[x * 3]) / divisor * divisor;
                                    int green = greenLevel * divisor;
                                    int red = redLevel * divisor;
                                    boolean found = false;
                                    // Linear search of the entries built so far; a colour already
                                    // seen reuses its index instead of taking a new one.
                                    for (int c = 0; c < colorCount; c++)
                                    {
                                        if (((byte) blue == palette[2 + c * 3]) & ((byte) green == palette[1 + c * 3]) & ((byte) red == palette[c * 3]))
                                        {
                                            found = true;
                                            colorIndex = c;
                                            break;
                                        }
                                    }
                                    if (!found)
                                    {
                                        // A 257th distinct colour ends this pass at once; the rows
                                        // not yet read are skipped and the next divisor is tried.
                                        if (colorCount < 256)
                                        {
                                            palette[2 + colorCount * 3] = (byte) blue;
                                            palette[1 + colorCount * 3] = (byte) green;
                                            palette[colorCount * 3] = (byte) red;
                                            colorIndex = colorCount;
                                            colorCount++;
                                        } else
                                        {
                                            overflow = true;
                                        }
                                    }
                                    if (overflow)
                                    {
                                        break;
                                    }
                                    pixelIndices[x][imageHeight - rowIndex - 1] = (byte) colorIndex;
                                }
                                if (overflow)
                                {
                                    break;
                                }
                                // The kind line shows divisor - 1 out of 255 as the amount of
                                // colour reduction currently tried.
                                statusKind = Strings.get(403) + (divisor - 1) + "/255";
                                progressValue = rowIndex;
                                updateProgress();
                                rowIndex++;
                            }
                            // Rewinds to the first pixel row after every pass, so a following pass
                            // reads the rows again from the start.
                            FileBridge.seekTo(fileHandle, 54);
                            if (!overflow)
                            {
                                if (refining | divisor == 1)
                                {
                                    break;
                                }
                                refining = true;
                            } else if (refining)
                            {
                                backedOff = true;
                            }
                        }
                        // Entries after the colours found are zeroed, so nothing from an earlier
                        // pass or picture remains in them.
                        for (int c = colorCount; c < 256; c++)
                        {
                            palette[2 + c * 3] = 0;
                            palette[1 + c * 3] = 0;
                            palette[c * 3] = 0;
                        }
                    } else
                    {
                        statusTitle = Strings.get(401);
                        statusKind = Strings.get(369);
                        progressValue = 0;
                        progressMax = imageHeight - 1;
                        updateProgress();
                        PaintCanvas.fillWithSecondaryPixels();
                        EditorCanvas.initPalette();
                        rowIndex = 0;
                        while (rowIndex < imageHeight)
                        {
                            // BMP keeps each pixel as B, G, R; toPaletteIndex receives them in R,
                            // G, B order.
                            FileBridge.readBytes(fileHandle, bmpRow, 0, rowBytes);
                            for (int x = 0; x < imageWidth; x++)
                            {
                                pixelIndices[x][imageHeight - rowIndex - 1] = EditorCanvas.toPaletteIndex(
                                        bmpRow[2 + x * 3], bmpRow[1 + x * 3], bmpRow[x * 3]);
                            }
                            progressValue = rowIndex;
                            updateProgress();
                            rowIndex++;
                        }
                    }
                    if (imageWidth < EditorCanvas.maxViewWidth + 1)
                    {
                        EditorCanvas.viewWidth = imageWidth;
                    } else
                    {
                        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                    }
                    if (imageHeight < EditorCanvas.maxViewHeight + 1)
                    {
                        EditorCanvas.viewHeight = imageHeight;
                    } else
                    {
                        EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                    }
                }
                FileBridge.closeFile(fileHandle);
                busy = false;
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
                pictureType = 0;
            } catch (Exception localException1)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395),
                        Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Reads a WBMP whose width and height are single bytes after two zero bytes, so pictures up to
     * 255 by 255 load; rows carry one bit per pixel, top row first, padded only to a whole byte.
     */
    public void loadWbmp()
    {
        new FileBridge();
        byte[] rawHeader = new byte[62];
        for (int i = 0; i < 62; ++i)
        {
            rawHeader[i] = 0;
        }
        boolean exists = false;
        try
        {
            exists = FileBridge.getFileSize(filePath) >= 0;
        } catch (Exception localException)
        {
        }
        if (!exists)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(362), Strings.get(363),
                    Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else
        {
            try
            {
                int handle = FileBridge.openPath(filePath);
                FileBridge.seekTo(handle, 0);
                FileBridge.readBytes(handle, rawHeader, 0, 4);
                // Type and header bytes must be 0 and both sizes non-zero and within the limits;
                // anything else sets one or more of the messages below.
                if (rawHeader[0] == 0 & rawHeader[1] == 0 & rawHeader[2] != 0 & rawHeader[3] != 0
                        & unsignedByte(rawHeader[2]) <= maxWidth & unsignedByte(rawHeader[3]) <= maxHeight)
                {
                    imageWidth = unsignedByte(rawHeader[2]);
                    imageHeight = unsignedByte(rawHeader[3]);
                    // 32 bytes hold a row of up to 256 pixels, more than a one-byte width can
                    // describe.
                    byte[] bmpRow = new byte[32];
                    PaintCanvas.fillWithSecondaryPixels();
                    EditorCanvas.initPalette();
                    busy = true;
                    statusTitle = Strings.get(404);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    FileBridge.seekTo(handle, 4);
                    rowIndex = 0;
                    while (rowIndex < imageHeight)
                    {
                        // A 10-pixel row takes (10 - 1) / 8 + 1 = 2 bytes.
                        FileBridge.readBytes(handle, bmpRow, 0, (imageWidth - 1) / 8 + 1);
                        for (int x = 0; x < imageWidth; x++)
                        {
                            // Only clear bits are written, as index 0; set bits keep whatever the
                            // grid held after fillWithSecondaryPixels.
                            if ((bmpRow[x / 8] & intPow(2, 7 - x % 8)) == 0)
                            {
                                pixelIndices[x][rowIndex] = 0;
                            }
                        }
                        progressValue = rowIndex;
                        updateProgress();
                        ++rowIndex;
                    }
                    if (imageWidth < EditorCanvas.maxViewWidth + 1)
                    {
                        EditorCanvas.viewWidth = imageWidth;
                    } else
                    {
                        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                    }
                    if (imageHeight < EditorCanvas.maxViewHeight + 1)
                    {
                        EditorCanvas.viewHeight = imageHeight;
                    } else
                    {
                        EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                    }
                    busy = false;
                    if (pictureType == 0)
                    {
                        pictureType = 1;
                    }
                    // The path is stored in rawPath, the field saveWbmp also sets, rather than in
                    // picturePath.
                    EditorCanvas.rawPath = filePath;
                    EditorCanvas.rebuildPending = true;
                    resetState();
                    EditorCanvas.saveState();
                } else
                {
                    if ((unsignedByte(rawHeader[2]) > maxWidth) | (unsignedByte(rawHeader[3]) > maxHeight))
                    {
                        MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(370),
                                Strings.get(371), Strings.get(372), Strings.get(373),
                                Strings.get(374) + maxWidth + "\u0445" + maxHeight,
                                Strings.get(375));
                    }
                    if ((rawHeader[0] != 0) | (rawHeader[1] != 0))
                    {
                        MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(388),
                                Strings.get(389), Strings.get(390), Strings.get(405),
                                Strings.get(392), Strings.get(393));
                    }
                    if ((rawHeader[2] == 0) | (rawHeader[3] == 0))
                    {
                        MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(376),
                                Strings.get(377), Strings.get(378), Strings.get(379),
                                Strings.get(380), Strings.get(381));
                    }
                }
                FileBridge.closeFile(handle);
                busy = false;
            } catch (Exception localException)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395),
                        Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Loads a 1-bit BMP exactly 16 wide and 64 tall as a 32x32 picture: the upper 32 rows of the
     * bitmap become the left 16 columns and the lower 32 rows the right 16 columns.
     */
    public void loadBmp16x64()
    {
        new FileBridge();
        boolean exists = false;
        try
        {
            exists = FileBridge.getFileSize(filePath) >= 0;
        } catch (Exception exception)
        {
        }
        if (!exists)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
            return;
        }
        try
        {
            int handle = FileBridge.openPath(filePath);
            byte[] header = new byte[62];
            FileBridge.seekTo(handle, 0);
            FileBridge.readBytes(handle, header, 0, 62);
            // Checks the BM signature, bit count 1 and the low bytes of width and height against
            // 16 and 64 together; any mismatch goes to the messages in the else branch.
            if (header[0] == 66 & header[1] == 77 & header[28] == 1 & header[18] == 16 & header[22] == 64)
            {
                // 64 rows of 16 pixels take 2 bytes each, padded to 4, which makes 256 bytes of
                // pixel data after the 62-byte header.
                byte[] bits = new byte[256];
                PaintCanvas.fillWithSecondaryPixels();
                EditorCanvas.initPalette();
                EditorCanvas.pixelBits = new boolean[2050];
                FileBridge.seekTo(handle, 62);
                FileBridge.readBytes(handle, bits, 0, 256);
                rowStride = 256;
                // unpack the 16x64 bitmap, last byte first
                for (int byteIndex = 0; byteIndex <= 255; byteIndex++)
                {
                    // File bit p, counted from the top bit of the first byte, lands at 2047 - p;
                    // since a row is 32 bits and rows are stored bottom up, that reversal gives
                    // pixelBits[row * 32 + 31 - column] with row counted from the top. A flag is
                    // set where the file bit is 0.
                    if ((bits[byteIndex] & 0x80) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 0)] = true;
                    }
                    if ((bits[byteIndex] & 0x40) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 1)] = true;
                    }
                    if ((bits[byteIndex] & 0x20) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 2)] = true;
                    }
                    if ((bits[byteIndex] & 0x10) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 3)] = true;
                    }
                    if ((bits[byteIndex] & 8) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 4)] = true;
                    }
                    if ((bits[byteIndex] & 4) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 5)] = true;
                    }
                    if ((bits[byteIndex] & 2) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 6)] = true;
                    }
                    if ((bits[byteIndex] & 1) == 0)
                    {
                        EditorCanvas.pixelBits[rowStride * 8 - 1 - (byteIndex * 8 + 7)] = true;
                    }
                }
                FileBridge.closeFile(handle);
                // When palette entry 0 is white and entry 1 black, 0 bits are white, so every flag
                // is flipped; in both palettes checked a set flag then marks a black pixel.
                if (header[54] == -1 & header[55] == -1 & header[56] == -1 & header[57] == 0 & header[58] == 0 & header[59] == 0 & header[60] == 0 & header[61] == 0)
                {
                    for (int bit = 0; bit < 2049; bit++)
                    {
                        EditorCanvas.pixelBits[bit] = !EditorCanvas.pixelBits[bit];
                    }
                }
                for (int x = 16; x < 32; x++)
                {
                    rowIndex = 0;
                    while (rowIndex < 32)
                    {
                        // pixelBits[r * 32 + 31 - c] is bitmap column c of row r; rows 0 to 31 go
                        // to picture columns 0 to 15 and rows 32 to 63 to columns 16 to 31, and
                        // flagged pixels get index 0.
                        if (EditorCanvas.pixelBits[rowIndex * 32 + 31 - (x - 16)])
                        {
                            pixelIndices[x - 16][rowIndex] = 0;
                        }
                        if (EditorCanvas.pixelBits[(rowIndex + 32) * 32 + 31 - (x - 16)])
                        {
                            pixelIndices[x][rowIndex] = 0;
                        }
                        rowIndex++;
                    }
                }
                if (pictureType == 0)
                {
                    pictureType = 1;
                }
                EditorCanvas.iconPath = filePath;
                // The picture size is set after unpacking because resetState, called next, reads
                // it.
                imageHeight = 32;
                imageWidth = 32;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            } else
            {
                if (header[0] != 66 | header[1] != 77)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(391), Strings.get(392), Strings.get(393));
                }
                if (unsignedByte(header[18]) != 16 | unsignedByte(header[22]) != 64)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(406), Strings.get(407), Strings.get(408), Strings.get(409), Strings.get(410), Strings.get(411));
                }
                if (header[18] == 0 | header[22] == 0)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                }
                if (header[28] != 1)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(412), Strings.get(413), Strings.get(414), Strings.get(415), Strings.get(416), Strings.get(417));
                }
                FileBridge.closeFile(handle);
            }
        } catch (Exception exception1)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
        }
    }

    /**
     * Writes a 1-bit BMP when pictureType is above 0 and an 8-bit BMP with the full 256-entry
     * palette when it is 0, deleting any file already at filePath first.
     */
    public void saveBmp()
    {
        new FileBridge();
        for (int i = 0; i < 350; i++)
        {
            headerBuffer[i] = 0;
        }
        if (pictureType > 0)
        {
            // Padded row length times height is the pixel data size: 10 wide and 5 tall give 4 * 5
            // = 20 bytes and a file size of 20 + 54 + 8 = 82.
            rowStride = 1 + (imageWidth - 1) / 8;
            if (rowStride % 4 != 0)
            {
                rowStride += 4 - rowStride % 4;
            }
            rowStride *= imageHeight;
            fileSize = rowStride + 54 + 8;
            headerBuffer[0] = 66;
            headerBuffer[1] = 77;
            headerBuffer[2] = (byte) (fileSize % 256);
            headerBuffer[3] = (byte) (fileSize / 256);
            // Pixel data starts at 62: the 54 header bytes, then entry 0 left as black zeros and
            // entry 1 set to white at bytes 58 to 60.
            headerBuffer[10] = 62;
            headerBuffer[14] = 40;
            headerBuffer[18] = (byte) (imageWidth % 256);
            headerBuffer[19] = (byte) (imageWidth / 256);
            headerBuffer[22] = (byte) (imageHeight % 256);
            headerBuffer[23] = (byte) (imageHeight / 256);
            headerBuffer[26] = 1;
            headerBuffer[28] = 1;
            headerBuffer[34] = (byte) (rowStride % 256);
            headerBuffer[35] = (byte) (rowStride / 256);
            headerBuffer[58] = -1;
            headerBuffer[59] = -1;
            headerBuffer[60] = -1;
            try
            {
                if (FileBridge.getFileSize(filePath) >= 0)
                {
                    FileBridge.deleteFile(filePath);
                }
                int handle = FileBridge.openPath(filePath);
                FileBridge.writeBytes(handle, headerBuffer, 0, 62);
                int rowBytes = 1 + (imageWidth - 1) / 8;
                int paddedRowBytes = rowBytes;
                if (rowBytes % 4 != 0)
                {
                    paddedRowBytes += 4 - rowBytes % 4;
                }
                busy = true;
                if (pictureType == 1)
                {
                    statusTitle = Strings.get(418);
                }
                if (pictureType == 2)
                {
                    statusTitle = Strings.get(419);
                }
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = imageHeight - 1;
                updateProgress();
                for (int y = 0; y < imageHeight; y++)
                {
                    // Once the header is written, headerBuffer serves as the row buffer and is
                    // cleared before each row.
                    int bits = 0;
                    for (int i = 0; i < 350; i++)
                    {
                        headerBuffer[i] = 0;
                    }
                    for (int x = 0; x < imageWidth; x++)
                    {
                        // Any colour other than pure black becomes a 1 bit, which the palette
                        // shows as white; rows are written bottom up.
                        if (paletteColor(pixelIndices[x][imageHeight - y - 1]) != 0)
                        {
                            bits += intPow(2, 7 - x % 8);
                        }
                        // A byte is stored after every 8th pixel and after the last one, so a
                        // 10-pixel row fills bytes 0 and 1 and the rest of the padded row stays 0.
                        if ((x + 1) % 8 == 0 | x == imageWidth - 1)
                        {
                            headerBuffer[x / 8] = (byte) bits;
                            bits = 0;
                        }
                    }
                    FileBridge.writeBytes(handle, headerBuffer, 0, paddedRowBytes);
                    progressValue = y;
                    updateProgress();
                }
                busy = false;
                FileBridge.closeFile(handle);
                lastOutputPath = filePath;
            } catch (Exception exception)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        if (pictureType == 0)
        {
            // Each row is padded to a multiple of 4 bytes: 10 wide and 5 tall give 12 * 5 = 60
            // bytes and a file size of 60 + 54 + 1024 = 1138.
            rowStride = (imageWidth + (imageWidth % 4 == 0 ? 0 : 4 - imageWidth % 4)) * imageHeight;
            fileSize = rowStride + 54 + 1024;
            headerBuffer[0] = 66;
            headerBuffer[1] = 77;
            headerBuffer[2] = (byte) (fileSize % 256);
            headerBuffer[3] = (byte) (fileSize / 256);
            headerBuffer[4] = (byte) (fileSize / 65536);
            // Bytes 10 and 11 hold 54 + 4 * 256 = 1078, the offset of the pixels after the
            // 1024-byte palette.
            headerBuffer[10] = 54;
            headerBuffer[11] = 4;
            headerBuffer[14] = 40;
            headerBuffer[18] = (byte) (imageWidth % 256);
            headerBuffer[19] = (byte) (imageWidth / 256);
            headerBuffer[22] = (byte) (imageHeight % 256);
            headerBuffer[23] = (byte) (imageHeight / 256);
            headerBuffer[26] = 1;
            headerBuffer[28] = 8;
            headerBuffer[34] = (byte) (rowStride % 256);
            headerBuffer[35] = (byte) (rowStride / 256);
            headerBuffer[36] = (byte) (rowStride / 65536);
            scratchByte[0] = 0;
            padBytes[0] = 0;
            padBytes[1] = 0;
            padBytes[2] = 0;
            padBytes[3] = 0;
            try
            {
                if (FileBridge.getFileSize(filePath) >= 0)
                {
                    FileBridge.deleteFile(filePath);
                }
                int handle = FileBridge.openPath(filePath);
                FileBridge.writeBytes(handle, headerBuffer, 0, 54);
                // Each palette entry goes out as B, G, R and a zero byte; the same 1024-byte array
                // then carries every row, so a padded row must not exceed 1024 bytes.
                byte[] buffer = new byte[1024];
                for (int i = 0; i < 256; i++)
                {
                    buffer[i * 4] = palette[2 + i * 3];
                    buffer[1 + i * 4] = palette[1 + i * 3];
                    buffer[2 + i * 4] = palette[i * 3];
                    buffer[3 + i * 4] = 0;
                }
                FileBridge.writeBytes(handle, buffer, 0, 1024);
                int paddedWidth = imageWidth;
                if (imageWidth % 4 != 0)
                {
                    paddedWidth += 4 - imageWidth % 4;
                }
                busy = true;
                statusTitle = Strings.get(400);
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = imageHeight - 1;
                updateProgress();
                for (int y = 0; y < imageHeight; y++)
                {
                    for (int i = 0; i < paddedWidth; i++)
                    {
                        buffer[i] = 0;
                    }
                    for (int x = 0; x < imageWidth; x++)
                    {
                        // Rows are written bottom up with one palette index per byte and the pad
                        // bytes left at zero.
                        buffer[x] = pixelIndices[x][imageHeight - y - 1];
                    }
                    FileBridge.writeBytes(handle, buffer, 0, paddedWidth);
                    progressValue = y;
                    updateProgress();
                }
                busy = false;
                FileBridge.closeFile(handle);
                lastOutputPath = filePath;
            } catch (Exception exception1)
            {
                MultiME.out.print(exception1.getMessage());
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Writes the picture as a 24-bit BMP with no palette, each pixel expanded from its palette
     * entry, after deleting any file at filePath.
     */
    public void saveBmp24()
    {
        new FileBridge();
        for (int i = 0; i < 350; i++)
        {
            headerBuffer[i] = 0;
        }
        // Example width 10: 30 bytes, rounded up to (1 + 30 / 4) * 4 = 32; rows are built in a
        // 1024-byte buffer, so rowBytes must stay within it.
        int rowBytes = imageWidth * 3;
        if (rowBytes % 4 != 0)
        {
            rowBytes = (1 + imageWidth * 3 / 4) * 4;
        }
        rowStride = rowBytes * imageHeight;
        fileSize = rowStride + 54;
        headerBuffer[0] = 66;
        headerBuffer[1] = 77;
        headerBuffer[2] = (byte) (fileSize % 256);
        headerBuffer[3] = (byte) (fileSize / 256);
        headerBuffer[4] = (byte) (fileSize / 65536);
        headerBuffer[10] = 54;
        headerBuffer[14] = 40;
        headerBuffer[18] = (byte) (imageWidth % 256);
        headerBuffer[19] = (byte) (imageWidth / 256);
        headerBuffer[22] = (byte) (imageHeight % 256);
        headerBuffer[23] = (byte) (imageHeight / 256);
        headerBuffer[26] = 1;
        headerBuffer[28] = 24;
        headerBuffer[34] = (byte) (rowStride % 256);
        headerBuffer[35] = (byte) (rowStride / 256);
        headerBuffer[36] = (byte) (rowStride / 65536);
        scratchByte[0] = 0;
        padBytes[0] = 0;
        padBytes[1] = 0;
        padBytes[2] = 0;
        padBytes[3] = 0;
        try
        {
            if (FileBridge.getFileSize(filePath) >= 0)
            {
                FileBridge.deleteFile(filePath);
            }
            int handle = FileBridge.openPath(filePath);
            FileBridge.writeBytes(handle, headerBuffer, 0, 54);
            byte[] buffer = new byte[1024];
            busy = true;
            statusTitle = Strings.get(401);
            statusKind = Strings.get(420);
            progressValue = 0;
            progressMax = imageHeight - 1;
            updateProgress();
            for (int y = 0; y < imageHeight; y++)
            {
                for (int i = 0; i < 1024; i++)
                {
                    buffer[i] = 0;
                }
                for (int x = 0; x < imageWidth; x++)
                {
                    // The entry's R, G and B go to row bytes 2, 1 and 0 because BMP keeps B, G, R;
                    // rows are written bottom up.
                    buffer[2 + x * 3] = palette[unsignedByte(pixelIndices[x][imageHeight - y - 1]) * 3];
                    buffer[1 + x * 3] = palette[1 + unsignedByte(pixelIndices[x][imageHeight - y - 1]) * 3];
                    buffer[x * 3] = palette[2 + unsignedByte(pixelIndices[x][imageHeight - y - 1]) * 3];
                }
                FileBridge.writeBytes(handle, buffer, 0, rowBytes);
                progressValue = y;
                updateProgress();
            }
            busy = false;
            FileBridge.closeFile(handle);
            lastOutputPath = filePath;
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Writes the 32x32 picture as a 16-wide, 64-tall 1-bit BMP, the reverse of loadBmp16x64:
     * columns 0 to 15 fill the upper 32 rows and columns 16 to 31 the lower 32.
     */
    public void saveBmp16x64()
    {
        new FileBridge();
        headerBuffer[0] = 66;
        headerBuffer[1] = 77;
        // File size 318 = 62 + 256 is stored as the bytes 62 and 1; byte 35 = 1 gives the 256-byte
        // pixel data size.
        headerBuffer[2] = 62;
        headerBuffer[3] = 1;
        headerBuffer[10] = 62;
        headerBuffer[14] = 40;
        headerBuffer[18] = 16;
        headerBuffer[22] = 64;
        headerBuffer[26] = 1;
        headerBuffer[28] = 1;
        headerBuffer[35] = 1;
        // Entry 0 stays black and entry 1 is white, so set bits show as white.
        headerBuffer[58] = -1;
        headerBuffer[59] = -1;
        headerBuffer[60] = -1;
        // imageHeight is 64 only while the bits are packed, giving 4 * 64 = 256 bytes, and is set
        // back to 32 afterwards.
        imageHeight = 64;
        for (int i = 0; i < 2049; i++)
        {
            EditorCanvas.pixelBits[i] = false;
        }
        for (int x = 16; x < 32; x++)
        {
            for (int y = 0; y < 32; y++)
            {
                // Flags mark pure-black pixels at the same positions loadBmp16x64 reads them from.
                EditorCanvas.pixelBits[y * 32 + 31 - (x - 16)] = paletteColor(pixelIndices[x - 16][y]) == 0;
                EditorCanvas.pixelBits[(y + 32) * 32 + 31 - (x - 16)] = paletteColor(pixelIndices[x][y]) == 0;
            }
        }
        for (int byteIndex = 0; byteIndex <= 4 * imageHeight - 1; byteIndex++)
        {
            int bits = 0;
            // Builds byte byteIndex from flag positions 2047 - (8 * byteIndex + k), bit 7 first;
            // an unflagged, non-black pixel becomes a 1 bit.
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - byteIndex * 8])
            {
                bits += 128;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 1)])
            {
                bits += 64;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 2)])
            {
                bits += 32;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 3)])
            {
                bits += 16;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 4)])
            {
                bits += 8;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 5)])
            {
                bits += 4;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 6)])
            {
                bits += 2;
            }
            if (!EditorCanvas.pixelBits[4 * imageHeight * 8 - 1 - (byteIndex * 8 + 7)])
            {
                bits++;
            }
            // Keeps the value in signed byte range; the cast alone would give the same byte.
            if (bits > 127)
            {
                bits += -256;
            }
            headerBuffer[62 + byteIndex] = (byte) bits;
        }
        imageHeight = 32;
        try
        {
            if (FileBridge.getFileSize(filePath) >= 0)
            {
                FileBridge.deleteFile(filePath);
            }
            int handle = FileBridge.openPath(filePath);
            // Header and pixel data go out in one write of 62 + 256 = 318 bytes.
            FileBridge.writeBytes(handle, headerBuffer, 0, 318);
            FileBridge.closeFile(handle);
            EditorCanvas.iconPath = filePath;
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
    }

    /**
     * Writes a WBMP with one-byte width and height, one bit per pixel with every non-black pixel
     * set, rows top first and padded only to whole bytes, and records the path in rawPath.
     */
    public void saveWbmp()
    {
        new FileBridge();
        try
        {
            if (FileBridge.getFileSize(filePath) >= 0)
            {
                FileBridge.deleteFile(filePath);
            }
            int handle = FileBridge.openPath(filePath);
            headerBuffer[0] = 0;
            headerBuffer[1] = 0;
            // The cast keeps only the low 8 bits of each size.
            headerBuffer[2] = (byte) imageWidth;
            headerBuffer[3] = (byte) imageHeight;
            FileBridge.writeBytes(handle, headerBuffer, 0, 4);
            int bytesPerRow = 1 + (imageWidth - 1) / 8;
            busy = true;
            statusTitle = Strings.get(404);
            statusKind = Strings.get(420);
            progressValue = 0;
            progressMax = imageHeight - 1;
            updateProgress();
            for (int y = 0; y < imageHeight; y++)
            {
                int bits = 0;
                for (int i = 0; i < 350; i++)
                {
                    headerBuffer[i] = 0;
                }
                for (int x = 0; x < imageWidth; x++)
                {
                    if (paletteColor(pixelIndices[x][y]) != 0)
                    {
                        bits += intPow(2, 7 - x % 8);
                    }
                    if ((x + 1) % 8 == 0 | x == imageWidth - 1)
                    {
                        headerBuffer[x / 8] = (byte) bits;
                        bits = 0;
                    }
                }
                FileBridge.writeBytes(handle, headerBuffer, 0, bytesPerRow);
                progressValue = y;
                updateProgress();
            }
            FileBridge.closeFile(handle);
            busy = false;
            EditorCanvas.rawPath = filePath;
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Reads one GIF sub-block into readBuffer: a length byte, kept in blockSize, then that many
     * bytes, looping because a read may return fewer. It returns the count read, which is less
     * than blockSize when readBytes returns -1 or throws, and 0 for the zero-length terminator.
     */
    protected int readBlockBytes(FileBridge fileBridge, int handle)
    {
        blockSize = unsignedByte(readByte(fileBridge, handle));
        int bytesRead = 0;
        if (blockSize > 0)
        {
            try
            {
                int count;
                for (; bytesRead < blockSize; bytesRead += count)
                {
                    count = FileBridge.readBytes(handle, readBuffer, bytesRead, blockSize - bytesRead);
                    if (count == -1)
                    {
                        return bytesRead;
                    }
                }
                return bytesRead;
            } catch (Exception exception)
            {
            }
        }
        return bytesRead;
    }

    /**
     * Reorders the rows of an interlaced GIF frame, which arrive as every 8th row from 0, every
     * 8th from 4, every 4th from 2 and every 2nd from 1. Source rows are walked in order while
     * targetRow follows those passes, reading from pixelBackup, a full copy of the grid. For
     * height 8, rows 0 to 7 land on rows 0, 4, 2, 6, 1, 3, 5, 7.
     */
    static void deinterlaceRows(int left, int top, int width, int height)
    {
        pixelBackup = new byte[pixelIndices.length][pixelIndices[0].length];
        for (int i = 0; i < pixelIndices.length; i++)
        {
            System.arraycopy(pixelIndices[i], 0, pixelBackup[i], 0, pixelIndices[i].length);
        }
        int pass = 1;
        int increment = 8;
        int targetRow = 0;
        for (int sourceRow = 0; sourceRow < height; sourceRow++)
        {
            if (targetRow >= height)
            {
                switch (++pass)
                {
                    case 2:
                        targetRow = 4;
                        break;
                    case 3:
                        targetRow = 2;
                        increment = 4;
                        break;
                    case 4:
                        targetRow = 1;
                        increment = 2;
                        break;
                    default:
                        break;
                }
            }
            for (int x = 0; x < width; x++)
            {
                pixelIndices[left + x][top + targetRow] = pixelBackup[left + x][top + sourceRow];
            }
            targetRow += increment;
        }
    }

    /**
     * Reads one byte as 0 to 255; a failed read leaves the fresh array at 0, so the result is then
     * 0.
     */
    protected int readByte(FileBridge fileBridge, int handle)
    {
        byte[] oneByte = new byte[1];
        try
        {
            FileBridge.readBytes(handle, oneByte, 0, 1);
        } catch (Exception exception)
        {
        }
        return unsignedByte(oneByte[0]);
    }

    /**
     * Decodes one GIF image's LZW data into pixelIndices at the frame offset, emitting one pixel
     * per loop pass. Codes are taken lowest bit first from sub-blocks read by readBlockBytes; each
     * code's string is pushed onto pixelStack in reverse and popped one pixel at a time.
     * prefixTable and suffixTable define every code as an earlier code plus one last byte.
     */
    protected void decodeLzwImage(FileBridge fileBridge, int handle, int left, int top, int width, int height)
    {
        int MAX_CODES = 4096;
        int NEVER = -1;
        int imgSize = width * height;
        short[] prefixTable = new short[MAX_CODES];
        byte[] suffixTable = new byte[MAX_CODES];
        byte[] pixelStack = new byte[MAX_CODES + 1];
        int dataSize = readByte(fileBridge, handle);
        // A minimum code size above 11 would need codes wider than the 12 bits the 4096-entry
        // tables hold; the exception reaches loadGif's catch, which shows its read error.
        if (dataSize > 11)
        {
            throw new IllegalArgumentException("LZW code size " + dataSize);
        }
        // With a minimum code size of 8: clear is 256, end 257, the first free code 258, and codes
        // start 9 bits wide with mask 511.
        int clearCodeLocal = 1 << dataSize;
        int endCodeLocal = clearCodeLocal + 1;
        int nextFreeCode = clearCodeLocal + 2;
        int oldCode = NEVER;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Codes below clear stand for themselves, one pixel each.
        for (int code = 0; code < clearCodeLocal; code++)
        {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }
        int bufferPos = 0;
        int pixelPos = 0;
        int stackTop = 0;
        int firstChar = 0;
        int blockBytesLeft = 0;
        int bitsHeld = 0;
        int bits = 0;
        int nPixels = 0;
        while (nPixels < imgSize)
        {
            // Progress is counted in pixels and refreshed once per picture width's worth of them.
            if (nPixels % imageWidth == 0)
            {
                progressValue = nPixels;
                updateProgress();
            }
            // A new code is read only when the stack is empty; otherwise the pass pops the next
            // pixel of the current string.
            if (stackTop == 0)
            {
                // Bits are topped up one byte at a time; continue restarts the pass without
                // emitting a pixel.
                if (bitsHeld < codeSize)
                {
                    if (blockBytesLeft == 0)
                    {
                        blockBytesLeft = readBlockBytes(fileBridge, handle);
                        // No more data: decoding stops and the pixels not reached are zero-filled
                        // below.
                        if (blockBytesLeft <= 0)
                        {
                            break;
                        }
                        bufferPos = 0;
                    }
                    bits += (readBuffer[bufferPos] & 0xff) << bitsHeld;
                    bitsHeld += 8;
                    bufferPos++;
                    blockBytesLeft--;
                    continue;
                }
                // The low codeSize bits form the next code and are then shifted out of the bit
                // buffer.
                int code = bits & codeMask;
                bits >>= codeSize;
                bitsHeld -= codeSize;
                // An end code, or a code beyond the next one that could exist, ends the frame.
                if (code > nextFreeCode || code == endCodeLocal)
                {
                    break;
                }
                if (code == clearCodeLocal)
                {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    nextFreeCode = clearCodeLocal + 2;
                    oldCode = NEVER;
                    continue;
                }
                // The first code after a clear is a single pixel and adds no table entry.
                if (oldCode == NEVER)
                {
                    pixelStack[stackTop++] = suffixTable[code];
                    oldCode = code;
                    firstChar = code;
                    continue;
                }
                int inCode = code;
                // A code equal to the next free one is not in the table yet; its string is the
                // previous string plus that string's first pixel, so firstChar is pushed to come
                // out last and the previous code is expanded.
                if (code == nextFreeCode)
                {
                    pixelStack[stackTop++] = (byte) firstChar;
                    code = oldCode;
                }
                // Follows the prefix chain down to a root, pushing each last byte so the string
                // comes out in order when popped.
                for (; code > clearCodeLocal; code = prefixTable[code])
                {
                    pixelStack[stackTop++] = suffixTable[code];
                }
                // The chain ends on a root code, whose value is the first pixel of the string.
                firstChar = suffixTable[code] & 0xff;
                if (nextFreeCode >= MAX_CODES)
                {
                    break;
                }
                // The first pixel is pushed last, so it is the first one popped.
                pixelStack[stackTop++] = (byte) firstChar;
                // New entry: the previous string extended by the first pixel of the current one.
                prefixTable[nextFreeCode] = (short) oldCode;
                suffixTable[nextFreeCode] = (byte) firstChar;
                nextFreeCode++;
                // Widens codes when the next free code reaches a power of two: at 512 with mask
                // 511, 512 & 511 = 0, so codes become 10 bits and the mask becomes 511 + 512 =
                // 1023.
                if ((nextFreeCode & codeMask) == 0 && nextFreeCode < MAX_CODES)
                {
                    codeSize++;
                    codeMask += nextFreeCode;
                }
                // The code as read is remembered, not the previous code that stood in for it in
                // the not-yet-defined case.
                oldCode = inCode;
            }
            stackTop--;
            // Pixels fill the frame row by row: position p is column p % width and row p / width,
            // offset by the frame's left and top.
            pixelIndices[left + pixelPos % width][top + pixelPos / width] = pixelStack[stackTop];
            pixelPos++;
            nPixels++;
        }
        // Pixels the data never reached are set to index 0.
        for (int p = pixelPos; p < imgSize; p++)
        {
            pixelIndices[left + p % width][top + p / width] = 0;
        }
        // Rows are put in order only after the whole frame has been decoded in arrival order.
        if (interlaced)
        {
            deinterlaceRows(left, top, width, height);
        }
    }

    /**
     * Reads and discards sub-blocks up to and including the zero-length terminator.
     */
    protected void skipAllBlocks(FileBridge fileBridge, int handle)
    {
        do
        {
            readBlockBytes(fileBridge, handle);
        } while (blockSize > 0);
    }

    /**
     * Reads a single sub-block; used for the graphic control extension, whose terminator byte is
     * then read by loadGif as the next marker and falls to its default case.
     */
    protected void skipSubBlock(FileBridge fileBridge, int handle)
    {
        readBlockBytes(fileBridge, handle);
    }

    /**
     * Reads a GIF into the picture: the 13-byte header, the global colour table when flagged, then
     * blocks until the trailer, the end of the file or frameLimit. Every image is decoded into the
     * same grid at its own offset, so later frames paint over earlier ones, and a local colour
     * table replaces the whole palette.
     */
    public void loadGif()
    {
        FileBridge fileBridge = new FileBridge();
        boolean exists = false;
        try
        {
            exists = FileBridge.getFileSize(filePath) >= 0;
        } catch (Exception exception)
        {
        }
        if (!exists)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
            return;
        }
        try
        {
            int handle = FileBridge.openPath(filePath);
            byte[] header = new byte[13];
            FileBridge.seekTo(handle, 0);
            FileBridge.readBytes(handle, header, 0, 13);
            // Width and height are little-endian 16-bit values at bytes 6 to 9.
            int width = unsignedByte(header[6]) + unsignedByte(header[7]) * 256;
            int height = unsignedByte(header[8]) + unsignedByte(header[9]) * 256;
            // The low 3 bits n of the packed byte give 2 << n entries: 7 gives 256, 0 gives 2.
            int globalColors = 2 << (header[10] & 7);
            int colorResolution = header[10] >> 4 & 7;
            int hasGlobalTable = (header[10] & 0x80) >> 7;
            byte backgroundIndex = header[11];
            byte aspectRatio = header[12];
            // Checks GIF8 at bytes 0 to 3 and a at byte 5; byte 4 is not compared, so both 87a and
            // 89a pass.
            if (header[0] == 71 & header[1] == 73 & header[2] == 70 & header[3] == 56 & header[5] == 97 & width <= maxWidth & height <= maxHeight)
            {
                imageWidth = width;
                imageHeight = height;
                PaintCanvas.fillWithSecondaryPixels();
                // The palette is cleared first, so entries beyond the file's table read as black.
                for (int c = 0; c < 768; c++)
                {
                    palette[c] = 0;
                }
                if (hasGlobalTable != 0)
                {
                    for (int c = 0; c < globalColors; c++)
                    {
                        // GIF tables are R, G, B, the same order as palette, so they are read
                        // straight in.
                        FileBridge.readBytes(handle, palette, c * 3, 1);
                        FileBridge.readBytes(handle, palette, 1 + c * 3, 1);
                        FileBridge.readBytes(handle, palette, 2 + c * 3, 1);
                    }
                }
                boolean done = false;
                byte[] descriptor = new byte[9];
                byte[] marker = new byte[1];
                while (!done)
                {
                    // a file that ends without the trailer ends here as at the trailer
                    marker[0] = 59;
                    FileBridge.readBytes(handle, marker, 0, 1);
                    switch (marker[0] & 0xff)
                    {
                        case 33: // '!'
                            // The byte after 33 is the extension label; 249 is the graphic control
                            // extension, every other label is skipped block by block.
                            switch (readByte(fileBridge, handle))
                            {
                                case 249:
                                    skipSubBlock(fileBridge, handle);
                                    break;

                                default:
                                    skipAllBlocks(fileBridge, handle);
                                    break;
                            }
                            break;

                        case 44: // ','
                            // Nine descriptor bytes: left, top, width and height as little-endian
                            // 16-bit values, then a packed byte whose bit 7 marks a local table,
                            // bit 6 interlace and low 3 bits the table size.
                            FileBridge.readBytes(handle, descriptor, 0, 9);
                            int frameLeft = unsignedByte(descriptor[0]) + unsignedByte(descriptor[1]) * 256;
                            int frameTop = unsignedByte(descriptor[2]) + unsignedByte(descriptor[3]) * 256;
                            int frameW = unsignedByte(descriptor[4]) + unsignedByte(descriptor[5]) * 256;
                            int frameH = unsignedByte(descriptor[6]) + unsignedByte(descriptor[7]) * 256;
                            localColorTable = (descriptor[8] & 0x80) != 0;
                            interlaced = (descriptor[8] & 0x40) != 0;
                            int localColors = 2 << (descriptor[8] & 7);
                            if (localColorTable)
                            {
                                for (int c = 0; c < 768; c++)
                                {
                                    palette[c] = 0;
                                }
                                for (int c = 0; c < localColors; c++)
                                {
                                    FileBridge.readBytes(handle, palette, c * 3, 1);
                                    FileBridge.readBytes(handle, palette, 1 + c * 3, 1);
                                    FileBridge.readBytes(handle, palette, 2 + c * 3, 1);
                                }
                            }
                            busy = true;
                            statusTitle = Strings.get(422);
                            statusKind = Strings.get(423);
                            progressValue = 0;
                            // Progress counts every pixel of the picture, matching the pixel
                            // counts decodeLzwImage reports.
                            progressMax = imageHeight * imageWidth - 1;
                            updateProgress();
                            decodeLzwImage(fileBridge, handle, frameLeft, frameTop, frameW, frameH);
                            // frameLimit counts down once per image; reaching 0 ends the read
                            // after that image.
                            if (--frameLimit == 0)
                            {
                                done = true;
                            }
                            break;

                        case 59: // ';'
                            done = true;
                            break;

                        // Any other byte, such as the terminator skipSubBlock leaves behind, is
                        // passed over.
                        default:
                            break;
                    }
                }
                busy = false;
                if (imageWidth < EditorCanvas.maxViewWidth + 1)
                {
                    EditorCanvas.viewWidth = imageWidth;
                } else
                {
                    EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                }
                if (imageHeight < EditorCanvas.maxViewHeight + 1)
                {
                    EditorCanvas.viewHeight = imageHeight;
                } else
                {
                    EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                }
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            } else
            {
                if (width > maxWidth | height > maxHeight)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373), Strings.get(374) + maxWidth + "\u0445" + maxHeight, Strings.get(375));
                }
                if (header[0] != 71 | header[1] != 73 | header[2] != 70 | header[3] != 56 | header[5] != 97)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(388), Strings.get(389), Strings.get(390), Strings.get(422), Strings.get(392), Strings.get(393));
                }
                if (width == 0 | height == 0)
                {
                    MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(376), Strings.get(377), Strings.get(378), Strings.get(379), Strings.get(380), Strings.get(381));
                }
            }
            FileBridge.closeFile(handle);
            busy = false;
        } catch (Exception exception1)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
        }
    }

    /**
     * Writes a single-image GIF89a with a global table of 2^colorDepth entries and, when
     * transparent is set, a graphic control extension naming transparentColor; writeGifImage then
     * adds the image, its LZW data and the trailer and closes the file.
     */
    public void saveGif(boolean transparent, int transparentColor)
    {
        FileBridge fileBridge = new FileBridge();
        try
        {
            if (FileBridge.getFileSize(filePath) >= 0)
            {
                FileBridge.deleteFile(filePath);
            }
            int handle = FileBridge.openPath(filePath);
            FileBridge.writeBytes(handle, "GIF89a".getBytes(), 0, 6);
            byte[] screenDescriptor = new byte[8];
            screenDescriptor[0] = (byte) (imageWidth % 256);
            screenDescriptor[1] = (byte) (imageWidth / 256);
            screenDescriptor[2] = (byte) (imageHeight % 256);
            screenDescriptor[3] = (byte) (imageHeight / 256);
            // At depth 8 the packed byte is 240 | 7 = 247: global table present, colour resolution
            // 7, table size 2 << 7 = 256.
            screenDescriptor[4] = (byte) (240 | colorDepth - 1);
            if (transparent)
            {
                // The transparent index also becomes the background colour index.
                screenDescriptor[5] = (byte) transparentColor;
            } else
            {
                screenDescriptor[5] = 0;
            }
            screenDescriptor[6] = 0;
            // Only 7 of the 8 bytes go out here; the array has 8 so it can carry the extension
            // built next.
            FileBridge.writeBytes(handle, screenDescriptor, 0, 7);
            int colorCount = intPow(2, colorDepth);
            FileBridge.writeBytes(handle, palette, 0, colorCount * 3);
            if (transparent)
            {
                // graphic control extension with the transparent index
                screenDescriptor[0] = 33;
                // -7 is 0xF9, the graphic control label; block size 4, flags 1 to turn on the
                // transparent index, a zero delay, the index itself and a zero terminator follow.
                screenDescriptor[1] = -7;
                screenDescriptor[2] = 4;
                screenDescriptor[3] = 1;
                screenDescriptor[4] = 0;
                screenDescriptor[5] = 0;
                screenDescriptor[6] = (byte) transparentColor;
                screenDescriptor[7] = 0;
                FileBridge.writeBytes(handle, screenDescriptor, 0, 8);
            }
            writeGifImage(fileBridge, handle, 0);
            busy = false;
            EditorCanvas.picturePath = filePath;
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Writes the picture as an image of the open GIF handle: its descriptor with the given flags (a
     * local colour table, the palette, when they ask for one), the LZW data and the trailer; then
     * closes the file.
     */
    void writeGifImage(FileBridge fileBridge, int handle, int flags) throws Exception
    {
        // 44 is the image separator; the image sits at 0, 0 and covers the whole picture.
        byte[] imageDescriptor = new byte[10];
        imageDescriptor[0] = 44;
        imageDescriptor[1] = 0;
        imageDescriptor[2] = 0;
        imageDescriptor[3] = 0;
        imageDescriptor[4] = 0;
        imageDescriptor[5] = (byte) (imageWidth % 256);
        imageDescriptor[6] = (byte) (imageWidth / 256);
        imageDescriptor[7] = (byte) (imageHeight % 256);
        imageDescriptor[8] = (byte) (imageHeight / 256);
        // Flags 0 use the global table; 0x80 | (colorDepth - 1) asks for a local table of
        // 2^colorDepth entries, written next.
        imageDescriptor[9] = (byte) flags;
        FileBridge.writeBytes(handle, imageDescriptor, 0, 10);
        if ((flags & 0x80) != 0)
        {
            FileBridge.writeBytes(handle, palette, 0, intPow(2, colorDepth) * 3);
        }
        frameWidth = imageWidth;
        frameHeight = imageHeight;
        lzwMinCodeSize = colorDepth;
        // GIF needs a minimum code size of at least 2, so a 1-bit picture is encoded with 2.
        if (lzwMinCodeSize == 1)
        {
            lzwMinCodeSize = 2;
        }
        pixelSource = pixelIndices;
        encodeLzwData(fileBridge, handle);
        // The descriptor array is reused to write the one-byte trailer 59.
        imageDescriptor[0] = 59;
        FileBridge.writeBytes(handle, imageDescriptor, 0, 1);
        FileBridge.closeFile(handle);
    }

    /**
     * Видео-GIF: loads the GIF filePath and adds it as frame animFrame of the animated GIF
     * animPath, each frame a tenth of a second long with its own palette. Frame 1 starts the
     * file; each later one takes the place of its trailer.
     */
    public void addGifFrame()
    {
        // loadGif reads filePath first, so the frame added is that file's picture as loadGif
        // leaves it.
        FileBridge fileBridge = new FileBridge();
        loadGif();
        // An open message box means loadGif failed, so nothing is written.
        if (EditorCanvas.messageBoxOpen)
        {
            return;
        }
        try
        {
            int handle;
            if (animFrame == 1)
            {
                handle = FileBridge.createFile(animPath);
                FileBridge.writeBytes(handle, "GIF89a".getBytes(), 0, 6);
                // Logical screen of the first frame's size with flags 0, so there is no global
                // table and every frame brings its own.
                byte[] screenDescriptor = {(byte) (imageWidth % 256), (byte) (imageWidth / 256), (byte) (imageHeight % 256), (byte) (imageHeight / 256), 0, 0, 0};
                FileBridge.writeBytes(handle, screenDescriptor, 0, 7);
            } else
            {
                handle = FileBridge.openPath(animPath);
                // Positions on the last byte, the trailer, so the new frame overwrites it and
                // writeGifImage writes a fresh one at the end.
                FileBridge.seekTo(handle, FileBridge.getLength(handle) - 1);
            }
            // graphic control extension with the frame's delay in hundredths of a second
            byte[] control = {33, -7, 4, 0, 10, 0, 0, 0};
            FileBridge.writeBytes(handle, control, 0, 8);
            // At depth 8 the flags are 0x80 | 7 = 0x87, a 256-entry local table.
            writeGifImage(fileBridge, handle, 0x80 | colorDepth - 1);
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
        }
        busy = false;
    }

    /**
     * Разбор GIF: saves each frame of the animated GIF filePath as a GIF of its own, named with
     * the frame number in place of the extension (a.gif gives a1.gif, a2.gif, ...). loadGif
     * decodes the frames up to frameLimit each time; a limit it does not reach ends the list.
     */
    public void unpackGif()
    {
        // Each pass reloads the source from its start, so the file for frame n holds frames 1 to n
        // drawn over one another.
        String source = filePath;
        for (int frame = 1; true; frame++)
        {
            filePath = source;
            frameLimit = frame;
            loadGif();
            // loadGif leaves frameLimit at 0 only when it reached that many images; any other
            // value, or an error box, ends the loop.
            if (frameLimit != 0 | EditorCanvas.messageBoxOpen)
            {
                break;
            }
            FileBrowser.lastPath = source;
            EditorCanvas.replaceExtension(frame + ".gif");
            filePath = FileBrowser.lastPath;
            saveGif(false, 0);
        }
        // frameLimit goes back to 0 so later loads read every frame.
        frameLimit = 0;
        filePath = source;
    }

    /**
     * Sub-blocks are sent at 254 bytes, within the 255 a length byte allows.
     */
    public void writeCodeByte(byte b, FileBridge fileBridge, int handle) throws Exception
    {
        packetBuffer[packetLength++] = b;
        if (packetLength >= 254)
        {
            flushPacket(fileBridge, handle);
        }
    }

    // Clears the hash table and emits a clear code once the code table is full.
    public void resetEncoder(FileBridge fileBridge, int handle) throws Exception
    {
        // clearPending makes the writeCode call below return to the starting width right after it
        // emits the clear code.
        clearHash(hashSize);
        nextCode = clearCode + 2;
        clearPending = true;
        writeCode(clearCode, fileBridge, handle);
    }

    /**
     * -1 marks an empty slot; real keys are never negative.
     */
    public void clearHash(int size)
    {
        for (int i = 0; i < size; i++)
        {
            setHashKey(i, -1);
        }
    }

    /**
     * Slot s lives at row s % 100 and column s / 100: slot 4321 is row 21, column 43.
     */
    public int getHashValue(int slot)
    {
        return hashValues[slot % tableRows][slot / tableRows];
    }

    public int getHashKey(int slot)
    {
        return hashKeys[slot % tableRows][slot / tableRows];
    }

    public void setHashValue(int slot, int value)
    {
        hashValues[slot % tableRows][slot / tableRows] = value;
    }

    public void setHashKey(int slot, int key)
    {
        hashKeys[slot % tableRows][slot / tableRows] = key;
    }

    /**
     * Write failures are swallowed here.
     */
    public void writeByteToFile(int value, FileBridge fileBridge, int handle)
    {
        byte[] oneByte = new byte[1];
        oneByte[0] = (byte) value;
        try
        {
            FileBridge.writeBytes(handle, oneByte, 0, 1);
        } catch (Exception exception)
        {
        }
    }

    /**
     * Drops any old tables and calls System.gc before allocating new 100 by 51 tables; then writes
     * the minimum code size byte, compresses the frame, ends the data with a zero-length block,
     * and drops the tables again.
     */
    public void encodeLzwData(FileBridge fileBridge, int handle) throws Exception
    {
        hashKeys = null;
        hashValues = null;
        System.gc();
        hashKeys = new int[tableRows][tableSize / tableRows];
        hashValues = new int[tableRows][tableSize / tableRows];
        hashSize = 5003;
        writeByteToFile(lzwMinCodeSize, fileBridge, handle);
        pixelsRemaining = frameWidth * frameHeight;
        pixelsRead = 0;
        // Codes start one bit wider than the minimum code size, 9 bits at depth 8.
        compressPixels(lzwMinCodeSize + 1, fileBridge, handle);
        writeByteToFile(0, fileBridge, handle);
        hashKeys = null;
        hashValues = null;
        hashSize = 0;
        System.gc();
    }

    public void flushPacket(FileBridge fileBridge, int handle) throws Exception
    {
        if (packetLength > 0)
        {
            writeByteToFile(packetLength, fileBridge, handle);
            FileBridge.writeBytes(handle, packetBuffer, 0, packetLength);
            packetLength = 0;
        }
    }

    /**
     * maskBits(9) is 511, the largest 9-bit code.
     */
    public final int maskBits(int bits)
    {
        return (1 << bits) - 1;
    }

    /**
     * Returns the next pixel in row order as 0 to 255 from pixelSource[x][y], or -1 once
     * pixelsRemaining reaches 0; position n is column n % imageWidth and row n / imageWidth.
     */
    public int readPixel()
    {
        if (pixelsRemaining == 0)
        {
            return -1;
        }
        pixelsRemaining--;
        pixelsRead++;
        return pixelSource[(pixelsRead - 1) % imageWidth][(pixelsRead - 1) / imageWidth] & 0xff;
    }

    /**
     * Appends a code of currentCodeBits bits above the pending bits and sends every full byte
     * through writeCodeByte. Example: with 3 bits pending a 9-bit code makes 12, one byte goes out
     * and 4 bits stay pending.
     */
    public void writeCode(int code, FileBridge fileBridge, int handle) throws Exception
    {
        // Clears bits above the pending count that earlier shifts left in the int.
        bitBuffer &= bitMasks[bitCount];
        if (bitCount > 0)
        {
            bitBuffer |= code << bitCount;
        } else
        {
            bitBuffer = code;
        }
        bitCount += currentCodeBits;
        while (bitCount >= 8)
        {
            writeCodeByte((byte) (bitBuffer & 0xff), fileBridge, handle);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
        // The width changes after the code that crossed the limit is written: at 9 bits the limit
        // is 511, and once nextCode passes it codes become 10 bits with limit 1023. At 12 bits the
        // limit becomes 4096, which nextCode never exceeds, so the width stops there.
        if (nextCode > codeLimit || clearPending)
        {
            if (clearPending)
            {
                currentCodeBits = initialCodeBits;
                codeLimit = maskBits(currentCodeBits);
                clearPending = false;
            } else
            {
                currentCodeBits++;
                if (currentCodeBits == maxCodeBits)
                {
                    codeLimit = maxCodeCount;
                } else
                {
                    codeLimit = maskBits(currentCodeBits);
                }
            }
        }
        // The end code pushes out the last partial byte and the open sub-block.
        if (code == endCode)
        {
            while (bitCount > 0)
            {
                writeCodeByte((byte) (bitBuffer & 0xff), fileBridge, handle);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushPacket(fileBridge, handle);
        }
    }

    /**
     * Compresses the pixel stream: prefix is the code of the longest string matched so far, and
     * each pixel either extends it through a hash lookup or causes prefix to be written and a
     * table entry for prefix plus pixel to be added.
     */
    public void compressPixels(int initBits, FileBridge fileBridge, int handle) throws Exception
    {
        bitBuffer = 0;
        bitCount = 0;
        maxCodeBits = 12;
        maxCodeCount = 4096;
        nextCode = 0;
        busy = true;
        statusTitle = Strings.get(422);
        statusKind = Strings.get(430);
        progressValue = 0;
        progressMax = imageWidth * imageHeight;
        updateProgress();
        initialCodeBits = initBits;
        clearPending = false;
        currentCodeBits = initialCodeBits;
        codeLimit = maskBits(currentCodeBits);
        // 1 << (initBits - 1): with initBits 9 the clear code is 256, the end code 257 and the
        // first free code 258.
        clearCode = 1 << initBits - 1;
        endCode = clearCode + 1;
        nextCode = clearCode + 2;
        packetLength = 0;
        int prefix = readPixel();
        int shiftBits = 0;
        // Counts doublings of 5003 up to 65536: 10006, 20012, 40024, 80048 make 4, so hashShift is
        // 4.
        for (int size = hashSize; size < 65536; size *= 2)
        {
            shiftBits++;
        }
        int hashShift = 8 - shiftBits;
        int tableLength = hashSize;
        clearHash(tableLength);
        // Every stream starts with a clear code.
        writeCode(clearCode, fileBridge, handle);
        int pixel;
        nextPixel:
        while ((pixel = readPixel()) != -1)
        {
            // Progress is refreshed once per picture row.
            if (pixelsRemaining % imageWidth == 0)
            {
                progressValue = imageWidth * imageHeight - pixelsRemaining;
                // In a batch the kind line shows the batch index followed by .bmp.
                if (EditorCanvas.commandToken == "BatchCreate")
                {
                    statusKind = BatchCounter.index + ".bmp";
                }
                updateProgress();
            }
            // The key puts the pixel above 12 bits of prefix; prefixes stay below 4096, so each
            // pair has its own key.
            int key = (pixel << maxCodeBits) + prefix;
            // Example: pixel 5 and prefix 300 give (5 << 4) ^ 300 = 80 ^ 300 = 380. A pixel below
            // 256 and a prefix below 4096 keep every first slot under 4096, inside the 5003 slots.
            int slot = pixel << hashShift ^ prefix;
            if (getHashKey(slot) == key)
            {
                prefix = getHashValue(slot);
                continue;
            }
            if (getHashKey(slot) >= 0)
            {
                // secondary probe through the open-addressed table
                int step = tableLength - slot;
                // Slot 0 would give a step of the whole table, so it steps by 1. From slot 380 the
                // step is 5003 - 380 = 4623, and 380 - 4623 wraps to -4243 + 5003 = 760; probing
                // goes on until the key or an empty slot turns up.
                if (slot == 0)
                {
                    step = 1;
                }
                do
                {
                    if ((slot -= step) < 0)
                    {
                        slot += tableLength;
                    }
                    if (getHashKey(slot) == key)
                    {
                        prefix = getHashValue(slot);
                        continue nextPixel;
                    }
                } while (getHashKey(slot) >= 0);
            }
            // prefix plus pixel is a new string: prefix's code is sent and the pixel starts the
            // next string.
            writeCode(prefix, fileBridge, handle);
            prefix = pixel;
            // While codes remain, the new string takes the next code in the slot where probing
            // stopped; otherwise the table is reset with a clear code.
            if (nextCode < maxCodeCount)
            {
                setHashValue(slot, nextCode++);
                setHashKey(slot, key);
                continue;
            }
            resetEncoder(fileBridge, handle);
        }
        // The last matched string and the end code close the stream.
        writeCode(prefix, fileBridge, handle);
        writeCode(endCode, fileBridge, handle);
    }

    /**
     * Writes a 16x16, 256-colour icon from the top-left 16x16 pixels: the icon directory, a
     * 40-byte bitmap header, the palette as B, G, R, 0, the 256 pixel bytes bottom up and a 1-bit
     * mask marking transparentIndex pixels.
     */
    public void saveIcon()
    {
        new FileBridge();
        try
        {
            if (FileBridge.getFileSize(filePath) >= 0)
            {
                FileBridge.deleteFile(filePath);
            }
            int handle = FileBridge.openPath(filePath);
            byte[] header = new byte[40];
            for (int i = 0; i < 40; i++)
            {
                header[i] = 0;
            }
            // icon directory with one 16x16 256-colour entry
            header[2] = 1;
            header[4] = 1;
            header[6] = 16;
            header[7] = 16;
            header[10] = 1;
            header[12] = 8;
            // Bytes 14 and 15 give 104 + 5 * 256 = 1384 bytes of image data, which is 40 + 1024 +
            // 256 + 64; byte 18 gives its offset, 22, the size of the directory.
            header[14] = 104;
            header[15] = 5;
            header[18] = 22;
            FileBridge.writeBytes(handle, header, 0, 22);
            for (int i = 0; i < 40; i++)
            {
                header[i] = 0;
            }
            header[0] = 40;
            header[4] = 16;
            // Height 32 counts the pixel rows and the mask rows together, as icon bitmaps require.
            header[8] = 32;
            header[12] = 1;
            header[14] = 8;
            // Bytes 20 and 21 give 64 + 256 = 320, the pixel and mask bytes; byte 33 = 1 puts 256
            // in the colours-used field.
            header[20] = 64;
            header[21] = 1;
            header[33] = 1;
            FileBridge.writeBytes(handle, header, 0, 40);
            byte[] data = new byte[1024];
            for (int i = 0; i < 256; i++)
            {
                data[i * 4] = palette[2 + i * 3];
                data[1 + i * 4] = palette[1 + i * 3];
                data[2 + i * 4] = palette[i * 3];
                data[3 + i * 4] = 0;
            }
            FileBridge.writeBytes(handle, data, 0, 1024);
            byte[] mask = new byte[64];
            for (int i = 0; i < 64; i++)
            {
                mask[i] = 0;
            }
            for (int y = 0; y < 16; y++)
            {
                for (int x = 0; x < 16; x++)
                {
                    // Rows go bottom up; a transparent pixel is written as 0 with its mask bit
                    // set, bit 7 for the leftmost of each 8 pixels since (15 - x) % 8 is 7 for x =
                    // 0 and x = 8.
                    data[x + y * 16] = pixelIndices[x][15 - y];
                    if (pixelIndices[x][15 - y] == transparentIndex)
                    {
                        mask[y * 4 + x / 8] = (byte) (mask[y * 4 + x / 8] | 1 << (15 - x) % 8);
                        data[x + y * 16] = 0;
                    }
                }
            }
            // Mask rows are 4 bytes for 16 pixels; the two padding bytes of every row are set to
            // all ones.
            for (int y = 0; y < 16; y++)
            {
                mask[2 + y * 4] = -1;
                mask[3 + y * 4] = -1;
            }
            FileBridge.writeBytes(handle, data, 0, 256);
            FileBridge.writeBytes(handle, mask, 0, 64);
            FileBridge.closeFile(handle);
            busy = false;
        } catch (Exception exception)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(424), Strings.get(425), Strings.get(426), Strings.get(427), Strings.get(428), Strings.get(429));
        }
    }

    /**
     * Decodes an image with Image.createImage and loads it as the picture if it fits, reducing or
     * mapping its colours the same way as the 24-bit BMP loader. Backend 3 reads all pixels into
     * one array; other backends read one row at a time, using less memory but calling getRGB again
     * on every pass.
     */
    public void loadImageBytes(byte[] data)
    {
        Image image = null;
        try
        {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception exception)
        {
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (image != null & width <= maxWidth & height <= maxHeight)
        {
            imageWidth = width;
            imageHeight = height;
            busy = true;
            if (ImageBridge.imageBackend == 3)
            {
                System.gc();
                int[] rgb = new int[width * height];
                // getRGB fills 0xAARRGGBB ints; only the red, green and blue bytes are used below.
                image.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                PaintCanvas.fillWithSecondaryPixels();
                if (!EditorCanvas.showHints)
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(402);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    PaintCanvas.fillWithSecondaryPixels();
                    int colorCount = 0;
                    boolean refining = false;
                    boolean backedOff = false;
                    // coarsen the colour step until the image fits into 256 entries, then refine it once
                    for (int step = 1; step < 300; step += 2)
                    {
                        colorCount = 0;
                        int colorIndex = 0;
                        boolean overflow = false;
                        int divisor;
                        if (backedOff)
                        {
                            divisor = step - 4;
                        } else if (!refining)
                        {
                            divisor = step;
                        } else
                        {
                            divisor = step - 3;
                        }
                        rowIndex = 0;
                        while (rowIndex < imageHeight)
                        {
                            colIndex = 0;
                            while (colIndex < imageWidth)
                            {
                                // Same divisor search as the 24-bit BMP loader, taking channels
                                // from the packed int instead of file bytes.
                                int redLevel = (rgb[colIndex + rowIndex * imageWidth] & 0xff0000) / 65536 / divisor;
                                int greenLevel = (rgb[colIndex + rowIndex * imageWidth] & 0xff00) / 256 / divisor;
                                int blue = (rgb[colIndex + rowIndex * imageWidth] & 0xff) / divisor * divisor;
                                int green = greenLevel * divisor;
                                int red = redLevel * divisor;
                                boolean found = false;
                                for (int c = 0; c < colorCount; c++)
                                {
                                    if (((byte) blue == palette[2 + c * 3]) & ((byte) green == palette[1 + c * 3]) & ((byte) red == palette[c * 3]))
                                    {
                                        found = true;
                                        colorIndex = c;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    if (colorCount < 256)
                                    {
                                        palette[2 + colorCount * 3] = (byte) blue;
                                        palette[1 + colorCount * 3] = (byte) green;
                                        palette[colorCount * 3] = (byte) red;
                                        colorIndex = colorCount;
                                        colorCount++;
                                    } else
                                    {
                                        overflow = true;
                                    }
                                }
                                if (overflow)
                                {
                                    break;
                                }
                                // Rows are written top down here, since the decoded image is not
                                // stored bottom up like a BMP.
                                pixelIndices[colIndex][rowIndex] = (byte) colorIndex;
                                colIndex++;
                            }
                            if (overflow)
                            {
                                break;
                            }
                            statusKind = Strings.get(403) + (divisor - 1) + "/255";
                            progressValue = rowIndex;
                            updateProgress();
                            rowIndex++;
                        }
                        if (!overflow)
                        {
                            if (refining | divisor == 1)
                            {
                                break;
                            }
                            refining = true;
                        } else if (refining)
                        {
                            backedOff = true;
                        }
                    }
                    colIndex = colorCount;
                    while (colIndex < 256)
                    {
                        palette[2 + colIndex * 3] = 0;
                        palette[1 + colIndex * 3] = 0;
                        palette[colIndex * 3] = 0;
                        colIndex++;
                    }
                } else
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    PaintCanvas.fillWithSecondaryPixels();
                    updateProgress();
                    EditorCanvas.initPalette();
                    rowIndex = 0;
                    while (rowIndex < imageHeight)
                    {
                        colIndex = 0;
                        while (colIndex < imageWidth)
                        {
                            pixelIndices[colIndex][rowIndex] = EditorCanvas.toPaletteIndex((byte) ((rgb[colIndex + rowIndex * imageWidth] & 0xff0000) / 65536),
                                    (byte) ((rgb[colIndex + rowIndex * imageWidth] & 0xff00) / 256), (byte) (rgb[colIndex + rowIndex * imageWidth] & 0xff));
                            colIndex++;
                        }
                        progressValue = rowIndex;
                        updateProgress();
                        rowIndex++;
                    }
                }
                if (imageWidth < EditorCanvas.maxViewWidth + 1)
                {
                    EditorCanvas.viewWidth = imageWidth;
                } else
                {
                    EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                }
                if (imageHeight < EditorCanvas.maxViewHeight + 1)
                {
                    EditorCanvas.viewHeight = imageHeight;
                } else
                {
                    EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                }
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            } else
            {
                // A single row buffer; every pass fetches each row again with getRGB.
                int[] rgb = new int[width];
                PaintCanvas.fillWithSecondaryPixels();
                if (!EditorCanvas.showHints)
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(402);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    PaintCanvas.fillWithSecondaryPixels();
                    int colorCount = 0;
                    boolean refining = false;
                    boolean backedOff = false;
                    for (int step = 1; step < 300; step += 2)
                    {
                        colorCount = 0;
                        int colorIndex = 0;
                        boolean overflow = false;
                        int divisor;
                        if (backedOff)
                        {
                            divisor = step - 4;
                        } else if (!refining)
                        {
                            divisor = step;
                        } else
                        {
                            divisor = step - 3;
                        }
                        rowIndex = 0;
                        while (rowIndex < imageHeight)
                        {
                            image.getRGB(rgb, 0, imageWidth, 0, rowIndex, imageWidth, 1);
                            colIndex = 0;
                            while (colIndex < imageWidth)
                            {
                                int redLevel = (rgb[colIndex] & 0xff0000) / 65536 / divisor;
                                int greenLevel = (rgb[colIndex] & 0xff00) / 256 / divisor;
                                int blue = (rgb[colIndex] & 0xff) / divisor * divisor;
                                int green = greenLevel * divisor;
                                int red = redLevel * divisor;
                                boolean found = false;
                                for (int c = 0; c < colorCount; c++)
                                {
                                    if (((byte) blue == palette[2 + c * 3]) & ((byte) green == palette[1 + c * 3]) & ((byte) red == palette[c * 3]))
                                    {
                                        found = true;
                                        colorIndex = c;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    if (colorCount < 256)
                                    {
                                        palette[2 + colorCount * 3] = (byte) blue;
                                        palette[1 + colorCount * 3] = (byte) green;
                                        palette[colorCount * 3] = (byte) red;
                                        colorIndex = colorCount;
                                        colorCount++;
                                    } else
                                    {
                                        overflow = true;
                                    }
                                }
                                if (overflow)
                                {
                                    break;
                                }
                                pixelIndices[colIndex][rowIndex] = (byte) colorIndex;
                                colIndex++;
                            }
                            if (overflow)
                            {
                                break;
                            }
                            statusKind = Strings.get(403) + (divisor - 1) + "/255";
                            progressValue = rowIndex;
                            updateProgress();
                            rowIndex++;
                        }
                        if (!overflow)
                        {
                            if (refining | divisor == 1)
                            {
                                break;
                            }
                            refining = true;
                        } else if (refining)
                        {
                            backedOff = true;
                        }
                    }
                    colIndex = colorCount;
                    while (colIndex < 256)
                    {
                        palette[2 + colIndex * 3] = 0;
                        palette[1 + colIndex * 3] = 0;
                        palette[colIndex * 3] = 0;
                        colIndex++;
                    }
                } else
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    PaintCanvas.fillWithSecondaryPixels();
                    updateProgress();
                    EditorCanvas.initPalette();
                    rowIndex = 0;
                    while (rowIndex < imageHeight)
                    {
                        image.getRGB(rgb, 0, imageWidth, 0, rowIndex, imageWidth, 1);
                        colIndex = 0;
                        while (colIndex < imageWidth)
                        {
                            pixelIndices[colIndex][rowIndex] = EditorCanvas.toPaletteIndex((byte) ((rgb[colIndex] & 0xff0000) / 65536), (byte) ((rgb[colIndex] & 0xff00) / 256),
                                    (byte) (rgb[colIndex] & 0xff));
                            colIndex++;
                        }
                        progressValue = rowIndex;
                        updateProgress();
                        rowIndex++;
                    }
                }
                if (imageWidth < EditorCanvas.maxViewWidth + 1)
                {
                    EditorCanvas.viewWidth = imageWidth;
                } else
                {
                    EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                }
                if (imageHeight < EditorCanvas.maxViewHeight + 1)
                {
                    EditorCanvas.viewHeight = imageHeight;
                } else
                {
                    EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                }
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            }
        } else
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373),
                    Strings.get(374) + maxWidth + "\u0445" + maxHeight, Strings.get(375));
        }
    }

    /**
     * Decodes an image and fits it into the size limits by cutting, not scaling: with
     * rotateOnImport it is first turned a quarter clockwise and cut at the left and bottom,
     * otherwise it is centred and cut evenly on each side. The result then loads like
     * loadImageBytes.
     */
    public void loadScaledImage(byte[] data)
    {
        Image image = null;
        try
        {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception exception)
        {
        }
        Image scaled;
        if (EditorCanvas.rotateOnImport)
        {
            int width = image.getWidth();
            int height = image.getHeight();
            Image copy = Image.createImage(width, height);
            copy.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            // A quarter turn swaps width and height; each is then limited to maxHeight and
            // maxWidth.
            int targetHeight = width;
            int targetWidth = height;
            if (targetHeight > maxHeight)
            {
                targetHeight = maxHeight;
            }
            if (targetWidth > maxWidth)
            {
                targetWidth = maxWidth;
            }
            scaled = Image.createImage(targetWidth, targetHeight);
            Graphics graphics = scaled.getGraphics();
            int[] line = new int[width];
            // rotate by a quarter turn: source rows become target columns
            for (int y = 0; y < targetWidth; y++)
            {
                // Source row y becomes target column targetWidth - y - 1 and source column x
                // target row x: in a 3-wide, 2-tall source, pixel (0, 0) lands at (1, 0), the
                // top-right corner. Alpha is dropped.
                copy.getRGB(line, 0, width, 0, y, width, 1);
                for (int x = 0; x < targetHeight; x++)
                {
                    graphics.setColor(line[x] & 0xffffff);
                    graphics.fillRect(targetWidth - y - 1, x, 1, 1);
                }
            }
        } else
        {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width > maxWidth)
            {
                width = maxWidth;
            }
            if (height > maxHeight)
            {
                height = maxHeight;
            }
            scaled = Image.createImage(width, height);
            // The source centre is drawn at the centre of the smaller image: a 160-wide source in
            // a 100-wide image spans -30 to 130, keeping source columns 30 to 129.
            scaled.getGraphics().drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        if (scaled != null & width <= maxWidth & height <= maxHeight)
        {
            imageWidth = width;
            imageHeight = height;
            busy = true;
            if (ImageBridge.imageBackend == 3)
            {
                System.gc();
                int[] rgb = new int[width * height];
                scaled.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                PaintCanvas.fillWithSecondaryPixels();
                if (!EditorCanvas.showHints)
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(402);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    PaintCanvas.fillWithSecondaryPixels();
                    int colorCount = 0;
                    boolean refining = false;
                    boolean backedOff = false;
                    // coarsen the colour step until the image fits into 256 entries, then refine it once
                    for (int step = 1; step < 300; step += 2)
                    {
                        colorCount = 0;
                        int colorIndex = 0;
                        boolean overflow = false;
                        int divisor;
                        if (backedOff)
                        {
                            divisor = step - 4;
                        } else if (!refining)
                        {
                            divisor = step;
                        } else
                        {
                            divisor = step - 3;
                        }
                        for (int y = 0; y < imageHeight; y++)
                        {
                            for (int x = 0; x < imageWidth; x++)
                            {
                                int redLevel = (rgb[x + y * imageWidth] & 0xff0000) / 65536 / divisor;
                                int greenLevel = (rgb[x + y * imageWidth] & 0xff00) / 256 / divisor;
                                int blue = (rgb[x + y * imageWidth] & 0xff) / divisor * divisor;
                                int green = greenLevel * divisor;
                                int red = redLevel * divisor;
                                boolean found = false;
                                for (int c = 0; c < colorCount; c++)
                                {
                                    if (((byte) blue == palette[2 + c * 3]) & ((byte) green == palette[1 + c * 3]) & ((byte) red == palette[c * 3]))
                                    {
                                        found = true;
                                        colorIndex = c;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    if (colorCount < 256)
                                    {
                                        palette[2 + colorCount * 3] = (byte) blue;
                                        palette[1 + colorCount * 3] = (byte) green;
                                        palette[colorCount * 3] = (byte) red;
                                        colorIndex = colorCount;
                                        colorCount++;
                                    } else
                                    {
                                        overflow = true;
                                    }
                                }
                                if (overflow)
                                {
                                    break;
                                }
                                pixelIndices[x][y] = (byte) colorIndex;
                            }
                            if (overflow)
                            {
                                break;
                            }
                            statusKind = Strings.get(403) + (divisor - 1) + "/255";
                            progressValue = y;
                            updateProgress();
                        }
                        if (!overflow)
                        {
                            if (refining | divisor == 1)
                            {
                                break;
                            }
                            refining = true;
                        } else if (refining)
                        {
                            backedOff = true;
                        }
                    }
                    for (int c = colorCount; c < 256; c++)
                    {
                        palette[2 + c * 3] = 0;
                        palette[1 + c * 3] = 0;
                        palette[c * 3] = 0;
                    }
                } else
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    PaintCanvas.fillWithSecondaryPixels();
                    updateProgress();
                    EditorCanvas.initPalette();
                    for (int y = 0; y < imageHeight; y++)
                    {
                        for (int x = 0; x < imageWidth; x++)
                        {
                            pixelIndices[x][y] = EditorCanvas.toPaletteIndex((byte) ((rgb[x + y * imageWidth] & 0xff0000) / 65536),
                                    (byte) ((rgb[x + y * imageWidth] & 0xff00) / 256), (byte) (rgb[x + y * imageWidth] & 0xff));
                        }
                        progressValue = y;
                        updateProgress();
                    }
                }
                if (imageWidth < EditorCanvas.maxViewWidth + 1)
                {
                    EditorCanvas.viewWidth = imageWidth;
                } else
                {
                    EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                }
                if (imageHeight < EditorCanvas.maxViewHeight + 1)
                {
                    EditorCanvas.viewHeight = imageHeight;
                } else
                {
                    EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                }
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            } else
            {
                int[] rgb = new int[width];
                PaintCanvas.fillWithSecondaryPixels();
                if (!EditorCanvas.showHints)
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(402);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    updateProgress();
                    PaintCanvas.fillWithSecondaryPixels();
                    int colorCount = 0;
                    boolean refining = false;
                    boolean backedOff = false;
                    for (int step = 1; step < 300; step += 2)
                    {
                        colorCount = 0;
                        int colorIndex = 0;
                        boolean overflow = false;
                        int divisor;
                        if (backedOff)
                        {
                            divisor = step - 4;
                        } else if (!refining)
                        {
                            divisor = step;
                        } else
                        {
                            divisor = step - 3;
                        }
                        for (int y = 0; y < imageHeight; y++)
                        {
                            scaled.getRGB(rgb, 0, imageWidth, 0, y, imageWidth, 1);
                            for (int x = 0; x < imageWidth; x++)
                            {
                                int redLevel = (rgb[x] & 0xff0000) / 65536 / divisor;
                                int greenLevel = (rgb[x] & 0xff00) / 256 / divisor;
                                int blue = (rgb[x] & 0xff) / divisor * divisor;
                                int green = greenLevel * divisor;
                                int red = redLevel * divisor;
                                boolean found = false;
                                for (int c = 0; c < colorCount; c++)
                                {
                                    if (((byte) blue == palette[2 + c * 3]) & ((byte) green == palette[1 + c * 3]) & ((byte) red == palette[c * 3]))
                                    {
                                        found = true;
                                        colorIndex = c;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    if (colorCount < 256)
                                    {
                                        palette[2 + colorCount * 3] = (byte) blue;
                                        palette[1 + colorCount * 3] = (byte) green;
                                        palette[colorCount * 3] = (byte) red;
                                        colorIndex = colorCount;
                                        colorCount++;
                                    } else
                                    {
                                        overflow = true;
                                    }
                                }
                                if (overflow)
                                {
                                    break;
                                }
                                pixelIndices[x][y] = (byte) colorIndex;
                            }
                            if (overflow)
                            {
                                break;
                            }
                            statusKind = Strings.get(403) + (divisor - 1) + "/255";
                            progressValue = y;
                            updateProgress();
                        }
                        if (!overflow)
                        {
                            if (refining | divisor == 1)
                            {
                                break;
                            }
                            refining = true;
                        } else if (refining)
                        {
                            backedOff = true;
                        }
                    }
                    for (int c = colorCount; c < 256; c++)
                    {
                        palette[2 + c * 3] = 0;
                        palette[1 + c * 3] = 0;
                        palette[c * 3] = 0;
                    }
                } else
                {
                    statusTitle = Strings.get(401);
                    statusKind = Strings.get(369);
                    progressValue = 0;
                    progressMax = imageHeight - 1;
                    PaintCanvas.fillWithSecondaryPixels();
                    updateProgress();
                    EditorCanvas.initPalette();
                    for (int y = 0; y < imageHeight; y++)
                    {
                        scaled.getRGB(rgb, 0, imageWidth, 0, y, imageWidth, 1);
                        for (int x = 0; x < imageWidth; x++)
                        {
                            pixelIndices[x][y] = EditorCanvas.toPaletteIndex((byte) ((rgb[x] & 0xff0000) / 65536), (byte) ((rgb[x] & 0xff00) / 256),
                                    (byte) (rgb[x] & 0xff));
                        }
                        progressValue = y;
                        updateProgress();
                    }
                }
                if (imageWidth < EditorCanvas.maxViewWidth + 1)
                {
                    EditorCanvas.viewWidth = imageWidth;
                } else
                {
                    EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                }
                if (imageHeight < EditorCanvas.maxViewHeight + 1)
                {
                    EditorCanvas.viewHeight = imageHeight;
                } else
                {
                    EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                }
                EditorCanvas.picturePath = filePath;
                EditorCanvas.rebuildPending = true;
                resetState();
                EditorCanvas.saveState();
            }
        } else
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(370), Strings.get(371), Strings.get(372), Strings.get(373),
                    Strings.get(374) + maxWidth + "\u0445" + maxHeight, Strings.get(375));
        }
    }

    /**
     * Reads the whole file into one array of its length and hands it to loadImageBytes; any read
     * failure shows the general error box.
     */
    public void loadImageFile()
    {
        new FileBridge();
        boolean exists = false;
        try
        {
            exists = FileBridge.getFileSize(filePath) >= 0;
        } catch (Exception exception)
        {
        }
        if (!exists)
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(362), Strings.get(363), Strings.get(364), Strings.get(365), Strings.get(366), Strings.get(367));
        } else
        {
            try
            {
                int handle = FileBridge.openPath(filePath);
                int length = FileBridge.getLength(handle);
                byte[] data = new byte[length];
                FileBridge.readBytes(handle, data, 0, length);
                FileBridge.closeFile(handle);
                loadImageBytes(data);
            } catch (Exception exception)
            {
                MultiME.out.print(exception.getMessage());
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
            }
        }
    }

    /**
     * Runs the job selected by pendingJob once, then writes the size, type and paths back to
     * EditorCanvas and returns the display to the editor.
     */
    public void runPendingJob()
    {
        if (jobPending)
        {
            // Decided before the job, since resetState during a load empties commandToken; the
            // token is put back at the end.
            isBatch = EditorCanvas.commandToken == "BatchCreate";
            if (isBatch)
            {
                batchLabel = BatchCounter.index + "/" + BatchCounter.total;
            } else
            {
                batchLabel = "";
            }
            // Cleared before any work so that paint, called again through updateProgress, does not
            // start the job a second time.
            jobPending = false;
            pullState();
            try
            {
                if (pendingJob == 1)
                {
                    loadBmp();
                }
                if (pendingJob == 2)
                {
                    loadWbmp();
                }
                if (pendingJob == 3)
                {
                    loadBmp16x64();
                }
                if (pendingJob == 4)
                {
                    saveBmp();
                }
                if (pendingJob == 5)
                {
                    saveBmp24();
                }
                if (pendingJob == 6)
                {
                    saveBmp16x64();
                }
                if (pendingJob == 7)
                {
                    saveWbmp();
                }
                if (pendingJob == 8)
                {
                    loadGif();
                }
                if (pendingJob == 10)
                {
                    saveIcon();
                }
                if (pendingJob == 11)
                {
                    loadImageFile();
                }
                if (pendingJob == 9)
                {
                    // indices above 255 mean no transparent colour
                    if (transparentIndex > 255)
                    {
                        saveGif(false, 0);
                    } else
                    {
                        saveGif(true, transparentIndex);
                    }
                }
                if (pendingJob == 12)
                {
                    // The bytes are dropped after the load so their memory can be collected.
                    loadScaledImage(ImageImport.imageBytes);
                    ImageImport.imageBytes = null;
                    EditorCanvas.saveState();
                    if (imageWidth < EditorCanvas.maxViewWidth + 1)
                    {
                        EditorCanvas.viewWidth = imageWidth;
                    } else
                    {
                        EditorCanvas.viewWidth = EditorCanvas.maxViewWidth;
                    }
                    if (imageHeight < EditorCanvas.maxViewHeight + 1)
                    {
                        EditorCanvas.viewHeight = imageHeight;
                    } else
                    {
                        EditorCanvas.viewHeight = EditorCanvas.maxViewHeight;
                    }
                    EditorCanvas.selectedX = 0;
                    EditorCanvas.selectedY = 0;
                    EditorCanvas.selectedWidth = imageWidth;
                    EditorCanvas.selectedHeight = imageHeight;
                    System.gc();
                }
                if (pendingJob == 13)
                {
                    exportScaledBmp();
                }
                if (pendingJob == 14)
                {
                    addGifFrame();
                }
                if (pendingJob == 15)
                {
                    unpackGif();
                }
                // Written back after every job, loads and saves alike; lastOutputPath is changed
                // only by saveBmp, saveBmp24 and exportScaledBmp, otherwise it is the value
                // pullState took from picturePath.
                EditorCanvas.pictureWidth = imageWidth;
                EditorCanvas.pictureHeight = imageHeight;
                EditorCanvas.pictureType = pictureType;
                EditorCanvas.currentPath = filePath;
                EditorCanvas.picturePath = lastOutputPath;
            } catch (Exception exception)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(424), Strings.get(425), Strings.get(426), Strings.get(429), "", "");
            }
            busy = false;
            EditorCanvas.repaintAll = true;
            if (isBatch)
            {
                // Restores the batch token that a load's resetState emptied.
                EditorCanvas.commandToken = "BatchCreate";
            }
            if (EditorCanvas.autoClean)
            {
                System.gc();
            }
            // The display returns to the editor whether or not the job succeeded.
            TallaVex.display.setCurrent(TallaVex.editor);
        }
    }

    /**
     * Replaces the extension of the selected path with "~." and the given one.
     */
    static void markTempPath(String extension)
    {
        // Example with extension bmp: pic.png becomes pic~.bmp, and a name with no dot gets ~.bmp
        // appended.
        if (FileBrowser.lastPath.lastIndexOf('.') != -1)
        {
            FileBrowser.lastPath = FileBrowser.lastPath.substring(0, FileBrowser.lastPath.lastIndexOf('.')) + "~." + extension;
        } else
        {
            FileBrowser.lastPath = FileBrowser.lastPath + "~." + extension;
        }
    }

    /**
     * Reads the image at FileBrowser.lastPath with the platform decoder and writes it as a 24-bit
     * BMP of EditorCanvas.exportWidth by exportHeight under the name markTempPath gives, resizing
     * by nearest neighbour. A source that cannot be read leaves both source sizes at 0.
     */
    public void exportScaledBmp()
    {
        new FileBridge();
        Image image = Image.createImage(1, 1);
        int sourceWidth = 0;
        int sourceHeight = 0;
        int targetWidth = EditorCanvas.exportWidth;
        int targetHeight = EditorCanvas.exportHeight;
        try
        {
            int handle = FileBridge.openPath(FileBrowser.lastPath);
            int length = FileBridge.getLength(handle);
            byte[] data = new byte[length];
            FileBridge.readBytes(handle, data, 0, length);
            FileBridge.closeFile(handle);
            image = Image.createImage(data, 0, length);
            sourceWidth = image.getWidth();
            sourceHeight = image.getHeight();
        } catch (Exception exception)
        {
        }
        for (int i = 0; i < 350; i++)
        {
            headerBuffer[i] = 0;
        }
        int rowBytes = targetWidth * 3;
        if (rowBytes % 4 != 0)
        {
            rowBytes = (1 + targetWidth * 3 / 4) * 4;
        }
        rowStride = rowBytes * targetHeight;
        fileSize = rowStride + 54;
        headerBuffer[0] = 66;
        headerBuffer[1] = 77;
        headerBuffer[2] = (byte) (fileSize % 256);
        headerBuffer[3] = (byte) (fileSize / 256);
        headerBuffer[4] = (byte) (fileSize / 65536);
        headerBuffer[10] = 54;
        headerBuffer[14] = 40;
        headerBuffer[18] = (byte) (targetWidth % 256);
        headerBuffer[19] = (byte) (targetWidth / 256);
        headerBuffer[22] = (byte) (targetHeight % 256);
        headerBuffer[23] = (byte) (targetHeight / 256);
        headerBuffer[26] = 1;
        headerBuffer[28] = 24;
        headerBuffer[34] = (byte) (rowStride % 256);
        headerBuffer[35] = (byte) (rowStride / 256);
        headerBuffer[36] = (byte) (rowStride / 65536);
        markTempPath("bmp");
        scratchByte[0] = 0;
        for (int i = 0; i < 4; i++)
        {
            padBytes[i] = 0;
        }
        // A target of zero or negative size writes nothing and shows an error instead.
        if (!(targetWidth > 0 & targetHeight > 0))
        {
            MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(397), Strings.get(398), Strings.get(399));
        } else
        {
            try
            {
                if (FileBridge.getFileSize(FileBrowser.lastPath) >= 0)
                {
                    FileBridge.deleteFile(FileBrowser.lastPath);
                }
                int handle = FileBridge.openPath(FileBrowser.lastPath);
                FileBridge.writeBytes(handle, headerBuffer, 0, 54);
                byte[] row = new byte[rowBytes];
                int[] pixel = new int[1];
                busy = true;
                statusTitle = Strings.get(401);
                statusKind = Strings.get(420);
                progressValue = 0;
                progressMax = targetHeight - 1;
                updateProgress();
                int lastX = -1;
                int lastY = -1;
                // nearest-neighbour scaling, bottom row first
                for (int y = 0; y < targetHeight; y++)
                {
                    for (int i = 0; i < rowBytes; i++)
                    {
                        row[i] = 0;
                    }
                    for (int x = 0; x < targetWidth; x++)
                    {
                        // Source column is x * sourceWidth / targetWidth and rows are flipped for
                        // the bottom-up file: a 100-wide source into a 50-wide target reads column
                        // 14 for x = 7. A pixel is fetched only when it differs from the last one,
                        // which saves calls when enlarging.
                        if ((lastX != x * sourceWidth / targetWidth) | (lastY != sourceHeight - y * sourceHeight / targetHeight - 1))
                        {
                            image.getRGB(pixel, 0, 1, x * sourceWidth / targetWidth, sourceHeight - y * sourceHeight / targetHeight - 1, 1, 1);
                            lastX = x * sourceWidth / targetWidth;
                            lastY = sourceHeight - y * sourceHeight / targetHeight - 1;
                        }
                        // pixel is 0xAARRGGBB and negative when alpha is set; the remainder then
                        // differs from pixel by a multiple of 256, so the byte cast still keeps
                        // the right low byte. Row bytes are B, G, R.
                        row[x * 3] = (byte) (pixel[0] % 256);
                        row[1 + x * 3] = (byte) ((pixel[0] >> 8) % 256);
                        row[2 + x * 3] = (byte) ((pixel[0] >> 16) % 256);
                    }
                    FileBridge.writeBytes(handle, row, 0, rowBytes);
                    progressValue = y;
                    updateProgress();
                }
                busy = false;
                FileBridge.closeFile(handle);
                // lastOutputPath takes filePath, not the path just written.
                lastOutputPath = filePath;
                String fileName = FileBrowser.lastPath;
                if (fileName.lastIndexOf('/') > -1)
                {
                    // The info box shows only the part of the path after the last '/'.
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
                }
                MessageBox.setMessage(EditorCanvas.appIcon, MessageBox.stateInfo, Strings.get(401), Strings.get(401), Strings.get(515), Strings.get(516), fileName, "");
            } catch (Exception exception)
            {
                MessageBox.setMessage(dialogImage, MessageBox.stateError, Strings.get(394), Strings.get(395), Strings.get(396), Strings.get(421), Strings.get(398), Strings.get(399));
            }
        }
        busy = false;
    }

    /**
     * Key releases go to MultiME.globalKeyReleased.
     */
    @Override
    public void keyReleased(int keyCode)
    {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * Draws the waiting screen or runs the pending job, then, while busy, the progress screen on
     * top.
     */
    @Override
    protected void paint(Graphics graphics)
    {
        if (jobPending)
        {
            // On platform 1, or with progress bars off, the job runs inside this paint call;
            // otherwise a grey screen with three lines of text is drawn and the job waits for
            // __keyReleased.
            if (MainCanvas.getPlatform() == 1 | !EditorCanvas.progressBars)
            {
                runPendingJob();
            } else
            {
                graphics.setColor(196, 196, 196);
                graphics.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
                UiPainter.drawShadowTextSmall(graphics, Strings.get(453), EditorCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
                UiPainter.drawShadowTextSmall(graphics, Strings.get(454), EditorCanvas.screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
                UiPainter.drawShadowTextSmall(graphics, Strings.get(455), EditorCanvas.screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
            }
        }
        if (busy)
        {
            UiPainter.drawTitleBarIcon(graphics, statusTitle + " " + batchLabel, dialogImage);
            // The icon beside the title depends on the kind line: one for the text savers use
            // (420), one for the text loaders use (369), a third for anything else; icons appear
            // only on platform 2.
            if (statusKind == Strings.get(420))
            {
                if (MainCanvas.getPlatform() == 2)
                {
                    graphics.drawImage(StartScreen.icons[2], 5, 20, Graphics.TOP | Graphics.LEFT);
                }
            } else if (statusKind == Strings.get(369))
            {
                if (MainCanvas.getPlatform() == 2)
                {
                    graphics.drawImage(StartScreen.icons[1], 5, 20, Graphics.TOP | Graphics.LEFT);
                }
            } else if (MainCanvas.getPlatform() == 2)
            {
                graphics.drawImage(StartScreen.icons[3], 5, 20, Graphics.TOP | Graphics.LEFT);
            }
            UiPainter.drawShadowTextBold(graphics, statusKind, EditorCanvas.screenWidth - 3, 35, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
            // The bar fills by progressValue out of progressMax.
            UiPainter.drawPercentBar(graphics, 10, EditorCanvas.screenHeight - 33, EditorCanvas.screenWidth - 11, EditorCanvas.screenHeight - 19, progressMax, progressValue);
        }
    }

    /**
     * Sets every static field that has an initialiser back to that value and repeats the class
     * registration made by the static block.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("tallavex.a8");
        colorDepth = 8;
        scratchByte = new byte[1];
        padBytes = new byte[4];
        jobPending = true;
        readBuffer = new byte[256];
        isBatch = false;
        batchLabel = "";
        busy = false;
        statusTitle = "";
        statusKind = "";
        progressValue = 0;
        progressMax = 0;
        tableRows = 100;
        tableSize = 5100;
        maxCodeBits = 12;
        maxCodeCount = 4096;
        hashSize = 5003;
        nextCode = 0;
        clearPending = false;
        bitBuffer = 0;
        bitCount = 0;
        bitMasks = new int[] { 0, 0x01, 0x03, 0x07, 0x0f,
            0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff,
            0x1fff, 0x3fff, 0x7fff, 0xffff
        };
        packetBuffer = new byte[256];
    }

    /**
     * Key presses and repeats go to MultiME like releases.
     */
    @Override
    public void keyPressed(int keyCode)
    {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int k)
    {
    }

    @Override
    public void keyRepeated(int keyCode)
    {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k)
    {
    }

    /**
     * Runs the pending job on a key release; once jobPending is false runPendingJob does nothing.
     */
    public void __keyReleased(int k)
    {
        runPendingJob();
    }

    /**
     * Resets most static fields to 0, false or null, among them readBuffer, packetBuffer,
     * scratchByte, padBytes and bitMasks, so jobs that use them need staticClinitSuperClone first;
     * frameLimit, animFrame and animPath are left as they are.
     */
    public static void staticSuperCleaningRoutine()
    {
        colorDepth = 0;
        localColorTable = false;
        interlaced = false;
        selectedX = 0;
        selectedY = 0;
        selectedWidth = 0;
        selectedHeight = 0;
        scratchY = 0;
        viewHeight = 0;
        colIndex = 0;
        rowIndex = 0;
        strength = 0;
        maxWidth = 0;
        maxHeight = 0;
        imageWidth = 0;
        imageHeight = 0;
        cursorX = 0;
        scrollX = 0;
        cursorY = 0;
        scrollY = 0;
        bufferHeight = 0;
        bufferWidth = 0;
        rowStride = 0;
        fileSize = 0;
        pictureType = 0;
        workImage = null;
        bufferImage = null;
        dialogImage = null;
        filePath = null;
        lastOutputPath = null;
        scratchByte = null;
        padBytes = null;
        jobPending = false;
        pendingJob = 0;
        readBuffer = null;
        blockSize = 0;
        transparentIndex = 0;
        isBatch = false;
        batchLabel = null;
        curColor = 0;
        altColor = 0;
        pixelIndices = null;
        pixelBackup = null;
        bufferPixels = null;
        palette = null;
        busy = false;
        statusTitle = null;
        statusKind = null;
        progressValue = 0;
        progressMax = 0;
        frameWidth = 0;
        frameHeight = 0;
        pixelSource = null;
        lzwMinCodeSize = 0;
        pixelsRemaining = 0;
        pixelsRead = 0;
        tableRows = 0;
        tableSize = 0;
        currentCodeBits = 0;
        maxCodeBits = 0;
        codeLimit = 0;
        maxCodeCount = 0;
        hashSize = 0;
        nextCode = 0;
        clearPending = false;
        initialCodeBits = 0;
        clearCode = 0;
        endCode = 0;
        bitBuffer = 0;
        bitCount = 0;
        bitMasks = null;
        packetLength = 0;
        packetBuffer = null;
    }
}
