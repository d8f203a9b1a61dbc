package com.obnevio.ocr.ui;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

/**
 * Hosts one OcrIdentifyListFragment, which recognises the images named by EXTRA_OCR_IMGS and lists
 * the results; the fragment sets up the toolbar that this layout holds.
 */
public class OcrIdentifyListActivity extends EvernoteFragmentActivity {

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_identify_list_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ocr_content_container, new OcrIdentifyListFragment(), OcrIdentifyListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }
}
