/*
 * Builds the app's custom dialogs and dialog builders. A tooltip dialog shows one string in a dark
 * view pinned near the top-left of the screen, while a full-screen chooser reports which of its
 * two options was tapped to an optional listener and then dismisses itself. The other helpers
 * recolor an AlertDialog button as it is enabled or disabled, and return builders that pad any
 * view passed to setView by PADDING on the left and right.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

public class DialogHelper {

    /**
     * Horizontal padding in pixels for views given to the padded builders, converted once from 20
     * dp when the class loads.
     */
    protected static final int PADDING;

    static {
        NetworkUtils.dpToPx(12.0F);
        PADDING = NetworkUtils.dpToPx(20.0F);
    }

    /**
     * helpText is a string resource id, as TextView.setText(int) expects, not literal text. The
     * dialog is returned unshown, so the caller decides when to show it.
     */
    public static Dialog createTooltipDialog(Context context, int helpText) {
        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = i.inflate(R.layout.tool_tip_dialog, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(helpText);
        view.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);
        Dialog dlg = new Dialog(context);
        // The transparent window background and the cleared dim flag leave only the tooltip
        // drawable visible, and the screen behind it stays undimmed.
        dlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must run before setContentView below, since Android rejects window feature requests once
        // content has been added.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // With TOP|LEFT gravity, the x and y values that follow act as pixel offsets from the
        // top-left corner rather than from the center.
        lp.gravity = Gravity.TOP|Gravity.LEFT;

        lp.x = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
        lp.y = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);

        dlg.setContentView(view);
        return dlg;

    }

    public interface PenkitDialogListener {
        void onObnevioSelected();
        void onPenkitSelected();
    }

    public static Dialog createPenkitSelectDialog(Context context, PenkitDialogListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.penkit_select_dialog, null);

        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Setting the layout to MATCH_PARENT after the content is set makes the half-transparent
        // background cover the whole screen behind the two choices.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.tv_handwriting_obnevio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener may be null, but the dialog still dismisses, so a tap on either option
                // always closes it.
                if (listener != null) {
                    listener.onObnevioSelected();
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_handwriting_penkit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPenkitSelected();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static void setButtonEnabled(AlertDialog dlg, int which, boolean isEnabled) {
        if (dlg == null) {
            return;
        }

        // getButton returns null when the dialog has no button for which, for example before it is
        // shown, and the call is then a no-op.
        Button btn = dlg.getButton(which);
        if (btn == null) {
            return;
        }

        btn.setEnabled(isEnabled);
        // Both branches set a color (green when enabled, grey when disabled) so each call undoes
        // the color left by a previous state.
        if (isEnabled) {
            btn.setTextColor(btn.getResources().getColor(R.color.en_enabled_green));
        } else {
            btn.setTextColor(btn.getResources().getColor(R.color.en_disabled_grey));
        }
    }

    /**
     * Builder that adds horizontal padding to the view set on the dialog.
     */
    public static android.app.AlertDialog.Builder createPaddedAlertDialogBuilder(Context context) {
        // The theme wrapper applies FitsSystemWindowsFalse to the dialog's context. The setView
        // override sets the view's left and right padding to PADDING and its top and bottom
        // padding to zero, which replaces whatever padding the view had.
        return new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public android.app.AlertDialog.Builder setView(View view) {
                view.setPadding(PADDING, 0, PADDING, 0);
                return super.setView(view);
            }
        };
    }

    /**
     * Same padding rule as createPaddedAlertDialogBuilder, but for ENAlertDialogBuilder, whose
     * setView returns the androidx AlertDialog.Builder.
     */
    public static ENAlertDialogBuilder createPaddedENAlertDialogBuilder(Context context) {
        return new ENAlertDialogBuilder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public AlertDialog.Builder setView(View view) {
                view.setPadding(PADDING, 0, PADDING, 0);
                return super.setView(view);
            }
        };
    }
}
