/*
 * Groups tasks by due time. Tasks are first ordered with a due-time comparator and cut into
 * sections by their formatted due date. Each section is then re-sorted with the group comparator.
 */
package app.tasksort;

import com.evernote.task.model.Task;

import java.util.Comparator;

import app.task.comparator.DueTimeComparator;
import app.task.comparator.DueTimeGroupComparator;

public class DueTimeSorter extends TaskGroupSorter {
   public DueTimeSorter(SectionListener listener, String prefix, String suffix, String format) {
      super(listener, prefix, suffix, format);
   }

   @Override
   public Comparator<Task> getGroupComparator() {
      return new DueTimeGroupComparator(true);
   }

   @Override
   public long getGroupTime(Task task) {
      // This timestamp feeds the relative-date label that decides each task's section.
      return task.dueTime;
   }

   @Override
   public Comparator<Task> getSortComparator() {
      return new DueTimeComparator(false);
   }
}
