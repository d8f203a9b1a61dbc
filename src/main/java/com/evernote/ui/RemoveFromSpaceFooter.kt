package com.evernote.ui

import android.view.View

/**
 * Footer item for the remove-from-space action
 * @param clickListener a callback for onClick events
 */
class RemoveFromSpaceFooter(val clickListener: View.OnClickListener) :
    ExpandableNotebookItem("", "", emptyList(), null)
