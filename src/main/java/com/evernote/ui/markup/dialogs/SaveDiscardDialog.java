/*
 * Dialog with save and discard buttons that forwards the tapped button to its
 * SaveDiscardListener's onSave or onDiscard.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

public class SaveDiscardDialog extends ListenerDialogFragment<SaveDiscardDialog.SaveDiscardListener> implements View.OnClickListener {

    public interface SaveDiscardListener {
        void onSave();
        void onDiscard();
    }

    private View saveButton, discardButton;

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, and this handler itself never dismisses the
        // dialog.
        if(listener == null) {
            return;
        }
        if(v == saveButton) {
            listener.onSave();
        } else if(v == discardButton) {
            listener.onDiscard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.save_discard_dialog_fragment, container, false);

        // A touch outside the dialog cancels it without calling either listener method.
        getDialog().setCanceledOnTouchOutside(true);

        saveButton = view.findViewById(R.id.save);
        discardButton = view.findViewById(R.id.discard);

        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);

        return view;
    }

}
