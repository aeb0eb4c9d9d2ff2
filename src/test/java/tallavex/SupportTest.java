/*
 * Serves a two-line support text in windows-1251 and checks that the support screen shows it
 * wrapped into rows under its title, and that a stopped server gives the no-answer message.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.microemu.DisplayAccess;

import com.sun.net.httpserver.HttpServer;

import emulator.Run;
import pcserver.PcServer;

public class SupportTest {

    @Test
    public void supportShowsTheServedTextWrapped() throws Exception {
        File folder = UpdateTest.folder("pcserver-support");
        UpdateTest.write(new File(folder, "support.txt"),
                "Write to the maker of the program, who answers every letter.\nПишите нам.\n".getBytes("windows-1251"));
        HttpServer server = PcServer.start(0, folder);
        try {
            DisplayAccess display = UpdateTest.toEditor(server, folder);
            TallaVexTest.choose(display, TallaVexTest.OPTIONS, 10);
            HelpCanvas support = (HelpCanvas) Run.await(display, HelpCanvas.class);
            Run.settle(display);
            String shown = "";
            for (String row : support.listState.items) shown += row;
            // Joining the rows gives the text with each line break turned into a space.
            assertEquals("Write to the maker of the program, who answers every letter. Пишите нам. ", shown);
            assertEquals(Strings.get(595), support.title);
            Run.key(display, -6);

            // With the server stopped, the same option shows the no-answer message instead of the
            // help screen.
            server.stop(0);
            TallaVexTest.choose(display, TallaVexTest.OPTIONS, 10);
            assertEquals("Нет ответа", MessageBox.line1);
        } finally {
            server.stop(0);
        }
    }
}
