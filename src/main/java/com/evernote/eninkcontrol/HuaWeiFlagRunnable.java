package com.evernote.eninkcontrol;

/**
 * Runnable used by ENInkHuaWeiControl to set or reset its nav flag
 */
class HuaWeiFlagRunnable implements Runnable
{
    final ENInkHuaWeiControl control;

    final boolean value;

    HuaWeiFlagRunnable(ENInkHuaWeiControl inkControl, boolean value)
    {
        this.control = inkControl;
        this.value = value;
    }

    @Override
    public void run()
    {
        final ENInkHuaWeiControl c = control;
        final boolean e = value;
        // Written under the control's own monitor, so code synchronized on the control sees the
        // new value.
        synchronized (c) {
            c.navEnabled = e;
        }
    }
}
