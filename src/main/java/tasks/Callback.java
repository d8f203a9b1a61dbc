package tasks;

/**
 * Callback for tasks
 */
public interface Callback {
    /**
     * Takes no arguments and returns nothing, so any outcome lives in the implementation.
     */
    void run();
}
