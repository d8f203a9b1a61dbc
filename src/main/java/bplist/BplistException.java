/*
 * Unchecked error that the writer throws for values or sizes it cannot encode.
 */
package bplist;

public class BplistException extends RuntimeException {

    public BplistException(String message) {
        super(message);
    }

}
