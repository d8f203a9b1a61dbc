package parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Reads a text stream line by line. */
public class LineReader {

    /** All lines of the reader, in order, without their line ends; the caller closes the reader. */
    public List<String> read(Reader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader buffered = new BufferedReader(reader);
        String line;
        while ((line = buffered.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
