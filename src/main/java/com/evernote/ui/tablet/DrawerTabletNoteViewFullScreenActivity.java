/*
 * Phone drawer note view activity shown full screen with the tablet drawer shell layout.
 */
package com.evernote.ui.tablet;

import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.obnevio.oldEverTask.R;

public class DrawerTabletNoteViewFullScreenActivity extends DrawerNoteViewActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer_tablet;
    }
}
