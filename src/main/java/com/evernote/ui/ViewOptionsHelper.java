/*
 * Reads a view options bit mask. Three test methods each check a single bit, and
 * getViewOptionsText builds a summary string naming the selected options in label order.
 */
package com.evernote.ui;

import android.content.Context;

import com.obnevio.oldEverTask.R;

public final class ViewOptionsHelper {

    final static int[] optionLabels = {R.string.widget_view_options_images, R.string.widget_view_options_tag, R.string.widget_view_options_text};

    /**
     * Each flag pairs with the label at the same index; the loop reads only as many pairs as both
     * arrays hold.
     */
    final static int[] optionFlags = {4, 8, 2, 16};

    public static String getViewOptionsText(Context context, int viewOptions) {

        int[] tempOptionsLabels = new int[optionLabels.length];
        int optionsSelected = 0;
        // For example, viewOptions 10 (8 | 2): flag 4 fails, flag 8 adds the tag label and flag 2
        // adds the text label, so two options are selected.
        for (int i = 0; i < optionFlags.length && i < optionLabels.length; i++) {
            if ((optionFlags[i] & viewOptions) > 0) {
                tempOptionsLabels[optionsSelected++] = optionLabels[i];
            }
        }

        // Unused slots get the empty string, so getString always receives three format arguments.
        for (int i = optionsSelected; i < optionLabels.length; i++) {
            tempOptionsLabels[i] = R.string.empty;
        }

        final int stringId;
        switch (optionsSelected) {
            case 1:
                stringId = R.string.widget_view_options_one;
                break;
            case 2:
                stringId = R.string.widget_view_options_two;
                break;
            case 3:
                stringId = R.string.widget_view_options_three;
                break;
            // Zero selected, or any other count, uses the zero-option text.
            default:
                stringId = R.string.widget_view_options_zero;
        }

        return context.getString(stringId, context.getString(tempOptionsLabels[0]),
                context.getString(tempOptionsLabels[1]), context.getString(tempOptionsLabels[2]));
    }

    public static boolean hasImagesOption(int viewOptions) {
        return (viewOptions & 4) == 4;
    }

    public static boolean hasTagOption(int viewOptions) {
        return (viewOptions & 8) == 8;
    }

    public static boolean hasTextOption(int viewOptions) {
        return (viewOptions & 2) == 2;
    }
}
