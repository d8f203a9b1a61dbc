/*
 * On each toolbar status event, launches a main-dispatcher coroutine in the view model's scope
 * that calls updateToolbar. The job lives until the view model is cleared, not the fragment view.
 */
package com.obnevio.mindmap

import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MindMapToolbarStatusHandler(private val fragment: MindMapFragment) : (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(it: MindMapToolbarStatusEvent) {
        if (it.hidden == true) {

        }
        fragment.viewModel.viewModelScope.launch(Dispatchers.Main) {
            updateToolbar()
        }
    }
}
