package collect;

/**
 * Tells whether document collection is available; the service locator hands it out (none by
 * default).
 */
public interface CollectAvailableHelper {
}
