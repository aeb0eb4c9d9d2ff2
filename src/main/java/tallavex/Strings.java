package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * The UI string table. Text number i of the current language (0 Russian, 1 English) is read once
 * from /tallavex/strings.txt, a UTF-8 file of "index TAB russian TAB english" lines, so every call
 * returns the same String instance: some callers compare the result with ==.
 */
public class Strings {
    static {
        MultiME.classLoaded("tallavex.Strings");
    }

    /**
     * 0 selects the Russian column and 1 the English one. Any other value makes get throw.
     */
    static int language;
    static String[][] texts;

    static String get(int index) {
        // texts is assigned before the file is read, so a load that fails part way is not tried
        // again. Lines read before the error keep their text, and the rest return null.
        if (texts == null) {
            texts = new String[2][700];
            try {
                String s = new String(resource("/tallavex/strings.txt"), "UTF-8");
                for (int start = 0, end; start < s.length(); start = end + 1) {
                    end = s.indexOf('\n', start);
                    if (end < 0) {
                        end = s.length();
                    }
                    int tab1 = s.indexOf('\t', start);
                    int tab2 = s.indexOf('\t', tab1 + 1);
                    // Every line must start with a number and hold two tabs. A blank line in the
                    // middle makes tab1 point into a later line, so parseInt throws and the load
                    // ends there.
                    int i = Integer.parseInt(s.substring(start, tab1));
                    texts[0][i] = s.substring(tab1 + 1, tab2);
                    // A trailing newline ends the loop cleanly, because start then equals the
                    // length. A carriage return before the newline stays at the end of the English
                    // text.
                    texts[1][i] = s.substring(tab2 + 1, end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // index must be 0..699. An index with no line in the file gives null.
        return texts[language][index];
    }

    /** The bytes of one of the program's resources. */
    static byte[] resource(String path) throws IOException {
        return readAll(MultiME.getResourceAsStream(Strings.class, path, "tallavex.Strings"));
    }

    /** The bytes left in a stream, which is then closed. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops when read returns -1, and also when a read returns 0 bytes.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
