/*
 * A FrameLayout that shrinks the picker dialog when the screen is short. fitToScreen runs in the
 * constructor and after each configuration change. It compares the screen height, less room for
 * the status bar, with the picker_dialog_height dimension and sets a uniform view scale below 1
 * when the dialog does not fit. While scaled, onMeasure forces the measure sizes to the picker's
 * dimensions, so the content is measured at full dialog size and then drawn smaller by the scale.
 */
package com.evernote.ui.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.ui.helper.DimensionUtil;
import com.obnevio.oldEverTask.R;

public class DateTimePickerDialogFrame extends FrameLayout
{
    float pickerHeight;
    float pickerWidth;
    boolean scaledDown = false;

    public DateTimePickerDialogFrame(Context context)
    {
        this(context, null);
    }

    // Scales the dialog down when the screen is too short to show it at full size
    private void fitToScreen()
    {
        pickerHeight = getResources().getDimension(R.dimen.picker_dialog_height);
        pickerWidth = getResources().getDimension(R.dimen.picker_dialog_width);
        // Falls back to 24dp when the platform status_bar_height resource is missing or zero.
        int statusBarheight = 0;

        double screenHeight = DimensionUtil.getScreenHeight();
        double scale = 2.4D;
        double heightAvailableForDialog = screenHeight;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarheight = getResources().getDimensionPixelSize(resourceId);
        if (statusBarheight == 0)
        {
            statusBarheight = (int)DimensionUtil.dpToPx(24);
        }
        // Reserves 2.4 status bar heights. Example: a 1280 px screen with a 60 px status bar
        // leaves 1136, and a picker height of 1200 px gives a scale of about 0.95.
        heightAvailableForDialog -= scale * (double)statusBarheight;
        scale = (float)heightAvailableForDialog / (float)pickerHeight;
        // The scale is only applied when below 1. Otherwise the full size is restored, so after a
        // later rotation to a larger screen the dialog is shown unscaled.
        if (scale < 1)
        {
            setScaleX((float) scale);
            setScaleY((float) scale);
            scaledDown = true;
        }
        else
        {
            setScaleX(1f);
            setScaleY(1f);
            scaledDown = false;
        }
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        fitToScreen();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (scaledDown)
        {
            // Only the sizes are replaced; the parent's measure modes are kept.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)pickerWidth, MeasureSpec.getMode(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)pickerHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        fitToScreen();
    }
}
