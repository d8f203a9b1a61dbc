/*
 * Base for screens that pick or manage task lists in a recycler view. The lifecycle fixes the
 * order: onAttach builds the presenter through createPresenter, then onCreateView reads the
 * selected list from the arguments and lets the subclass adjust it. It then binds views, lets the
 * subclass set up the toolbar and list, and asks the presenter to load. The selection and the
 * changed flag set by subclasses flow back to the caller through getResultCode and
 * getResultIntent, and list renames, additions, deletions and finished syncs each reload the
 * presenter's data.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.sync3.TaskTracker;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.ui.fragment.BaseRefreshFragment;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.util.DialogHelper;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import contract.ListPresenter;
import contract.ListViewCallback;

import creator.TaskListCreator;

import java.util.Objects;

import me.drakeet.multitype.MultiTypeAdapter;

public abstract class BaseTaskListFragment<T extends ListPresenter> extends BaseRefreshFragment implements TaskListCreator.Listener, ListViewCallback {
    /**
     * Set together with titleBar in bindViews; both are null before onCreateView runs.
     */
    protected RecyclerView recyclerView;
    protected TaskTracker tracker = new TaskTracker();
    protected MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Read from the arguments, changed by subclasses when a list is picked, and returned in the
     * result intent under the same keys.
     */
    protected String selectedListGuid;
    protected String selectedListTitle;
    /**
     * Set by subclasses on close; it turns the result code from -1 to 0.
     */
    protected boolean viewChanged;
    protected TaskTitleBar titleBar;
    /**
     * Created in onAttach, so it exists by the time onCreateView uses it; it is null before
     * attach.
     */
    protected T presenter;

    @Override
    public void onTaskListChanged(final String listGuid, final String listName, final boolean exist) {
        // Only the selected list's title is updated, so renaming another list leaves the returned
        // title alone.
        if (StringUtils.contentEquals(listGuid, this.selectedListGuid)) {
            this.selectedListTitle = listName;
        }
        // Each change also sends the sync_task_complete broadcast through the app context.
        Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
        if (this.presenter != null) {
            this.presenter.loadData();
        }
    }

    /** A new list was stored: the lists reload, as after a rename. */
    @Override
    public void onTaskListAdded(final String listGuid, final String listTitle, final boolean success) {
        // A failed add changes nothing and sends no broadcast.
        if (success) {
            this.onTaskListChanged(listGuid, listTitle, true);
        }
    }

    /**
     * Called once per attach, with this fragment as the view callback.
     */
    public abstract T createPresenter(final ListViewCallback p0);

    /**
     * Hook run after the selection is read from the arguments and before views are bound; the
     * default does nothing.
     */
    protected void onArgumentsParsed() {
    }

    /**
     * Hook run after a list deletion finishes, with the deleted guid; the default does nothing.
     */
    protected void onTaskListCreated(final String listGuid) {
    }

    @Override
    public int getResultCode() {
        // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED, so a changed view reports canceled.
        return this.viewChanged ? 0 : -1;
    }

    @Override
    public Intent getResultIntent() {
        final Intent intent = new Intent();
        // The keys match those read in onCreateView, so a result can be passed back in as
        // arguments.
        intent.putExtra("selected_task_list_guid_extra", this.selectedListGuid);
        intent.putExtra("selected_task_list_title_extra", this.selectedListTitle);
        return intent;
    }

    /**
     * Must run before setupToolbar and setupList, which use the title bar and recycler view found
     * here.
     */
    public void bindViews(final View contentView) {
        this.titleBar = contentView.findViewById(R.id.task_title_bar);
        this.recyclerView = contentView.findViewById(R.id.rv_task_list);
    }

    public abstract void setupToolbar();

    public abstract void setupList();

    public void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Without an owner activity no dialog appears. OK deletes the list through the presenter, and
     * Cancel only closes the dialog.
     */
    public void showDeleteDialog(final String taskListId) {
        if (this.getOwnerActivity() != null) {
            final AlertDialog.Builder builder = DialogHelper.createPaddedAlertDialogBuilder(this.getOwnerActivity());
            builder.setTitle(this.getString(R.string.task_list_delete_dialog_title));
            builder.setMessage(this.getString(R.string.task_list_delete_dialog_message));
            builder.setPositiveButton(R.string.ok, new CreateTaskListClickListener(this, taskListId));
            builder.setNegativeButton(R.string.cancel, new TaskListDismissListener(this));
            builder.create().show();
        }
    }

    /**
     * Callers pass a null guid and name to create a list, or an existing guid and title to rename
     * one. open must not be null, since it is unboxed, and it only decides whether the creation
     * event is tracked.
     */
    public void createTaskList(final String listGuid, final String listName, final Boolean open) {
        if (open) {
            Objects.requireNonNull(this.tracker);
            Tracker2.trackEvent("task", "task_guid", "list_creates", null);
        }
        new TaskListCreator(this.getOwnerActivity(), this, listGuid, listName).show();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard when the screen comes up, provided an activity owns it.
        if (this.getOwnerActivity() != null) {
            KeyboardUtils.hideKeyboard(this.getOwnerActivity());
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.presenter = this.createPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from container apply.
        final View contentView = View.inflate(this.getContext(), this.getLayoutId(), (ViewGroup) null);
        // Without arguments both selection fields stay null and onArgumentsParsed is not called.
        if (this.getArguments() != null) {
            final Bundle bundle = this.getArguments();
            this.selectedListGuid = bundle.getString("selected_task_list_guid_extra");
            this.selectedListTitle = bundle.getString("selected_task_list_title_extra");
            this.onArgumentsParsed();
        }
        // This order matters: setupList reads the selection and the presenter, and loading comes
        // last so its data reaches an adapter that is already set up.
        this.bindViews(contentView);
        this.setupToolbar();
        this.setupList();
        if (this.presenter != null) {
            this.presenter.loadData();
        }
        return contentView;
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.task_list_change_layout;
    }

    @Override
    public void syncCompleteRefresh(final boolean localChangeExists) {
        if (this.presenter != null) {
            this.presenter.loadData();
        }
    }
}
