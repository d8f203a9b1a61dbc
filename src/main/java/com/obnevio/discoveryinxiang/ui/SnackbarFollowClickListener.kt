/*
 * On click, opens the follow activity with the arguments 1, null and null, then dismisses the
 * snackbar given at construction.
 */
package com.obnevio.discoveryinxiang.ui

import android.support.design.widget.HackedSnackbar
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity

internal class SnackbarFollowClickListener(
        private val activity: FragmentActivity,
        count: Int,
        private val snackbar: HackedSnackbar
) : View.OnClickListener {

    override fun onClick(v: View?) {
        EverHubFollowActivity.start(activity, 1, null, null)
        snackbar.dismiss()
    }
}
