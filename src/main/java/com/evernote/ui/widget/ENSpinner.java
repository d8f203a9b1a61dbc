/*
 * Reads the Spinner's private mPopup field by reflection at construction, so the drop-down gravity
 * can be set on that popup later.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.evernote.util.ErrorReporter;

import logging.Logger2;

import java.lang.reflect.Field;

/**
 * Spinner whose drop down popup gravity can be configured.
 */
public class ENSpinner extends Spinner {

    protected static final Logger2 logger = Logger2.forClass(ENSpinner.class);
    /**
     * Stays null when reflection fails or the popup is not a ListPopupWindow, and
     * setDropDownGravity then does nothing.
     */
    private ListPopupWindow popup;

    public ENSpinner(Context context) {
        super(context);
        initPopup(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopup(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPopup(context, attrs);
    }

    protected void initPopup(Context context, AttributeSet attrs) {
        try {
            final Field dropdownPopup = Spinner.class.getDeclaredField("mPopup");
            dropdownPopup.setAccessible(true);
            popup = (ListPopupWindow) dropdownPopup.get(this);
        } catch (final Throwable e) {
            logger.warn("Can't get mPopup", null);
        }
    }

    public void setDropDownGravity(int gravity) {
        if (popup != null) {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // Takes android.view.Gravity constants, such as Gravity.END.
            popup.setDropDownGravity(gravity);
        }
    }
}
