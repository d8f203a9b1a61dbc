package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.AnimatorListenerAdapter;

/** The title animation's listener: does nothing unless a step overrides it. */
class TitleAnimatorListener extends AnimatorListenerAdapter {
}
