package task.presenter;

import android.content.Intent;
import android.view.View;

/**
 * Joins the add-task button of a task screen to task input: while started, a tap starts the input
 * screen for a result, so the fragment learns of the new task in onActivityResult.
 */
public class TaskListHelper implements View.OnClickListener {
    private final TaskShareSource source;
    private boolean started;

    public TaskListHelper(TaskShareSource source) {
        this.source = source;
    }

    public void start() {
        started = true;
        refresh();
    }

    /** Puts the tap handler back on the button (the view may have been bound again). */
    public void refresh() {
        if (started && source.button != null) {
            source.button.setOnClickListener(this);
        }
    }

    public void stop() {
        started = false;
        if (source.button != null) {
            source.button.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (!started || !source.fragment.isAdded()) {
            return;
        }
        Intent intent = source.intentFactory.create();
        if (intent != null) {
            source.fragment.startActivityForResult(intent, TaskShareSource.REQUEST_INPUT_TASK);
        }
    }
}
