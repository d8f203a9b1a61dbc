/*
 * Builds the share payload when a share target is chosen. It shows a saving dialog, records the
 * finish under the given tag, and captures the card layout. It then stores a shrunk bitmap and
 * thumbnail bytes on the activity's ShareInfo, dismisses the dialog and returns that ShareInfo.
 */
package com.obnevio.discoveryinxiang

import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.oldEverTask.R
import app.log2.LogRouter
import share2.ShareTarget

internal class EverHubShareCardShareAction(private val activity: EverHubShareCardActivity) :
    (ShareTarget, String?, String?) -> ShareInfo? {
    override fun invoke(target: ShareTarget, account: String?, tag: String?): ShareInfo? {
        BitmapCapture.showLoadingDialog(activity, R.string.ever_hub_saving, true)
        EverHubShareCardActivity.trackCardFinish(activity, tag)
        val constraintShareContent = activity.findViewById<android.view.View>(R.id.constraint_share_content) as ConstraintLayout
        val bitmap = BitmapCapture.captureView(constraintShareContent)
        // If capture returns null, the ShareInfo is returned unchanged, with no new image. Both
        // the bitmap and the thumbnail are derived from the same captured bitmap, each with 300 *
        // 1024.
        if (bitmap != null) {
            EverHubShareCardActivity.getShareInfo(activity)?.setBmp(NetworkUtils.shrinkBitmap(bitmap, 300 * 1024))
            EverHubShareCardActivity.getShareInfo(activity)?.thumbData = NetworkUtils.toThumbData(bitmap, 300 * 1024)
            if (LogRouter.isLoggable(4, null)) {
                LogRouter.logUntagged(4, null, null, "EverHubShareCardActivity share bitmap :" + EverHubShareCardActivity.getShareInfo(activity)?.thumbData?.size + " ")
            }
        }
        // The dialog is dismissed on both paths before returning, so it is never left open after
        // invoke ends.
        BitmapCapture.dismissLoading()
        return EverHubShareCardActivity.getShareInfo(activity)
    }
}
