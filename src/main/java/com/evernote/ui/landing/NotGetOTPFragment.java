/*
 * Builds the "didn't get the code" help dialog, whose three buttons (voice code, email signup and
 * finish) each get a listener object that holds this fragment. newInstance passes the mobile
 * number in the fragment arguments, and onCreateDialog reads it back. The fromWechat flag is set
 * by its setter before the dialog is shown and is kept across recreation through the saved
 * instance state. When the flag is set, the dialog hides the email-signup option and its
 * description. The listener of type T is only stored by setListener.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import app.reset.SignInView;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.obnevio.oldEverTask.R;

public class NotGetOTPFragment<T extends SignInView>
        extends EvernoteDialogFragment {
    private static final String MOBILE_KEY = "MOBILE_KEY";

    /**
     * Puts the number in the arguments Bundle rather than a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static NotGetOTPFragment newInstance(String mobile) {
        NotGetOTPFragment fragment = new NotGetOTPFragment();

        Bundle arguments = new Bundle();
        arguments.putString(MOBILE_KEY, mobile);
        fragment.setArguments(arguments);

        return fragment;
    }

    T listener;

    public void setListener(T listener) {
        this.listener = listener;
    }

    /**
     * A value from setFromWechat is lost on recreation unless it is saved, so onSaveInstanceState
     * writes it and onCreateDialog restores it.
     */
    private boolean fromWechat;

    public void setFromWechat(boolean fromWechat) {
        this.fromWechat = fromWechat;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = R.style.Theme_WithTitle_Main;
        setCancelable(true);

        String name = getArguments().getString(MOBILE_KEY);

        // A saved value overrides the field, which after recreation still holds its default of
        // false.
        if (null != savedInstanceState && savedInstanceState.containsKey("EXTRA_IS_FROM_WECHAT")) {
            fromWechat = savedInstanceState.getBoolean("EXTRA_IS_FROM_WECHAT");
        }

        BetterFragmentActivity activity = (BetterFragmentActivity) this.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.not_get_otp_dialog, null);

        view.findViewById(R.id.btn_get_voice_otp).setOnClickListener(new VoiceCodeHelpListener(this));
        view.findViewById(R.id.btn_goto_email_reg).setOnClickListener(new EmailSignupHelpListener(this));
        view.findViewById(R.id.btn_finish).setOnClickListener(new NotGetOtpDismissListener(this));

        // For flows that come from WeChat, the third description line and the email-signup button
        // are hidden, leaving the voice-code and finish buttons.
        if (fromWechat) {
            view.findViewById(R.id.not_get_otp_desc3).setVisibility(View.GONE);
            view.findViewById(R.id.btn_goto_email_reg).setVisibility(View.GONE);
        }

        // The themed wrapper applies Theme_WithTitle_Main to the dialog; the last setCancelable
        // wins and passes isCancelable(), which is true because of the setCancelable(true) call
        // above.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, theme)).setView(view).
                setCancelable(true).
                setCancelable(isCancelable())
                .create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is part of the same state Bundle that is later handed
        // to onCreateDialog.
        outState.putBoolean("EXTRA_IS_FROM_WECHAT", fromWechat);
        super.onSaveInstanceState(outState);
    }
}
