/*
 * Exercises the editor's file jobs inside the emulator. Fixtures are written with ImageIO under
 * the card's fj and fb folders and driven through the menus, path boxes and FileJobCanvas. Results
 * are checked through EditorCanvas's static picture fields or by reading the written files back
 * with ImageIO. The editor is started once and kept in the static display, so the tests share its
 * state and each begins with editor(). Helpers chain as option, menu, path, then job; job() waits
 * for the job screen to appear and then for jobPending to clear and the screen to leave.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

/** The editor's file jobs, on one editor started through the start screen's FILE entry. */
public class FileJobsTest {

    /**
     * Plain 0xRRGGBB values without alpha; ImageIO's ARGB results are masked with WHITE before
     * they are compared with these.
     */
    static final int BLACK = 0, WHITE = 0xFFFFFF, RED = 0xFF0000, BLUE = 0xFF;
    /**
     * The card root that the emulator shows as "e/"; path() prefixes "e/fj/", which lands on the
     * same files that file() builds.
     */
    static final File CARD = new File(System.getProperty("user.home"), ".microemulator/filesystem/e");
    /**
     * Static, so the editor started by the first test is reused by the later ones.
     */
    static DisplayAccess display;

    // a GIF read that does not end would otherwise keep the job() loop waiting for hours
    @Test(timeout = 60000)
    public void opensEveryFormatAndSaysWhenMissing() throws Exception {
        editor();
        int[][] colours = {{RED, BLUE, WHITE}, {BLACK, RED, BLUE}};
        int[][] bw = {{BLACK, WHITE, WHITE}, {WHITE, WHITE, BLACK}};
        // The bits argument selects an indexed colour model in picture() for 1 or 4 bits; 8 and 0
        // keep the image type's own model.
        write(picture(colours, BufferedImage.TYPE_BYTE_BINARY, 4), "bmp", "o4.bmp");
        write(picture(colours, BufferedImage.TYPE_BYTE_INDEXED, 8), "bmp", "o8.bmp");
        write(picture(colours, BufferedImage.TYPE_3BYTE_BGR, 0), "bmp", "o24.bmp");
        write(picture(colours, BufferedImage.TYPE_INT_RGB, 0), "png", "o.png");
        write(picture(colours, BufferedImage.TYPE_BYTE_INDEXED, 8), "gif", "o.gif");
        write(picture(bw, BufferedImage.TYPE_BYTE_BINARY, 1), "bmp", "o1.bmp");
        write(picture(bw, BufferedImage.TYPE_BYTE_BINARY, 1), "bmp", "o.bmx");
        write(picture(bw, BufferedImage.TYPE_BYTE_BINARY, 1), "wbmp", "o.wbmp");
        // Parallel to formats, whose values are the items of the Open as menu; the first three
        // files are black and white and are compared with bw, the rest with colours.
        String[] files = {"o1.bmp", "o.wbmp", "o.bmx", "o4.bmp", "o8.bmp", "o24.bmp", "o.png", "o.gif"};
        int[] formats = {0, 4, 1, 0, 0, 0, 5, 3};
        for (int i = 0; i < files.length; i++) {
            open(formats[i], files[i]);
            assertPicture(files[i], i > 2 ? colours : bw);
            if (i == 2) {
                assertEquals(2, EditorCanvas.pictureType);
            }
        }

        // A 16x64 BM opens as 32x32: its upper half on the left, its lower half on the right;
        // first over the GIF's palette, then over the first one's picture
        for (int pass = 0; pass < 2; pass++) {
            // Rows 32 to 63 of the BM land in columns 16 to 31 of the picture; for example
            // bm[40][3] goes to quadrants[8][19].
            int[][] bm = new int[64][16];
            int[][] quadrants = new int[32][32];
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 16; x++) {
                    // Adding pass shifts the pattern, so the second pass's picture differs from
                    // the first and a stale picture would fail.
                    bm[y][x] = (x * 3 + y * 5 + pass) % 11 < 4 ? BLACK : WHITE;
                    quadrants[y % 32][x + y / 32 * 16] = bm[y][x];
                }
            }
            write(picture(bm, BufferedImage.TYPE_BYTE_BINARY, 1), "bmp", "o16.bmp");
            open(2, "o16.bmp");
            assertPicture("16x64 " + pass, quadrants);
        }

        open(0, "none.bmp");
        assertEquals("was not found", MessageBox.line2);
        // Pressed once so the message is out of the way before the next job starts.
        Run.key(display, -7);

        // a GIF's frame where its descriptor puts it on the screen; a GIF with no trailer; no picture
        int[][] frame = {{RED, BLUE}, {BLUE, RED}};
        // A 6x4 screen with the 2x2 frame at (3, 1): the picture takes the screen's width of 6,
        // and the frame's pixel (x, y) is checked at (3 + x, 1 + y).
        Files.write(file("f.gif").toPath(), gif(6, 4, 3, 1));
        open(3, "f.gif");
        assertEquals(6, EditorCanvas.pictureWidth);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 2; x++) {
                assertEquals("frame " + x + "," + y, frame[y][x], EditorCanvas.paletteColor(EditorCanvas.pixels[3 + x][1 + y]));
            }
        }
        byte[] gif = gif(2, 2, 0, 0);
        // Dropping the last byte removes the ';' trailer; the frame must still open, at (0, 0) on
        // its 2x2 screen.
        Files.write(file("t.gif").toPath(), Arrays.copyOf(gif, gif.length - 1));
        open(3, "t.gif");
        assertPicture("no trailer", frame);
        // Text bytes under a PNG name, so the open reads no picture and its message's second line
        // is checked.
        Files.write(file("bad.png").toPath(), "no picture".getBytes());
        open(5, "bad.png");
        assertEquals("complete", MessageBox.line2);
        Run.key(display, -7);
    }

    @Test
    public void savesEveryFormatThatOpensAgain() throws Exception {
        editor();
        int[][] colours = {{RED, BLUE, WHITE, RED}, {BLACK, RED, BLUE, WHITE}, {WHITE, BLACK, BLACK, RED}};
        write(picture(colours, BufferedImage.TYPE_INT_RGB, 0), "png", "s.png");
        open(5, "s.png");
        save(0, "s8.bmp");
        assertFile("s8.bmp", colours);
        open(0, "s8.bmp");
        assertPicture("BMP", colours);
        save(2, "s24.bmp");
        assertFile("s24.bmp", colours);
        open(0, "s24.bmp");
        assertPicture("BMP24", colours);
        // The palette index of pixel (0, 0), which save() points at as the transparent colour.
        int transparent = EditorCanvas.pixels[0][0];
        save(3, "s.gif");
        assertFile("s.gif", colours);
        byte[] gif = Files.readAllBytes(file("s.gif").toPath());
        // Offsets from the GIF layout are a 6-byte header, a 7-byte screen descriptor and a
        // 768-byte global table of 256 RGB entries, then the extension introducer. The next byte
        // must be the graphic control label, and the sixth byte after the introducer is the
        // transparent index.
        assertEquals((byte) 0xF9, gif[6 + 7 + 768 + 1]);
        assertEquals(transparent, gif[6 + 7 + 768 + 6]);
        open(3, "s.gif");
        assertPicture("GIF", colours);
        save(5, "s.ico");
        byte[] ico = Files.readAllBytes(file("s.ico").toPath());
        // The directory entry starts at byte 6; its width and height bytes are 16, so the 4x3
        // picture is stored as a 16x16 icon.
        assertEquals(16, ico[6]);
        assertEquals(16, ico[7]);
        // 1406 = 22 for the header and one entry + 40 for the bitmap header + 1024 for a 256-entry
        // palette + 256 for one-byte pixels + 64 for the mask, which has 16 rows of 4 bytes.
        assertEquals(1406, ico.length);
        // Bitmap rows are stored bottom-up, so row 15 at 15 * 16 is the picture's top row: its
        // first pixel holds index 0 and its second the editor's index at (1, 0).
        assertEquals(0, ico[22 + 40 + 1024 + 15 * 16]);
        assertEquals(EditorCanvas.pixels[1][0], ico[22 + 40 + 1024 + 15 * 16 + 1]);
        // Mask row 15 is also the top row; bits 10 in its top two places mean pixel (0, 0) is
        // masked as transparent and (1, 0) is not.
        assertEquals(0x80, ico[22 + 40 + 1024 + 256 + 15 * 4] & 0xC0);

        // The 32x32 pattern is reused by the 16x64 export below, which needs a 32x32 picture.
        int[][] bw = new int[32][32];
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                bw[y][x] = (x * y + x) % 7 == 0 ? BLACK : WHITE;
            }
        }
        write(picture(bw, BufferedImage.TYPE_BYTE_BINARY, 1), "bmp", "s1.bmp");
        open(1, "s1.bmp");
        save(4, "s.wbmp");
        assertFile("s.wbmp", bw);
        open(4, "s.wbmp");
        assertPicture("WBMP", bw);
        save(1, "s.bmx");
        assertFile("s.bmx", bw);
        open(1, "s.bmx");
        assertPicture("BMX", bw);

        // Opens a list menu whose item 0 asks for the export path in an Export16x64Box.
        Run.key(display, -3);
        menu(0);
        path(Export16x64Box.class, "s16.bmp");
        job();
        Run.await(display, EditorCanvas.class);
        BufferedImage bm = ImageIO.read(file("s16.bmp"));
        assertEquals(16, bm.getWidth());
        assertEquals(64, bm.getHeight());
        // The export reverses the quadrant layout checked earlier: picture row 0, columns 16 to
        // 31, becomes BM row 32, so bw[0][21] is found at (5, 32).
        assertEquals(bw[0][16 + 5], bm.getRGB(5, 32) & WHITE);
        open(2, "s16.bmp");
        assertPicture("16x64", bw);
    }

    @Test
    public void convertsBatchesAnimationsAndSizes() throws Exception {
        editor();
        int[][] one = {{RED, BLUE}, {WHITE, BLACK}};
        int[][] two = {{BLACK, WHITE}, {BLUE, RED}};
        new File(CARD, "fb").mkdirs();
        // The names are resolved against fj, so "../fb/" writes the sources into the fb folder the
        // browser visits.
        write(picture(one, BufferedImage.TYPE_BYTE_INDEXED, 8), "bmp", "../fb/1.bmp");
        write(picture(two, BufferedImage.TYPE_BYTE_INDEXED, 8), "bmp", "../fb/2.bmp");
        option(6);
        browseTo("fb");
        display.commandAction(new Command(Strings.get(348), 8, 3), display.getCurrent());
        TextBox count = (TextBox) Run.await(display, BatchCounter.class);
        count.setString("2");
        display.commandAction(new Command("OK", Command.OK, 1), count);
        // The batch of two files is driven by four successive job() calls.
        for (int i = 0; i < 4; i++) {
            job();
        }
        Run.await(display, EditorCanvas.class);
        Run.settle(display);
        // The editor's command token must be left empty once the batch screens have gone.
        assertEquals("", EditorCanvas.commandToken);
        assertImage("1.gif", ImageIO.read(new File(CARD, "fb/1.gif")), one);
        assertImage("2.gif", ImageIO.read(new File(CARD, "fb/2.gif")), two);

        option(4);
        browseTo("fb");
        pick("1.gif");
        job();
        pick("2.gif");
        job();
        // After both files are picked, this command on the browser ends the picking; the result is
        // fb/1~.gif, with one frame per picked file in the order picked.
        display.commandAction(new Command(Strings.get(347), 3, 2), Run.await(display, FileBrowser.class));
        Run.await(display, EditorCanvas.class);
        ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(CARD, "fb/1~.gif")));
        assertEquals(2, reader.getNumImages(true));
        assertImage("frame 1", reader.read(0), one);
        assertImage("frame 2", reader.read(1), two);

        option(5);
        browseTo("fb");
        pick("1~.gif");
        job();
        Run.await(display, EditorCanvas.class);
        assertImage("1~1.gif", ImageIO.read(new File(CARD, "fb/1~1.gif")), one);
        assertImage("1~2.gif", ImageIO.read(new File(CARD, "fb/1~2.gif")), two);
        // Only two frames exist, so the split must stop after 1~2.gif.
        assertTrue(!new File(CARD, "fb/1~3.gif").exists());

        option(7);
        browseTo("fb");
        pick("1.gif");
        TextBox width = (TextBox) Run.await(display, ValueBox.class);
        // Both value boxes are prefilled with the picked picture's size, 2 by 2.
        assertEquals("2", width.getString());
        width.setString("4");
        display.commandAction(new Command("OK", Command.OK, 1), width);
        // The height box is also a ValueBox, so the loop waits for a ValueBox other than the width
        // box.
        while (display.getCurrent() == width || !(display.getCurrent() instanceof ValueBox)) {
            Thread.sleep(10);
        }
        TextBox height = (TextBox) display.getCurrent();
        assertEquals("2", height.getString());
        height.setString("6");
        display.commandAction(new Command("OK", Command.OK, 1), height);
        job();
        Run.await(display, EditorCanvas.class);
        BufferedImage scaled = ImageIO.read(new File(CARD, "fb/1~.bmp"));
        assertEquals(4, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
        // Consistent with sampling source x * 2 / 4 and y * 2 / 6: (3, 2) comes from (1, 0), blue,
        // and (3, 3) from (1, 1), black.
        assertEquals(BLUE, scaled.getRGB(3, 2) & WHITE);
        assertEquals(BLACK, scaled.getRGB(3, 3) & WHITE);
        Run.key(display, -7);
    }

    @Test
    public void cameraAndVideoSnapshotSayThereIsNoVideo() throws Exception {
        editor();
        Run.key(display, -4);
        Run.await(display, ListMenuCanvas.class);
        menu(17);
        Run.await(display, EditorCanvas.class);
        assertEquals("Photo", MessageBox.title);
        Run.key(display, -7);
        // The first key press leaves the "Photo" message and shows a second message with this
        // line.
        assertEquals("is not supported", MessageBox.line2);
        Run.key(display, -7);

        new File(CARD, "fv").mkdirs();
        // Sixteen zero bytes under a 3gp name are enough for the video snapshot to report that
        // video is not supported.
        Files.write(new File(CARD, "fv/v.3gp").toPath(), new byte[16]);
        option(8);
        browseTo("fv");
        pick("v.3gp");
        Run.await(display, EditorCanvas.class);
        assertEquals("is not supported", MessageBox.line2);
        Run.key(display, -7);
        assertEquals("", EditorCanvas.commandToken);
    }

    /** Starts the editor once: the start screen's FILE entry, the browser's Cancel, the "<= BM" box. */
    static void editor() throws Exception {
        // Later calls return at once, so the picture and screen left by the previous test carry
        // over.
        if (display != null) {
            return;
        }
        CARD.mkdirs();
        new File(CARD, "fj").mkdirs();
        // A 1x1 red BMP is opened first, so the editor holds a known picture from the start.
        write(picture(new int[][] {{RED}}, BufferedImage.TYPE_INT_RGB, 0), "bmp", "start.bmp");
        display = TallaVexTest.toEnglishStartScreen();
        Run.key(display, -5);
        display.commandAction(new Command(Strings.get(347), 3, 2), Run.await(display, FileBrowser.class));
        path(PathBox.class, "start.bmp");
        job();
        Run.await(display, EditorCanvas.class);
        assertPicture("start", new int[][] {{RED}});
    }

    static BufferedImage picture(int[][] rgb, int type, int bits) {
        BufferedImage image;
        // For 1 and 4 bits the model has 2 or 16 entries read from map, so a 1-bit picture can
        // hold only black and white; setRGB stores the closest entry.
        if (bits == 1 || bits == 4) {
            int[] map = {BLACK, WHITE, RED, BLUE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            image = new BufferedImage(rgb[0].length, rgb.length, type,
                    new IndexColorModel(bits, 1 << bits, map, 0, false, -1, 0));
        } else {
            image = new BufferedImage(rgb[0].length, rgb.length, type);
        }
        for (int y = 0; y < rgb.length; y++) {
            for (int x = 0; x < rgb[0].length; x++) {
                image.setRGB(x, y, rgb[y][x]);
            }
        }
        return image;
    }

    /** A GIF of a width x height screen with one 2x2 frame at left, top: red, blue over blue, red. */
    static byte[] gif(int width, int height, int left, int top) {
        // black, red, blue, white; a clear code before each pixel keeps the codes 3 bits wide
        return new byte[] {'G', 'I', 'F', '8', '9', 'a', (byte) width, 0, (byte) height, 0, -127, 0, 0,
                0, 0, 0, -1, 0, 0, 0, 0, -1, -1, -1, -1, ',', (byte) left, 0, (byte) top, 0, 2, 0, 2, 0, 0,
                2, 4, 12, 69, 49, 5, 0, ';'};
    }

    static void write(BufferedImage image, String format, String name) throws Exception {
        // ImageIO.write returns false when no writer exists for the format, which this turns into
        // a failure naming the format.
        assertTrue(format, ImageIO.write(image, format, file(name)));
    }

    static File file(String name) {
        return new File(CARD, "fj/" + name);
    }

    static void assertPicture(String what, int[][] rgb) {
        assertEquals(what, rgb[0].length, EditorCanvas.pictureWidth);
        assertEquals(what, rgb.length, EditorCanvas.pictureHeight);
        for (int y = 0; y < rgb.length; y++) {
            for (int x = 0; x < rgb[0].length; x++) {
                // The fixtures are indexed [y][x] while EditorCanvas.pixels is [x][y] and holds
                // palette indices, which paletteColor turns into RGB.
                assertEquals(what + " " + x + "," + y, rgb[y][x], EditorCanvas.paletteColor(EditorCanvas.pixels[x][y]));
            }
        }
    }

    static void assertFile(String name, int[][] rgb) throws Exception {
        assertImage(name, ImageIO.read(file(name)), rgb);
    }

    static void assertImage(String what, BufferedImage image, int[][] rgb) {
        assertEquals(what, rgb[0].length, image.getWidth());
        assertEquals(what, rgb.length, image.getHeight());
        for (int y = 0; y < rgb.length; y++) {
            for (int x = 0; x < rgb[0].length; x++) {
                assertEquals(what + " " + x + "," + y, rgb[y][x], image.getRGB(x, y) & WHITE);
            }
        }
    }

    /** Options menu ('0'), then its item. */
    static void option(int item) throws Exception {
        Run.key(display, Canvas.KEY_NUM0);
        Run.await(display, ListMenuCanvas.class);
        menu(item);
    }

    /** Moves the open menu's cursor to the item and confirms it. */
    static void menu(int item) throws Exception {
        ListMenuCanvas menu = (ListMenuCanvas) Run.await(display, ListMenuCanvas.class);
        // its first paint sets the list and puts back the menu's saved cursor
        Run.settle(display);
        Run.settle(display);
        // Steps towards the target, -2 while the cursor index is below it and -1 while above; 40
        // presses bound the search.
        for (int i = 0; UiPainter.getCursorIndex(menu.menuState) != item; i++) {
            assertTrue("menu item " + item, i < 40);
            Run.key(display, UiPainter.getCursorIndex(menu.menuState) < item ? -2 : -1);
        }
        Run.key(display, -7);
        // Returns only once the menu has been replaced, so the next await does not find the old
        // menu.
        while (display.getCurrent() == menu) {
            Thread.sleep(10);
        }
    }

    /** Open as (Options item 2), the format's item, its path box. */
    static void open(int format, String name) throws Exception {
        option(2);
        menu(format);
        path(TextBox.class, name);
        job();
        Run.await(display, EditorCanvas.class);
    }

    /** Save as (Options item 3), the format's item, its path box; GIF and ICO point pixel 0,0 as transparent. */
    static void save(int format, String name) throws Exception {
        option(3);
        menu(format);
        path(TextBox.class, name);
        // GIF and ICO saves show a PixelCanvas to pick the transparent colour; KEY_NUM5 picks at
        // the starting cursor, (0, 0).
        if (format == 3 || format == 5) {
            Run.await(display, PixelCanvas.class);
            Run.key(display, Canvas.KEY_NUM5);
            Run.key(display, -7);
        }
        job();
        Run.await(display, EditorCanvas.class);
    }

    static void path(Class box, String name) throws Exception {
        TextBox text = (TextBox) Run.await(display, box);
        text.setString("e/fj/" + name);
        display.commandAction(new Command("OK", Command.OK, 1), text);
    }

    /** Lets the FileJobCanvas job run (a key starts it when it waits for one) and waits for the screen after it. */
    static void job() throws Exception {
        // Waits up to 2 seconds for the job screen to appear.
        for (int i = 0; i < 200 && !(display.getCurrent() instanceof FileJobCanvas); i++) {
            Thread.sleep(10);
        }
        // Then for up to 5 seconds presses -5 whenever the job screen is current, until no job is
        // pending and the screen has gone.
        for (int i = 0; i < 500 && (FileJobCanvas.jobPending || display.getCurrent() instanceof FileJobCanvas); i++) {
            if (display.getCurrent() instanceof FileJobCanvas) {
                Run.key(display, -5);
            }
            Thread.sleep(10);
        }
        Run.settle(display);
    }

    /** In the browser: the drives, then e/ and the folder. */
    static void browseTo(String folder) throws Exception {
        display.commandAction(new Command(Strings.get(352), 8, 7), Run.await(display, FileBrowser.class));
        pick("e/");
        pick(folder);
    }

    /** Moves the browser's cursor to the entry and opens it. */
    static void pick(String entry) throws Exception {
        Run.await(display, FileBrowser.class);
        // Bounded at 30 presses so that a missing entry fails the test with the entry's name.
        for (int i = 0; !entry.equals(FileBrowser.browserState.names[UiPainter.getImageCursorIndex(FileBrowser.browserState)]); i++) {
            assertTrue(entry, i < 30);
            Run.key(display, -2);
        }
        Run.key(display, -5);
    }
}
