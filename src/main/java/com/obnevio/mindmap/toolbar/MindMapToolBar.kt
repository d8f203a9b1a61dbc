/*
 * Binds the mind-map editing toolbar under rootView to the rich-text composer. Most image buttons
 * send a fixed JavascriptCommand through composer.bridge when tapped, while the link button opens
 * a link dialog. controlViews maps state keys to views, so updateState can enable or dim each
 * button, and show or hide the root, from one Boolean map. setMode chooses which buttons the
 * current mode shows and hides the toolbar until a later updateState shows it again.
 */
package com.obnevio.mindmap.toolbar

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.link.ShowLinkDialogTask
import com.obnevio.oldEverTask.R

import app.guide.MindMapGuide
import org.jetbrains.anko.sdk27.coroutines.onClick

class MindMapToolBar(
        private val rootView: View,
        private val composer: RichTextComposerCe,
        private val fragment: MindMapFragment?
) : LifecycleObserver {

    /**
     * Keys are the names looked up in the state map passed to updateState, so each key must match
     * the name the editor reports for that control.
     */
    private val controlViews = HashMap<String, View>()
    private var mode: MindMapMode = MindMapMode.MINDMAP

    init {
        // The root is kept under "hidden", so a true value for that key in updateState hides the
        // whole toolbar.
        controlViews["hidden"] = rootView

        controlViews["canIncreaseIndent"] = bindCommand<AppCompatImageView>(findViewById(R.id.increase_indent) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_INCREASEINDENT)
        controlViews["canDecreaseIndent"] = bindCommand<AppCompatImageView>(findViewById(R.id.decrease_indent) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_DESCREASEINDENT)
        controlViews["canAddSibling"] = bindCommand<AppCompatImageView>(findViewById(R.id.sibling) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_ADD_SIBLING)
        controlViews["canAddChild"] = bindCommand<AppCompatImageView>(findViewById(R.id.child) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_ADD_CHILD)
        // The link button is not bound to a command; it is added only for enabling, and its click
        // opens the dialog through LinkClickListener instead.
        controlViews["canEditLink"] = findViewById(R.id.link) as AppCompatImageView
        controlViews["undo"] = bindCommand<AppCompatImageView>(findViewById(R.id.undo) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_UNDO)
        controlViews["redo"] = bindCommand<AppCompatImageView>(findViewById(R.id.redo) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_REDO)
        controlViews["canDeleteNode"] = bindCommand<AppCompatImageView>(findViewById(R.id.delete) as AppCompatImageView, JavascriptCommand.CeCommand.MIND_MAP_DELETE_NODE)

        (findViewById(R.id.link) as AppCompatImageView).setOnClickListener(LinkClickListener())
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lazily creates the cache and stores only non-null lookups, so an id that is not found under
     * rootView is searched again on every call.
     */
    fun findViewById(id:Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val view: View? = viewCache?.get(id)
        if (view == null) {
            return rootView.findViewById<View>(id)?.apply { viewCache?.put(id,this) }
        }
        return view
    }


    /**
     * Does nothing when no fragment was given. Otherwise it posts the dialog task on the UI thread
     * with the current pendingLinkEvent, and the callback stores whatever event the dialog hands
     * back.
     */
    private inner class LinkClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            fragment?.let { host ->
                host.requireActivity().runOnUiThread(ShowLinkDialogTask(host, composer, pendingLinkEvent) {
                    pendingLinkEvent = it
                })
            }
        }

    }

    /**
     * Each tap sends the command through composer.bridge, and is a no-op while the bridge is null.
     * The view is returned so that binding and storing it in controlViews fit in one expression.
     */
    private fun <T : View> bindCommand(view: T, command: JavascriptCommand.CeCommand): T {
        view.onClick {
            composer.bridge?.execCommand2(JavascriptCommand.Builder(command), true, null)
        }
        return view
    }

    private var pendingLinkEvent: OpenNodeLinkEvent? = null

    fun clearPendingLinkEvent() {
        pendingLinkEvent = null
    }

    /**
     * OUTLINE shows only the indent buttons, MINDMAP shows only sibling and child, and any other
     * mode hides all four. In every case the root is hidden until updateState shows it again.
     */
    fun setMode(newMode: MindMapMode) {
        mode = newMode
        for (view in arrayOf<View>(findViewById(R.id.decrease_indent) as AppCompatImageView, findViewById(R.id.increase_indent) as AppCompatImageView)) {
            view.visibility = if (mode == MindMapMode.OUTLINE) View.VISIBLE else View.GONE
        }
        for (view in arrayOf<View>(findViewById(R.id.sibling) as AppCompatImageView, findViewById(R.id.child) as AppCompatImageView)) {
            view.visibility = if (mode == MindMapMode.MINDMAP) View.VISIBLE else View.GONE
        }
        rootView.visibility = View.GONE
    }

    /**
     * A missing map or key counts as false. For example, with the map {"canAddChild": true}, child
     * gets alpha 1 and is enabled, every other button is dimmed to 0.3 and disabled, and the
     * missing "hidden" key leaves the root visible.
     */
    fun updateState(state: Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>) {
        this.pendingLinkEvent = state.first
        for ((key, value) in controlViews) {
            if (value is AppCompatImageView) {
                val enable = state.second?.get(key) ?: false
                value.alpha = if (enable) 1f else 0.3f
                value.isEnabled = enable
            } else {
                // Entries that aren't AppCompatImageView, such as the root stored under "hidden",
                // are shown or hidden rather than enabled or disabled.
                val hide = state.second?.get(key) ?: false
                value.visibility = if (hide) View.GONE else View.VISIBLE
                // Each time the root is shown, the guide for the current mode is requested,
                // anchored on the activity's mode menu; this requires rootView's context to be an
                // Activity.
                if (value.visibility == View.VISIBLE) {
                    (rootView.context as? Activity)?.let { activity ->
                        val menuContainer = activity.findViewById<LinearLayout>(R.id.ll_mode_menu)
                        val isMindMap = mode == MindMapMode.MINDMAP
                        MindMapGuide.showGuide(menuContainer,activity, if (isMindMap) "guide_add_node" else "guide_adjust_indent", null)
                    }
                }
            }
        }
    }
}
