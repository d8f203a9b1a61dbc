package app.attachment

import android.os.Bundle
import android.os.Parcelable
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder

// reads and writes the value as a Parcelable under the key given by the property
private val accessor: ni.a_2 = object : ni.a_2(null) {
    override fun c(bundle: Bundle, key: String): Any? = bundle.getParcelable<Parcelable>(key)

    // A value that is not a Parcelable fails the cast with ClassCastException.
    override fun e(bundle: Bundle, key: String?, value: Any?) = bundle.putParcelable(key, value as Parcelable)
}

/**
 * Reads null when the bundle has nothing stored under the key.
 */
var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder?
	get() = accessor.a(this, Bundle::messageAttachmentGroupOrder) as MessageAttachmentGroupOrder?
	set(value) {
		accessor.b(this, Bundle::messageAttachmentGroupOrder, value)
	}
