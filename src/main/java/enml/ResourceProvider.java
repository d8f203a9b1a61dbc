package enml;

/**
 * Supplies the note resources a renderer writes: their URIs, names and sizes. The renderers reach
 * the members through the implementing class.
 */
public interface ResourceProvider {
}
