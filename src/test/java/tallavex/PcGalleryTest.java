/*
 * Serves two 5x3 pictures, one all blue and one all red, from a local HTTP server and checks that
 * the gallery opens picture 2 as the red one at its own size. Once the server is stopped, the same
 * request shows the no-answer message.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.DisplayAccess;

import com.sun.net.httpserver.HttpServer;

import emulator.Run;
import pcserver.PcServer;

public class PcGalleryTest {

    @Test
    public void galleryOpensTheServedPictureOfThatNumber() throws Exception {
        File folder = UpdateTest.folder("pcserver-gallery");
        for (int rgb : new int[] {0x0000FF, 0xFF0000}) {
            BufferedImage picture = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
            // Fills each of the 15 cells row by row: i=7 gives x 7%5=2 and y 7/5=1.
            for (int i = 0; i < 15; i++) picture.setRGB(i % 5, i / 5, rgb);
            ImageIO.write(picture, "png", new File(folder, (rgb == 0xFF0000 ? "red" : "blue") + ".png"));
        }
        // Port 0 lets the system pick a free port, which toEditor then writes into the JAD.
        HttpServer server = PcServer.start(0, folder);
        try {
            DisplayAccess display = UpdateTest.toEditor(server, folder);
            pick(display, "2");
            // the job waits for a key on MicroEmulator
            Run.await(display, FileJobCanvas.class);
            Run.key(display, -5);
            Run.await(display, EditorCanvas.class);
            assertEquals(5, EditorCanvas.pictureWidth);
            assertEquals(3, EditorCanvas.pictureHeight);
            // Cell (4,2), the last one, must map through the palette back to pure red.
            assertEquals(0xFF0000, EditorCanvas.paletteColor(EditorCanvas.pixels[4][2]));

            server.stop(0);
            pick(display, "1");
            assertEquals("Нет ответа", MessageBox.line1);
        } finally {
            // Stops the server again so that it also closes when an assert fails; calling stop
            // twice is part of the normal run.
            server.stop(0);
        }
    }

    /** Chooses PC Gallery and gives the picture's number. */
    static void pick(DisplayAccess display, String number) throws Exception {
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 12);
        TallaVexTest.enter(display, number);
    }
}
