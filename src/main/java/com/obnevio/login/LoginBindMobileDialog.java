/*
 * Shows a dialog that asks the user to bind a phone number. An integer type, fixed at
 * construction, chooses the message text and the analytics labels. onCreate picks the text, logs a
 * show event and wires both buttons to onClick. onClick handles the two buttons. Cancel logs a
 * cancel event and dismisses. Bind starts phone binding through LoginHelper.startPhoneBinding,
 * dismisses, then logs a confirm event. Types 1, 2 and 3 have their own text, and any other value
 * uses the note-share text.
 */
package com.obnevio.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

public class LoginBindMobileDialog extends AlertDialog implements View.OnClickListener {

    /**
     * DEFAULT TYPE
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Read by both onCreate and onClick. 1 is work chat, 2 is notebook share, 3 is OCR, and
     * anything else is note share.
     */
    private int type;
    private TextView messageView;
    private TextView cancelView;
    private TextView bindView;
    private Activity activity;

    /**
     * Protected, so instances are made from this package, as the LoginHelper show methods do.
     */
    protected LoginBindMobileDialog(@NonNull Activity activity, int type) {
        super(activity, R.style.BindMobileDialog);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and bind views are registered with this listener in onCreate, so the
        // default branch is reached only if another view is wired here later.
        switch (v.getId()) {
            case R.id.cancel: {
                if (this.type == 1) {
                    Tracker2.trackEvent(
                            "share_note",
                            "adding_phone_guide_chat",
                            "cancel",
                            null);
                } else if (this.type == 3) {
                    Tracker2.trackEvent(
                            "ocr",
                            "click_cancel",
                            "verify_phone_number",
                            null);
                } else {
                    Tracker2.trackEvent(
                            "share_note",
                            "adding_phone_guide_note",
                            "cancel",
                            null);
                }
                dismiss();
            }
            break;
            case R.id.bind:
                // Binding needs an Activity because the phone screen is started with
                // startActivityForResult.
                if (activity != null) {
                    // An empty phone skips the "&from=" parameter in getPhoneManagementIntent.
                    LoginHelper.startPhoneBinding(activity, "");
                }
                // The dialog is dismissed before the confirm event is logged, so the event is sent
                // even though the dialog is already gone.
                dismiss();

                if (this.type == 1) {
                    Tracker2.trackEvent(
                            "share_note",
                            "adding_phone_guide_chat",
                            "confirm",
                            null);
                } else if (this.type == 3) {
                    Tracker2.trackEvent(
                            "ocr",
                            "click_add_number",
                            "verify_phone_number",
                            null);
                } else {
                    Tracker2.trackEvent(
                            "share_note",
                            "adding_phone_guide_note",
                            "confirm",
                            null);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loginbindmoblile);
        // Taps outside the dialog do not close it, so only the two buttons (or back) end it.
        this.setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.message);
        cancelView = findViewById(R.id.cancel);
        bindView = findViewById(R.id.bind);

        int resId;
        // These defaults are only used by type 3, and type 3 logs its own OCR event without
        // reading them.
        String showCancelParam = "share_note";
        String showConfirmParam = "share_note";

        // For example, type 2 shows the notebook-share text and logs "show_adding_phone_guide"
        // with label "work_chat", then "share_single_notebook" with an empty label.
        switch (this.type) {
            case 1:
                resId = R.string.mobile_bind_dialog_text_work_chat;
                showCancelParam = "share_single_note";
                showConfirmParam = "share_note";
                break;
            case 2:
                resId = R.string.mobile_bind_dialog_text_notebook_share;
                showCancelParam = "share_single_notebook";
                showConfirmParam = "work_chat";
                break;
            case 3:
                resId = R.string.cspace_bind_mobile_first;
                break;
            default:
                resId = R.string.mobile_bind_dialog_text_note_share;
                showCancelParam = "share_single_note";
                showConfirmParam = "share_note";
        }
        // Type 3 logs one OCR event, and every other type logs two share events built from the
        // labels chosen above.
        if (this.type == 3) {
            Tracker2.trackEvent(
                    "ocr",
                    "show_ocr_dialog",
                    "verify_phone_number",
                    null);
        } else {
            Tracker2.trackEvent(
                    "share_note",
                    "show_adding_phone_guide",
                    showConfirmParam,
                    null);
            Tracker2.trackEvent(
                    "share_note",
                    showCancelParam,
                    "",
                    null);
        }
        // This must run after the findViewById calls above, because messageView is null until
        // then.
        messageView.setText(resId);

        cancelView.setOnClickListener(this);
        bindView.setOnClickListener(this);
    }
}
