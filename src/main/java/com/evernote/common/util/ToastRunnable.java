package com.evernote.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * to be run in the main thread, creates a toast and displays it
 *
 */
class ToastRunnable implements Runnable
{

	/**
	 * Posted to the main looper, since a toast must be shown from a thread with a looper.
	 */
	final Context context;
	final String message;

	ToastRunnable(Context context, String message)
	{
		super();

		this.context = context;
		this.message = message;
	}

	@Override
	public void run()
	{
		try {
			// Errors are swallowed so a failed toast cannot crash the posting caller.
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {
			/* just don't show the toast if we run into issues */
		}
	}

}
