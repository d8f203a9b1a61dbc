/*
 * Adds nullable screenTitle and forwardedExtras properties to Bundle. Each is delegated to a
 * BundleProperty that reads and writes through the bundle's matching typed getter and putter.
 */
package app.extras

import android.os.Bundle

import app.delegates.BundleProperty

var Bundle.screenTitle: CharSequence? by object : BundleProperty<CharSequence>(null) {
    override fun read(bundle: Bundle, key: String): CharSequence? {
        return bundle.getCharSequence(key)
    }

    override fun write(bundle: Bundle, key: String, value: CharSequence) {
        bundle.putCharSequence(key, value)
    }
}

var Bundle.forwardedExtras: Bundle? by object : BundleProperty<Bundle>(null) {
    override fun read(bundle: Bundle, key: String): Bundle? {
        return bundle.getBundle(key)
    }

    override fun write(bundle: Bundle, key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }
}
