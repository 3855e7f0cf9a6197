/*
 * Parses the text resource into an id-to-string table on the first get, and later lookups use that
 * table. An id not in the file gives null.
 */
package portinglib;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's text table: "/text.txt" in the JAR, UTF-8, one "id=text" line a string, read once.
 */
public final class TextTable {
    private static Hashtable strings;

    public static String get(int id) {
        if (strings == null) {
            strings = load();
        }
        return (String) strings.get(new Integer(id));
    }

    private static Hashtable load() {
        Hashtable table = new Hashtable();
        InputStream in = TextTable.class.getResourceAsStream("/text.txt");
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                // A line ends at '\n' or at the end of the stream, so an unterminated last line
                // still counts. '\r' is dropped, so CRLF files parse the same.
                if (ch == '\n' || ch == -1) {
                    String text = line.toString();
                    int equals = text.indexOf('=');
                    // Splits at the first '='. Lines with none, or with nothing before it, are
                    // skipped; the text is kept untrimmed, and a repeated id replaces the earlier
                    // one.
                    if (equals > 0) {
                        table.put(Integer.valueOf(text.substring(0, equals).trim()), text.substring(equals + 1));
                    }
                    line.setLength(0);
                } else if (ch != '\r') {
                    line.append((char) ch);
                }
            } while (ch != -1);
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("text table: " + e.getMessage());
        }
        return table;
    }
}
