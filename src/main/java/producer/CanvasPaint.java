package producer;

/**
 * A source of rendered PDF pages, as the PDF views and thumbnails use it.
 */
public interface CanvasPaint {
}
