/*
 * Ties an AsyncTask's lifetime to a ProgressDialogFragment shown in the starting fragment's
 * FragmentManager. onPreExecute shows the dialog. Both completion paths store the result, mark the
 * task dismissed and close the dialog; closing is what delivers the result to a ResultCallback
 * fragment and calls showFinalDialog. The dialog fragment finds its task again through a static
 * cache keyed by a tag built from the task's hash code. This lets a recreated dialog update the
 * task's FragmentManager and dismiss itself if the task finished while the dialog could not be
 * closed.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnevio.oldEverTask.R;

import java.lang.ref.WeakReference;

import logging.Logger2;

/**
 * <p>A task that shows a blocking progress dialog with the given message during background processing.
 * The dialog can be shown after a delay so that very short operations don't show it.</p>
 *
 * <p>{@link #onPostExecute(Object)} and {@link #onCancelled(Object)} are final; sub-classes handle the result in
 * {@link #onPostResult(Object, boolean)}. A fragment implementing {@link ResultCallback} also receives the result
 * when the dialog is dismissed, and {@link #showFinalDialog(FragmentManager)} is called afterwards.</p>
 *
 * @param <Params> the type of the parameters sent to the task upon execution
 * @param <Result> the type of the result from doInBackground
 */
public abstract class ProgressAsyncTask <Params, Progress, Result> extends AsyncTask <Params, Progress, Result> {

    protected static final Logger2 LOG = Logger2.forClass(ProgressAsyncTask.class);

    /**
     * The tag and id of the starting fragment are used in dismissForTask to find the fragment to
     * notify; the tag is tried first, and the id only when the tag is null.
     */
    @IdRes
    protected final int fragmentId;
    protected final String fragmentTag;
    protected Result result;
    protected boolean cancelled;
    protected Fragment fragment;
    protected long delayMs = 0; // no delay by default
    /**
     * Held weakly so the task does not keep the manager alive; onAttach of a recreated dialog
     * replaces it.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;
    @StringRes
    private int messageResId;

    /**
     * Set before any dismissal is tried, even with no manager available, so a dialog that comes
     * back later closes itself in dismissIfDone.
     */
    private boolean dismissed;

    public ProgressAsyncTask (Fragment fragment) {

        fragmentTag = fragment.getTag ();
        fragmentId = fragment.getId();
        this.messageResId = R.string.processing;

        updateFragmentManager(fragment.getFragmentManager());
        this.fragment = fragment;

        if (fragmentTag == null) {
            LOG.error (fragment.getClass () + " should provide a tag", null);

        }

        this.delayMs = 0;
    }

    public ProgressAsyncTask (Fragment fragment, long delayMs) {
        this (fragment, delayMs, R.string.processing);
    }

    public ProgressAsyncTask (Fragment fragment, long delayMs, int msgResId) {

        this.delayMs = delayMs;

        fragmentTag = fragment.getTag ();
        fragmentId = fragment.getId();
        this.messageResId = msgResId;

        updateFragmentManager(fragment.getFragmentManager());
        this.fragment = fragment;

        if (fragmentTag == null) {
            LOG.error (fragment.getClass () + " should provide a tag", null);

        }
    }

    @Nullable
    protected FragmentManager getFragmentManager () {
        // Returns null once the referenced manager has been collected.
        return fragmentManagerRef.get();
    }

    protected boolean isDismissed () {
        return dismissed;
    }

    private void dismissDialog () {
        dismissed = true;
        FragmentManager manager = fragmentManagerRef.get();
        if (manager != null) {
            ProgressDialogFragment.dismissForTask (manager, this);
        }
        else {
            LOG.warn ("FragmentManager is null while dismissing dialog", null);
        }
    }

    @Override
    protected final void onCancelled (Result result) {
        onPostResultInner (result, true);
    }

    @Override
    protected final void onPostExecute (Result result) {
        onPostResultInner (result, false);
    }

    private void onPostResultInner (Result result, boolean cancelled) {
        // result and cancelled are stored before dismissDialog because dismissForTask passes them
        // to the ResultCallback, so that callback runs before onPostResult.
        this.result = result;
        this.cancelled = cancelled;
        dismissDialog ();
        onPostResult (result, cancelled);
    }

    protected void onPostResult (Result result, boolean cancelled) {
        // no-op by default
    }

    @Override
    protected void onPreExecute () {
        FragmentManager manager = fragmentManagerRef.get();
        // The dialog is shown only while the manager is alive and the fragment is visible.
        // Otherwise no dialog exists, so dismissForTask later finds nothing, and neither
        // ResultCallback nor showFinalDialog runs.
        if (manager != null && ! manager.isDestroyed () && fragment.isVisible()) {
            ProgressDialogFragment.showForTask (manager, this, delayMs);
        }
        else {
            LOG.warn ("FragmentManager is null while creating dialog", null);
        }
    }

    @Override
    protected final void onCancelled () {
        // we routed this to onCancelled(Result) instead
    }

    protected boolean showCancelButton () {
        return false; // no cancel button by default
    }

    protected void showFinalDialog (@NonNull FragmentManager fragmentManager) {
        // no-op by default
    }

    /**
     * Called from the constructors and from ProgressDialogFragment.onAttach when a dialog is
     * reattached.
     */
    protected void updateFragmentManager (FragmentManager newInstance) {
        fragmentManagerRef = new WeakReference<>(newInstance);
    }

    public static class ProgressDialogFragment extends DialogFragment {

        /**
         * Static map from dialog tag to task, holding at most 50 tasks. A task evicted from it can
         * no longer be found by its dialog, so getTask returns null, and the cancel button and
         * dismissIfDone do nothing for it.
         */
        private static final LruCache<String, ProgressAsyncTask <?, ?, ?>> taskCache = new LruCache<> (50);

        private Handler handler;
        /**
         * Used only when the arguments carry no delay; showForTask always sets one.
         */
        private long delayMs = 2000L;

        public ProgressDialogFragment (){
            super();
            // The Handler is bound to the thread that constructs the fragment, and onStart posts
            // the delayed show to it.
            handler = new Handler();
        }

        public static void showForTask (@NonNull FragmentManager manager, @NonNull ProgressAsyncTask <?, ?, ?> task, long delayMs) {
            // The tag stays the same for one task, so showing the same task twice replaces its
            // earlier dialog and cache entry.
            final String tag = "ProgressDialogFragment_" + task.hashCode();
            ProgressDialogFragment progressDialog = (ProgressDialogFragment) manager.findFragmentByTag (tag);
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss ();
                taskCache.remove (tag);
            }
            taskCache.put(tag, task);
            Bundle bundle = new Bundle();
            // The task itself cannot go into the Bundle, so only these settings travel with the
            // fragment; the task is reached through taskCache.
            bundle.putBoolean("EXTRA_SHOW_CANCEL", task.showCancelButton());
            bundle.putLong("EXTRA_DELAY_TO_SHOW_MS", delayMs);
            bundle.putInt("EXTRA_MESSAGE_ID", task.messageResId);

            final ProgressDialogFragment pdf = new ProgressDialogFragment();
            pdf.setArguments(bundle);
            pdf.show (manager, tag);
        }

        public static void dismissForTask (@NonNull FragmentManager manager, @NonNull ProgressAsyncTask <?, ?, ?> task) {
            final String tag = "ProgressDialogFragment_" + task.hashCode();
            Fragment fragment = manager.findFragmentByTag (tag);
            // instanceof also rules out null, so nothing happens when no dialog was shown or it is
            // already gone.
            if (fragment instanceof ProgressDialogFragment) {
                try{
                    ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
                    // If dismiss throws IllegalStateException, the catch skips the rest: the cache
                    // entry stays and no callback runs. Because the task is already marked
                    // dismissed, dismissIfDone tries again on a later start or resume.
                    progressDialogFragment.dismiss ();
                    taskCache.remove (tag);
                    final Fragment targetFragment;
                    if (task.fragmentTag != null) {
                        targetFragment = manager.findFragmentByTag (task.fragmentTag);
                    }
                    else {
                        targetFragment = manager.findFragmentById (task.fragmentId);
                    }

                    // Only a target fragment that implements ResultCallback is notified; after a
                    // cancel, it gets cancelled true and whatever result onCancelled received.
                    if (targetFragment instanceof ResultCallback) {
                        ResultCallback resultCallback = (ResultCallback) targetFragment;
                        resultCallback.onTaskResult (task.result, task.cancelled);
                    }
                    task.showFinalDialog (manager);
                }catch(IllegalStateException ex){
                    // the dialog can no longer be dismissed; ignore
                }
            }
        }

        @Override
        public void onAttach (Context context) {
            super.onAttach (context);
            ProgressAsyncTask task = getTask ();
            if (task != null) {
                // A dialog recreated by the system is attached to a new manager; pointing the task
                // at it lets the later dismissal find this dialog.
                task.updateFragmentManager(getFragmentManager());
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            delayMs = bundle.getLong("EXTRA_DELAY_TO_SHOW_MS", delayMs);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            dismissIfDone ();
        }

        @Override
        public void onStart() {
            super.onStart();
            final Dialog dialog = getDialog();
            if(delayMs > 0L) {
                // Hidden at first so that short tasks finish before the dialog appears. If the
                // fragment has been removed by the end of the delay, the dialog is not shown.
                dialog.hide();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded())
                                dialog.show();
                        } catch (Exception ignored) {
                        }
                    }
                }, delayMs);
            }

            Bundle bundle = getArguments();
            boolean showCancel = bundle.getBoolean("EXTRA_SHOW_CANCEL", false);
            // super.onStart has already shown the dialog, so getButton can return the negative
            // button that onCreateDialog added for showCancel.
            if(showCancel && dialog instanceof ProgressDialog){
                final ProgressDialog pd = (ProgressDialog) dialog;
                Button negEvtBtn = pd.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Setting the listener on the Button itself replaces the dialog's own click
                // handling, so the dialog stays up; it closes when the cancelled task reaches
                // onCancelled(Result).
                negEvtBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled first so repeated taps send only one cancel request.
                        v.setEnabled(false);
                        AsyncTask task = getTask ();
                        if (task != null) {
                            LOG.debug (task.getClass () + " canceled", null);
                            task.cancel (true);
                        }
                    }
                });
            }

            dismissIfDone ();
        }

        @Override
        public void onResume () {
            super.onResume ();
            dismissIfDone ();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            final Bundle bundle = getArguments();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int msgId = bundle.getInt("EXTRA_MESSAGE_ID");
            // getInt returns 0 when no message id was given, and 0 leaves the dialog without a
            // message.
            if(msgId > 0) {
                progressDialog.setMessage(getString(msgId));
            }

            boolean showCancel = bundle.getBoolean("EXTRA_SHOW_CANCEL", false);
            if(showCancel){

                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);
            }
            // Back press and outside touches cannot close it; the optional cancel button is the
            // only way to stop the task from the dialog.
            progressDialog.setCancelable (false);

            return progressDialog;
        }

        protected ProgressAsyncTask <?, ?, ?> getTask () {
            final String tag = getTag ();
            // Returns null if this fragment's tag is not in the cache, for example after eviction.
            return taskCache.get(tag);
        }

        /**
         * Runs from onActivityCreated, onStart and onResume, so a task that finished while the
         * dialog could not be dismissed closes it as soon as the dialog returns.
         */
        private void dismissIfDone() {
            ProgressAsyncTask<?, ?, ?> task = getTask();
            if (task != null && task.isDismissed ()) {
                dismissForTask(getFragmentManager (), task);
            }
        }
    }

    /**
     * Implemented by the fragment that started the task; dismissForTask finds it by tag or id and
     * calls it right after the dialog is dismissed.
     */
    public interface ResultCallback {

        void onTaskResult (Object result, boolean cancelled);
    }
}
