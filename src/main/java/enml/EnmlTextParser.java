package enml;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a note's ENML and gives back its plain text (the words the offline search index keeps),
 * tags and entities resolved, block text separated by spaces.
 */
public class EnmlTextParser {

    public StringBuilder parse(Reader reader) throws IOException {
        StringBuilder enml = new StringBuilder();
        char[] buffer = new char[2048];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            enml.append(buffer, 0, read);
        }
        return new StringBuilder(Jsoup.parse(enml.toString()).text());
    }
}
