/*
 * Groups tasks into sections by finished time, using the same finished-date comparator for the
 * full list and within each section.
 */
package app.tasksort;

import com.evernote.task.model.Task;

import java.util.Comparator;

import app.task.comparator.FinishedDateComparator;

public class FinishedTimeSorter extends TaskGroupSorter {
   public FinishedTimeSorter(SectionListener listener, String prefix, String suffix, String format) {
      super(listener, prefix, suffix, format);
   }

   @Override
   public Comparator<Task> getGroupComparator() {
      return new FinishedDateComparator(true);
   }

   @Override
   public long getGroupTime(Task task) {
      // Tasks whose formatted finish dates match fall into one section.
      return task.finishedTime;
   }

   @Override
   public Comparator<Task> getSortComparator() {
      return new FinishedDateComparator(true);
   }
}
