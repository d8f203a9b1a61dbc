/*
 * Tablet variant of the quick-note configuration screen: it uses a tablet layout and slides out
 * toward the bottom on finish.
 */
package com.evernote.ui;

import com.obnevio.oldEverTask.R;

public class TabletQuickNoteConfigActivity extends QuickNoteConfigActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.quick_note_config_tablet;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
