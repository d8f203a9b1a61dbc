/*
 * Shows a dialog about the stub 4x2 widget with two choices: decline, which only dismisses, or
 * open system settings for this app. The positive path first tries this package's app-details
 * screen and falls back to the general application list. If neither can start, it shows a toast;
 * it dismisses the dialog in every case.
 */
package com.evernote.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.messages.MessageCard2;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

public class Stub4x2WidgetActivity extends MaterialLargeDialogActivity {

    /**
     * Returns null, so no MessageCard2.CardId is reported for this dialog.
     */
    @Override
    public MessageCard2.CardId getResult() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessageRes(R.string.stub_widget_description);

        setNegativeButtonRes(R.string.no_thanks_stub_widget, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult();
            }
        });
        setPositiveButtonRes(R.string.go_to_settings_stub_widget, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stub4x2WidgetActivity activity = Stub4x2WidgetActivity.this;
                String packageName = activity.getPackageName();
                // Both settings intents set FLAG_ACTIVITY_NEW_TASK. A failure other than
                // ActivityNotFoundException skips the fallback and goes straight to the toast.
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + packageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fall back to the general application list
                    try {
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Throwable t) {
                        ToastUtils.showResource(R.string.no_activity_found, Toast.LENGTH_SHORT);
                    }
                } catch (Throwable t) {
                    ToastUtils.showResource(R.string.no_activity_found, Toast.LENGTH_SHORT);
                }
                // Dismisses whether or not a settings screen opened.
                dismissWithResult();
            }
        });
    }
}
