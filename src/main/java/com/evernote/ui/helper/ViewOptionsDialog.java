/*
 * Builds a dialog of checkable view options, each row showing one bit of an integer flag set. The
 * adapter reads the current flags from an OptionsProvider. A click computes new flags, hands them
 * to an OptionChangeListener and redraws the row. createOptionsDialog adds one row per option,
 * skipping options excluded for widgets or linked notebooks, and wires OK and Cancel to the given
 * listeners.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import android.view.LayoutInflater;
import com.obnevio.oldEverTask.R;

public class ViewOptionsDialog {

    public static ViewOptionsAdapter createOptionsAdapter(final Activity activity, final OptionsProvider optionsProvider, final OptionChangeListener optionChangeListener) {
        //noinspection RedundantCast
        return (ViewOptionsAdapter) new ViewOptionsAdapter() {

            @Override
            public View getView(final int i, View view, final ViewGroup viewGroup) {
                boolean flag = false;
                // A passed-in view is reused, as when the click handler redraws the clicked row.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.note_list_view_options_item, viewGroup, false);
                }
                final ViewOption option = ViewOptionsDialog.getOption(i);
                view.setId(option.resId);
                TextView textview = (TextView) view.findViewById(R.id.option_item_text);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.option_item_selected);
                textview.setText(option.titleStringRes);
                boolean flag1;
                // An option is checked when its bit is set. Example: flags 6 (2|4) check SHOW_TEXT
                // and SHOW_IMAGES but not SHOW_TAGS.
                if ((optionsProvider.getOptionFlags() & option.value) > 0) {
                    flag1 = true;
                } else {
                    flag1 = false;
                }
                checkBox.setChecked(flag1);
                textview.setActivated(flag1);
                if (flag1) {
                    flag = true;
                }
                // Captures the checked state at bind time, for comparison with the checkbox when
                // clicked.
                final boolean checked = flag;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        int optionFlags = optionsProvider.getOptionFlags();
                        // If the row was unchecked when bound and the box is still unchecked, the
                        // bit is set; if both are checked, the bit is flipped off; otherwise the
                        // flags pass on unchanged. Example: flags 2 with SHOW_TAGS unchecked
                        // become 10.
                        if (checkBox.isChecked() || checked) {
                            if (checkBox.isChecked() && checked) {
                                optionFlags ^= option.value;
                            }
                        } else {
                            optionFlags |= option.value;
                        }
                        optionChangeListener.onOptionChanged(optionFlags);
                        // Rebinding the row against the provider's flags shows whatever the
                        // listener stored.
                        getView(i, clickedView, viewGroup);
                    }
                });
                return view;
            }
        };
    }

    public static Dialog createOptionsDialog(Activity activity, boolean forWidget, boolean forLinked, ViewOptionsAdapter adapter, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.note_list_view_options_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.view_options_root);
        if (linearlayout != null) {
            for (int i = 0; i < OPTIONS.length; i++) {
                // SHOW_SIZE is the only option with exclusions, so it is left out of both widget
                // and linked-notebook dialogs.
                if ((!forWidget || !OPTIONS[i].excludeForWidget) && (!forLinked || !OPTIONS[i].excludeForLinked)) {
                    // The loop index, not a row count, is passed, so rows map to the right option
                    // even when one is skipped.
                    linearlayout.addView(adapter.getView(i, null, linearlayout));
                }
            }

        }
        return builder
                .setPositiveButton(R.string.ok, positiveListener)
                .setNegativeButton(R.string.cancel, negativeListener)
                .create();
    }

    protected static ViewOption getOption(int i) {
        // i must lie within OPTIONS, or the array access throws.
        return OPTIONS[i];
    }

    /**
     * values() in declaration order, which fixes the row order: images, tags, text, size.
     */
    private static final ViewOption OPTIONS[] = ViewOption.values();

    public ViewOptionsDialog() {
    }

    public static interface ViewOptionsAdapter {
        View getView(int position, View view, ViewGroup parent);
    }

    public static interface OptionsProvider {
        int getOptionFlags();
    }

    public static interface OptionChangeListener {
        void onOptionChanged(int i);
    }

    /**
     * Each value pairs a row view id and a title string with its own bit. The bits 4, 8, 2 and 16
     * are distinct, so options combine with OR and test with AND.
     */
    private static enum ViewOption {
        SHOW_IMAGES(R.id.view_option_show_images, R.string.view_option_show_images, 4),
        SHOW_TAGS(R.id.view_option_show_tags, R.string.view_option_show_tags, 8),
        SHOW_TEXT(R.id.view_option_show_text, R.string.view_option_show_text, 2),
        SHOW_SIZE(R.id.view_option_show_size, R.string.view_option_show_size, 16, true, true);
        @IdRes
        public int resId;

        public boolean excludeForLinked;

        public boolean excludeForWidget;

        @StringRes
        public int titleStringRes;

        public int value;

        private ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            excludeForWidget = false;
            excludeForLinked = false;
        }

        private ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value, boolean excludeForWidget, boolean excludeForLinked) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = excludeForWidget;
            this.excludeForLinked = excludeForLinked;
        }
    }
}
