package app.task.comparator;

import com.evernote.task.model.Task;

/**
 * Orders tasks by the time they were finished; ties by last update.
 */
public class FinishedDateComparator extends TaskComparator {
    public FinishedDateComparator(boolean descending) {
        super(descending);
    }

    @Override
    protected int compareTasks(Task a, Task b) {
        int result = Long.compare(a.finishedTime, b.finishedTime);
        return result != 0 ? result : Long.compare(a.getUpdateTime(), b.getUpdateTime());
    }
}
