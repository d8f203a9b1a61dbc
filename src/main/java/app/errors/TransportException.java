/*
 * Declares another checked exception type that adds nothing to Exception.
 */
package app.errors;

public class TransportException extends Exception {
}
