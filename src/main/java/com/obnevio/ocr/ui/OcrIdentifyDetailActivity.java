/*
 * Hosts the single-image OCR detail screen. startDetailForResult puts the OcrImage and two flags
 * into the intent and starts this activity with request code 1; onCreate then attaches one
 * OcrIdentifyDetailFragment, which reads those extras from this activity's intent. The back key is
 * routed to the fragment's saveResultAndFinish, which sets result code 2 with the edited image
 * before finishing.
 */
package com.obnevio.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class OcrIdentifyDetailActivity extends EvernoteFragmentActivity {
    private OcrIdentifyDetailFragment detailFragment;

    static {
        Logger2.getLogger(OcrIdentifyDetailActivity.class);
    }

    // ==============================================================================================
    // Static ACTION
    // ==============================================================================================
    public static void startDetailForResult( Activity activity,
                                             OcrImage ocrImage,
                                             boolean isFromNote,
                                             boolean isBatchOcr ) {

        Intent intentToDetailActivity = new Intent(activity, OcrIdentifyDetailActivity.class);
        // The transition is set right after the activity starts, on the calling activity.
        intentToDetailActivity.putExtra( "EXTRA_OCR_ONE_IMG", ocrImage);
        // These keys must match the ones OcrIdentifyDetailFragment.onCreate reads; isBatchOcr is
        // stored under EXTRA_FROM_SNAPSHOT and read back there as batchMode.
        intentToDetailActivity.putExtra( "EXTRA_FROM_NOTE", isFromNote );
        intentToDetailActivity.putExtra( "EXTRA_FROM_SNAPSHOT", isBatchOcr );
        activity.startActivityForResult(intentToDetailActivity, 1);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the UP event triggers the save and is consumed; every other event, the DOWN
        // included, goes to super. If no fragment is attached, the UP is still consumed and the
        // screen stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (detailFragment != null) {
                detailFragment.saveResultAndFinish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // ==============================================================================================
    // Override ACTION
    // ==============================================================================================
    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_identify_detail_layout);

        // On a configuration change the field is null again, so the restored fragment is looked
        // up by tag and a fresh one is added only when none exists.
        detailFragment = (OcrIdentifyDetailFragment) getSupportFragmentManager()
                .findFragmentByTag(OcrIdentifyDetailFragment.class.getSimpleName());
        if (detailFragment == null) {
            detailFragment = new OcrIdentifyDetailFragment();

            // commitAllowingStateLoss does not throw when the activity's state was already saved,
            // but the add can then be missing once that state is restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ocr_content_container, detailFragment, OcrIdentifyDetailFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }


}
