/*
 * IOException subtype built with or without a detail message.
 */
package app.errors2;

import java.io.IOException;

public class NetworkIoException extends IOException {
    public NetworkIoException() {
    }

    public NetworkIoException(String str) {
        super(str);
    }
}
