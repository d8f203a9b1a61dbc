package contract;

/**
 * The view side of a {@link ListPresenter}: told to redraw once the presenter's items change.
 */
public interface ListViewCallback {
    void refreshAdapter();
}
