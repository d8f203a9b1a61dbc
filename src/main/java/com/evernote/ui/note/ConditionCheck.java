/*
 * Single-method callback that answers a yes-or-no condition when asked.
 */
package com.evernote.ui.note;

public interface ConditionCheck {
    boolean check();
}
