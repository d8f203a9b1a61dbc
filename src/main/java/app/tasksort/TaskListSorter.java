/*
 * Puts the non-null tasks into a single section under a fixed label, ordered by finished date,
 * then notifies the listener. The tasks are copied into a list this object owns, and that same
 * list is handed to the index. It is cleared only on calls whose input is not empty.
 */
package app.tasksort;

import com.evernote.task.model.Task;
import com.evernote.util.CollectionUtil;

import task.presenter.TaskListPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.task.comparator.FinishedDateComparator;
import app.task.group.TaskGroupIndex;

public class TaskListSorter extends CallbackHolder<Task> {
   private String label;
   private List<Task> tasks = new ArrayList<Task>();

   public TaskListSorter(SectionListener listener, String label) {
      super(listener);
      this.label = label;
   }

   /**
    * A null index does nothing; an empty input clears the index but leaves the held list from the
    * previous call untouched.
    */
   public void sortAndDeliver(List<Task> taskList, TaskGroupIndex taskGroupIndex) {
      if(taskGroupIndex != null) {
         taskGroupIndex.clearAll();
         if(!CollectionUtil.isEmpty(taskList)) {
            this.tasks.clear();

            for(Task task : taskList) {
               if(task != null) {
                  // Both branches add the task, so task state has no effect on the result.
                  if(task.taskState == 0) {
                     this.tasks.add(task);
                  } else {
                     this.tasks.add(task);
                  }
                  continue;
               }
               // A null task is skipped and the remaining tasks are still added.
               continue;
            }

            // Sorting happens after all tasks are collected, so the input order does not matter.
            Collections.sort(this.tasks, new FinishedDateComparator(true));
            taskGroupIndex.addCategoryItems(this.label, this.tasks);
         }

         // As in the other sorters, the listener must be a TaskListPresenter for this cast to
         // succeed.
         if(this.listener != null) {
            ((TaskListPresenter)this.listener).updateEmptyState();
         }
      }
   }
}
