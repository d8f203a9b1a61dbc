/*
 * Bottom sheet that lists the options of one request and reports the chosen one. onCreate reads
 * the correlation ID and option array from arguments, and onViewCreated attaches a list whose
 * adapter is built lazily from them. Tapping an option calls the parent fragment's
 * OptionSelectListener with the correlation ID and the option, then dismisses the sheet. onStart
 * opens the sheet fully and dismisses it once it collapses or hides.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.oldEverTask.R

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {
    private lateinit var correlationId: String
    private lateinit var options: Array<OptionsPopupOption>
    /**
     * Lazy so the adapter is built only after onCreate has set both lateinit fields. If the parent
     * fragment is not an OptionSelectListener, the choice is dropped but the sheet still closes.
     */
    private val adapterLazy: Lazy<TemplateOptionsBottomSheetAdapter> = lazy {
        TemplateOptionsBottomSheetAdapter(options) { option ->
            (parentFragment as? OptionSelectListener)?.onOptionSelected(correlationId, option)
            dismiss()
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: a missing bundle, correlation ID or options array throws
        // here.
        correlationId = arguments!!.getString("SI_CORRELATION_ID_KEY")!!
        options = arguments!!.getParcelableArray("SI_OPTIONS_KEY") as Array<OptionsPopupOption>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.template_options_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The sheet container is the parent of this fragment's view; it is looked up in onStart,
        // once the dialog's view is attached.
        val bottomSheet = view?.parent as? View
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Opening fully and dismissing on collapse means any drag down closes the sheet
            // instead of leaving it half shown.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            dismiss()
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            dismiss()
                        }
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler: RecyclerView = requireView().findViewById(R.id.option_item_scroll_view)
        // The list never changes size after it is set, so fixed size is declared.
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = adapterLazy.value
    }
}
