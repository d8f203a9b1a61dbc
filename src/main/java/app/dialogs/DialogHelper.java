/*
 * Builds AlertDialog and ProgressDialog instances whose buttons first dismiss the dialog and then
 * run an optional Runnable. Every builder returns the dialog without calling show(), so the caller
 * must show it. showDialogWithResIds delegates to createDialogWithResIds, which turns resource ids
 * into strings and passes them to createConfirmDialog. That path uses the currently visible
 * activity from AppServices when no activity is given, and returns null when neither exists. The
 * apply-join and progress builders instead treat a non-null CancelCallback as an ApplyJoinActivity
 * and finish it, or cancel the join, when the dialog is cancelled.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.annotation.StringRes;

import com.evernote.util.AppServices;
import com.obnevio.profile.join.ApplyJoinActivity;

public class DialogHelper {

    /**
     * Passes a null activity, so the currently visible activity is always used; the result is null
     * when none is visible, and the dialog is returned unshown.
     */
    public static AlertDialog showDialogWithResIds(
            @StringRes int titleResId,
            @StringRes int msgResId,
            @StringRes int positiveBtnResId,
            @StringRes int negativeBtnResId,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {
        return createDialogWithResIds(null,
                titleResId,
                msgResId,
                positiveBtnResId,
                negativeBtnResId,
                positiveRunnable,
                negativeRunnable);
    }

    public static AlertDialog createDialogWithResIds(
            Activity activity,
            @StringRes final int titleResId,
            @StringRes final int msgResId,
            @StringRes final int positiveBtnResId,
            @StringRes final int negativeBtnResId,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {
        // An explicit activity wins; otherwise fall back to whichever activity AppServices reports
        // as visible.
        Activity currentAty = activity != null ? activity : AppServices.visibility()
                .getActivity();
        if (currentAty == null) {
            // 当前activity 为null, 直接返回
            return null;
        }
        // A resource id of 0 yields an empty string instead of a lookup, so callers can pass 0 for
        // a part they do not want, e.g. negativeBtnResId 0 gives negative text "".
        final String title = titleResId == 0 ? "" : currentAty.getString(titleResId);
        final String message = msgResId == 0 ? "" : currentAty.getString(msgResId);
        final String positiveText = positiveBtnResId == 0 ? "" : currentAty.getString(
                positiveBtnResId);
        final String negativeText =
                negativeBtnResId == 0 ? "" : currentAty.getString(negativeBtnResId);
        return createConfirmDialog(currentAty,
                title,
                message,
                positiveText,
                negativeText,
                positiveRunnable,
                negativeRunnable);
    }

    /**
     * setCancelable(false) stops the back key and outside touches from cancelling, so the cancel
     * listener below only runs if cancel() is called on the dialog directly.
     */
    public static AlertDialog createConfirmDialog(
            Activity activity,
            final String title,
            final String message,
            final String positiveText,
            final String negativeText,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {
        Activity currentAty = activity != null ? activity : AppServices.visibility()
                .getActivity();
        if (currentAty == null) {
            return null;
        }
        return new AlertDialog.Builder(currentAty).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before running the Runnable means the Runnable runs with this
                        // dialog already closing, so it can safely open another dialog or finish
                        // the activity.
                        dialog.dismiss();
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only dismisses; neither Runnable runs, so a cancel is not
                        // reported as a positive or negative choice.
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Uses the given context directly, with no visible-activity fallback, so context must not be
     * null. The dialog keeps the builder's default cancelability, so a back press cancels it and
     * runs neither Runnable. The message and positive button are set from their resource ids as
     * given, while a negative id of 0 becomes empty text.
     */
    public static AlertDialog createDialogWithTitleRes(
            Context context,
            String title,
            @StringRes final int msgResId,
            @StringRes final int positiveBtnResId,
            @StringRes final int negativeBtnResId,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msgResId)
                .setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                })
                .setNegativeButton(negativeBtnResId == 0 ? "" : context.getString(
                        negativeBtnResId), new DialogInterface.OnClickListener() {

                    // The negative button dismisses, then runs negativeRunnable if one is given.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * 申请加入界面使用，取消对话框时结束该界面
     *
     * @param context           context
     * @param title             title
     * @param msg               msg
     * @param positiveBtnResId  positive btn
     * @param negativeBtnResId  negative btn
     * @param cancelCallback    cancel callback
     * @param positiveRunnable  runnable
     * @param negativeRunnable  runnable
     * @return {@link AlertDialog}
     */
    public static AlertDialog createApplyJoinDialog(
            Context context,
            String title,
            String msg,
            String positiveBtnResId,
            String negativeBtnResId,
            final CancelCallback cancelCallback,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {
        // positiveBtnResId and negativeBtnResId are plain strings here and are used directly as
        // button text. The dialog stays cancelable, so the back key reaches the cancel listener
        // below.
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                })
                .setNegativeButton(negativeBtnResId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Any non-null cancelCallback must be an ApplyJoinActivity, or this cast
                        // throws ClassCastException; cancelling then finishes that activity
                        // instead of running negativeRunnable.
                        dialog.dismiss();
                        if (cancelCallback != null) {
                            ((ApplyJoinActivity) cancelCallback).finish();
                        }
                    }
                })
                .create();
    }

    /**
     * 申请加入-申请中界面使用，取消对话框需要 callback操作
     *
     * @param context        context
     * @param msg            msg
     * @param cancelCallback callback
     * @return {@link ProgressDialog}
     */
    public static ProgressDialog createProgressDialog(
            Context context,
            String msg,
            final CancelCallback cancelCallback) {
        // The dialog is created as a final local so the cancel listener below can dismiss this
        // exact instance.
        final ProgressDialog dialog = new ProgressDialog(context);
        // requestWindowFeature must be called before the dialog is shown; removing the title
        // leaves only the spinner and message.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable by the back key or outside touches, so cancelJoin only runs when code
        // calls cancel() on the returned dialog.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                dialog.dismiss();
                // Like the apply-join dialog, this relies on cancelCallback being an
                // ApplyJoinActivity and calls its cancelJoin after dismissing.
                if (cancelCallback != null) {
                    ((ApplyJoinActivity) cancelCallback).cancelJoin();
                }
            }
        });
        return dialog;
    }
}
