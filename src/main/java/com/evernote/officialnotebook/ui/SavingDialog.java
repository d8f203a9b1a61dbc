/*
 * Progress dialog shown during a note save, with its own theme and layout and a cancel button
 * routed through a DialogClickRelay built on this dialog. setCancelListener stores the listener
 * and returns the dialog, so it can be chained after construction.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obnevio.oldEverTask.R;

public class SavingDialog extends AlertDialog{

    View.OnClickListener cancelListener;

    public SavingDialog(@NonNull Context context) {
        super(context, R.style.StandardDialogTheme);
    }

    public Dialog setCancelListener(View.OnClickListener cancelClickListener){
        this.cancelListener = cancelClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_notebook_saving_dialog);
        // Only the cancel button closes it, not a touch outside.
        setCanceledOnTouchOutside(false);

        TextView cancelButton = (TextView) findViewById(R.id.tv_cancel);
        if (cancelButton != null){
            cancelButton.setOnClickListener(new DialogClickRelay(this));
        }
    }
}
