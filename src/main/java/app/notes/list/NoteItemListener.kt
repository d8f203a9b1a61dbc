/*
 * Declares callbacks for clicks, selection and checkbox changes on note list items, identified by
 * position.
 */
package app.notes.list

import android.view.View

interface NoteItemListener {
    fun onItemClick(position: Int, view: View)

    fun onItemSelected(view: View, position: Int)

    fun onItemCheckedChanged(view: View?, position: Int, checked: Boolean)
}
