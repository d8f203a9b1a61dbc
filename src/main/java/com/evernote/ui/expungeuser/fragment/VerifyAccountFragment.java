/*
 * Shows a screen where the user types an account name and taps confirm to have it checked. The
 * click goes to a VerifyAccountPresenter that onCreateView creates with this fragment as its view.
 * getUserName exposes the typed text, and showError reports a failure through a dialog and moves
 * focus back to the input. The input is null until onCreateView runs, so the methods that touch it
 * check for null first.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.obnevio.oldEverTask.R;

import expungecontract.AccountPresenter;
import expungecontract.AccountVerifyView;

import app.expunge.VerifyAccountPresenter;

public class VerifyAccountFragment extends EvernoteFragment implements AccountVerifyView, View.OnClickListener {

    /**
     * Assigned in onCreateView, so getUserName, showError and onResume each guard against null.
     */
    private AggressiveAutoCompleteTextView userNameInput;

    /**
     * Typed as the AccountPresenter interface, but onClick casts it to VerifyAccountPresenter, the
     * only type onCreateView assigns.
     */
    private AccountPresenter presenter;

    View divider;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.expunge_user);
    }

    public String getUserName() {
        // Returns "" rather than null when the view is not built yet or the field is empty, so
        // callers always get a non-null string.
        return userNameInput != null && !TextUtils.isEmpty(userNameInput.getText()) ? userNameInput.getText().toString() : "";
    }

    public static final int DEFAULT_DIALOG_ID = 0;

    public void showError(@StringRes int errorMsgId, int diagId) {
        // The dialog id comes first and the message resource is passed as the extra. For example,
        // showError(msg, 5) makes buildDialog case 5 show msg as its text.
        betterShowDialog(diagId, errorMsgId);
        if (userNameInput != null) {
            userNameInput.requestFocus();
        }
    }

    @Override
    public Dialog buildDialog(int id, int extra) {
        switch (id) {
            case 5:
                // A positive extra is used as the message resource; 0 or less falls back to the
                // generic auth-issue text.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(extra > 0 ? extra : R.string.expunge_user_auth_issue)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the dialog under the same id it was shown with, so a
                                // later showError with that id builds it again.
                                betterRemoveDialog(id);
                            }
                        }).create();
        }
        // Ids other than 5 go to the base class builder.
        return super.buildDialog(id, extra);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            ((VerifyAccountPresenter) presenter).checkAccount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.expunge_user_verify_account, container, false);

        // A new presenter is created each time the view is created, so a recreated view never
        // keeps the old presenter.
        presenter = new VerifyAccountPresenter(getContext(), this);

        setToolbar((Toolbar)root.findViewById(R.id.toolbar));

        userNameInput = root.findViewById(R.id.ev_user_name);
        divider = root.findViewById(R.id.v_divider);

        root.findViewById(R.id.tv_confirm).setOnClickListener(this);

        userNameInput.setOnFocusChangeListener(new AccountFocusListener(this));

        userNameInput.setOnEditorActionListener(new AccountEditorActionListener(this));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (userNameInput != null) {
            // Focus goes back to the name field on every resume, including a return from another
            // screen.
            userNameInput.requestFocus();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

}
