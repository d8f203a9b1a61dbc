package com.evernote.ui.workspace.detail

/**
 * What the dashboard screen shows for one space: offline, the page at url, or an error (no url).
 */
data class WorkspaceDashboardState(
    val guid: String,
    val isOnline: Boolean,
    val url: String?,
    val error: Throwable?
)
