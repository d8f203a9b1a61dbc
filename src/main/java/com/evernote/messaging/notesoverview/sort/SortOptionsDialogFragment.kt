/*
 * Shows three sort choices (date shared, title, shared by) and marks the current one with a green
 * checked style. Tapping a choice marks it and sends a new MessageAttachmentGroupOrder to the
 * target fragment through onActivityResult, then dismisses. onCreateDialog inflates the layout
 * into rootView. onCreateView then returns that same view so that onViewCreated can wire the click
 * listeners and highlight the order passed in the arguments. The fragment lifecycle calls
 * onCreateDialog before onCreateView, which is why rootView is already initialized when
 * onCreateView reads it.
 */
package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import attachment.getMessageAttachmentGroupOrder
import attachment.setMessageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.obnevio.oldEverTask.R
import org.jetbrains.anko.AnkoLogger

class SortOptionsDialogFragment : DialogFragment(), AnkoLogger, View.OnClickListener {

    /**
     * Inflated in onCreateDialog and reused by onCreateView and onViewCreated.
     */
    private lateinit var rootView: View

    override fun onClick(v: View?) {
        val args = arguments!!
        // Each id maps to a SortOrder ordinal (date shared 0, title 1, shared by 2), and -1 marks
        // a tap that is ignored. The enum's declaration order must match these numbers.
        var order = -1
        if (v != null) {
            when (v.id) {
                R.id.options_sort_date_shared -> order = 0
                R.id.options_shared_by -> order = 2
                R.id.options_title -> order = 1
                else -> {}
            }
            if (order != -1) {
                // Only the three option ids get past the check above, and each of them was looked
                // up as a TextView in onViewCreated.
                val textView = v as TextView
                textView.setTextColor(resources.getColor(R.color.task_green))
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.redesign_ic_mine_checked),
                    null
                )
                val intent = Intent()

                val bundle = Bundle()
                // Only the sort key changes; the reverse flag is copied from the incoming order.
                // For example, (title, reverse=true) followed by a tap on date shared gives
                // (values()[0], true).
                bundle.setMessageAttachmentGroupOrder(
                    MessageAttachmentGroupOrder(
                        MessageAttachmentGroup.SortOrder.values()[order],
                        args.getMessageAttachmentGroupOrder().reverse
                    )
                )
                intent.putExtras(bundle)
                // The result goes straight to the target fragment. With no target set, nothing is
                // delivered, but the dialog still dismisses.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and kept in rootView so that onCreateView can hand back the same
        // view.
        rootView = inflater.inflate(R.layout.redesign_sort_options_dialog, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val dialog = builder.setView(rootView).create()

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment calls onViewCreated only for a non-null view, so returning rootView here is
        // what makes the listener setup run.
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.options_sort_date_shared).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.options_title).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.options_shared_by).setOnClickListener(this)
        val stringId: Int

        // Reverses the mapping used in onClick, turning the passed-in ordinal back into the id of
        // the option to highlight.
        val sortedBy = arguments!!.getMessageAttachmentGroupOrder().orderType.ordinal
        if (sortedBy == -1) {
            return
        }
        when (sortedBy) {
            0 -> {
                stringId = R.id.options_sort_date_shared
            }
            1 -> {
                stringId = R.id.options_title
            }
            2 -> {
                stringId = R.id.options_shared_by
            }
            else -> {
                stringId = -1
            }
        }
        // The current choice gets the same checked drawable and green text that onClick applies to
        // a newly tapped option.
        val sortedByView = rootView.findViewById<View>(stringId) as TextView

        sortedByView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(R.drawable.redesign_ic_mine_checked),
            null
        )
        sortedByView.setTextColor(resources.getColor(R.color.task_green))
    }
}
