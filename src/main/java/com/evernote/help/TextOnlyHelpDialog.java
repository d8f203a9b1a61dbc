/*
 * A SpotlightDialog variant whose constructors pass their arguments straight to the parent; its
 * only own behaviour is supplying the text-only help layout resource in place of the parent's
 * layout.
 */
package com.evernote.help;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.obnevio.oldEverTask.R;

public class TextOnlyHelpDialog extends SpotlightDialog {
    public TextOnlyHelpDialog(Activity Activity, Fragment fragment) {
        super(Activity, fragment);
    }

    public TextOnlyHelpDialog(Activity activity, Fragment fragment, boolean ignored) {
        super(activity, fragment, ignored);
    }

    public TextOnlyHelpDialog(Activity activity,  Fragment fragment, Tutorial.StepAction help) {
        super(activity, fragment, help);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_dialog_text_only;
    }

}
