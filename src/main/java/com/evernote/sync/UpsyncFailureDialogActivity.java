/*
 * Asks the user whether to send logs after a note failed to upload. On Send it forwards its four
 * intent extras to SendDataLossLogActivity through IntentBuilder and then closes. It stays open
 * only when neither it nor SendDataLossLogActivity is already showing, as tracked by the two
 * static isActive flags.
 */
package com.evernote.sync;

import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageCard2;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.oldEverTask.R;

public class UpsyncFailureDialogActivity extends MaterialDialogActivity {

    protected static boolean isActive = false;

    private boolean mHoldsActive = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.upsync_failure_dlg_title);
        setMessageRes(R.string.upsync_failure_dlg_body);
        setPositiveButtonRes(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendDataLossLogActivity checks only its own isActive flag, so this dialog being
                // open does not stop it from starting.
                SendDataLossLogActivity.IntentBuilder intentBuilder = new SendDataLossLogActivity.IntentBuilder();
                intentBuilder.setErrorCode(getIntent().getStringExtra("ERROR_CODE_EXTRA"));
                intentBuilder.setErrorParam(getIntent().getStringExtra("ERROR_PARAM_EXTRA"));
                intentBuilder.setLinked(getIntent().getBooleanExtra("IS_LINKED_EXTRA", false));
                intentBuilder.setNoteGuid(getIntent().getStringExtra("NOTE_GUID_EXTRA"));

                startActivity(intentBuilder.createIntent(UpsyncFailureDialogActivity.this));
                finish();
            }
        });
        setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isActive || SendDataLossLogActivity.isActive) {

            //Some other dialog is already active - don't use up the user's time.
            finish();
            return;
        }
        isActive = true;
        mHoldsActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the instance that claimed the flag clears it, so a duplicate closed in onStart
        // leaves the showing dialog's claim intact.
        if (mHoldsActive) {
            isActive = false;
            mHoldsActive = false;
        }
    }

    @Override
    public MessageCard2.CardId getResult() {
        return null;
    }

}
