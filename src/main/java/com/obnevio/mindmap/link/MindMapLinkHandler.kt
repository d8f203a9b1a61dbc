/*
 * Opens mind-map node links and shows a bottom menu for a clicked link with preview, edit, unlink
 * and cancel entries. openLink runs on the fragment's UI thread and builds a URL from the event.
 * It sends EverHub note URLs to EverHubNoteDetailWebActivity and every other URL to the editor's
 * openUri, then records an analytics event. ShowLinkClickMenuTask creates LinkClickMenuDialog and
 * stores it in currentDialog. setEvent must be called before a click so the preview and edit
 * entries have a link to act on. Exceptions thrown from openLink's try block are caught and logged
 * only outside public builds.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.oldEverTask.R
import logging.Logger2
import logutil.LogUtil

object MindMapLinkHandler {


    /**
     * Holds the most recently created menu; each run of ShowLinkClickMenuTask overwrites it with a
     * new dialog.
     */
    internal var currentDialog: LinkClickMenuDialog? = null

    private fun isEverHubNoteLink(link: String?): Boolean {
        return isHttpLink(link) && link?.contains("obnevio.com/everhub/note/") == true
    }

    private fun isWebLink(link: String?): Boolean {
        return isHttpLink(link)
    }

    /**
     * Exact, case-sensitive comparison, so "Note" is not treated as a note event.
     */
    fun isNoteEvent(openNodeLinkEvent: OpenNodeLinkEvent): Boolean {
        return openNodeLinkEvent.type == "note"
    }

    /**
     * With a null fragment nothing runs, and with a null event the UI block does nothing;
     * requireActivity throws when the fragment is detached, and that exception is caught below.
     */
    fun openLink(
        fragment: MindMapFragment?,
        event: OpenNodeLinkEvent?,
        editor: RichTextComposerCe?
    ) {
        try {
            fragment?.requireActivity()?.runOnUiThread {
                if (event != null) {
                    // Links that are neither notes nor http(s) get an http:// scheme
                    val url =
                        if (isNoteEvent(event) || isWebLink(event.url)) {
                            "${event.url}"
                        } else {
                            "http://${event.url}"
                        }
                    if (isEverHubNoteLink(url)) {
                        fragment.requireContext().let {
                            it.startActivity(
                                Intent(it, EverHubNoteDetailWebActivity::class.java)
                                    .putExtra("extra_data_type", 1)
                                    .putExtra("extra_url", url)
                            )
                        }
                    } else {
                        // Note links and non-EverHub web links both go to the editor with the
                        // scheme lowercased by normalizeScheme; when editor is null nothing opens,
                        // but analytics still fire.
                        editor?.openUri(
                            Uri.parse(url).normalizeScheme(),
                            false
                        )
                    }
                    // Runs for every non-null event, whichever branch handled the URL.
                    MindMapAnalytics.trackQuickLookLink(
                        fragment.isMindMapMode(),
                        isNoteEvent(event),
                        fragment.noteGuid
                    )
                }

            }
        } catch (e: Throwable) {
            if (!Evernote.isPublicBuild() && Logger2.isLoggable(Log.WARN, null)) {
                LogUtil.log("mind map log :", "openLink error", Log.WARN, null, e)
            }
        }
    }

    private fun isHttpLink(link: String?): Boolean {
        return link != null && (link.startsWith("https://") || link.startsWith("http://"))
    }

    /**
     * The superclass constructor calls fragment.requireContext(), which throws when the fragment
     * has no context; ShowLinkClickMenuTask checks for a context before building it.
     */
    class LinkClickMenuDialog(
        private val fragment: MindMapFragment,
        private val editor: RichTextComposerCe?
    ) :
        Dialog(fragment.requireContext(), R.style.SuperNoteFontStyleBottomDialog),
        View.OnClickListener {
        /**
         * Stays null until setEvent is called; quick preview with a null event then does nothing
         * inside openLink.
         */
        private var event: OpenNodeLinkEvent? = null

        fun setEvent(event: OpenNodeLinkEvent?) {
            this.event = event
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)
            window?.run {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                // MATCH_PARENT in both directions lets the half-transparent background cover the
                // whole screen while the content sits at the bottom.
                attributes =
                    attributes?.apply {
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = WindowManager.LayoutParams.MATCH_PARENT
                    }
            }

            findViewById<TextView>(R.id.tv_quick_preview).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Only cancel closes the menu; the other entries leave it open.
            when (v?.id) {
                R.id.tv_quick_preview -> {
                    openLink(fragment, event, editor)
                }
                R.id.tv_edit_link -> {
                    // onClick already runs on the UI thread, so runOnUiThread executes the task
                    // immediately rather than posting it.
                    fragment.requireActivity().runOnUiThread(
                        ShowLinkDialogTask(
                            fragment, editor, event, null
                        )
                    )
                }
                R.id.tv_delete_link -> {
                    // The unlink command is sent with no argument, and the toolbar is refreshed
                    // even when editor is null.
                    editor?.applyRichTextCommand(JavascriptCommand.CeCommand.MIND_MAP_UNLINK, null)
                    fragment.refreshToolBar()
                }
                R.id.tv_cancel -> dismiss()
            }
        }
    }


}
