/*
 * Turns the sender lists from MessageUtil into states for the filter screen. onCreate binds one
 * stream. It starts with EMPTY, then a preview of at most three senders, merged with a full list
 * each time the view sends NoFilter. Any error is logged and replaced by EMPTY, which also ends
 * the stream.
 */
package com.evernote.messaging.notesoverview.filter

import android.util.Log
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.AttachmentSender
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import app.log2.LogRouter
import app.quavavio.FilterOption
import app.quavavio.SharedWithMeFilterState

class SharedWithMeFilterViewModel(
    private val messageUtil: MessageUtil
) : ObservableViewModel<SharedWithMeFilterState, FilterOption>() {

    override fun onCreate() {

        val previewList = messageUtil.previewAttachmentSenders(4)
                .toList()
                .toObservable()
                .map(PreviewListMapper)

        bindState(
            Observable.merge(
                    previewList.startWith(SharedWithMeFilterState.EMPTY),
                    observeUiEvents()
                            .flatMap {
                                // Each NoFilter event starts a new load of the full sender list,
                                // and its result is merged with the preview states.
                                when (it) {
                                    is FilterOption.NoFilter -> buildFilterState()
                                }
                            })
                    .doOnError(ErrorLogger)
                    .onErrorReturnItem(SharedWithMeFilterState.EMPTY))
    }

    private object PreviewListMapper : Function<List<AttachmentSender>, SharedWithMeFilterState> {
        override fun apply(t: List<AttachmentSender>): SharedWithMeFilterState {
            // For example, four senders give the first three and showViewAll true, three give all
            // three and false, and an empty list gives an empty state with false.
            val showViewAll = t.size > 3
            val attachmentSenderList = if (showViewAll) { t.subList(0, 3) } else { t }
            return SharedWithMeFilterState(attachmentSenderList, showViewAll)
        }
    }

    // The full list maps the whole data set of AttachmentSender objects to just be emitted to the view
    private object FullListMapper : Function<List<AttachmentSender>, SharedWithMeFilterState> {
        override fun apply(t: List<AttachmentSender>): SharedWithMeFilterState {
            return SharedWithMeFilterState(t, false)
        }
    }

    /**
     * toList waits for attachmentSenders to complete and then emits a single state that holds
     * every sender, with no "view all" button.
     */
    private fun buildFilterState(): Observable<SharedWithMeFilterState> =
        messageUtil.attachmentSenders()
            .toList()
            .toObservable()
            .map(FullListMapper)

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Logs the throwable at error level before onErrorReturnItem replaces it with EMPTY.
            LogRouter.log(Log.ERROR, null, t, null)
        }
    }
}
