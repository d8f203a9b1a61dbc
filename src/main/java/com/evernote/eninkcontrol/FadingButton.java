package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that tracks when its active state last changed.
 */
public class FadingButton extends ImageButton
{
    /** timestamp of last active state change */
    private long lastChangeTime = 0;
    /** active state of the button **/
    private boolean active = true;

    /**
     * Only the one-argument constructor is used from code; the two AttributeSet constructors below
     * serve inflation from XML.
     */
    public FadingButton(Context context)
    {
        super(context);
    }

    public void setActive(boolean newState)
    {
        // Only a real change of state restarts the clock, so repeated calls with the same value
        // keep getMillisSinceChange growing.
        if (active != newState) {
            active = newState;
            lastChangeTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns time since active state changed.
     *
     * @return time in milliseconds
     */
    public long getMillisSinceChange()
    {
        // Before any change lastChangeTime is 0, so this returns the full epoch time in
        // milliseconds.
        return System.currentTimeMillis() - lastChangeTime;
    }

    public boolean isActiveAndVisible()
    {
        return active && getVisibility() == View.VISIBLE;
    }

    public FadingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FadingButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
