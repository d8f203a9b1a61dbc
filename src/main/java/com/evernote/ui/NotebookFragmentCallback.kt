/*
 * A callback that is handed a NotebookFragment through onNotebookFragment.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookFragmentCallback {
    fun onNotebookFragment(frag: NotebookFragment)
}
