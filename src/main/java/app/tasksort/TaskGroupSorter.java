/*
 * Sorts a task list and splits it into labelled sections for a group index. Subclasses supply the
 * comparator for the full list, the timestamp that decides a task's section label, and the
 * comparator used inside each section. Sections are formed from runs of neighbouring tasks that
 * share a label. The full-list sort must keep such tasks together, or the same label is added more
 * than once.
 */
package app.tasksort;

import com.evernote.task.model.Task;
import com.evernote.util.CollectionUtil;
import com.evernote.util.TextHighlightUtil;

import app.util.format.DateFormats;
import app.task.group.TaskGroupIndex;
import task.presenter.TaskListPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TaskGroupSorter extends CallbackHolder<Task> {
   private String keyFormat;
   private String keyPrefix;
   private String keySuffix;

   public TaskGroupSorter(SectionListener listener, String prefix, String suffix, String format) {
      super(listener);
      this.keyPrefix = prefix;
      this.keySuffix = suffix;
      this.keyFormat = format;
   }

   /**
    * The input list is sorted in place. A null index makes the call do nothing, not even notify;
    * an empty list still clears the index and notifies.
    */
   public void groupTasks(List<Task> tasks, TaskGroupIndex taskGroupIndex) {
      if(taskGroupIndex != null) {
         taskGroupIndex.clearAll();
         if(!CollectionUtil.isEmpty(tasks)) {
            Collections.sort(tasks, this.getSortComparator());
            String category = null;
            ArrayList<Task> taskList = new ArrayList<Task>();
            boolean first = true;

            for(Task task : tasks) {
               String categoryTemp = DateFormats.formatRelativeDate(this.getGroupTime(task), this.keyPrefix, this.keySuffix, this.keyFormat);
               // A label change closes the previous run; e.g. labels A, A, B add [t1, t2] under A
               // when t3 arrives. The first flag keeps the initial null label from being added as
               // a section.
               if(!first && !TextHighlightUtil.contentEquals(category, categoryTemp)) {
                  Collections.sort(taskList, this.getGroupComparator());
                  taskGroupIndex.addCategoryItems(category, taskList);
                  taskList.clear();
               }

               first = false;
               category = categoryTemp;
               taskList.add(task);
            }

            // Adds the last run, which the loop itself never closes.
            if(!CollectionUtil.isEmpty(taskList)) {
               Collections.sort(taskList, this.getGroupComparator());
               taskGroupIndex.addCategoryItems(category, taskList);
               taskList.clear();
            }
         }

         // The listener must be a TaskListPresenter; any other SectionListener fails on this cast.
         if(this.listener != null) {
            ((TaskListPresenter)this.listener).updateEmptyState();
         }
      }

   }

   public abstract Comparator<Task> getGroupComparator();

   public abstract long getGroupTime(Task task);

   public abstract Comparator<Task> getSortComparator();
}
