package backend;

/**
 * The page controller of an ink control, as its host sees it.
 */
public interface PageBackend {
}
