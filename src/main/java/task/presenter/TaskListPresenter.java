/*
 * Drives a task list screen: it tracks which list is shown, either a built-in list keyed by a
 * fixed guid string or a user list guid, and loads that list's tasks from the repository. The
 * loaded tasks go to one of four grouping helpers, which fill taskItems; every position-based
 * query here indexes into taskItems. Completing, deleting, re-dating and moving tasks, alone or in
 * multi-select, go through the repository and end by reloading the list or leaving multi-select.
 * The current guid, title and per-list sort order are kept in app preferences by saveListState and
 * read back by restoreList and loadSortOrder. Which branch switchList takes depends on
 * pendingAction, which is set before a list picker is launched.
 */
package task.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.task.helper.TaskObserver;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.helper.TaskRepository2;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.task.model.TaskShareBean;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskListViewActivity;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import httpclient.HttpClient;
import app.json.HttpCallback;
import net.jalvovia.HttpRequest2;
import logging.Logger2;
import app.task.group.TaskGroupIndex;
import tasksync.TaskMover;
import app.sync3.TaskTracker;
import app.tasksort.DueTimeSorter;
import app.tasksort.FinishedTimeSorter;
import app.tasksort.SectionListener;
import app.tasksort.TaskGroupSorter;
import app.tasksort.TaskListSorter;
import app.tasksort.TaskStateSplitter;
import app.util.format.DateFormats;
import app.util.format.ServerUrls;
import queries.TaskFilters;
import task.view.TaskPresenter;
import task.view.TaskView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SectionListener handed to every grouping helper built in the constructor.
 */
public class TaskListPresenter implements TaskPresenter, SectionListener {
    private static final Logger2 LOG = Logger2.forClass(TaskListPresenter.class);
    private Context context;
    TaskView view;
    /**
     * logTaskFinished is called on it just before a task is finished, whether from the swipe path
     * or the completion toggle.
     */
    private TaskTracker actionThrottle = new TaskTracker();
    /**
     * The guid of the shown list. It starts on the today list until restoreList or setList
     * replaces it.
     */
    private String listGuid = "today_task";
    private String listTitle;
    TaskRepository taskRepository = new TaskRepository();
    /**
     * Flattened rows (tasks plus other entries) that the grouping helpers fill. Positions passed
     * in from the view index into its item list, which is why rows are type-checked before they
     * are cast to Task.
     */
    private TaskGroupIndex taskItems = new TaskGroupIndex();
    private TaskStateSplitter uncompletedSection;
    private TaskGroupSorter nextSevenDaysSection;
    private TaskGroupSorter completedSection;
    private TaskListSorter expiredSection;
    private TaskRepository2 taskListRepository = new TaskRepository2();
    /**
     * Result of the existence check in the single-task move branch of switchList. It is reset to
     * false before each check and read in onComplete.
     */
    private boolean moveConfirmed = false;
    /**
     * Set when the shown list changes. updateEmptyState passes it once to showTaskList and then
     * clears it.
     */
    private boolean refreshPending;
    private boolean multiSelect;
    /**
     * Tasks chosen in multi-select mode. onItemClick caps it at 20 entries, and exitMultiSelect
     * empties it.
     */
    private List<Task> selectedTasks = new ArrayList<>();
    /**
     * Tasks from the latest load. The load callbacks only fill it while it is empty, and the sort
     * methods regroup it without querying again.
     */
    private final List<Task> loadedTasks = new ArrayList<>();
    /**
     * Incremented by each reloadTasks. A load callback whose captured value no longer matches is
     * ignored.
     */
    private int loadGeneration;

    /**
     * 0 makes switchList a plain list switch, 1 makes it move the selected tasks and 2 makes it
     * move selectedTask alone. It is set by moveSelectedToList, chooseListForTask, switchView and
     * resetPendingAction.
     */
    private int pendingAction = 0;
    /**
     * 0 sorts by creation time and 1 by due time (see sortByCreateTime and sortByDueTime). It is
     * stored per list in preferences under the list guid.
     */
    private int sortOrder = 0;
    /**
     * The task a single-task action (delete, due time, move) works on. It is captured from a
     * position before the action starts, and it is null when that position is not a task.
     */
    Task selectedTask;
    /**
     * Only set by chooseListForTask; chooseDueTimeForSelection passes it on to the picker.
     */
    private int selectedPosition;

    /**
     * Builds the four grouping helpers with localized section labels and this presenter as their
     * listener. The split one sorts uncompleted work, the due-time and finished-time ones group by
     * day with year and no-year date formats, and the last one serves the expired list.
     */
    public TaskListPresenter(Context context, TaskView view) {
        this.context = context;
        this.view = view;
        uncompletedSection = new TaskStateSplitter(this, context.getString(R.string.task_uncompleted), context.getString(R.string.task_completed));
        nextSevenDaysSection = new DueTimeSorter(this, context.getString(R.string.task_today),
                context.getString(R.string.task_time_format_with_year_with_week),
                context.getString(R.string.task_time_format_without_year_with_week));
        completedSection = new FinishedTimeSorter(this, context.getString(R.string.task_today),
                context.getString(R.string.task_time_format_with_year_with_week),
                context.getString(R.string.task_time_format_without_year_with_week));
        expiredSection = new TaskListSorter(this, context.getString(R.string.task_uncompleted));
    }

    /**
     * Returns the task at a row of taskItems, or null when the position is out of range or the row
     * is not a Task. For example, a header row or -1 both give null.
     */
    private Task getTaskAt(final int position) {
        return position >= 0 &&
                position < taskItems.getItems().size() &&
                taskItems.getItems().get(position) instanceof Task
                ? (Task) taskItems.getItems().get(position) : null;
    }

    /**
     * Same bounds and type test as getTaskAt, but it also guards against a null taskItems and
     * answers only yes or no.
     */
    private boolean isTaskPosition(final int position) {
        return taskItems != null &&
                position >= 0 &&
                position < taskItems.getItems().size() &&
                taskItems.getItems().get(position) instanceof Task;
    }

    /**
     * Reads the sort order stored for the current listGuid, with 0 (creation time) when nothing
     * has been saved. saveListState writes the same key.
     */
    private void loadSortOrder() {
        sortOrder = AppPreferences
                .getAppPreferences(Evernote.getAppContext())
                .getInt(listGuid, 0);
    }

    /**
     * 移动任务到新清单
     *
     * @param taskListGuid  任务清单guid
     * @param taskListTitle 任务清单的标题
     */
    static void moveSingleTask(final TaskListPresenter presenter,
                               final String taskListGuid,
                               final String taskListTitle) {
        // The move callback receives the target guid and title so the presenter can be updated
        // once the move finishes.
        TaskMover taskMover = TaskMover.getInstance();
        taskMover.moveTasks(presenter.context,
                Collections.singletonList(presenter.selectedTask),
                taskListGuid,
                new MoveTaskCallback(presenter, taskListGuid, taskListTitle));
    }

    /**
     * Dismisses the delete dialog that onSwipeDelete shows, then saves a copy of the current
     * selection and reloads once the save completes. The copy decouples the saved list from later
     * changes to selectedTasks.
     */
    public void deleteSelectedTasks() {
        ((TaskFragment) view).dismissDeleteDialog();
        taskRepository.saveTasks(new ArrayList<>(selectedTasks))
                .subscribe(new TaskObserver() {
                    @Override
                    public void onComplete() {
                        reloadTasks();
                    }
                });
    }

    public String getListGuid() {
        return listGuid;
    }

    public String getListTitle() {
        return listTitle;
    }

    public TaskGroupIndex getTaskItems() {
        return taskItems;
    }

    /**
     * Counts the create action under the list kind, then builds the input screen intent. It
     * carries the list guid, the title and a default due time.
     */
    public Intent buildNewTaskIntent() {
        if (TextHighlightUtil.contentEquals(listGuid, "today_task")) {
            Tracker2.track("task", "today_task", "task_creates", null);
        } else if (TextHighlightUtil.contentEquals(listGuid, "default")) {
            Tracker2.track("task", "unfiltered_task", "task_creates", null);
        } else {
            Tracker2.track("task", "custom_list", "task_creates", null);
        }

        // -1 means no due time, the same value hasDueTime tests for. Only the today and
        // next-seven-days lists preset the start of today, so a new task lands in the list it was
        // created from.
        long dueTime = -1L;
        if (TextHighlightUtil.contentEquals(listGuid, "today_task")
                || TextHighlightUtil.contentEquals(listGuid, "next_seven_day_task")) {
            dueTime = DateFormats.startOfToday();
        }

        Intent intent = new Intent(context, TaskInputActivity.class).putExtra("task_list_guid_extra", listGuid);
        intent.putExtra("task_list_title_extra", listTitle);
        intent.putExtra("due_time_extra", dueTime);
        return intent;
    }

    /**
     * 是否可以在此清单中创建任务
     *
     * @return 今日、7日、已完成清单以外返回true
     */
    public boolean canCreateTask() {
        // Unlike isAddAllowed, this ignores the expired list and multi-select and only rules out
        // the three date or state lists.
        return !TextHighlightUtil.contentEquals(listGuid, "today_task")
                && !TextHighlightUtil.contentEquals(listGuid, "next_seven_day_task")
                && !TextHighlightUtil.contentEquals(listGuid, "completed_task");
    }

    /**
     * Builds a list of at most about 20 tasks, taking tasks in a non-zero state first and then
     * zero-state tasks. If more than 20 non-zero tasks exist, that list is returned whole.
     * Otherwise zero-state tasks are appended until the size passes 20: with 15 non-zero and 10
     * zero-state tasks, 6 are added and 21 come back.
     */
    public List<Task> getDefaultTasks() {
        final List<Task> tasks = uncompletedSection.getOtherStateTasks();
        if (tasks.size() > 20) {
            return tasks;
        }

        List<Task> resultList = new ArrayList<>(tasks);

        for (final Task task : uncompletedSection.getZeroStateTasks()) {
            resultList.add(task);
            if (resultList.size() > 20) {
                break;
            }
        }

        return resultList;
    }

    public void restoreList(final String startGUID) {
        // The last saved guid wins unless startGUID is a non-empty prefix of "today_task" (for
        // example "today"); then the today list is forced.
        listGuid = AppPreferences.getAppPreferences(Evernote.getAppContext()).getString("last_task_list_guid", listGuid);
        if (!TextHighlightUtil.isEmpty(startGUID) && "today_task".startsWith(startGUID)) {
            listGuid = "today_task";
        }
        // Fallback title, used when the guid is empty or a custom list has no saved title.
        listTitle = context.getString(R.string.task_today);
        if (!TextHighlightUtil.isEmpty(listGuid)) {

            switch (listGuid) {
                case "today_task":
                    listTitle = context.getString(R.string.task_today);
                    break;
                case "next_seven_day_task":
                    listTitle = context.getString(R.string.task_next_seven_today);
                    break;
                case "default":
                    listTitle = context.getString(R.string.task_inbox);
                    break;
                case "completed_task":
                    listTitle = context.getString(R.string.task_completed);
                    break;
                default:
                    // Custom lists have no fixed string, so their title comes from the value
                    // saveListState stored last time.
                    listTitle = AppPreferences.getAppPreferences(Evernote.getAppContext())
                            .getString("last_task_list_title", listTitle);
                    break;
            }
        }

        final String taskListTitle = listTitle;
        // The sort order is keyed by guid, so it must be reloaded after the guid changes.
        loadSortOrder();
        ((TaskFragment) view).showMultipleSelectTitle(taskListTitle);
    }

    /**
     * Switches guid and title directly without loading tasks; the caller must trigger reloadTasks.
     */
    public void setList(final String taskListGuid, final String inputTaskTitle) {
        listGuid = taskListGuid;
        listTitle = inputTaskTitle;
        loadSortOrder();
        ((TaskFragment) view).showMultipleSelectTitle(inputTaskTitle);
    }

    /**
     * True for any guid that is not one of the six built-in list keys, which covers user-created
     * lists and also null.
     */
    public boolean isCustomList() {
        return !TextHighlightUtil.contentEquals("today_task", listGuid)
                && !TextHighlightUtil.contentEquals("next_seven_day_task", listGuid)
                && !TextHighlightUtil.contentEquals("default", listGuid)
                && !TextHighlightUtil.contentEquals("completed_task", listGuid)
                && !TextHighlightUtil.contentEquals("choice", listGuid)
                && !TextHighlightUtil.contentEquals("expired_task_id", listGuid);
    }

    @Override
    public boolean isSelectable(final int position) {
        // A row can be tapped on its own only when it holds a task and multi-select is off.
        return isTaskPosition(position) && !multiSelect;
    }

    @Override
    public boolean isTaskCompleted(final int position) {
        // Treats taskState 0 as completed, matching toggleTaskCompletion, which sets 0 when a task
        // is finished. The method therefore returns true only for a task row that is not in state
        // 0 while multi-select is off.
        final boolean completed = isTaskPosition(position)
                && (isTaskPosition(position) && ((Task) taskItems.getItems().get(position)).taskState
                == 0);
        return isTaskPosition(position) && !completed && !multiSelect;
    }

    /**
     * 判断position位置的任务是否设置了到期时间
     *
     * @param position 任务所在的位置
     * @return 是否设置了到期时间
     */
    public boolean hasDueTime(final int position) {
        final Task task = getTaskAt(position);
        return task != null && task.dueTime != -1;
    }

    /**
     * 判断是否属于用户清单
     *
     * @param position 所在列表的位置
     * @return 是否是用户清单，是为true，否为false
     */
    public boolean isInUserList(final int position) {
        final Task task = getTaskAt(position);
        // Tasks in the inbox list ("default") count as outside a user list, and non-task rows also
        // give false.
        return task != null && !TextUtils.equals("default", task.taskListId);
    }

    /**
     * In multi-select, a tap toggles the task's selection. Unselecting the last task leaves the
     * mode, and a 21st pick is refused with a toast. Outside multi-select, a tap opens the detail
     * screen with a request code the fragment handles.
     */
    public void onItemClick(final int position, final Task task) {
        if (multiSelect) {
            if (task.isSelected) {
                task.isSelected = false;
                selectedTasks.remove(task);
                ((TaskFragment) view).refreshItem(position);
                if (selectedTasks.size() == 0) {
                    exitMultiSelect();
                }
            } else if (selectedTasks.size() >= 20) {
                final Fragment fragment = (TaskFragment) view;
                ToastUtils.showText(fragment.getString(R.string.task_cannot_select_more_task_multiselect, 20),
                        1);
            } else {
                task.isSelected = true;
                selectedTasks.add(task);
                ((TaskFragment) view).refreshItem(position);
            }
            // Skipped when the last deselect already left multi-select, so the count is never set
            // to 0.
            if (selectedTasks.size() > 0) {
                int taskSize = selectedTasks.size();
                ((TaskFragment) view).setChosenCount(taskSize);
            }
        } else {
            final TaskFragment fragment = (TaskFragment) view;
            fragment.startActivityForResult(TaskDetailActivity.createIntent(
                    fragment.getContext(), task.guid),
                    1002);
        }
    }

    /**
     * Enters multi-select with the long-pressed task as the first selection. Refresh is disabled,
     * the list is redrawn to show selection state and the input row is hidden, because
     * isAddAllowed is now false.
     */
    public void onItemLongClick(final int position, final Task task) {
        if (!multiSelect) {
            multiSelect = true;
            task.isSelected = true;
            selectedTasks.add(task);
            ((TaskFragment) view).disableRefresh();
            if (selectedTasks.size() > 0) {
                int taskSize = selectedTasks.size();
                ((TaskFragment) view).setChosenCount(taskSize);
            }
            ((TaskFragment) view).refreshList();
            ((TaskFragment) view).setInputTaskVisible(isAddAllowed());
        }
    }

    /**
     * No new tasks in the completed or expired lists, nor while multi-select is active.
     */
    public boolean isAddAllowed() {
        return !TextHighlightUtil.contentEquals(listGuid, "completed_task")
                && !TextHighlightUtil.contentEquals(listGuid, "expired_task_id")
                && !multiSelect;
    }

    /**
     * 更新当前的空任务状态
     */
    public void updateEmptyState() {
        // A null or empty item list shows an empty state whose text depends on the list kind.
        // Otherwise the list is shown, animated as a fresh list if refreshPending is set.
        if (taskItems.getItems() == null || taskItems.getItems().size() <= 0) {
            int emptyStrId;
            int emptyIconId;

            //今日任务
            if (TextHighlightUtil.contentEquals(listGuid, "today_task")) {
                emptyStrId = R.string.task_empty_today;
                emptyIconId = R.drawable.ic_complete_empty;
            } else if (TextHighlightUtil.contentEquals(listGuid, "next_seven_day_task")) {
                emptyStrId = R.string.task_empty_next_seven_day;
                emptyIconId = R.drawable.ic_complete_empty;
            } else if (TextHighlightUtil.contentEquals(listGuid, "completed_task")) {
                emptyStrId = R.string.task_empty_completed;
                emptyIconId = R.drawable.ic_empty;
            } else {
                //收集箱
                if (TextHighlightUtil.contentEquals(listGuid, "default")) {
                    emptyStrId = R.string.task_empty_inbox;
                } else {
                    //自定义清单
                    emptyStrId = R.string.task_empty_custom;
                }
                emptyIconId = R.drawable.ic_complete_empty;
            }
            ((TaskFragment) view).showEmptyState(emptyIconId, emptyStrId);
        } else {
            ((TaskFragment) view).showTaskList(refreshPending);
            refreshPending = false;
        }

    }

    /**
     * Re-reads the stored order so the menu marks the choice saved for this list.
     */
    public void onSortClick(final View anchorView) {
        loadSortOrder();
        ((TaskFragment) view).showSortMenu(anchorView, sortOrder);
        Tracker2.track("listpage", "sort_by_name", "sort_by_name", null);
    }

    /**
     * In multi-select the new time goes to every selected task, and completion only leaves
     * multi-select. For a single task, selectedTask must already be set (editDueTime does this);
     * that path also saves its notes and reloads the list.
     */
    public void setDueTime(final boolean multiSelect, final long dueTime) {
        if (multiSelect) {
            for (final Task task : selectedTasks) {
                task.dueTime = (dueTime);
            }
            taskRepository.updateTasks(selectedTasks)
                    .subscribe(new TaskObserver() {
                        @Override
                        public void onComplete() {
                            exitMultiSelect();
                        }
                    });
        } else {
            selectedTask.dueTime = (dueTime);
            taskRepository.updateTaskAndNotes(selectedTask)
                    .subscribe(new TaskObserver() {
                        @Override
                        public void onComplete() {
                            reloadTasks();
                        }
                    });
        }
    }

    public void switchList(final String listGuid, final String listTitle) {
        // pendingAction tells whether this call is a return from a move picker or a plain list
        // change.
        switch (pendingAction) {
            case 2:
                moveConfirmed = false;
                // Moves only if taskExists reports true for the target guid. The flag set in
                // onNext is read once the query completes.
                if (selectedTask != null) {
                    taskRepository.taskExists(listGuid)
                            .subscribe(new TaskObserver() {
                                @Override
                                public void onNext(Object confirmed) {
                                    moveConfirmed = (boolean) confirmed;
                                }

                                @Override
                                public void onComplete() {
                                    if (moveConfirmed) {
                                        moveSingleTask(TaskListPresenter.this, listGuid, listTitle);
                                    }
                                }
                            });
                }
                break;
            case 1:
                // The selected tasks' list fields are changed locally only after TaskMover reports
                // the move was not cancelled. Then they are saved, and after that the mode ends
                // and the list reloads. A cancelled move just leaves multi-select.
                TaskMover.getInstance().moveTasks(context, selectedTasks, listGuid, new TaskMover.SyncCheckCallback() {
                    @Override
                    public void onResult(boolean cancelled) {
                        if (!cancelled) {
                            for (final Task task : selectedTasks) {
                                task.taskListId = listGuid;
                                task.taskListTitle = listTitle;
                            }
                            taskRepository.updateTasks(selectedTasks)
                                    .subscribe(new TaskObserver() {
                                        @Override
                                        public void onComplete() {
                                            exitMultiSelect();
                                            reloadTasks();
                                        }
                                    });
                        } else {
                            exitMultiSelect();
                        }
                    }
                });
                break;
            default:
                // A change of list marks the next display as fresh. Re-picking the same list only
                // reloads.
                if (!TextHighlightUtil.contentEquals(this.listGuid, listGuid)) {
                    refreshPending = true;
                }
                this.listGuid = listGuid;
                this.listTitle = listTitle;
                ((TaskFragment) view).updateCustomTitle(listTitle);
                reloadTasks();
                break;
        }
    }

    /**
     * Clears the previous results, starts a new generation and reads the sort order, then
     * subscribes to the query for the list kind. Each callback checks that its generation is still
     * the latest before filling loadedTasks and taskItems, so results from an older reload cannot
     * overwrite a newer one. The title, preferences, tracking, drag and input-row state are
     * updated right away rather than after the load.
     */
    public void reloadTasks() {
        loadedTasks.clear();
        final int generation = ++loadGeneration;
        loadSortOrder();

        // The prefix set on taskItems follows the list guid, so it changes whenever a different
        // list is loaded.
        taskItems.setPrefix(listGuid);
        switch (listGuid) {
            case "today_task":
                //今日任务
                taskRepository.getTodayTasks()
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                // Every load callback fills loadedTasks only while it is empty
                                // and its load is the latest. reloadTasks clears the list first,
                                // so only the first onNext of the latest reload is used and any
                                // other emission is dropped.
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    // The sort mode is set before splitting so the split uses the
                                    // order just read from preferences.
                                    uncompletedSection.setSortMode(sortOrder);
                                    uncompletedSection.splitTasks(loadedTasks, taskItems);
                                }
                            }
                        });

                break;
            case "next_seven_day_task":
                //7天内任务
                taskRepository.getNextSevenDaysTasks()
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    nextSevenDaysSection.groupTasks(loadedTasks, taskItems);
                                }
                            }
                        });

                break;
            case "completed_task":
                //已完成
                taskRepository.getCompleteTasks()
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    completedSection.groupTasks(loadedTasks, taskItems);
                                }
                            }
                        });
                break;
            case "default":
                //收集箱
                taskRepository.getTasksForList("default")
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    uncompletedSection.setSortMode(sortOrder);
                                    uncompletedSection.splitTasks(loadedTasks, taskItems);
                                }
                            }
                        });
                break;
            case "expired_task_id":
                //过期清单
                taskRepository.getCompleteTasksByQuery(TaskFilters.EXPIRED)
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    expiredSection.sortAndDeliver(loadedTasks, taskItems);
                                }
                            }
                        });
                break;
            // Any other guid is a user list and is loaded like the inbox, with the same split and
            // sort order.
            default:
                taskRepository.getTasksForList(listGuid)
                        .subscribe(new TaskObserver() {
                            @Override
                            public void onNext(Object tasks) {
                                List<Task> tasksList = (List<Task>) tasks;
                                if (generation == loadGeneration && loadedTasks.size() == 0) {
                                    loadedTasks.addAll(tasksList);
                                    uncompletedSection.setSortMode(sortOrder);
                                    uncompletedSection.splitTasks(loadedTasks, taskItems);
                                }
                            }
                        });
                break;
        }
        // For every list except the expired one, the expired query also runs with RefreshCallback,
        // and the list state is saved as the last visited list.
        if (!listGuid.equals("expired_task_id")) {
            taskRepository.getCompleteTasksByQuery(TaskFilters.EXPIRED)
                    .subscribe(new RefreshCallback(this));

            // Saving here makes restoreList reopen this list. The expired list is never saved as
            // the last list.
            saveListState();

            ((TaskFragment) view).updateRightMenu();

            // 多选模式下不重置标题
            if (selectedTasks.size() == 0) {
                ((TaskFragment) view).showMultipleSelectTitle(listTitle);
            }

            // Each built-in list has its own page-view label, and any other guid is counted as a
            // custom list.
            if (TextHighlightUtil.contentEquals(listGuid, "today_task")) {
                Tracker2.track("task", "today_task", "page_view", null);
            } else if (TextHighlightUtil.contentEquals(listGuid, "next_seven_day_task")) {
                Tracker2.track("task", "next_7day_task", "page_view", null);
            } else if (TextHighlightUtil.contentEquals(listGuid, "default")) {
                Tracker2.track("task", "unfiltered_task", "page_view", null);
            } else if (TextHighlightUtil.contentEquals(listGuid, "completed_task")) {
                Tracker2.track("task", "finished_task", "page_view", null);
            } else {
                Tracker2.track("task", "custom_list", "page_view", null);
            }
        } else {
            ((TaskFragment) view).resetTitleBar(listTitle);
        }

        ((TaskFragment) view).setDraggable(TextHighlightUtil.contentEquals(listGuid
                , "today_task")
                || TextHighlightUtil.contentEquals(listGuid, "next_seven_day_task")
                || TextHighlightUtil.contentEquals(listGuid, "completed_task"));

        ((TaskFragment) view).setInputTaskVisible(isAddAllowed());
    }

    /**
     * 终止多选模式
     */
    public boolean exitMultiSelect() {
        if (multiSelect) {
            multiSelect = false;
            ((TaskFragment) view).resetListState();
            for (final Task task : selectedTasks) {
                task.isSelected = false;
            }
            selectedTasks.clear();
            ((TaskFragment) view).showMultipleSelectTitle(listTitle);
            ((TaskFragment) view).setInputTaskVisible(isAddAllowed());
            return true;
        }
        return false;
    }

    /**
     * Stores the guid and title read by restoreList, and the sort order under a key equal to the
     * list guid, so each list keeps its own order.
     */
    public void saveListState() {
        AppPreferences
                .getAppPreferences(Evernote.getAppContext())
                .edit()
                .putString("last_task_list_guid", listGuid)
                .putString("last_task_list_title", listTitle)
                .putInt(listGuid, sortOrder)
                .apply();
    }

    public void resetPendingAction() {
        pendingAction = 0;
    }

    /**
     * Saves the choice and regroups the cached loadedTasks with the split helper without querying
     * the repository again.
     */
    public void sortByCreateTime() {
        sortOrder = 0;
        saveListState();
        uncompletedSection.setSortMode(sortOrder);
        uncompletedSection.splitTasks(loadedTasks, taskItems);
        Tracker2.track("listpage", "sort_by_create_time", "sort_by_create_time", null);
    }


    /**
     * Same as sortByCreateTime with order 1.
     */
    public void sortByDueTime() {
        sortOrder = 1;
        saveListState();
        uncompletedSection.setSortMode(sortOrder);
        uncompletedSection.splitTasks(loadedTasks, taskItems);
        Tracker2.track("listpage", "sort_by_due_time", "sort_by_due_time", null);
    }

    /**
     * Finishes the task at the position, then removes its row and reloads. A position that is not
     * a task does nothing.
     */
    public void deleteTaskAt(final int position) {
        selectedTask = getTaskAt(position);
        if (selectedTask == null) {
            return;
        }

        actionThrottle.logTaskFinished();
        taskRepository.setFinished(selectedTask, true)
                .subscribe(new TaskObserver() {
                    @Override
                    public void onComplete() {
                        taskItems.removeItemAt(position);
                        reloadTasks();
                    }
                });
    }

    /**
     * Opens the single-task picker (false) with the task's current due time. selectedTask is set
     * here for setDueTime to use.
     */
    public void editDueTime(final int position) {
        selectedTask = getTaskAt(position);
        if (selectedTask != null) {
            ((TaskFragment) view).showDueTimePicker(false, position, selectedTask.dueTime);
        }
    }

    /**
     * Remembers the task and position, then opens the list picker on the task's current list. The
     * result comes back to switchList, where pendingAction 2 picks the single-move branch.
     */
    public void chooseListForTask(final int position) {
        //单任务移动
        pendingAction = 2;

        selectedTask = getTaskAt(position);
        selectedPosition = position;
        if (selectedTask != null) {
            final TaskFragment fragment = (TaskFragment) view;
            fragment.startActivityForResult(
                    TaskListActivity.createIntent(
                            fragment.getContext(),
                            selectedTask.taskListId,
                            selectedTask.taskListTitle),
                    1004);
        }
    }

    /**
     * Built-in lists and the expired list reload at once. A user list is first looked up again so
     * a deleted list falls back to today and a renamed one gets its new title. onNext runs before
     * the reload in onComplete, so the reload uses the updated guid.
     */
    public void reloadCurrentList() {
        if (listGuid.equals("expired_task_id")
                || SpecialTaskList.getFixedListGuid().contains(listGuid)) {
            reloadTasks();
            ((TaskFragment) view).stopRefreshing();
        } else {
            taskListRepository.getTask(listGuid)
                    .subscribe(new TaskObserver() {
                        @Override
                        public void onNext(Object taskList) {
                            TaskList inputTaskList = (TaskList) taskList;
                            // A missing list or one without a guid counts as deleted.
                            if (inputTaskList == null || TextHighlightUtil.isEmpty(inputTaskList.guid)) {
                                refreshPending = true;
                                listGuid = "today_task";
                                listTitle = context.getString(R.string.task_today);
                            } else {
                                listTitle = inputTaskList.title;
                            }
                            ((TaskFragment) view).updateCustomTitle(listTitle);
                        }

                        @Override
                        public void onComplete() {
                            reloadTasks();
                            ((TaskFragment) view).stopRefreshing();
                        }
                    });
        }
    }

    /**
     * Ignored in multi-select. An unfinished task is marked finished right away (state 0, finish
     * time now). A finished task is reopened (state 1, finish time -1) only after TaskMover's sync
     * check for its list reports not cancelled. Both paths save the task with its notes and
     * reload.
     */
    public void toggleTaskCompletion(final int position, final Task task) {
        if (multiSelect) {
            //多选模式下，不处理任务项的单击事件
            return;
        }
        actionThrottle.logTaskFinished();

        //任务完成按钮点击事件
        if (!task.isTaskFinished()) {
            task.taskState = 0;
            task.finishedTime = (System.currentTimeMillis());
            taskRepository.updateTaskAndNotes(task)
                    .subscribe(new TaskObserver() {
                        @Override
                        public void onComplete() {
                            reloadTasks();
                        }
                    });
        } else {
            TaskMover.getInstance().checkSync(context, task.taskListId, new TaskMover.SyncCheckCallback() {
                @Override
                public void onResult(boolean cancelled) {
                    if (!cancelled) {
                        task.taskState = 1;
                        task.finishedTime = -1;

                        taskRepository.updateTaskAndNotes(task)
                                .subscribe(new TaskObserver() {
                                    @Override
                                    public void onComplete() {
                                        reloadTasks();
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void auditSharedInventory(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            ((TaskFragment) view).showShareList("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged; the request still goes out with whatever the object holds.
        try {
            jsonObject.put("inventoryGuid", taskId);
        } catch (JSONException e) {
            LOG.error(e.getMessage(), null);
        }
        final HttpRequest2 request = HttpClient.getInstance().newRequest();
        request.setUrl(ServerUrls.getBaseUrl() + "/third/tasks/app/inventory/sharePictureDataAudit");
        // The endpoint needs the sync service's authorization value as a header.
        request.addHeader("authorization", TaskSyncService.getAuthorization());
        request.setBody(jsonObject.toString());
        request.execute(new HttpCallback<TaskShareBean>() {
            @Override
            public void onResult(int statusCode, TaskShareBean response) {
                TaskShareBean taskShareBean = response;
                Logger2.info("statusCode:" + statusCode + " response:" + taskShareBean.getCode());
                ((TaskFragment) view).showShareList(taskShareBean.getCode());
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                LOG.error("statusCode:" + statusCode + " error msg:" + errMsg, null);
                ((TaskFragment) view).showShareList("");
            }
        });
    }

    /**
     * An empty selection only shows a toast. Otherwise the multi-task picker (true) opens with no
     * preset due time (-1).
     */
    public void chooseDueTimeForSelection() {
        if (selectedTasks.size() == 0) {
            ToastUtils.show(R.string.task_chosen_empty);
        } else {
            Tracker2.track("task", "task_list", "due_time_sets", null);
            ((TaskFragment) view).showDueTimePicker(true, selectedPosition, -1L);
        }
    }

    /**
     * Opens the list picker for the selection, preselected on the list all selected tasks share.
     * If they come from different lists, or one entry is null, the current list is preselected
     * instead. pendingAction 1 makes switchList move the whole selection on return.
     */
    public void moveSelectedToList() {
        if (selectedTasks.size() == 0) {
            ToastUtils.show(R.string.task_chosen_empty);
        } else {
            pendingAction = 1;
            String taskListGuid = null;
            String taskListTitle = null;
            for (final Task task : selectedTasks) {
                if (task == null) {
                    taskListGuid = listGuid;
                    taskListTitle = listTitle;
                    break;
                }
                if (taskListGuid == null) {
                    taskListGuid = task.taskListId;
                    taskListTitle = task.taskListTitle;
                } else {
                    if (!TextHighlightUtil.contentEquals(taskListGuid, task.taskListId)) {
                        taskListGuid = listGuid;
                        taskListTitle = listTitle;
                        break;
                    }
                }
            }

            final TaskFragment fragment = (TaskFragment) view;
            fragment.startActivityForResult(
                    TaskListActivity.createIntent(fragment.getContext(), taskListGuid, taskListTitle),
                    1004);
        }
    }

    /**
     * 进入清单视图
     */
    public void switchView() {
        pendingAction = 0;
        final String currentListGuid = listGuid;
        final String taskListTitle = listTitle;
        final TaskFragment fragment = (TaskFragment) view;
        Intent intent = new Intent(fragment.getContext(), TaskListViewActivity.class)
                .putExtra("selected_task_list_guid_extra", currentListGuid);
        intent.putExtra("selected_task_list_title_extra", taskListTitle);
        fragment.startActivityForResult(intent, 1003);
        Tracker2.track("listpage", "switch_view_click", "switch_view_click", null);
    }

    /**
     * The section guid names a category in taskItems to fold or unfold.
     */
    public void setCollapsed(final String sectionGuid, final boolean collapsed) {
        if (collapsed) {
            taskItems.collapseCategory(sectionGuid);
        } else {
            taskItems.expandCategory(sectionGuid);
        }
    }

    /**
     * Asks for confirmation before a delete; an empty selection only shows a toast.
     */
    public void onSwipeDelete() {
        if (selectedTasks.size() == 0) {
            ToastUtils.show(R.string.task_chosen_empty);
        } else {
            Tracker2.track("listpage", "delete_task", "swipe_left", null);
            ((TaskFragment) view).showDeleteDialog();
        }
    }
}
