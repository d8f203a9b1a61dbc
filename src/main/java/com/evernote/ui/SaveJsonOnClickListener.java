/*
 * A dialog button handler that puts the edit text's value under both the china and intl keys of a
 * small JSON object. It shows the JSON as a long toast and writes it to the file through
 * TestPreferenceActivity.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.IOException;

class SaveJsonOnClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final int type;
    final File file;

    SaveJsonOnClickListener(EditText editText, int type, File file) {
        this.editText = editText;
        this.type = type;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        String mergeValue = this.editText.getText().toString();
        // The value is inserted as is. For example, input abc gives {"china":"abc","intl":"abc"}
        // with line breaks between the parts.
        String json = "{\n\"china\":\"" + mergeValue + "\",\n\"intl\":\"" + mergeValue + "\"\n\n}";
        ToastUtils.showText(json, Toast.LENGTH_LONG);
        // A write failure is only printed; the toast has already been shown.
        try {
            TestPreferenceActivity.writeJsonToFile(this.type, this.file, json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
