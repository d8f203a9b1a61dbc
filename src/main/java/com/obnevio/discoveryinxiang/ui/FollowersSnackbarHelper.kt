/*
 * Fetches the number of new followers and, when it is positive, shows a snackbar whose stock look
 * is stripped and replaced by an inflated message. Tapping that message opens the follow screen
 * and dismisses the snackbar. loadFollowerCount is the entry point, and the two private methods
 * only serve it.
 */
package com.obnevio.discoveryinxiang.ui

import android.support.design.widget.HackedSnackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.oldEverTask.R

object FollowersSnackbarHelper {

    private fun showFollowersSnackbar(activity: FragmentActivity?, count: Int) {
        activity?.also {
            // A null or finishing activity gets no snackbar.
            if (it.isFinishing) return

            val contentView = it
                    .findViewById<View>(android.R.id.content) as? ViewGroup ?: return
            // The snackbar is anchored to the first child of the content frame; if there is no
            // child, nothing is shown.
            val snackbarParent = contentView.getChildAt(0) ?: return
            // -1 为短时显示
            val snackbar = HackedSnackbar.make(snackbarParent, "", BaseTransientBottomBar.LENGTH_SHORT)
            val snackbarLayout = (snackbar.view as? ViewGroup)?.apply {
                setBackgroundColor(it.resources.getColor(R.color.transparent))
                setPadding(0, 0, 0, 0)
                // Clearing the weights of the stock text and action views stops them from taking
                // space beside the inflated message.
                clearChildWeight(this, R.id.snackbar_text)
                clearChildWeight(this, R.id.snackbar_action)
            }

            if (snackbarLayout != null) {
                // Inflating with attachToRoot set to true returns the snackbar layout itself, so
                // the lookup below searches the whole bar.
                LayoutInflater.from(
                        ContextThemeWrapper(it, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light)
                ).inflate(
                        R.layout.ever_hub_followers_up_msg,
                        snackbarLayout,
                        true
                ).also { msgView ->
                    if (msgView is ViewGroup) {
                        // Counts above 9999 are capped in the text, so 12000 shows as 9999+.
                        msgView.findViewById<TextView>(R.id.tv_follow_msg)?.also { textView ->
                            textView.text = String.format(
                                    it.getString(R.string.add_followers_msg),
                                    if (count > 9999) "9999+" else count
                            )
                            textView.setOnClickListener(SnackbarFollowClickListener(it, count, snackbar))
                        }
                    }
                }
            }

            snackbar.show()
        }
    }

    private fun clearChildWeight(viewGroup: ViewGroup, resId: Int) {
        viewGroup.findViewById<View?>(resId)?.also {
            val lp = it.layoutParams
            // Views whose params are not LinearLayout params keep both their weight and their
            // padding.
            if (lp is LinearLayout.LayoutParams) {
                lp.weight = 0f
                it.setPadding(0, 0, 0, 0)
            }
        }
    }

    fun loadFollowerCount(activity: FragmentActivity?) {
        EverHubFollowApi.getNewFollowCount {
            if (it != null && it > 0) {
                showFollowersSnackbar(activity, it)
            }
        }
    }
}
