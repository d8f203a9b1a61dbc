package task.view;

/** The task list screen, as its presenter and host activity drive it. */
public interface TaskView {

    void showMultipleSelectTitle(String selectedSize);

    void refreshList();

    void disableRefresh();

    void refreshItem(int position);

    void resetListState();

    void resetTitleBar(String title);

    /** The toolbar's up button. */
    void onNavigateUp();

    /** Back pressed in the host activity. */
    void onCloseTask();
}
