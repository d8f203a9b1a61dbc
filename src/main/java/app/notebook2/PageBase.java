package app.notebook2;

/**
 * One page of a notebook as the manager sees it.
 */
public abstract class PageBase {
    public abstract String getName();

    /** The page's position in its notebook, from 0. */
    public abstract int getPageNo();

    public abstract String getPaper();

    /** True for a page with no ink. */
    public abstract boolean isBlank();
}
