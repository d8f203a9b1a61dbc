/*
 * Shows or hides a status label saying that a note came from another app. The label view and the
 * source app are set first. showCreatedInOtherApp then decides whether the label is visible. hide
 * drops any queued hide posts on the main-thread handler and then hides the label at once.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.oldEverTask.R;

import java.util.Objects;

import app.content.ContentClass;

public class CreatedInOtherAppIndicator {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected TextView statusView;
    private ContentClass sourceApp = ContentClass.EMPTY;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setVisibility(View.GONE);
        }
    };

    /**
     * Needs statusView to be set, because the hide runnable calls it directly.
     */
    public void hide() {
        handler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setSourceApp(@NonNull ContentClass contentClass) {
        this.sourceApp = contentClass;
    }

    public boolean showCreatedInOtherApp(boolean readOnly) {
        if (statusView == null) {
            return false;
        }

        boolean createdByWebClip = sourceApp.equals(ContentClass.WEB_CLIP) || sourceApp.equals(ContentClass.POST_WEB_CLIP);
        // The label shows only for read-only notes whose source is known and is not a web clip.
        // For example, readOnly true with WEB_CLIP hides the label and returns false.
        if (!readOnly || sourceApp.isEmpty() || createdByWebClip) {
            statusView.setVisibility(View.GONE);
            return false;
        }

        Objects.requireNonNull(sourceApp);
        statusView.setText(R.string.note_created_in_other_app);
        statusView.setVisibility(View.VISIBLE);
        return true;
    }
}
