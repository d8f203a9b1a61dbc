package notebook;

/**
 * Debug switches of the ink rendering.
 */
public final class RenderFlags {
    /** When set, scroll animations redraw on every frame even when the position did not change. */
    static volatile boolean forceRefresh;

    private RenderFlags() {
    }

    public static boolean forceRefresh() {
        return forceRefresh;
    }
}
