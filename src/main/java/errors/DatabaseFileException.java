package errors;

/**
 * The account's database file is missing, unreadable or on storage that is not mounted; the
 * caller repairs it by starting a fresh file.
 */
public class DatabaseFileException extends Exception {

    public DatabaseFileException() {
    }

    public DatabaseFileException(String message) {
        super(message);
    }
}
