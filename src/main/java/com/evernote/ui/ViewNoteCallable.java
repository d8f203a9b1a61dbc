/*
 * Opens a shared note link for the calling activity and finishes that activity on every path. When
 * the link has no url, its error field is parsed and resolved as a redirect, and a valid public
 * note url is opened in the standalone note screen. When the link has a url, the note is opened in
 * an account taken from the intent or found for the note. If the note did not open and the app is
 * visible, a toast is shown, and the call returns whether the note opened.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import errors.ErrorCode;
import errors.EvernoteApiException;
import notes.NoteLinks;
import app.prilator.TaskNavigation;

import java.util.concurrent.Callable;

class ViewNoteCallable implements Callable {

    final ContractNoUiActivity activity;
    final NoteLinks.NoteLinkInfo shareInfo;
    final Intent intent;

    ViewNoteCallable(ContractNoUiActivity activity, NoteLinks.NoteLinkInfo shareInfo, Intent intent) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.intent = intent;
    }

    @Override
    public Object call() throws Exception {
        Exception exception = null;
        boolean opened = false;
        try {
            if (this.shareInfo.url == null) {
                Uri resolveRedirect = NoteLinks.resolveRedirect(Uri.parse(this.shareInfo.error));
                if (PublicNoteUrl.isValidUrl(resolveRedirect)) {
                    // The copy keeps the original intent's extras while its action, data and
                    // target class are replaced.
                    Intent intent = new Intent(this.intent);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(resolveRedirect);
                    intent.setClass(this.activity, TaskNavigation.NoteRouter.INSTANCE.aloneNoteActivityClass());
                    this.activity.startActivity(intent);
                    // Returning here still runs the finally block, so the activity is finished on
                    // this path too.
                    return true;
                }
            }
            if (this.shareInfo.url != null) {
                Account account = Global2.accountManager().getAccountFromIntent(this.intent);
                if (account == null) {
                    // A failed lookup falls back to the activity's own account, and blockingGet
                    // blocks this thread until the lookup ends.
                    account = (Account) NotePermissionHelper.findAccountForNote(
                            this.shareInfo.noteGuid,
                            this.activity.getAccount()
                    ).onErrorReturnItem(this.activity.getAccount()).blockingGet();
                }
                try {
                    opened = this.activity.openSharedNote(account, this.shareInfo);
                } catch (Exception openException) {
                    // The exception is kept so the toast below can tell a permission error apart
                    // from other failures.
                    exception = openException;
                }
            }
            if (!opened && Global2.visibility().isActive()) {
                // PERMISSION_DENIED from the open call gives the permission message; any other
                // failure, including an invalid redirect, gives the not-found message.
                ToastUtils.showShortResource(exception instanceof EvernoteApiException && ((EvernoteApiException) exception).getErrorCode() == ErrorCode.PERMISSION_DENIED ? R.string.permission_denied : R.string.note_not_found_helpful);
                ContractNoUiActivity.LOGGER.error("Couldn't view note", null);
            }
            return Boolean.valueOf(opened);
        } finally {
            this.activity.finish();
        }
    }
}
