package events;

/**
 * Sent to the markup canvas's observers when full-screen text editing starts or ends.
 */
public class EditingTextEvent {
    public boolean editing;
}
