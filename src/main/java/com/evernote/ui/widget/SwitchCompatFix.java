package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.reflect.Method;

public class SwitchCompatFix extends SwitchCompat {

    private Method cancelAnimatorMethod  = null;
    private Method setThumbPositionMethod  = null;
    private OnCheckedChangeListener checkedListener = null;

    /**
     * Finds SwitchCompat's private animator methods by name. If they are missing, both references
     * may stay null and setChecked(…, false) falls back to normal animated behaviour.
     */
    private void lookupMethods() {
        try {
            cancelAnimatorMethod = SwitchCompat.class.getDeclaredMethod("cancelPositionAnimator");
            setThumbPositionMethod = SwitchCompat.class.getDeclaredMethod("setThumbPosition", float.class);

            cancelAnimatorMethod.setAccessible(true);
            setThumbPositionMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public SwitchCompatFix(Context context) {
        super(context);
        lookupMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        lookupMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lookupMethods();
    }

    /**
     * Set the checked state of this Switch, optionally animating the transition of the thumb to the
     * new state.
     *
     * @param checked The new checked state of this Switch.
     * @param animate if false, this operation will immediately change the position on the thumb without any animation.
     */
    public void setChecked(boolean checked, boolean animate) {
        super.setChecked(checked);

        if (!animate) {
            // Reads the state back in case super.setChecked did not apply the requested value.
            final boolean is_checked = isChecked();

            try {
                if (cancelAnimatorMethod != null && setThumbPositionMethod != null) {
                    cancelAnimatorMethod.invoke(this);

                    // Thumb position 1 is the checked end and 0 the unchecked end, matching the
                    // state after super.setChecked.
                    setThumbPositionMethod.invoke(this, is_checked ? 1 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the checked state of this Switch without calling the attached listener
     * @param checked the checked state to set on the Switch
     */
    public void setCheckedDontNotify(boolean checked){
        // Goes through super so the stored checkedListener is kept and can be put back afterwards.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Kept so setCheckedDontNotify can put the listener back after muting it.
        checkedListener = listener;
    }
}
