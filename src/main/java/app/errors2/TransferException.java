/*
 * IOException subtype built with or without a detail message.
 */
package app.errors2;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException() {
    }

    public TransferException(String str) {
        super(str);
    }
}
