package com.evernote.ui.workspace.detail

import com.evernote.ui.PresenterView

/**
 * The dashboard screen; it sends no events of its own (the page handles its clicks).
 */
interface WorkspaceDashboardView : PresenterView<Any>
