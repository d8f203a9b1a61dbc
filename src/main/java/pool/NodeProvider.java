package pool;

/**
 * Makes the entries a RecyclingCache lends out.
 */
public interface NodeProvider<T extends LinkedNode> {
    LinkedNode createBitmapHolder();
}
