/*
 * Shows a prompt that asks the user to set a password or complete their profile. onCreateDialog
 * reads an int mode from the fragment arguments and passes it to the static builder. The builder
 * inflates the layout, picks the title, body and button strings for that mode, and wires both
 * buttons to one listener. That listener dispatches to an externally set click listener when one
 * exists, and otherwise to onClick, where the positive button starts the user setup screen for a
 * result.
 */
package com.evernote.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.SvgBitmapUtil;
import com.obnevio.oldEverTask.R;

public class SetPasswordDialogFragment extends EvernoteDialogFragment {

  public static final int NO_MODE = 0;

  /**
   * Static, so callers can build the same dialog without this fragment; both buttons report
   * through the one listener, which tells them apart by the button argument.
   */
  public static AlertDialog.Builder createPasswordDialogBuilder(Activity activity, int mode,
                                                                DialogInterface.OnClickListener onClickListener) {
    // Inflate the layout for the dialog
    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    View view = layoutInflater.inflate(R.layout.set_password_dialog, null);
    TextView tvMessage = (TextView) view.findViewById(R.id.message);
    TextView tvTitle = (TextView) view.findViewById(R.id.title);
    SvgBitmapUtil.setSvgImageToLayoutSize((ImageView) view.findViewById(R.id.image),
        R.raw.il_create_password, activity);
    int title, message, pbutton, nbutton;
    // Only modes 2 and 3 have their own texts; any other value, including NO_MODE and the default
    // 1, falls to the card texts with a "not now" negative button.
    switch (mode) {
      case 2:
        title = R.string.complete_your_profile_title;
        message = R.string.complete_your_profile_body;
        pbutton = R.string.complete;
        nbutton = R.string.cancel;
        break;
      case 3:
        title = R.string.set_a_password_title;
        message = R.string.set_a_password_body;
        pbutton = R.string.set_password;
        nbutton = R.string.cancel;
        break;
      default:
        title = R.string.card_set_password_title;
        message = R.string.card_set_password_body;
        pbutton = R.string.set_password;
        nbutton = R.string.card_not_now;
    }
    tvTitle.setText(title);
    tvMessage.setText(message);

    return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_WithTitle_Main))
        .setView(view)
        .setCancelable(true)
        .setPositiveButton(pbutton, onClickListener)
        .setNegativeButton(nbutton, onClickListener);
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    switch (button) {
      case DialogInterface.BUTTON_POSITIVE:
        // Request code 100 lets the host activity tell this result apart in onActivityResult; the
        // negative button and any other button do nothing here.
        BetterFragmentActivity activity = this.activity;
        activity.startActivityForResult(new Intent(activity, UserSetupActivity.class),
            100);
        break;
      default:
        break;
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    setCancelable(true);
    Bundle bdl = getArguments();
    // Mode is 1 both when there are no arguments and when the key is absent, which gives the card
    // texts in the builder.
    int mode = 1;
    if (null != bdl) {
      mode = bdl.getInt("mode", 1);
    }
    DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (hasClickListener()) {
          dispatchClick(dialog, which);
        } else {
          SetPasswordDialogFragment.this.onClick(dialog, which);
        }
      }
    };
    // The builder always sets cancelable to true, so here it is overridden with the fragment's own
    // setting, made true above.
    return createPasswordDialogBuilder(activity, mode, mOnClickListener)
        .setCancelable(isCancelable())
        .create();
  }

  @Override
  public String getDialogName() {
    return "SetPasswordDialogFragment";
  }
}
