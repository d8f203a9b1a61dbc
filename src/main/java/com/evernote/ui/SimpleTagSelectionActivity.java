/*
 * Lets the user pick one tag from a single-choice dialog and returns it to the caller as an
 * activity result. onCreate reads the preselected tag name, business id and linked-notebook guid
 * from the intent, shows progress dialog 1 and starts TagsTask. TagsTask builds a tag list on a
 * background thread: a LinkedNoteCountList when the business id is positive or a linked notebook
 * guid is set, otherwise a TagNoteCountList. onPostExecute turns that list into an adapter, stores
 * it in tagHelper and shows choice dialog 2. Each exit from the choice dialog releases and clears
 * tagHelper before finishing, and onDestroy cancels the task and releases any helper still held.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.CursorListBase;
import com.evernote.ui.helper.LinkedNoteCountList;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.util.DialogHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SimpleTagSelectionActivity extends EvernoteFragmentActivity {

	protected static final Logger2 logger = Logger2.forClass(SimpleTagSelectionActivity.class);

	/**
	 * -1 when the intent has no BUSINESS_ID; any positive value selects the business tag list and
	 * marks the result as linked.
	 */
	protected int businessId;
	protected String linkedNotebookGuid;
	/**
	 * Tag name to preselect; it is matched with equals against each key in the loaded list.
	 */
	protected String selectedTag;
	/**
	 * Checked row of the choice dialog, -1 for none. It survives recreation through
	 * SI_SELECTED_INDEX and is reset to -1 when it falls past the end of the loaded list.
	 */
	protected int selectedIndex;
	protected ArrayAdapter<CharSequence> tagAdapter;
	private ProgressDialog progressDialog;
	private TagsTask tagsTask;
    /**
     * Written only on the main thread, once loading succeeds with at least one row. The dialog
     * handlers read tag guid and name from it by row position, so it must stay open while dialog 2
     * is showing.
     */
    protected CursorListBase tagHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            selectedTag = intent.getStringExtra("SELECTED_TAG");
            businessId = intent.getIntExtra("BUSINESS_ID", -1);
            linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            // The saved-state read below runs after this and takes precedence, so a recreated
            // activity keeps the user's row.
            selectedIndex = -1;
        }
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("SI_SELECTED_INDEX", -1);
        }
        // Dialog 1 is the progress dialog built in buildDialog; it stays up until TagsTask reports
        // back.
        betterShowDialog(1);
        tagsTask = new TagsTask();
        tagsTask.execute();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	@Override
	public Dialog buildDialog(int id) {
		// Builds dialog 2 (tag choice) and dialog 1 (progress); any other id yields null.
		switch (id) {
		case 2: {
            AlertDialog.Builder builder = DialogHelper.createPaddedAlertDialogBuilder(this);
            builder.setTitle(R.string.select_tag);
            builder.setCancelable(true);
            // This listener only records the row; the choice is committed by the OK button.
            builder.setSingleChoiceItems(tagAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndex = which;
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListView listView = ((AlertDialog) dialog).getListView();
                    // Reads the checked row from the list view rather than the field, so OK acts
                    // on exactly what the dialog shows. INVALID_POSITION means nothing is checked
                    // and is handled as a cancel.
                    int selectedIndex = listView.getCheckedItemPosition();
                    if (selectedIndex == ListView.INVALID_POSITION) {
                        if (tagHelper != null) {
                            tagHelper.releaseResources();
                            tagHelper = null;
                        }
                        SimpleTagSelectionActivity.this.cancel();
                        return;
                    }
                    // A row position indexes the helper directly because the adapter was built
                    // with one entry per helper row, in the same order. The guid comes from the
                    // secondary text and the name from the key.
                    String tagGuid = tagHelper.getSecondaryText(selectedIndex);
                    String tagName = tagHelper.getKey(selectedIndex);
                    // A blank name, such as a row whose key was null and is shown as an empty
                    // string, is handled as a cancel rather than returned.
                    if (TextUtils.isEmpty(tagName)) {
                        if (tagHelper != null) {
                            tagHelper.releaseResources();
                            tagHelper = null;
                        }
                        SimpleTagSelectionActivity.this.cancel();
                    } else {
                        if (tagHelper != null) {
                            tagHelper.releaseResources();
                            tagHelper = null;
                        }
                        Activity activity = SimpleTagSelectionActivity.this;
                        // Uses the same test TagsTask used to choose the list type. Example:
                        // businessId 7 gives true; businessId -1 with no linked guid gives false.
                        boolean linked = SimpleTagSelectionActivity.this.businessId > 0 || !TextUtils.isEmpty(SimpleTagSelectionActivity.this.linkedNotebookGuid);
                        activity.removeDialog(2);
                        Intent intent = new Intent();
                        intent.putExtra("TAG_GUID", tagGuid);
                        intent.putExtra("TAG_NAME", tagName);
                        intent.putExtra("TAG_IS_LINKED", linked);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (tagHelper != null) {
                        tagHelper.releaseResources();
                        tagHelper = null;
                    }
                    cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Like the other paths, this one clears tagHelper after releasing it.
                    if (tagHelper != null) {
                        tagHelper.releaseResources();
                        tagHelper = null;
                    }
                    SimpleTagSelectionActivity.this.cancel();
                }
            });
            return builder.create();
        } case 1: {
			// Drops any progress dialog still showing from an earlier build, so only the newest
			// one is referenced and later dismissed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.processing));
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the progress dialog, by the back key or a touch outside, is handled by
			// SimpleTagCancelListener.
			progressDialog.setOnCancelListener(new SimpleTagCancelListener(this));
			return progressDialog;
		}
		default:
			break;
		}
		return null;
	}

	/**
	 * Shared exit for every path that ends without a tag: it removes the choice dialog and reports
	 * RESULT_CANCELED. Callers release tagHelper first, because this method does not touch it.
	 */
	protected void cancel() {
		removeDialog(2);
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Loads the tag list off the main thread. The helper is returned rather than written to the
	 * field; the field is set in onPostExecute on the main thread.
	 */
	class TagsTask extends AsyncTask<Void, Void, CursorListBase> {

		@Override
		protected CursorListBase doInBackground(Void... params) {
            CursorListBase tagHelper = null;
			// A positive business id takes precedence over the linked guid when both are set.
			if (businessId > 0 || !TextUtils.isEmpty(linkedNotebookGuid)) {
				LinkedNoteCountList tagCountObj = new LinkedNoteCountList(getAccount());
				tagHelper = tagCountObj;
				if (businessId > 0) {
					tagCountObj.setBusinessFilter(true, getAccount().info().getBusinessId());
					// A failed load is only logged. The helper is still returned, and its row
					// count decides what happens next.
					if (tagCountObj.createList(1, null) == false) {
						logger.error("createEntityHelper()::Some problem in DB creation", null);
					}
				} else {
					if (tagCountObj.loadByLinkedNotebook(1, linkedNotebookGuid) == false) {
						logger.error("createEntityHelper()::Some problem in DB creation", null);
					}
				}
			} else {
				TagNoteCountList tagCountObj = new TagNoteCountList(getAccount());
				tagHelper = tagCountObj;
				if (tagCountObj.createList(1, null) == false) {
					logger.error("createEntityHelper()::Some problem in DB creation", null);
				}
			}

			return tagHelper;
		}

		@Override
		protected void onPostExecute(CursorListBase tagHelper) {
			// If the activity finished while loading, the helper is released here, since nothing
			// else will own it.
			if (isFinishing()) {
				logger.info("activity has already finished", null);
				if (tagHelper != null) {
					tagHelper.releaseResources();
				}
				dismissProgressDialog();
				finish();
				return;
			}
			if (tagHelper == null) {
				ToastUtils.showResourceAtGravity(R.string.smartnb_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
				dismissProgressDialog();
				finish();
				return;
			}
			dismissProgressDialog();
			int numTags = tagHelper.getCount();
			// An empty list, including one left empty by a failed load, shows a no-tags toast and
			// finishes without setting a result, so the caller sees RESULT_CANCELED.
			if (numTags < 1) {
				ToastUtils.showResourceAtGravity(R.string.smartnb_no_tags, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
				tagHelper.releaseResources();
				dismissProgressDialog();
				finish();
				return;
			}
			// A restored index beyond the new list is discarded; for example, 5 when only 3 tags
			// load.
			if (selectedIndex >= numTags) {
				selectedIndex = -1;
			}
			List<CharSequence> tagNames = new ArrayList<CharSequence>();
			String tagName;
			for (int i = 0; i < numTags; i++) {
				tagName = tagHelper.getKey(i);
				// Null names are shown as empty rows so adapter positions match helper positions,
				// since the OK handler reads the helper by the adapter's position.
				tagNames.add(tagName != null ? tagName : "");
				if (selectedTag != null && selectedTag.equals(tagName)) {
					// A restored index wins over the intent's preselected name. With duplicate
					// names the first match is chosen.
					if (selectedIndex == -1) {
						selectedIndex = i;
					}
				}
			}
            // Ownership passes to the activity here; from now on the dialog exits and onDestroy
            // release it.
            SimpleTagSelectionActivity.this.tagHelper = (CursorListBase) tagHelper;
			CharSequence[] tagNameArray = new CharSequence[tagNames.size()];
			tagNames.toArray(tagNameArray);
			// Uses the platform single-choice row layout, so each row shows a radio button.
			tagAdapter = new ArrayAdapter<CharSequence>(SimpleTagSelectionActivity.this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, tagNameArray) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
                    // Rows are kept enabled and marked non-clickable, so the ListView handles the
                    // touch and updates the checked position, empty-name rows included.
                    view.setEnabled(true);
                    view.setClickable(false);
					return view;
				}
			};
			betterShowDialog(2);
		}

		@Override
		protected void onCancelled(CursorListBase tagHelper) {
			if (tagHelper != null) {
				tagHelper.releaseResources();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling first routes a pending result to onCancelled rather than onPostExecute.
		if (tagsTask != null) {
			tagsTask.cancel(true);
		}
		if (tagHelper != null) {
			tagHelper.releaseResources();
			tagHelper = null;
		}
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        Tracker2.trackPageView("/simpleTagPicker");
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Holds the row the user last clicked, which onCreate reads back after recreation.
		outState.putInt("SI_SELECTED_INDEX", selectedIndex);
		super.onSaveInstanceState(outState);
	}

	@Override public String getGAName() {
		return "SimpleTagSelectionActivity";
	}

	@Override
    public boolean isPinLockable() {
        return true;
    }

}
