/*
 * Closes the given PrivacyActivity when clicked; used as its toolbar navigation handler.
 */
package com.obnevio.privacy

import android.view.View

internal class FinishClickListener(private val activity: PrivacyActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}
