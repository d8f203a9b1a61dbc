/*
 * A dialog for sending any editor command by hand. The user picks a CeCommand name from an
 * autocomplete list and enters data; the dialog's button builds the command and hands it to the
 * registered CommandListener. setListener must be called before the button is pressed, since
 * runCommand does nothing without a listener.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import android.utils.ThemeUtilsKt;
import android.widget.Toast;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CeCommandDialog extends EnDialogFragment<BetterFragmentActivity> {
    private AutoCompleteTextView commandInput;
    private EditText dataInput;
    private CommandListener listener;

    private ArrayAdapter<JavascriptCommand.CeCommand> createCommandAdapter() {
        // Arrays.asList wraps the fresh array from values(), so sorting it by name leaves the enum
        // itself untouched.
        List<JavascriptCommand.CeCommand> commandList = Arrays.asList(JavascriptCommand.CeCommand.values());
        Collections.sort(commandList, new Comparator<JavascriptCommand.CeCommand>() {
            @Override
            public int compare(JavascriptCommand.CeCommand o1, JavascriptCommand.CeCommand o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        ArrayAdapter<JavascriptCommand.CeCommand> commandAdapter = new ArrayAdapter<>(this.activity, 17367048, commandList);
        commandAdapter.setDropDownViewResource(17367049);
        return commandAdapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.ce_command_dialog, null);
        this.commandInput = (AutoCompleteTextView) view.findViewById(R.id.ce_command);
        this.commandInput.setAdapter(createCommandAdapter());
        this.dataInput = (EditText) view.findViewById(R.id.ce_command_data);
        AlertDialog dlg = new AlertDialog.Builder(this.activity).setView(view).setTitle("Run arbitrary CE command").setPositiveButton("Run command", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CeCommandDialog.this.runCommand();
            }
        }).create();
        // The dialog is shown before it is returned so that its button exists and can be recolored
        // with the theme's dialog button color.
        dlg.show();
        int buttonColor = ThemeUtilsKt.getThemeColor(this.activity, R.attr.dialogBoxButton);
        dlg.getButton(-1).setTextColor(buttonColor);
        return dlg;
    }

    protected void runCommand() {
        JavascriptCommand.CeCommand cmd;
        if (this.listener == null) {
            return;
        }
        try {
            // valueOf needs the exact constant name, case included; any other text shows a toast
            // and sends nothing.
            cmd = JavascriptCommand.CeCommand.valueOf(this.commandInput.getText().toString());
        } catch (IllegalArgumentException e) {
            ToastUtils.showText("Invalid command", Toast.LENGTH_SHORT);
            return;
        }
        String dataText = this.dataInput.getText().toString();
        JavascriptCommand.Builder command = new JavascriptCommand.Builder(cmd);
        // Data that parses as a JSON object is sent as an object. Anything else, including an
        // empty field or a JSON array, is sent as the raw string.
        try {
            JSONObject jsonData = new JSONObject(dataText);
            command.setData(jsonData);
        } catch (JSONException e) {
            command.setData(dataText);
        }
        this.listener.onCommand(command);
    }

    public CeCommandDialog setListener(CommandListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the built command; the dialog neither executes it nor checks its data.
     */
    public interface CommandListener {
        void onCommand(JavascriptCommand.Builder builder);
    }
}
