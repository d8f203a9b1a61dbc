package app.util.bitmap;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class StreamUtils {

    /**
     * Fully read from the {@link InputStream}
     *
     * @param is     - {@link InputStream}
     * @param buf    - read data into this array
     * @param offset - the offset to read data into
     * @param count  - the number of bytes to read
     * @return true if successful read, false otherwise
     * @throws IOException if reading from the stream fails
     */
    public static boolean readFully(InputStream is, byte[] buf, int offset, int count) throws IOException {
        // read may return fewer bytes than asked, so loop until count is reached. The read length
        // is also capped at the space left in buf.
        while (count > 0) {
            int bytesRead = is.read(buf, offset, Math.min(count, buf.length - offset));
            // End of stream before count bytes were read gives false; the bytes already read stay
            // in buf.
            if (bytesRead < 0) {
                return false;
            }
            count -= bytesRead;
            offset += bytesRead;
        }
        return true;
    }

}
