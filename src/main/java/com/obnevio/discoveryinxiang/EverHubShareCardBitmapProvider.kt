/*
 * Supplies the share card image on demand. Each call records a "save" finish through
 * trackCardFinish, captures the card's content layout as a bitmap, and returns the result of
 * NetworkUtils.shrinkBitmap with 300 * 1024.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.oldEverTask.R

internal class EverHubShareCardBitmapProvider(private val activity: EverHubShareCardActivity) :
    () -> Bitmap? {
    override fun invoke(): Bitmap? {
        EverHubShareCardActivity.trackCardFinish(activity, "save")
        val constraintShareContent = activity.findViewById<android.view.View>(R.id.constraint_share_content) as ConstraintLayout
        val bitmap = BitmapCapture.captureView(constraintShareContent)
        return NetworkUtils.shrinkBitmap(bitmap, 300 * 1024)
    }
}
