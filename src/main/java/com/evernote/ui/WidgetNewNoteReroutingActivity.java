/*
 * A pass-through activity for widget taps. It retargets the incoming intent to TaskHomeActivity
 * for OCR or to WidgetNewNoteActivity otherwise, starts it in a fresh task and finishes. When the
 * intent names a notebook GUID, that GUID is first resolved on a background task behind a
 * cancelable wait dialog. The launch happens on completion unless the activity is already
 * finishing.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.widget.WaitDialog;
import com.evernote.util.Global2;
import com.evernote.util.UpdateGuidManager;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class WidgetNewNoteReroutingActivity extends Activity
{
	protected WaitDialog progressDialog;
	protected static final Logger2 LOG = Logger2.forClass(WidgetNewNoteReroutingActivity.class);

	public WidgetNewNoteReroutingActivity()
	{
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		final Intent intent = getIntent();
		if ("com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction()))
		{
			intent.setClass(this, TaskHomeActivity.class);
			intent.putExtra("extra_from_widget_ocr", true);
		} else
		{
			intent.setClass(this, WidgetNewNoteActivity.class);
		}
		// Starts the target in a new task, with anything already in that task cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		WidgetUtils.finishIfNotOwnedWidget(intent, this);
		if (intent.hasExtra("NOTEBOOK_GUID"))
		{
			final String nbGuid = intent.getStringExtra("NOTEBOOK_GUID");
			GenericAsyncTask asyncTask = new GenericAsyncTask<>(new AsyncTaskWorker<Object>() {

				@Override
				public void onStarted()
				{
					if (isFinishing())
					{
						return;
					} else
					{
						progressDialog.dismiss();
						return;
					}
				}

				@Override
				public Object call()
					throws Exception
				{
					// Falls back to the default account when the intent carries none.
					Account account = Global2.accountManager().getAccountFromIntent(intent);
					if (account == null)
					{
						LOG.warn("WidgetNewNoteReroutingActivity: null account from intent", null);
						account = Global2.accountManager().getAccount();
					}
					// Only a GUID that is not a linked-notebook reference is run through
					// UpdateGuidManager and written back; linked ones keep their original value.
					if (!account.notebookHelper().hasLinkedNotebookRef(nbGuid, false))
					{
						intent.putExtra("NOTEBOOK_GUID", UpdateGuidManager.getInstance().getUpdateGuid(account, nbGuid));
					}
					return null;
				}

				@Override
				public void onCompleted(Exception exception, Object obj)
				{
					// Canceling the dialog finishes the activity, so a cancel before completion
					// means nothing is launched.
					if (isFinishing())
					{
						LOG.debug("WidgetNewNoteReroutingActivity:Activity has finished before async task", null);
						return;
					}
					String trackerAction;
					String widgetType;
					// OCR launches also send a tracking event labeled with the widget type, or
					// "other" when the extra is absent.
					if ("com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction()))
					{
						trackerAction = WidgetActionsSettingsActivity.ActionType.OCR.getTrackerAction();
						widgetType = intent.getStringExtra("WIDGET_TYPE");
						String label;
						if (widgetType == null)
						{
							label = "other";
						} else
						{
							label = widgetType;
						}
						Tracker2.sendEvent("new_note", trackerAction, label);
					}
					startActivity(intent);
					finish();
					progressDialog.dismiss();
				}

			});
			// Canceling this dialog finishes the activity, which the completion callback checks
			// for.
			progressDialog = new WaitDialog(this);
			progressDialog.setMessage(getString(R.string.processing));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog)
				{
					finish();
				}

			});
			progressDialog.show();
			asyncTask.execute(null);
			return;
		} else
		{
			// Without a notebook GUID the intent is launched at once.
			startActivity(intent);
			finish();
			return;
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int grantResults[])
	{
		// Permission results go to the shared PermissionManager before the default handling.
		PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
