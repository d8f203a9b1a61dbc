package app.attachment

import android.os.Bundle
import android.os.Parcelable
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import kotlin.reflect.KProperty

/**
 * Reads and writes one bundle value under [key], or under the property's name when [key] is null.
 */
private abstract class BundleValueAccessor(private val key: String?) {
    abstract fun read(bundle: Bundle, key: String): Any?

    abstract fun write(bundle: Bundle, key: String?, value: Any?)

    fun readProperty(bundle: Bundle, property: KProperty<*>): Any? = read(bundle, key ?: property.name)

    fun writeProperty(bundle: Bundle, property: KProperty<*>, value: Any?) = write(bundle, key ?: property.name, value)
}

// reads and writes the value as a Parcelable under the key given by the property
private val accessor: BundleValueAccessor = object : BundleValueAccessor(null) {
    override fun read(bundle: Bundle, key: String): Any? = bundle.getParcelable<Parcelable>(key)

    // A value that is not a Parcelable fails the cast with ClassCastException.
    override fun write(bundle: Bundle, key: String?, value: Any?) = bundle.putParcelable(key, value as Parcelable?)
}

/**
 * Reads null when the bundle has nothing stored under the key.
 */
var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder?
	get() = accessor.readProperty(this, Bundle::messageAttachmentGroupOrder) as MessageAttachmentGroupOrder?
	set(value) {
		accessor.writeProperty(this, Bundle::messageAttachmentGroupOrder, value)
	}
