/*
 * Dialog announcing PDF access, with one OK button that calls the listener's onOkClicked. The
 * trial and logged-in flags survive recreation through the saved-state bundle. The trial length
 * comes from the pdf_free_trial_time argument. enableTrialMode works before or after the view
 * exists: before, onCreateView applies the trial text, and after, it is applied at once.
 */
package com.evernote.ui.markup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evernote.ui.markup.dialogs.ListenerDialogFragment;
import com.obnevio.oldEverTask.R;

public class PDFAccessGrantedDialogFragment extends ListenerDialogFragment<PDFAccessGrantedDialogFragment.AccessGrantedListener> implements View.OnClickListener {

    private TextView signInExplanation;
    private TextView accessExplanation;
    private TextView titleView;
    /**
     * While false, onCreateView hides the sign-in explanation, though trial mode makes it visible
     * again.
     */
    private boolean loggedIn;

    private boolean trialMode;

    /**
     * Days shown in the trial explanation, replaced by the pdf_free_trial_time argument when
     * present.
     */
    private int trialDays = 3;

    public interface AccessGrantedListener {
        void onOkClicked();
    }

    /**
     * Needs the view to be built, since it writes to all three text views. It shows the sign-in
     * explanation even when loggedIn is false.
     */
    private void applyTrialModeText() {
        accessExplanation.setText(getString(R.string.trial_length_explanation, this.trialDays));
        signInExplanation.setText(getString(R.string.evernote_premium_users_get_full_access));
        signInExplanation.setVisibility(View.VISIBLE);
        titleView.setText(R.string.premium_feature_preview);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOkClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Sherlock_Light_Dialog_NoBackground);

        if (getArguments() != null && getArguments().containsKey("pdf_free_trial_time")) {
            trialDays = getArguments().getInt("pdf_free_trial_time");
        }

        if (savedInstanceState != null) {
            loggedIn = savedInstanceState.getBoolean("loggedInKey", false);
            trialMode = savedInstanceState.getBoolean("trialMode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_pdf_access_granted, container, false);
        signInExplanation = (TextView) view.findViewById(R.id.sign_in_explanation);
        accessExplanation = (TextView) view.findViewById(R.id.access_explanation);
        titleView = (TextView) view.findViewById(R.id.title);

        if (!loggedIn) {
            signInExplanation.setVisibility(View.GONE);
        }

        if (trialMode) {
            applyTrialModeText();
        }

        view.findViewById(R.id.ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loggedInKey", loggedIn);
        outState.putBoolean("trialMode", trialMode);
    }

    public void enableTrialMode() {
        this.trialMode = true;
        // A non-null titleView means the view exists; before that, onCreateView applies the text
        // from the trialMode flag.
        if (titleView != null) {
            applyTrialModeText();
        }
    }
}
