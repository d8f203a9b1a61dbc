/*
 * Reacts to network availability changes by warning the user and setting the adapter's
 * online-status flag, then redrawing every avatar.
 */
package com.evernote.ui.note

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import app.log2.LogRouter

internal class NetworkChangeHandler(private val fragment: NoteRtePortraitFragment) :
    NoteRtePortraitFragment.NetworkStateListener {
    override fun onNetworkStateChanged(isAvailable: Boolean) {
        // The offline toast appears only while the fragment is resumed, so a change that arrives
        // in the background updates the list silently.
        val isResume = fragment.lifecycle.currentState == Lifecycle.State.RESUMED
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(
                3, null, null,
                "###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume"
            )
        }
        if (!isAvailable && isResume) {
            ToastUtils.makeResourceToast(R.string.network_offline_error, Toast.LENGTH_LONG).show()
        }
        // The flag is set on both transitions, so getting the network back turns online status on
        // again.
        fragment.portraitAdapter.onlineStatusEnabled = isAvailable
        fragment.portraitAdapter.notifyDataSetChanged()
    }

}
