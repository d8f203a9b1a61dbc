/*
 * Builds the page in onCreateView, wires its listeners, then calls loadTask, which reads the guid
 * from the arguments and fetches the task on an io thread for TaskDetailObserver. Edits to the
 * title, comment, list and due time change only the in-memory task and set the changed flag.
 * saveIfChanged stores the task on pause or before a reload, then marks the activity result
 * RESULT_OK. A state toggle is stored at once instead. The binding flag makes text set by code
 * count as no edit.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.task.helper.TaskObserver;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskNote;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.util.DialogHelper;
import com.obnevio.oldEverTask.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import picker.DueTimePicker;
import tasksync.TaskMover;

/**
 * One task's detail page (opened with the task's guid in "extra_task_guid"): its title, state,
 * list, due time, linked notes and comment, each editable; edits are stored (dirty, so the next
 * task sync sends them) when the page leaves the screen. The task can be shared as text or
 * deleted.
 */
public class TaskDetailFragment extends BaseRefreshFragment {
    private static final Logger2 LOGGER = Logger2.forClass(TaskDetailFragment.class);
    /**
     * Request code that onActivityResult matches to know the list chooser answered.
     */
    static final int REQUEST_CHOOSE_LIST = 1004;

    final TaskRemover taskHelper = new TaskRemover();
    final DetailTracker tracker = new DetailTracker();
    private final TaskRepository repository = new TaskRepository();
    /**
     * Taken from the arguments on every loadTask, so a new guid in the arguments is picked up on
     * reload.
     */
    String taskGuid;
    Task task;
    /**
     * The last state given to updateTaskState: 0 for done, 1 for open again.
     */
    int taskState;
    /**
     * Notes linked to the task; bindTaskViews loads each one's title and updateTitleView lists
     * them.
     */
    List<TaskNote> taskNotes;
    Dialog dialog;
    EditText titleView;
    EditText noteView;
    /**
     * Set to the title field in onCreateView.
     */
    EditText inputEditText;
    private TaskTitleBar titleBar;
    private ProgressBar loadingView;
    private ImageView stateView;
    private TextView listView;
    private TextView dueTimeView;
    private TextView notesView;
    private TextView deleteView;
    /**
     * True only while bindTaskViews puts the task's texts into the fields, so the text watchers do
     * not count that as an edit.
     */
    private boolean binding;
    /**
     * Set by each edit and cleared by binding, by a state change and by saving; saveIfChanged
     * stores nothing while it is false.
     */
    private boolean changed;

    static Logger2 getLogger() {
        return LOGGER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.task_detail_layout, container, false);
        titleBar = root.findViewById(R.id.task_title_bar);
        loadingView = root.findViewById(R.id.task_detail_loading);
        stateView = root.findViewById(R.id.iv_task_state);
        titleView = root.findViewById(R.id.et_task_title);
        listView = root.findViewById(R.id.tv_task_list);
        dueTimeView = root.findViewById(R.id.tv_task_due_time);
        notesView = root.findViewById(R.id.tv_task_notes);
        noteView = root.findViewById(R.id.et_task_comment);
        deleteView = root.findViewById(R.id.tv_task_delete);
        // Views are looked up first because every listener and loadTask below use them.
        inputEditText = titleView;

        titleBar.setLeftIconState(R.drawable.ic_task_close, v -> finishActivity());
        titleBar.setTitleState(getString(R.string.task_detail_title), false, null);
        titleBar.setRightMenuState(0, R.drawable.ic_share_thumbnail, new TaskDetailActionClickListener(this), null);

        // Built once and reused; the delete view's listener shows it, and OK goes to
        // SyncDialogClickListener.
        dialog = DialogHelper.createPaddedAlertDialogBuilder(getActivity())
                .setTitle(R.string.task_delete_dialog_title)
                .setMessage(R.string.task_delete_dialog_message)
                .setPositiveButton(R.string.ok, new SyncDialogClickListener(this))
                .setNegativeButton(R.string.cancel, new TaskDetailDismissListener(this))
                .create();
        deleteView.setOnClickListener(new TaskDialogShowClickListener(this));
        stateView.setOnClickListener(new TaskCompleteClickListener(this));
        listView.setOnClickListener(v -> {
            // The task loads asynchronously and is null until it arrives, so taps before that are
            // ignored.
            if (task != null) {
                startActivityForResult(TaskListActivity.createIntent(getContext(), task.taskListId, task.taskListTitle),
                        REQUEST_CHOOSE_LIST);
            }
        });
        dueTimeView.setOnClickListener(v -> {
            if (task != null) {
                // The picker opens at the current due time; a choice changes only the in-memory
                // task and is stored on the next save.
                DueTimePicker.show(getContext(), new DueTimePicker.DueTimeListener() {
                    @Override
                    public void onDueTimeSelected(long dueTime) {
                        task.dueTime = dueTime;
                        changed = true;
                        bindDueTime();
                    }

                    @Override
                    public void dismiss() {
                    }
                }, task.dueTime);
            }
        });
        titleView.addTextChangedListener(new TaskTitleTextWatcher(this));
        noteView.addTextChangedListener(new TaskNoteTextWatcher(this));
        titleView.setOnFocusChangeListener(new TaskDetailFocusListener(this));
        noteView.setOnFocusChangeListener(new CommentFocusListener(this));
        // Watches layout changes of the whole page to tell the keyboard being shown from it being
        // hidden.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));
        // Runs last, once all fields exist, so the load result can be bound to them.
        loadTask();
        return root;
    }

    /** The activity handed in a new task guid (a reminder for another task was opened). */
    @Override
    public void onAccountUpdated() {
        // Saving must come first: loadTask clears task, and the store call has already taken the
        // edited task, so reversing the two would lose unsaved edits.
        saveIfChanged();
        loadTask();
    }

    private void loadTask() {
        Bundle args = getArguments();
        // No arguments gives a null guid, which ends in the page closing below.
        taskGuid = args == null ? null : args.getString("extra_task_guid");
        // Cleared so that clicks and edits are ignored until the new task is bound.
        task = null;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(taskGuid)) {
            // With task null, bindTaskViews closes the page.
            bindTaskViews(this);
            return;
        }
        // Reads on an io thread and delivers to TaskDetailObserver on the main thread.
        repository.getTaskByGuid(taskGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TaskDetailObserver(this));
    }

    static void hideLoading(TaskDetailFragment fragment) {
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    /** Fills the page from the loaded task; a task that is gone (no guid) closes the page. */
    static void bindTaskViews(TaskDetailFragment fragment) {
        // Views are not created yet, so there is nothing to fill.
        if (fragment.titleView == null) {
            return;
        }
        Task task = fragment.task;
        if (task == null || TextUtils.isEmpty(task.guid)) {
            fragment.finishActivity();
            return;
        }
        // binding brackets the two setText calls so onTextEdited ignores them; changed is then
        // reset because the fields now match the task.
        fragment.binding = true;
        fragment.titleView.setText(task.title);
        fragment.noteView.setText(task.description);
        fragment.binding = false;
        fragment.changed = false;
        fragment.bindState();
        fragment.refreshListTitle();
        fragment.bindDueTime();
        fragment.updateTitleView();
        if (fragment.taskNotes != null) {
            for (TaskNote note : fragment.taskNotes) {
                // Each linked note's title is fetched on an io thread and handed to
                // TaskTitleUpdateConsumer on the main thread; errors go to RxJava's global error
                // handler.
                new SingleCreate<>(new TaskNoteTitleSubscriber(fragment, note))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TaskTitleUpdateConsumer(fragment, note), Functions.ON_ERROR_MISSING);
            }
        }
    }

    /** A text the user typed: the title or the comment of the task. */
    static void onTextEdited(TaskDetailFragment fragment, Editable s, View view) {
        // Ignores text set by binding and edits made before a task is loaded.
        if (fragment.binding || fragment.task == null) {
            return;
        }
        // The view that fired decides which field of the task takes the text.
        if (view == fragment.titleView) {
            fragment.task.title = s.toString();
        } else if (view == fragment.noteView) {
            fragment.task.description = s.toString();
        }
        fragment.changed = true;
    }

    /** Marks the task done (0) or open again (1) and stores it at once. */
    static void updateTaskState(final TaskDetailFragment fragment, int state) {
        if (fragment.task == null) {
            return;
        }
        fragment.taskState = state;
        // Clearing changed means a later pause does not store the task again unless something new
        // is edited.
        fragment.changed = false;
        fragment.repository.setFinished(fragment.task, state == 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TaskObserver() {
                    @Override
                    public void onComplete() {
                        // The icon is redrawn only after the store completes, so it shows the
                        // stored state; errors are only logged by TaskObserver.
                        fragment.bindState();
                        fragment.setResultChanged();
                    }
                });
    }

    /** The keyboard covers the bottom of the page: the delete bar steps aside while it shows. */
    static void onKeyboardShown(TaskDetailFragment fragment) {
        if (fragment.deleteView != null) {
            fragment.deleteView.setVisibility(View.GONE);
        }
    }

    static void onKeyboardHidden(TaskDetailFragment fragment) {
        if (fragment.deleteView != null) {
            fragment.deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only records the event; the title passed in is not used.
     */
    void onInputFocused(String title) {
        Tracker2.trackEvent("taskpage", "title_sets", "title_sets", null);
    }

    /** Leaving the title for the comment keeps the title typed so far. */
    void saveComment(String title) {
        // An empty title is ignored and the old one kept. This does not set changed itself, so
        // saveIfChanged stores only if an earlier edit already set it.
        if (task != null && !TextUtils.isEmpty(title)) {
            task.title = title;
            saveIfChanged();
        }
    }

    /** The list the task moved to (its id and title were set on the task). */
    void refreshTaskList() {
        // The new list is stored on the next save, like any other edit.
        changed = true;
        refreshListTitle();
    }

    /** Shows the titles of the notes linked to the task. */
    void updateTitleView() {
        if (notesView == null) {
            return;
        }
        // Joins the non-empty note titles one per line: notes titled "A", "" and "B" give "A\nB".
        // With no titles the view is hidden.
        StringBuilder titles = new StringBuilder();
        if (taskNotes != null) {
            for (TaskNote note : taskNotes) {
                if (!TextUtils.isEmpty(note.noteTitle)) {
                    if (titles.length() > 0) {
                        titles.append('\n');
                    }
                    titles.append(note.noteTitle);
                }
            }
        }
        notesView.setText(titles);
        notesView.setVisibility(titles.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Shares the task as text: its title, due time and comment. */
    void shareTask() {
        if (task == null) {
            return;
        }
        Tracker2.trackEvent("taskpage", "share_task", "share_task", null);
        // A null title starts the text empty. A due time of 0 or less and an empty comment are
        // left out, so title "Buy milk" with only a due time gives "Buy milk\n" followed by the
        // formatted date.
        StringBuilder text = new StringBuilder(task.title == null ? "" : task.title);
        if (task.dueTime > 0) {
            text.append('\n').append(formatDueTime(task.dueTime));
        }
        if (!TextUtils.isEmpty(task.description)) {
            text.append('\n').append(task.description);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.task_share_subject, task.title))
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null && task != null) {
                String listId = data.getStringExtra("selected_task_list_guid_extra");
                String listTitle = data.getStringExtra("selected_task_list_title_extra");
                // An empty id, or the list the task is already in, needs no move. Otherwise
                // TaskMover checks the chosen list and passes the id and title to
                // TaskListChangeCallback.
                if (!TextUtils.isEmpty(listId) && !TextUtils.equals(listId, task.taskListId)) {
                    TaskMover.getInstance().checkTaskList(getContext(), listId, new TaskListChangeCallback(this, listId, listTitle));
                }
            }
            // The list result is handled here in full, so it does not reach the super class.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Runs before super.onPause so edits are stored each time the page leaves the screen.
        saveIfChanged();
        super.onPause();
    }

    @Override
    public int getResultCode() {
        // -1 is the value of Activity.RESULT_OK.
        return -1;
    }

    @Override
    public Intent getResultIntent() {
        return new Intent();
    }

    private void saveIfChanged() {
        // changed is cleared before the store starts, so a second call while it runs does not
        // store the task twice.
        if (!changed || task == null) {
            return;
        }
        changed = false;
        repository.updateTaskAndNotes(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TaskObserver() {
                    @Override
                    public void onComplete() {
                        // Set only once the store has completed; a failed store is only logged.
                        setResultChanged();
                    }
                });
    }

    /** The list screen that opened this page reloads when it gets RESULT_OK back. */
    private void setResultChanged() {
        // getActivity is null when the fragment is detached, and then no result is set.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, getResultIntent());
        }
    }

    private void bindState() {
        if (stateView != null && task != null) {
            stateView.setImageResource(task.isTaskFinished() ? R.drawable.task_finished_img : R.drawable.ic_task_state_uncomplete);
        }
    }

    private void refreshListTitle() {
        if (listView != null && task != null) {
            // A task with no list title shows the inbox label.
            listView.setText(TextUtils.isEmpty(task.taskListTitle) ? getString(R.string.task_inbox) : task.taskListTitle);
        }
    }

    private void bindDueTime() {
        if (dueTimeView != null && task != null) {
            // A due time of 0 or less means the task has none.
            dueTimeView.setText(task.dueTime > 0 ? formatDueTime(task.dueTime) : getString(R.string.task_no_due_time));
        }
    }

    private String formatDueTime(long dueTime) {
        // Built on each call from the pattern resource and the device's current locale.
        return new SimpleDateFormat(getString(R.string.task_time_format_with_year), Locale.getDefault()).format(new Date(dueTime));
    }

    /** Deletes the task of a guid: removed outright if it never synced, else marked removed for the sync. */
    final class TaskRemover {
        Observable<Boolean> applyChange(String guid) {
            // Looks the task up by guid, then emits whatever removeTask emits for it.
            return repository.getTaskByGuid(guid).flatMap(found -> repository.removeTask(found));
        }
    }

    static final class DetailTracker {
        /**
         * Records a tap on the complete control of the task page.
         */
        void trackCompleteClick() {
            Tracker2.trackEvent("taskpage", "complete_click", "complete_click", null);
        }
    }
}
