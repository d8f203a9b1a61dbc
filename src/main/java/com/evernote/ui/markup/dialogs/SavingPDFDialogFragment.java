/*
 * Dialog showing the PDF-saving layout, whose cancel button only dismisses it; this class calls no
 * listener method.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

public class SavingPDFDialogFragment extends ListenerDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_pdf_saving, container, false);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Touches outside the dialog are ignored, so it closes through the cancel button or the
        // back key.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

}
