package app.task.comparator;

import com.evernote.task.model.Task;

/**
 * Orders the tasks of one due-time group: by due time, then by last update.
 */
public class DueTimeGroupComparator extends TaskComparator {
    public DueTimeGroupComparator(boolean descending) {
        super(descending);
    }

    @Override
    protected int compareTasks(Task a, Task b) {
        int result = compareTimes(a.dueTime, b.dueTime, true);
        return result != 0 ? result : Long.compare(a.getUpdateTime(), b.getUpdateTime());
    }
}
