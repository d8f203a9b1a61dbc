package app.export.pdf;

import android.graphics.RectF;

/**
 * A band of one PDF page that holds annotations, in page coordinates, to be shown on the summary
 * page.
 */
public class Snippet {
    private final RectF rect;
    private final int pageNumber;

    public Snippet(RectF rect, Integer pageNumber) {
        this.rect = rect;
        this.pageNumber = pageNumber == null ? 0 : pageNumber;
    }

    public RectF getRect() {
        return rect;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
