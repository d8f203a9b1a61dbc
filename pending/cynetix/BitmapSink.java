package cynetix;

/**
 * Where a store may hand the bytes it reads; the store's own reads pass none.
 */
public interface BitmapSink {
}
