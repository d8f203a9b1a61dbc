/*
 * Splits tasks by state into two sections: tasks whose state is not 0 go under the first label and
 * tasks with state 0 under the second. Each call clears and refills both held lists, sorts them,
 * adds them to the group index and notifies the listener. The getters expose those same lists
 * afterwards. The mode set through setSortMode picks the comparator for the first section.
 */
package app.tasksort;

import com.evernote.task.model.Task;
import com.evernote.util.CollectionUtil;

import task.presenter.TaskListPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.task.group.TaskGroupIndex;
import app.task.comparator.DueTimeComparator;
import app.task.comparator.DueTimeGroupComparator;
import app.task.comparator.FinishedDateComparator;
import app.task.comparator.TaskComparator;

public class TaskStateSplitter extends CallbackHolder<Task> {
   private String firstLabel;
   private List<Task> otherStateTasks = new ArrayList();
   private String secondLabel;
   /**
    * A value of 1 selects DueTimeComparator(false) for the first section; any other value,
    * including the default 0, selects DueTimeGroupComparator(true).
    */
   private int sortMode = 0;
   private List<Task> zeroStateTasks = new ArrayList();

   public TaskStateSplitter(SectionListener listener, String firstLabel, String secondLabel) {
      super(listener);
      this.firstLabel = firstLabel;
      this.secondLabel = secondLabel;
   }

   /**
    * Returns the live list, which the next splitTasks call with non-empty input clears and
    * refills.
    */
   public List<Task> getZeroStateTasks() {
      return this.zeroStateTasks;
   }

   public List<Task> getOtherStateTasks() {
      return this.otherStateTasks;
   }

   /**
    * A null index skips everything; an empty input clears the index but keeps both lists from the
    * previous call.
    */
   public void splitTasks(List<Task> tasks, TaskGroupIndex taskGroupIndex) {
      if(taskGroupIndex != null) {
         taskGroupIndex.clearAll();
         if(!CollectionUtil.isEmpty(tasks)) {
            this.zeroStateTasks.clear();
            this.otherStateTasks.clear();

            for(Task task : tasks) {
               // A null task is skipped and the remaining tasks are still added.
               if(task == null) {
                  continue;
               }

               if(task.taskState == 0) {
                  this.zeroStateTasks.add(task);
               } else {
                  this.otherStateTasks.add(task);
               }
            }

            // Only the first section's order depends on sortMode; the state-0 section is always
            // ordered by finished date.
            TaskComparator comparator;
            if(this.sortMode == 1) {
               comparator = new DueTimeComparator(false);
            } else {
               comparator = new DueTimeGroupComparator(true);
            }

            Collections.sort(this.otherStateTasks, comparator);
            Collections.sort(this.zeroStateTasks, new FinishedDateComparator(true));
            // The first label's section is added before the second, and each is added even when
            // its list is empty.
            taskGroupIndex.addCategoryItems(this.firstLabel, this.otherStateTasks);
            taskGroupIndex.addCategoryItems(this.secondLabel, this.zeroStateTasks);
         }

         if(this.listener != null) {
            ((TaskListPresenter)this.listener).updateEmptyState();
         }
      }

   }

   /**
    * Returns this so it can be chained after the constructor; the mode takes effect on the next
    * splitTasks call.
    */
   public TaskStateSplitter setSortMode(int mode) {
      this.sortMode = mode;
      return this;
   }
}
