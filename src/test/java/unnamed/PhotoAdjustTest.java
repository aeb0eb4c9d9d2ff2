/*
 * Runs the photo editor in MicroEmulator on a 400 by 300 picture whose top half is 0x804020 and
 * bottom half 0x2040FF, and checks the adjust screen three times. A brightness change is applied
 * with fire, a change cancelled with key -7 must leave the very same image, and a change applied
 * with key -6 inverts the blue byte here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.PhotoOpenTest.pixel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class PhotoAdjustTest {

    @Test
    public void adjustsAppliesAndCancels() throws Exception {
        DisplayAccess display = Run.start("unnamed.PhotoEditorMIDlet");
        PhotoCanvas canvas = (PhotoCanvas) Run.await(display, PhotoCanvas.class);
        int fire = canvas.getKeyCode(Canvas.FIRE), right = canvas.getKeyCode(Canvas.RIGHT);
        int up = canvas.getKeyCode(Canvas.UP);
        int[] p = new int[400 * 300];
        for (int i = 0; i < p.length; i++) p[i] = i < p.length / 2 ? 0xFF804020 : 0xFF2040FF;
        canvas.srcImage(Image.createRGBImage(p, 400, 300, false));

        Run.key(display, fire);
        PhotoAdjust adjust = (PhotoAdjust) Run.await(display, PhotoAdjust.class);
        // The scaled preview's second row, right edge, still shows the top half only.
        assertEquals(0x804020, pixel(adjust.image, adjust.image.getWidth() - 1, 1) & 0xFFFFFF);
        Run.key(display, right);
        Run.key(display, right);
        display.keyPressed(up);
        // Holds UP until brightness reaches 10, polling at most 500 times every 10 ms; the 200 ms
        // after release lets further steps settle before v is read.
        for (int i = 0; i < 500 && adjust.brightness < 10; i++) Thread.sleep(10);
        display.keyReleased(up);
        Thread.sleep(200);
        int v = adjust.brightness;
        Run.key(display, fire);
        Run.await(display, PhotoCanvas.class);
        // Adding v to each of red, green and blue adds v times 0x10101; with v = 10 the top-left
        // pixel becomes 0x8A4A2A.
        assertEquals(0x804020 + v * 0x10101, pixel(canvas.image, 0, 0) & 0xFFFFFF);

        Image before = canvas.image;
        Run.key(display, fire);
        adjust = (PhotoAdjust) Run.await(display, PhotoAdjust.class);
        for (int i = 0; i < 4; i++) Run.key(display, right);
        Thread.sleep(200);
        Run.key(display, Canvas.KEY_NUM1);
        // KEY_NUM1 must make the shown image 256 pixels wide; the loop gives it up to a second to
        // appear.
        for (int i = 0; i < 100 && adjust.show.getWidth() != 256; i++) Thread.sleep(10);
        assertEquals(256, adjust.show.getWidth());
        Run.key(display, -7);
        Run.await(display, PhotoCanvas.class);
        assertSame(before, canvas.image);

        Run.key(display, fire);
        Run.await(display, PhotoAdjust.class);
        Run.key(display, canvas.getKeyCode(Canvas.LEFT));
        Run.key(display, Canvas.KEY_NUM9);
        Run.key(display, -6);
        Run.await(display, PhotoCanvas.class);
        assertEquals((0x804020 + v * 0x10101) ^ 0xFF, pixel(canvas.image, 0, 0) & 0xFFFFFF);
    }
}
