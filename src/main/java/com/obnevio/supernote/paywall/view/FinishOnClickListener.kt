/*
 * Finishes the given paywall activity on any click, whatever view was clicked.
 */
package com.obnevio.supernote.paywall.view

import android.view.View

internal class FinishOnClickListener(private val activity: SuperNotePaywallActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
