package errors;

import java.io.IOException;

/**
 * Thrown when the note cannot be opened yet, for example while its latest version has not arrived.
 */
public class NoteUnavailableException extends IOException {
    public NoteUnavailableException(String message) {
        super(message);
    }
}
