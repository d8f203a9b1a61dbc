/*
 * Turns text-change and dismiss events into a stream of form states. Each text input gets its own
 * debounced stream seeded with its initial value, and the streams are merged into an id-to-value
 * map. That map is combined with a dismissed flag to build the response, the close flag and the
 * submit permission. A scan then holds the first closing state, so later edits cannot replace it.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * ViewModel that collects the values entered into a form dialog and builds its response
 */
class FormDialogRequestViewModel(
    private val request: FormDialogRequest
) : ObservableViewModel<FormDialogRequestState, FormDialogRequestEvent>() {

    override fun onCreate() {

        // Example: typing three characters 100 ms apart emits one event holding all three, 200 ms
        // after the last; startWith lets combineLatest emit before any typing.
        val textChanges = request.formElements
            .filterIsInstance<FormDialogElementTextInput>()
            .map { formDialogElement ->
                observeUiEvents()
                    .ofType(FormDialogRequestEvent.TextChanged::class.java)
                    .filter { it.id == formDialogElement.id }
                    .share()
                    .debounce(TIME_DEBOUNCE_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .startWith(FormDialogRequestEvent.TextChanged(id = formDialogElement.id, text = formDialogElement.initialValue))
            }
            .let { Observable.combineLatest(it, TextChangeMapBuilder) }

        // Starts as false so a combined state exists before any dismiss; every later Dismissed
        // maps to true.
        val submitMapper = observeUiEvents()
            .ofType(FormDialogRequestEvent.Dismissed::class.java)
            .map(SubmitEventMapper)
            .startWith(false)

        val observable = Observable.combineLatest(submitMapper, textChanges,
            BiFunction<Boolean, Map<String, Element>, FormDialogRequestState> { clicked, textChangeEvents ->
                FormDialogRequestState(
                    response = FormDialogResponse(
                        correlationId = request.correlationId,
                        result = if (clicked) { FormSubmitResult.SUBMITTED } else { FormSubmitResult.CANCELLED },
                        values = HashMap(textChangeEvents).apply {
                            // Added after the entered values, so this entry replaces any element
                            // whose id is access.
                            put("access", Element(HACK_ACCESS_VALUE))
                        }
                    ),
                    close = clicked,
                    allowSubmit = areRequiredFieldsFilled(textChangeEvents)
                )
            }).scan(ResponseSelector)

        bindState(observable)
    }

    /**
     * Every required text input needs a non-empty value; one absent from the map counts as empty,
     * and optional inputs always pass.
     */
    private fun areRequiredFieldsFilled(elements: Map<String, Element>): Boolean {
        return request.formElements.asSequence()
            .filterIsInstance<FormDialogElementTextInput>()
            .all { elementTextInput ->
                !elementTextInput.isRequired || !elements[elementTextInput.id]?.value.isNullOrEmpty()
            }
    }

    companion object {
        private const val TIME_DEBOUNCE_MILLISECONDS = 200L
        // Value always sent under the "access" key of the response
        private const val HACK_ACCESS_VALUE = "private"
    }
}
