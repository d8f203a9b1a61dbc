/*
 * Shows a full-screen bottom dialog where the user types a URL or searches notes, then turns the
 * choice into a link. Text in the search field flows through SearchTextConsumer to the presenter,
 * which fills the item list and calls back onResultsUpdated to show results or an empty state,
 * while SearchVisibilityConsumer toggles the clear and insert buttons. Tapping a result or the
 * insert button goes through finishWithLink, which sends a CREATE_LINK command to the composer and
 * passes an OpenNodeLinkEvent to the callback. bindEvent must run before the first show so that
 * onCreate can prefill the field.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.publicinterface.ProviderUris
import com.evernote.task.model.TaskEntry
import com.evernote.util.Global2
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardUtils
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.oldEverTask.R
import me.drakeet.multitype.MultiTypeAdapter
import app.notebook.NotebookDbUtil
import notes.NoteLinks
import io.reactivex.internal.functions.Functions
import com.jakewharton.rxbinding2.widget.RxTextView
import task.view.TaskSearchView

object LinkDialogHolder {
    /**
     * Holds the most recently created dialog; each ShowLinkDialogTask run overwrites it.
     */
    internal var dialog: LinkSearchDialog? = null

    internal class LinkSearchDialog(
            context: Context,
            private val composer: RichTextComposerCe?,
            private val mindMapFlag: Boolean,
            private val noteGuid: String,
    ) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog), TaskSearchView, View.OnClickListener {
        /**
         * Inflated from the ViewStub the first time an empty or error state is shown. It stays
         * null until then, so the helpers below do nothing before that.
         */
        private var emptyView: ViewGroup? = null
        private var event: OpenNodeLinkEvent? = null
        private var callback: ((OpenNodeLinkEvent) -> Unit)? = null

        /**
         * The presenter receives this dialog as its TaskSearchView and supplies the items the
         * adapter shows.
         */
        internal val presenter = TaskNoteSearchAdapter(this)

        private val adapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }

        /**
         * Must be called before show(), since Dialog.onCreate runs during the first show and reads
         * event there.
         */
        fun bindEvent(event: OpenNodeLinkEvent?, callback: ((OpenNodeLinkEvent) -> Unit)?) {
            this.event = event
            this.callback = callback
        }

        private fun setEmptyText(viewId: Int, textId: Int) {
            emptyView?.findViewById<TextView>(viewId)?.setText(textId)
        }

        private fun setViewVisible(viewId: Int, visible: Boolean) {
            emptyView?.findViewById<View>(viewId)?.isVisible = visible
        }

        /**
         * Builds JSON with type and url, adding title only when it is non-null, and hands it to
         * the composer as a CREATE_LINK command. With no composer, only the callback is told. The
         * keyboard is hidden afterwards.
         */
        private fun finishWithLink(type: String, url: String?, title: String?) {
            val b = JsonBuilder.create()
            b.put("type", type)
            b.put("url", url)
            if (title != null) {
                b.put("title", title)
            }
            composer?.let {
                NotebookDbUtil.applyRichTextCommand(it, JavascriptCommand.CeCommand.CREATE_LINK, b.json.toString())
            }
            callback?.invoke(OpenNodeLinkEvent(type, title, url))
            KeyboardUtils.hideKeyboardForView(context, findViewById(R.id.et_search_content))
        }

        /**
         * True only when the scheme-normalized string starts with one of the two ProviderUris base
         * URIs and has more than three path segments, the first being view in any case. For
         * example, a path /view/a/b/c has four segments and passes, while /view/a/b fails. Null
         * input returns false.
         */
        internal fun isNoteLink(string: String?): Boolean {
            string?.let {
                val link = Uri.parse(string.toString()).normalizeScheme()

                var isNoteLink = false
                if (link.toString().startsWith(ProviderUris.evernoteUri.toString()) || link.toString().startsWith(ProviderUris.obnevioUri.toString())) {
                    val paths: List<String?> = link.pathSegments
                    if (paths.size > 3) {
                        val noteUrlStartKey = paths[0]
                        if ("view".equals(noteUrlStartKey, ignoreCase = true)) {
                            isNoteLink = true
                        }
                    }
                }
                return isNoteLink
            }
            return false
        }

        /**
         * isUserInput is passed as given: the insert button sends false and a tapped search result
         * sends true.
         */
        private fun trackSelection(isUserInput: Boolean) {
            MindMapAnalytics.trackSelectLink(mindMapFlag, isUserInput, noteGuid)
        }

        /**
         * The list is only notified, not reset, so the presenter must update the same list that
         * adapter.setItems received in onCreate. An empty recent list shows an image with a title
         * only; other empty or error states show the search icon, title and body text.
         */
        override fun onResultsUpdated(hasResults: Boolean, isEmptyOrError: Boolean, isEmptyRecent: Boolean) {
            if (hasResults)  {
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.GONE
            }
            if (isEmptyOrError) {
                if (emptyView == null) {
                    // A ViewStub can be inflated only once and is removed from the hierarchy
                    // afterwards, so the inflated group is kept for later calls.
                    emptyView = findViewById<ViewStub>(R.id.vs_empty_view).inflate() as? ViewGroup
                }

                if (isEmptyRecent) {
                    setEmptyText(R.id.empty_list_title, R.string.recently_note_empty)
                    setViewVisible(R.id.empty_list_icon, false)
                    setViewVisible(R.id.empty_list_image_view, true)
                    emptyView?.findViewById<ImageView>(R.id.empty_list_image_view)?.setImageResource(R.drawable.redesign_shortcut_empty)
                    setViewVisible(R.id.empty_list_text, false)
                } else {
                    setEmptyText(R.id.empty_list_icon, R.string.puck_search)
                    setEmptyText(R.id.empty_list_title, R.string.help_no_notes_search_title)
                    setEmptyText(R.id.empty_list_text, R.string.help_no_notes_search_text)
                    setViewVisible(R.id.empty_list_icon, true)
                    setViewVisible(R.id.empty_list_image_view, false)
                    setViewVisible(R.id.empty_list_text, true)
                }
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.iv_clear -> {
                    findViewById<EditText>(R.id.et_search_content)?.setText("")
                }
                R.id.iv_close -> {
                    KeyboardUtils.hideKeyboardForView(context, findViewById(R.id.et_search_content))
                    dismiss()
                }
                R.id.tv_insert -> {
                    trackSelection(false)
                    // Uses the trimmed typed text as the url with no title. It becomes a note link
                    // if isNoteLink accepts it, and a plain link otherwise.
                    findViewById<EditText>(R.id.et_search_content)?.let { etSearchContent ->
                        etSearchContent.text?.toString()?.trim()?.let {
                            finishWithLink(if (isNoteLink(it)) "note" else "link", it, null)
                        }
                    }
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_insert_link_or_note)
            // A note event prefers its title and then its url; other events use only the url. For
            // example, a note event with no title and url u prefills u, and with no event the
            // field starts empty.
            val defaultContent = if (event?.type == "note") {
                event?.title ?: event?.url ?: ""
            } else {
                event?.url ?: ""
            }
            findViewById<EditText>(R.id.et_search_content)?.apply {
                setText(defaultContent)
                setSelection(defaultContent.length)
            }
            // Full-width, full-height window anchored at the bottom with a transparent background,
            // so the layout itself draws the visible sheet.
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(android.R.color.transparent)
                val attr = attributes
                if (null != attr) {
                    attr.width = WindowManager.LayoutParams.MATCH_PARENT
                    attr.height = WindowManager.LayoutParams.MATCH_PARENT
                }
                attributes = attr
            }
            // Both RxBinding streams emit the current text on subscribe, so the prefilled value
            // starts a query and sets the button visibility at once.
            RxTextView.textChanges(findViewById<TextView>(R.id.et_search_content))
                    .subscribe(SearchTextConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            RxTextView.afterTextChangeEvents(findViewById<TextView>(R.id.et_search_content))
                    .subscribe(SearchVisibilityConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

            findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_insert).setOnClickListener(this)

            adapter.register(SearchTitleItem::class.java, InsertNoteSearchTitleBinder())
            adapter.register(TaskEntry::class.java, InsertNoteSearchItemBinder {
                trackSelection(true)

                // A tapped result becomes a note link built from the current account and the
                // entry's key, with the entry's value as the title.
                val link = NoteLinks.buildPublicNoteUri(Global2.accountManager().account, it.key, "").toString()
                finishWithLink("note", link, it.value)
            })
            // The adapter shares the presenter's item list, and the two registrations above decide
            // how each row of it is drawn.
            adapter.setItems(presenter.getAdapter())
            findViewById<RecyclerView?>(R.id.rv_notes)?.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@LinkSearchDialog.adapter
            }
        }
    }
}
