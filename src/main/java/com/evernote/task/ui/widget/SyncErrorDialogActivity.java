/*
 * Shows a sync-failure dialog built on the subscription reminder layout. onCreate hides the cover
 * frame and image, then labels and wires the two buttons. onStart fills in the title and message
 * each time the activity becomes visible. The positive button only closes the dialog; the other
 * button opens a help article in WebActivity and then closes.
 */
package com.evernote.task.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.oldEverTask.R;

public class SyncErrorDialogActivity extends BetterFragmentActivity
        implements View.OnClickListener {

    public static final int STATE_DEFAULT = 0;
    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Looks up a TextView by id, sets its text and forces it VISIBLE. The id must name a TextView
     * in the current content view, so this only works after setContentView.
     */
    protected void setTextAndShow(int id, CharSequence text) {
        TextView tv = findViewById(id);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.positive_button) {
            finish();
        } else {
            Intent intent = WebActivity.createUrlIntent(SyncErrorDialogActivity.this,
                    Uri.parse("https://help.example/hc/articles/63126?from=AndroidSyncError"));
            startActivity(intent);
            // Finishing after startActivity means the dialog does not remain underneath when the
            // user returns from the help page.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_reminder_dialog);
        FrameLayout rootView = findViewById(R.id.dialog_cover);
        ImageView imageView = findViewById(R.id.dialog_cover_image);
        rootView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // setTextAndShow runs before the listener is attached, and both rely on the layout already
        // being set.
        setTextAndShow(R.id.negative_button, getString(R.string.task_sync_method));
        findViewById(R.id.negative_button).setOnClickListener(this);
        setTextAndShow(R.id.positive_button, getString(R.string.task_sync_close));
        findViewById(R.id.positive_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.positive_button)).setTextColor(getResources().getColor(R.color.task_black));
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Title and message are set in onStart rather than onCreate, so they are reapplied every
        // time the activity comes back to the foreground.
        setTextAndShow(R.id.title, getString(R.string.task_sync_failed_title));
        setTextAndShow(R.id.message, getString(R.string.task_sync_failed_message));
    }

}
