/*
 * Builds a vertical form in code from the arguments that QuickSendBuilder packs: a title naming
 * the target notebook, optional education texts, the tag list, a progress bar and a save button.
 * When the view is created, SaveNoteTask resolves the notebook on the spot from the notebook guid
 * argument, falling back to the account's default notebook, and keeps the result in notebookInfo.
 * A press on save shows the progress bar, disables the button, and hands notebookInfo and the tag
 * argument to the hosting activity if it implements NotebookSelectionListener. If the activity
 * does not implement it, the press only shows progress and disables the button.
 */
package com.evernote.note.composer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.client.Account
import com.evernote.ui.EvernoteFragment
import com.obnevio.oldEverTask.R
import logging.Logger2
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * The quick-send form that [NewNoteActivity] shows for shared content: where the note goes
 * (notebook, tags), a first-time education text, and a save button. Saving hands the choice to
 * the activity ([NotebookSelectionListener]), which starts the upload.
 */
class QuickSendFragment : EvernoteFragment() {

    /** Told which notebook and tags the shared content goes to. */
    interface NotebookSelectionListener {
        /**
         * The fragment calls this with silent false and notify true; notebookInfo is null when
         * neither the requested nor the default notebook was found.
         */
        fun onNotebookSelected(notebookInfo: NotebookInfo?, tagNames: ArrayList<String>?, silent: Boolean, notify: Boolean)
    }

    /** A notebook the note can go to; a linked notebook's guid is its linked notebook's. */
    class NotebookInfo(private val guid: String, val name: String?, val isLinked: Boolean) {
        fun guid(): String = guid
    }

    /**
     * Finds the notebook for a note: the given one, else the account's default notebook. Throws
     * when neither is found.
     */
    class SaveNoteTask(private val notebookGuid: String?, private val account: Account) : Callable<NotebookInfo> {
        override fun call(): NotebookInfo {
            // Tries the requested guid first, then the account's default notebook guid; null or
            // empty candidates are skipped, so a null argument goes straight to the default.
            for (guid in listOf(notebookGuid, account.info().defaultNotebookGuid)) {
                if (guid.isNullOrEmpty()) continue
                // A guid counts as found if it has a notebook record or maps to a linked notebook.
                // For example, if the requested guid has neither and the default has a record, the
                // result is that default guid, named by the record's shareName, and not linked.
                val linkedGuid = account.notebooks().getLinkedNotebookGuid(guid)
                val record = account.notebooks().getNotebookDetail(guid)
                if (record != null || linkedGuid != null) {
                    // For a linked notebook the returned guid is the linked notebook's. The name
                    // is null when only the link exists and there is no record.
                    return NotebookInfo(linkedGuid ?: guid, record?.shareName, linkedGuid != null)
                }
            }
            // Reached when both candidates are empty or unknown; onCreateView catches this and
            // continues with a null notebookInfo.
            throw IllegalStateException("no notebook for $notebookGuid")
        }
    }

    /** Sets up the form; [build] makes the fragment with these arguments. */
    class QuickSendBuilder {
        /**
         * Filled by the setters; build copies it, so later setter calls do not change a fragment
         * that is already built.
         */
        private val args = Bundle()

        fun setTitleRes(@StringRes titleRes: Int) = args.putInt(ARG_TITLE_RES, titleRes)

        /**
         * Either part may be null; onCreateView adds a text row only for the non-null ones.
         */
        fun setEducation(title: String?, message: String?) {
            args.putString(ARG_EDUCATION_TITLE, title)
            args.putString(ARG_EDUCATION_MESSAGE, message)
        }

        fun setNotebookGuid(guid: String?) = args.putString(ARG_NOTEBOOK_GUID, guid)

        fun setTags(tags: ArrayList<String>?) = args.putStringArrayList(ARG_TAGS, tags)

        fun setEditable(editable: Boolean) = args.putBoolean(ARG_EDITABLE, editable)

        /** Which notebooks the picker offers (null: all) and whether it opens at once. */
        fun setNotebookPicker(filter: String?, openNow: Boolean) {
            args.putString(ARG_PICKER_FILTER, filter)
            args.putBoolean(ARG_PICKER_OPEN, openNow)
        }

        /**
         * Sets whether the bar is visible when the form first shows; a save press makes it visible
         * in either case.
         */
        fun setShowProgress(show: Boolean) = args.putBoolean(ARG_SHOW_PROGRESS, show)

        fun build(): EvernoteFragment = QuickSendFragment().also { it.arguments = Bundle(args) }
    }

    /**
     * Set in onCreateView from SaveNoteTask and passed unchanged to the listener on save; null
     * when no notebook was found.
     */
    private var notebookInfo: NotebookInfo? = null

    override fun getFragmentName() = "QuickSendFragment"

    override fun getDialogId() = 6200

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing arguments bundle is treated as empty, so every option takes its default: the
        // saving_note_in_notebook title, no education, no tags and a hidden progress bar.
        val args = arguments ?: Bundle()
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The lookup runs here on the thread creating the view. Any exception, including
        // SaveNoteTask's IllegalStateException, leaves notebookInfo null.
        notebookInfo = try {
            SaveNoteTask(args.getString(ARG_NOTEBOOK_GUID), account).call()
        } catch (e: Exception) {
            LOGGER.info("NotebookInfo is null, even default notebook wasn't found", null)
            null
        }
        val titleRes = args.getInt(ARG_TITLE_RES, R.string.saving_note_in_notebook)
        // The title resource is formatted with the notebook name as its argument; an empty string
        // is passed when no notebook or no shareName is known.
        root.addView(TextView(context).apply { text = getString(titleRes, notebookInfo?.name ?: "") })
        args.getString(ARG_EDUCATION_TITLE)?.let { root.addView(TextView(context).apply { text = it }) }
        args.getString(ARG_EDUCATION_MESSAGE)?.let { root.addView(TextView(context).apply { text = it }) }
        // Tags show as one joined line, so [work, ideas] becomes "work, ideas"; a null or empty
        // list adds no row.
        args.getStringArrayList(ARG_TAGS)?.takeIf { it.isNotEmpty() }?.let {
            root.addView(TextView(context).apply { text = it.joinToString(", ") })
        }
        val progress = ProgressBar(context).apply {
            visibility = if (args.getBoolean(ARG_SHOW_PROGRESS)) View.VISIBLE else View.GONE
        }
        root.addView(progress)
        root.addView(Button(context).apply {
            setText(R.string.save)
            // The button disables itself on the first tap, so repeated taps do not reach the
            // listener twice; this fragment does not enable it again.
            setOnClickListener {
                progress.visibility = View.VISIBLE
                isEnabled = false
                (activity as? NotebookSelectionListener)
                    ?.onNotebookSelected(notebookInfo, args.getStringArrayList(ARG_TAGS), false, true)
            }
        })
        return root
    }

    companion object {
        @JvmField
        val LOGGER: Logger2 = Logger2.getLogger(QuickSendFragment::class.java)

        /**
         * Bundle keys written by QuickSendBuilder and read in onCreateView; both sides must use
         * these same constants.
         */
        private const val ARG_TITLE_RES = "TITLE_RES"
        private const val ARG_EDUCATION_TITLE = "EDUCATION_TITLE"
        private const val ARG_EDUCATION_MESSAGE = "EDUCATION_MESSAGE"
        private const val ARG_NOTEBOOK_GUID = "NOTEBOOK_GUID"
        private const val ARG_TAGS = "TAG_NAME_LIST"
        private const val ARG_EDITABLE = "EDITABLE"
        private const val ARG_PICKER_FILTER = "PICKER_FILTER"
        private const val ARG_PICKER_OPEN = "PICKER_OPEN"
        private const val ARG_SHOW_PROGRESS = "SHOW_PROGRESS"
    }
}
