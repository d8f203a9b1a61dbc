package pdf;

import java.io.IOException;

/**
 * A PDF that cannot be shown: damaged or password protected.
 */
public class UnsupportedFileException extends IOException {
    public UnsupportedFileException(String message) {
        super(message);
    }
}
