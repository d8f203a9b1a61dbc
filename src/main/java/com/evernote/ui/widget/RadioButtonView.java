package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button that reports its checked changes to the {@link HorizontalIconRadioGroup} that
 * holds it.
 */
public class RadioButtonView extends RadioButton {

    /** Told each time the button's checked state changes. */
    public interface RadioButtonCheckListener {
        void onCheckedChanged(RadioButtonView view, boolean checked);
    }

    private RadioButtonCheckListener widgetListener;

    public RadioButtonView(Context context) {
        super(context);
    }

    public RadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeWidgetListener(RadioButtonCheckListener listener) {
        widgetListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && widgetListener != null) {
            widgetListener.onCheckedChanged(this, checked);
        }
    }
}
