package enml;

/**
 * Supplies the type icons and display lines of attachments a renderer writes. The renderers reach
 * the members through the implementing class.
 */
public interface IconResolver {
}
