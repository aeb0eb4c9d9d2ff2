/*
 * Checks the update option against a version served over HTTP: 1.1 is reported as newer, 1.0 as
 * not newer, and a stopped server gives the no-answer message. The other PC-server tests reuse its
 * helpers, which make an empty folder, write files, and start the editor with a JAD that points at
 * the local server.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.microemu.DisplayAccess;

import com.sun.net.httpserver.HttpServer;

import emulator.Run;
import pcserver.PcServer;

public class UpdateTest {

    /** A fresh folder for the stand-in, under the tests' home. */
    static File folder(String name) {
        File folder = new File(System.getProperty("user.home"), name);
        folder.mkdirs();
        // Deletes only the files directly inside the folder; a subfolder would stay behind.
        for (File f : folder.listFiles()) f.delete();
        return folder;
    }

    static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** Starts the editor with a JAD whose addresses point at the stand-in's loopback port. */
    static DisplayAccess toEditor(HttpServer server, File folder) throws Exception {
        String base = "http://localhost:" + server.getAddress().getPort();
        File jad = new File(folder, "test.jad");
        // All three addresses share the server's loopback port and differ only in the path.
        write(jad, ("Update-URL: " + base + "/version\nSupport-URL: " + base + "/support\nPC-Gallery-URL: "
                + base + "/gallery/\n").getBytes());
        // Run.start reads this JAD, so it must be set before the editor is started.
        Run.jad = jad.getPath();
        return TallaVexTest.toEditor();
    }

    @Test
    public void updateTellsWhetherTheServedVersionIsNewer() throws Exception {
        File folder = folder("pcserver-update");
        write(new File(folder, "version.txt"), "1.1\n".getBytes());
        HttpServer server = PcServer.start(0, folder);
        try {
            DisplayAccess display = toEditor(server, folder);
            TallaVexTest.choose(display, TallaVexTest.OPTIONS, 9);
            assertEquals(Strings.get(591), MessageBox.line1);
            // The second line shows the served version without its newline.
            assertEquals("Server: 1.1", MessageBox.line2);
            assertSame(AppInfo.updateIcon, MessageBox.titleIcon);
            Run.key(display, -7);

            // The CRLF ending still reads as 1.0, which gives the other message.
            write(new File(folder, "version.txt"), "1.0\r\n".getBytes());
            TallaVexTest.choose(display, TallaVexTest.OPTIONS, 9);
            assertEquals(Strings.get(592), MessageBox.line1);
            assertEquals("Server: 1.0", MessageBox.line2);
            Run.key(display, -7);

            server.stop(0);
            TallaVexTest.choose(display, TallaVexTest.OPTIONS, 9);
            assertEquals("Нет ответа", MessageBox.line1);
        } finally {
            server.stop(0);
        }
    }
}
