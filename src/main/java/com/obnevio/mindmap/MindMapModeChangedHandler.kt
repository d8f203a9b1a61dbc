/*
 * Handles a mode change from the editor in a main-thread coroutine tied to the fragment's
 * lifecycle. It updates the view model mode, saves the mode for this account and note, logs a show
 * event, then refreshes the theme.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MindMapModeChangedHandler(private val fragment: MindMapFragment) : (MindMapModeChangedEvent) -> Unit {

    override fun invoke(it: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.selectModeByValue(it.mode)
            // A case-insensitive "mindmap" maps to MIND; any other value, including unknown ones,
            // is saved as OUTLINE.
            val mode = when {
                "mindmap".equals(it.mode, true) -> MindMapMode2.MIND
                else -> MindMapMode2.OUTLINE
            }
            com.davemorrissey.labs.subscaleview.MindMapUtils.setMindMapMode(fragment.requireContext(), fragment.account, fragment.getGuid(), mode)
            with(MindMapAnalytics) {
                fragment.analyticsEvent("show") { it.category = "mindmap" }
            }
            fragment.refTheme()
        }
    }
}
