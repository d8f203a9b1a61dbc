/*
 * Routes a click to one of two static handlers chosen by the id given at construction. The stored
 * target is cast to the type that handler needs.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.obnevio.discoveryinxiang.EverhubTopicListActivity;

public final class SwitchClickListener implements View.OnClickListener {
    public final Object target;
    public final int id;

    public SwitchClickListener(final Object target, final int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // Id 0 goes to the task fragment's progress dialog handler and every other id goes to the
        // topic list activity's share handler, so the target's type must match the id.
        switch (this.id) {
            case 0: {
                TaskFragment.showProgressDialog((TaskFragment) this.target, view);
                return;
            }
            default: {
                EverhubTopicListActivity.shareTopic((EverhubTopicListActivity) this.target, view);
                return;
            }
        }
    }
}
