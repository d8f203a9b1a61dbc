package task.presenter;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * What the add-task button of a task screen works with: the fragment that hosts it, the button, and
 * how to build the task input intent at the time of the tap (the list shown may have changed).
 */
public class TaskShareSource {
    /** Builds the intent that opens task input. */
    public interface IntentFactory {
        Intent create();
    }

    /** The request code under which task input is started; its result comes back to the fragment. */
    public static final int REQUEST_INPUT_TASK = 1001;

    final Fragment fragment;
    final View button;
    final IntentFactory intentFactory;

    public TaskShareSource(Fragment fragment, View button, IntentFactory intentFactory) {
        this.fragment = fragment;
        this.button = button;
        this.intentFactory = intentFactory;
    }
}
