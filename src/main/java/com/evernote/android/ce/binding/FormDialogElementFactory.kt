/*
 * Points Moshi at FormDialogElementJsonAdapter for FormDialogElement types; returning null passes
 * others on.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class FormDialogElementFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Matches FormDialogElement and any of its supertypes.
        if (Types.getRawType(type).isAssignableFrom(FormDialogElement::class.java)) {
            return FormDialogElementJsonAdapter(moshi)
        }
        return null
    }
}
