/*
 * Once the accumulated state is closing it is kept and newer states are ignored; otherwise the
 * newest state replaces it.
 */
package com.evernote.android.ce.formdialogrequest

import io.reactivex.functions.BiFunction

object ResponseSelector : BiFunction<FormDialogRequestState, FormDialogRequestState, FormDialogRequestState> {

    override fun apply(t1: FormDialogRequestState, t2: FormDialogRequestState): FormDialogRequestState {
        return if (t1.close) {
            t1
        } else {
            t2
        }
    }
}
