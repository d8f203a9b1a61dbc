package app.attachment

import android.os.Bundle
import android.os.Parcelable
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import kotlin.reflect.KProperty

/**
 * Reads and writes one bundle value under [key], or under the property's name when [key] is null.
 */
private abstract class BundleValueAccessor(private val key: String?) {
    abstract fun c(bundle: Bundle, key: String): Any?

    abstract fun e(bundle: Bundle, key: String?, value: Any?)

    fun a(bundle: Bundle, property: KProperty<*>): Any? = c(bundle, key ?: property.name)

    fun b(bundle: Bundle, property: KProperty<*>, value: Any?) = e(bundle, key ?: property.name, value)
}

// reads and writes the value as a Parcelable under the key given by the property
private val accessor: BundleValueAccessor = object : BundleValueAccessor(null) {
    override fun c(bundle: Bundle, key: String): Any? = bundle.getParcelable<Parcelable>(key)

    // A value that is not a Parcelable fails the cast with ClassCastException.
    override fun e(bundle: Bundle, key: String?, value: Any?) = bundle.putParcelable(key, value as Parcelable?)
}

/**
 * Reads null when the bundle has nothing stored under the key.
 */
var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder?
	get() = accessor.a(this, Bundle::messageAttachmentGroupOrder) as MessageAttachmentGroupOrder?
	set(value) {
		accessor.b(this, Bundle::messageAttachmentGroupOrder, value)
	}
