package backend;

/**
 * Receives the usage events of the ink control.
 */
public interface GaTracker {
    void trackEvent(String category, String action, String label, long value);
}
