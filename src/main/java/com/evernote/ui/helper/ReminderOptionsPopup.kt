/*
 * Shows a modal three-row list popup of checkboxes anchored to a view, and turns the user's
 * toggles into a stream of reminder display options. Subscribing to observeOptions runs
 * PopupSubscriber, which builds, sizes and shows the popup. The adapter keeps the latest options
 * in current, and each checkbox listener emits an updated copy through the emitter. Dismissing the
 * popup or detaching the anchor view completes the stream.
 */
package com.evernote.ui.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.ListPopupWindow
import com.obnevio.oldEverTask.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import com.jakewharton.rxbinding2.view.RxView
import kotlin.math.max

object ReminderOptionsPopup {
    /**
     * Emits the given options first and then each changed set, and distinctUntilChanged drops a
     * toggle that yields an equal value. replay(1).refCount lets several subscribers share one
     * popup, and a late subscriber receives the latest value.
     */
    fun observeOptions(view: View, options: ReminderDisplayOptions): Observable<ReminderDisplayOptions> = Observable.create(PopupSubscriber(view, options))
            .takeUntil(RxView.detaches(view).take(1L))
            .startWith(options)
            .distinctUntilChanged()
            .replay(1).refCount()

    private class PopupSubscriber(private val view: View,
                                  private val options: ReminderDisplayOptions)
        : ObservableOnSubscribe<ReminderDisplayOptions> {

        override fun subscribe(emitter: ObservableEmitter<ReminderDisplayOptions>) {
            val context = view.context
            val adapter = OptionsAdapter(emitter)
            val popup = ListPopupWindow(context).apply {
                anchorView = view
            }

            // Widest row plus its margins becomes the popup width
            var maxWidth = 0
            if (adapter.count > 0) {
                val parent = FrameLayout(context)
                val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                // One row view is inflated and then passed back as convertView for each later
                // position, so the loop rebinds a single view instead of inflating one per row.
                // The UNSPECIFIED specs let the row report its natural width.
                var tmp: View = adapter.getView(0, null, parent)
                for (i in 1 until adapter.count) {
                    tmp = adapter.getView(i, tmp, parent)
                    tmp.measure(widthSpec, heightSpec)
                    // The cast holds because the row was inflated with the FrameLayout as parent,
                    // which gives it FrameLayout layout params, and those carry margins.
                    val layoutParams = tmp.layoutParams as ViewGroup.MarginLayoutParams
                    maxWidth = max(maxWidth, tmp.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin)
                }
            }

            with (popup) {
                width = maxWidth
                // Shifts the popup left so its right edge lines up with the anchor's right edge;
                // for a 300 px popup on a 100 px anchor the offset is -200.
                horizontalOffset = -width + view.width
                setAdapter(adapter)
                isModal = true
                setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        emitter.onComplete()
                    }
                })

                show()
            }
        }

        // Maps positions 0, 1 and 2 to the sort, upcoming and completed checkboxes. current starts
        // from the passed options and accumulates every toggle, so each emission carries all
        // changes made so far.
        private inner class OptionsAdapter(private val emitter: ObservableEmitter<ReminderDisplayOptions>) : BaseAdapter() {
            private var current = options

            override fun getCount(): Int = 3

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getItem(position: Int): Any = position

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                if (view == null) {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.reminder_order_popup_window_item, parent, false)
                }

                with (view!!.findViewById<CompoundButton>(R.id.checkBox)) {
                    // The old listener is cleared before isChecked is set, so setting the state on
                    // a reused view does not fire a listener and emit a value.
                    this.setOnCheckedChangeListener(null)
                    when (position) {
                        0 -> {
                            isChecked = options.sort == NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS
                            setText(R.string.sort_by_date)
                            setOnCheckedChangeListener(SortCheckListener())
                        }
                        1 -> {
                            isChecked = options.showUpcoming
                            setText(R.string.show_upcoming)
                            setOnCheckedChangeListener(UpcomingCheckListener())
                        }
                        2 -> {
                            isChecked = options.showCompleted
                            setText(R.string.show_completed)
                            setOnCheckedChangeListener(CompletedCheckListener())
                        }
                        else -> throw IndexOutOfBoundsException("Position $position not implemented")
                    }
                }

                return view
            }

            private inner class SortCheckListener : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // Checked means date-section sort and unchecked means notebook sort, so this
                    // checkbox only switches between these two criteria.
                    current = current.copy(sort = if (isChecked) {
                        NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS
                    } else {
                        NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK
                    })
                    emitter.onNext(current)
                }
            }

            private inner class UpcomingCheckListener : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // Copying current keeps the other two fields as the user last left them; after
                    // checking sort and then upcoming, the emitted value has
                    // BY_REMINDER_DATE_SECTIONS and showUpcoming true.
                    current = current.copy(showUpcoming = isChecked)
                    emitter.onNext(current)
                }
            }

            private inner class CompletedCheckListener : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    current = current.copy(showCompleted = isChecked)
                    emitter.onNext(current)
                }
            }
        }
    }
}
