// Stand-in for RxBinding 2's appcompat-v7 search view events: the served one binds the old support SearchView, the
// app's is androidx's. Emits the query now and at each change or submit.
package com.jakewharton.rxbinding2.support.v7.widget

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

class SearchViewQueryTextEvent(
    private val view: SearchView,
    private val queryText: CharSequence,
    private val isSubmitted: Boolean
) {
    fun view(): SearchView = view
    fun queryText(): CharSequence = queryText
    fun isSubmitted(): Boolean = isSubmitted
}

fun SearchView.queryTextChangeEvents(): Observable<SearchViewQueryTextEvent> = Observable.create { emitter ->
    MainThreadDisposable.verifyMainThread()
    val view = this
    emitter.onNext(SearchViewQueryTextEvent(view, view.query, false))
    view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            if (!emitter.isDisposed) emitter.onNext(SearchViewQueryTextEvent(view, newText, false))
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            if (!emitter.isDisposed) emitter.onNext(SearchViewQueryTextEvent(view, query, true))
            return true
        }
    })
    emitter.setDisposable(object : MainThreadDisposable() {
        override fun onDispose() {
            view.setOnQueryTextListener(null)
        }
    })
}
