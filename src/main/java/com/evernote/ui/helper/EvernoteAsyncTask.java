package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Convenience asynctask that:
 * - performs the action in background
 * - displays a simple "please wait" dialog during runtime
 * 
 */
public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    protected static final Logger2 LOGGER = new Logger2("EvernoteAsyncTask", null);
    
    private ProgressDialog mDialog;
    protected Activity mActivity;
    
    public EvernoteAsyncTask(Activity activity)
    {
        this.mActivity = activity;
    }
    
    /**
     * Override this to use different dialog
     */
    protected ProgressDialog createProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        
        progressDialog.setMessage(mActivity.getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        
        return progressDialog;
    }
    
    /**
     * Checks if the AsyncTask was cancelled or the activity was finished in the meantime
     * 
     * @return True if the AsyncTask is cancelled or the activity is finishing
     */
    protected boolean isCanceledOrFinishing()
    {
        // Both result callbacks depend on this; mActivity must be non-null or this throws.
        return isCancelled() || mActivity.isFinishing();
    }
    
    @Override
    protected void onCancelled()
    {
        // Only a dialog that is still showing is dismissed; if the user cancelled it, it is
        // already gone.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
            mDialog = null;
        }
        
        super.onCancelled();
    }
    
    @Override
    protected void onPostExecute(Result result)
    {
        // When the activity is finishing, the dialog is left alone and the super call is skipped
        // as well.
        if (isCanceledOrFinishing())
        {
            return;
        }
        
        try
        {
            // Dismissing can throw once the activity's window is gone, hence the catch that only
            // logs.
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        catch (Exception e)
        {
            LOGGER.error("onPostExecute::error", e);
        }
        
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute()
    {
        mDialog = createProgressDialog();
        
        // Since the dialog is cancelable, backing out of it cancels the task, which then runs
        // onCancelled.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                cancel(true);
            }
        });
        
        // Shown on the UI thread before doInBackground starts, so createProgressDialog must not
        // return null.
        mDialog.show();
        
        super.onPreExecute();
    }
    
}
