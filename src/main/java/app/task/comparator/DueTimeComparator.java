package app.task.comparator;

import com.evernote.task.model.Task;

/**
 * Orders tasks by due time, tasks without one last; ties by creation time.
 */
public class DueTimeComparator extends TaskComparator {
    public DueTimeComparator(boolean descending) {
        super(descending);
    }

    @Override
    protected int compareTasks(Task a, Task b) {
        int result = compareTimes(a.dueTime, b.dueTime, true);
        return result != 0 ? result : Long.compare(a.createTime, b.createTime);
    }
}
