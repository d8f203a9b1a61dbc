package task.view;

/** The task list screen's presenter, as its view and item binders ask it. */
public interface TaskPresenter {

    /** Whether the item at the position is a task that can be picked (not in multi-select). */
    boolean isSelectable(int position);

    /** Whether the item at the position is an open task that can be completed. */
    boolean isTaskCompleted(int position);

    /** Asks the service for the share code of the task list; the view shows it. */
    void auditSharedInventory(String taskId);
}
