/*
 * Saves the fragment's sort order into the state Bundle under the key "Order" and restores it
 * through InjectionHelper. Restoring casts the stored value to WorkspaceSort, so the key must hold
 * a WorkspaceSort.
 */
package com.evernote.ui.workspace.detail

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.evernote.database.dao.WorkspaceSort
import java.util.HashMap

class `WorkspaceDetailFragment$$StateSaver`<T : com.evernote.ui.workspace.detail.WorkspaceDetailFragment> : Injector.Object<T>() {

    override fun restore(finder: T, source: Bundle) {
        finder.order = HELPER.getSerializable(source, "Order") as WorkspaceSort
    }

    override fun save(finder: T, outState: Bundle) {
        HELPER.putSerializable(outState, "Order", finder.order)
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.workspace.detail.WorkspaceDetailFragment\$\$StateSaver", BUNDLERS)
    }
}
