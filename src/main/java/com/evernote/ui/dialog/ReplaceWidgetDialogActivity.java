/*
 * Shows a one-button dialog pointing the user to the widget app. It fills in the base dialog's
 * layout, title, button text and click handler, and bindViews builds the dialog from them. It then
 * sets the message text and the widget app's icon, and the OK button simply finishes the activity.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields must be set before bindViews() reads them.
        layoutId = R.layout.refer_to_widget_app_dialog_layout;
        titleText = getString(R.string.replace_widget_dialog_title);
        positiveText = getString(R.string.ok);
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        bindViews();

        ((TextView) findViewById(R.id.message)).setText(R.string.replace_widget_dialog_message);
        ((ImageView) findViewById(R.id.widget_icon)).setImageDrawable(WidgetUtils.getWidgetAppIcon(this));
    }
}
