/*
 * A screen opened with a join link in its "scheme" extra, which it hands to an ApplyJoinView
 * presenter. Public methods let the presenter show and hide two progress dialogs (fetching and
 * loading) and show the apply-tips dialog. They also let it open a note: that builds a view intent
 * carrying the note store URL for the given shard and then closes this screen. Both dialogs and
 * the presenter are released in onDestroy.
 */
package com.obnevio.profile.join;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.dialogs.CancelCallback;
import app.dialogs.DialogHelper;
import app.prilator.TaskNavigation;
import app.util.format.ServerUrls;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

public class ApplyJoinActivity extends EvernoteFragmentActivity implements CancelCallback {

    ApplyJoinView joinPresenter;

    private ProgressDialog fetchingDialog;
    private ProgressDialog loadingDialog;

    private void openNote(String guid, String shardId) {
        Intent intent = Global2.accountManager().getAccount().getUiHelper().getViewNoteIntent(guid, true);

        // When the account helper yields no intent, an explicit VIEW_NOTE intent for the
        // standalone note activity is built instead. CLEAR_TOP clears any activities above an
        // existing instance of it.
        if (intent == null) {
            intent = new Intent();
            intent.setAction("com.obnevio.action.VIEW_NOTE");
            intent.setClass(this, TaskNavigation.NoteRouter.INSTANCE.aloneNoteActivityClass());
            intent.putExtra("note_guid", guid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The store URL is added to whichever intent was chosen, so the note opens against the
        // shard passed in.
        String noteUrl = ServerUrls.getNoteStoreUrl(shardId);
        intent.putExtra("NOTE_STOREURL", noteUrl);
        EvernoteFragmentActivity.LOGGER.debug("shardId" + shardId, null);
        startActivity(intent);
        // The screen closes itself after launching the note, so going back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the join cannot go ahead, so the user is told and the screen closes
        // before any presenter is created.
        if (NetworkUtils.isNetworkUnreachable(this)) {
            ToastUtils.showText(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        // With no extras no presenter is created and joinPresenter stays null; cancelJoin,
        // onDestroy and the null checks below allow for that.
        if (extras != null) {
            String url = extras.getString("scheme");
            joinPresenter = new ApplyJoinView(this);
            joinPresenter.handleJoinLink(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (null != fetchingDialog) {
            fetchingDialog.dismiss();
        }
        // The presenter is detached and cleared so the finished activity no longer holds it; the
        // null check covers the no-extras and no-network paths.
        if (joinPresenter != null) {
            joinPresenter.detach();
            joinPresenter = null;
        }
    }

    public void showApplyDialog() {
        // This activity is passed as the CancelCallback, so cancelling the dialog is routed back
        // here.
        fetchingDialog = DialogHelper.createProgressDialog(this, getResources().getString(R.string.loading_apply_join), this);
        fetchingDialog.show();
    }

    public void showApplyTipsDialog() {
        // The fetching dialog is dismissed before the tips dialog appears. The runnable given to
        // DialogHelper finishes this activity when it is run.
        if (null != fetchingDialog) {
            fetchingDialog.dismiss();
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        DialogHelper.createApplyJoinDialog(this,
                getResources().getString(R.string.dialog_apply_tips_title),
                getResources().getString(R.string.dialog_apply_tips_message),
                getResources().getString(R.string.dialog_apply_tips_btn_ok),
                "", this, dismiss, null).show();
    }

    public void hideFetchingDialog() {
        if (null != fetchingDialog) {
            fetchingDialog.dismiss();
        }
    }

    public void showPublicLinkDialog() {
        loadingDialog = DialogHelper.createProgressDialog(this, getResources().getString(R.string.loading_fetching_public_link_privilege), this);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Calls attach on the presenter, if there is one, before finishing; onDestroy detaches it
     * afterwards.
     */
    public void cancelJoin() {
        if (joinPresenter != null) {
            joinPresenter.attach();
        }
        finish();
    }

    /**
     * Both public entry points share openNote and differ only in name.
     */
    public void openNoteFromScheme(String guid, String shardId) {
        openNote(guid, shardId);
    }

    public void openNoteFromShare(String guid, String shardId) {
        openNote(guid, shardId);
    }
}
