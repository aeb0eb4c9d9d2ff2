// Stand-in for the editor's server (its maker's, which cannot be had): a small HTTP server on this
// machine's loopback address that serves one folder to the editor's options Update, Support and
// PC Gallery. /version gives the folder's version.txt (its first line is the newest version),
// /support its support.txt (text in windows-1251, the editor's code table), and /gallery/N the
// N-th picture of the folder (.png, .jpg or .gif, by name, from 1). Anything else is 404.
// Start: java -cp target/classes pcserver.PcServer PORT FOLDER
package pcserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PcServer implements HttpHandler {

    final File folder;

    PcServer(File folder) {
        this.folder = folder;
    }

    /** Serves the folder on the port (0 picks a free one) until stop is called. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new PcServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " at http://localhost:" + server.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        String type = "text/plain; charset=windows-1251";
        if (path.equals("/version")) {
            file = new File(folder, "version.txt");
        } else if (path.equals("/support")) {
            file = new File(folder, "support.txt");
        } else if (path.startsWith("/gallery/")) {
            File[] pictures = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpg|gif)"));
            Arrays.sort(pictures);
            try {
                file = pictures[Integer.parseInt(path.substring(9)) - 1];
                type = URLConnection.guessContentTypeFromName(file.getName());
            } catch (RuntimeException e) {
                // no such picture: 404
            }
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
