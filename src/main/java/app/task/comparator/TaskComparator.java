package app.task.comparator;

import com.evernote.task.model.Task;

import java.util.Comparator;

/**
 * Orders tasks by one time field; {@code descending} puts the latest first. Null tasks go last.
 */
public abstract class TaskComparator implements Comparator<Task> {
    protected final boolean descending;

    public TaskComparator(boolean descending) {
        this.descending = descending;
    }

    protected abstract int compareTasks(Task a, Task b);

    @Override
    public int compare(Task a, Task b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        int result = compareTasks(a, b);
        return descending ? -result : result;
    }

    /** Times of 0 (not set) sort after every set time, whatever the direction. */
    protected int compareTimes(long a, long b, boolean unsetLast) {
        if (unsetLast && (a == 0 || b == 0) && a != b) {
            return descending ? (a == 0 ? -1 : 1) : (a == 0 ? 1 : -1);
        }
        return Long.compare(a, b);
    }
}
