package task.view;

/**
 * Shows what a TaskSearchPresenter found: whether there are results, whether the empty state
 * shows, and whether more results may follow.
 */
public interface TaskSearchView {
    void onResultsUpdated(boolean hasResults, boolean isEmptyOrError, boolean hasMore);
}
