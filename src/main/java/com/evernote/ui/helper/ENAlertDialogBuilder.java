package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.obnevio.oldEverTask.R;

/**
 * Alert dialog builder to style dialogs in the app in the same way.
 *
 */
public class ENAlertDialogBuilder extends AlertDialog.Builder {

  /**
   * Positive, negative and neutral buttons, in that order; all three are tinted alike.
   */
  @IdRes
  static int[] buttonIds = new int[]{
      android.R.id.button1,
      android.R.id.button2,
      android.R.id.button3
  };

  public ENAlertDialogBuilder(Context context) {
    super(context);
  }

  @NonNull
  @Override
  public AlertDialog create() {
    final AlertDialog dialog = super.create();

    // Styling waits until the dialog is shown because the title, button and message views only
    // exist after the dialog is laid out.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface d) {
        applyDialogStyle(dialog);
      }
    });

    return dialog;
  }

  /**
   * Change title font, button colors and message color in order to have a nice looking dialogs in the app.
   */
  protected void applyDialogStyle(AlertDialog dialog) {
    Context context = dialog.getContext();
    Resources resources = context.getResources();

    // set title font
    int id = resources.getIdentifier("android:id/alertTitle", null, null);
    // getIdentifier returns 0 when the resource is not found, so the title font step is skipped
    // instead of failing the lookup.
    if (id != 0) {
      View titleView = dialog.findViewById(id);
      if (titleView instanceof TextView) {
        Typeface robotoTypeface = EvernoteFont.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext());
        ((TextView) titleView).setTypeface(robotoTypeface);
      }
    }

    // set button colors
    int enGreenColor = resources.getColor(R.color.new_evernote_green);
    for (int buttonId : buttonIds) {
      View buttonView = dialog.findViewById(buttonId);
      // The instanceof check also covers null, since a button the dialog does not use may have no
      // view.
      if (buttonView instanceof Button) {
        ((Button) buttonView).setTextColor(enGreenColor);
      }
    }

    // check if there is a text view in the dialog
    int textColor = resources.getColor(R.color.en_text_grey);
    // Dialogs built with a custom view and no message have no such TextView; the check then skips
    // the colour change.
    View view = dialog.findViewById(android.R.id.message);
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(textColor);
    }
  }
}
