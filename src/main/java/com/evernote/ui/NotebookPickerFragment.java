package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.Account;
import com.evernote.ui.helper.NotebookUploadScheduler;
import com.evernote.ui.notebook.NotebookQuery;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * The notebook picker that NotebookPickerActivity hosts. It lists the account's notebooks, stacks
 * expandable, and returns the picked one to the caller as the activity result: EXTRA_NB_GUID,
 * EXTRA_NB_TITLE, EXTRA_IS_LINKED_NB, EXTRA_IS_BUSINESS_NB, EXTRA_NB_PERMISSIONS and
 * EXTRA_DID_CHANGE (false when the preselected EXTRA_SELECTED_NB_GUID was picked again).
 * EXTRA_EXCLUDE_JOINED_NB leaves joined (linked) notebooks out.
 */
public class NotebookPickerFragment extends EvernoteFragment implements NotebookUploadScheduler.UploadCallback {
    private static final Logger2 LOGGER = new Logger2("NotebookPickerFragment", null);

    /** The launch intent, handed in by NotebookPickerActivity. */
    public Intent overrideIntent;

    private NotebookPickerAdapter adapter;
    private String selectedGuid;
    private boolean excludeJoined;

    @Override
    protected String getFragmentName() {
        return "NotebookPickerFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = overrideIntent != null ? overrideIntent : mActivity.getIntent();
        selectedGuid = intent.getStringExtra("EXTRA_SELECTED_NB_GUID");
        excludeJoined = intent.getBooleanExtra("EXTRA_EXCLUDE_JOINED_NB", false);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new NotebookPickerAdapter(this, selectedGuid);
        list.setAdapter(adapter);
        loadNotebooks();
        return list;
    }

    /**
     * Reads the notebooks off the main thread and shows them on it.
     */
    private void loadNotebooks() {
        final Account account = getAccount();
        new Thread(() -> {
            final List<NotebookItem> items = new ArrayList<>();
            final List<String> stacks = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Sort order 1 with stacks keeps each stack's notebooks together, by name.
                cursor = new NotebookQuery(account).queryAllNotebooks(1, true, true, false).cursor;
                // the query hands the cursor over on its first row
                if (cursor != null) {
                    cursor.moveToPosition(-1);
                }
                while (cursor != null && cursor.moveToNext()) {
                    boolean linked = cursor.getInt(cursor.getColumnIndexOrThrow("nb_type")) == 2;
                    if (linked && excludeJoined) {
                        continue;
                    }
                    int businessIdColumn = cursor.getColumnIndexOrThrow("business_id");
                    boolean business = linked && !cursor.isNull(businessIdColumn) && cursor.getInt(businessIdColumn) > 0;
                    String guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
                    NotebookItem item = new NotebookItem(business, guid,
                            cursor.getString(cursor.getColumnIndexOrThrow("notebook_guid")), linked,
                            cursor.getString(cursor.getColumnIndexOrThrow("nbname")), false,
                            cursor.getInt(cursor.getColumnIndexOrThrow("ncount")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("permissions")), DisplayState.ENABLED, false);
                    items.add(item);
                    stacks.add(cursor.getString(cursor.getColumnIndexOrThrow("stack")));
                }
            } catch (Exception e) {
                LOGGER.error("loadNotebooks failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mHandler.post(() -> {
                if (!mbIsExited && adapter != null) {
                    adapter.clear();
                    for (int i = 0; i < items.size(); i++) {
                        adapter.add(items.get(i), stacks.get(i));
                    }
                    adapter.refresh();
                }
            });
        }).start();
    }

    /**
     * Returns the picked notebook to the caller and closes the picker.
     */
    void onNotebookPicked(NotebookItem item) {
        Intent result = new Intent()
                .putExtra("EXTRA_NB_GUID", item.getGuid())
                .putExtra("EXTRA_NB_TITLE", item.getName())
                .putExtra("EXTRA_IS_LINKED_NB", item.isRemote())
                .putExtra("EXTRA_IS_BUSINESS_NB", item.isBusiness())
                .putExtra("EXTRA_NB_PERMISSIONS", item.getNotebookRestrictions())
                .putExtra("EXTRA_DID_CHANGE", selectedGuid == null || !selectedGuid.equals(item.getGuid()));
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    /**
     * NotebookUploadScheduler calls this once a notebook upload this picker waited on closed;
     * the list is read again so that it shows the notebook as it now stands.
     */
    public void onUploadRequestClosed(NotebookUploadScheduler.UploadRequest request) {
        LOGGER.debug("onUploadRequestClosed " + request.guid, null);
        mHandler.post(() -> {
            if (!mbIsExited && adapter != null) {
                loadNotebooks();
            }
        });
    }
}
