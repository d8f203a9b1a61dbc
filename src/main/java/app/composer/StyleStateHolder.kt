/*
 * Keeps the latest style state, style value and enabled-state snapshots reported by the common
 * editor and passes each update on to registered listeners. updateStyles parses the state, value
 * and enabled sections of the incoming JSON with Gson, replacing each snapshot on its own, then
 * calls every listener with this holder so they read the fresh properties. Listeners are added
 * once each and can only be removed all together.
 */
package app.composer

import android.util.Log
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue
import com.google.gson.Gson

import java.util.ArrayList

import org.json.JSONObject

import app.log2.LogRouter

class StyleStateHolder {
	/**
	 * Registration order is notification order.
	 */
	private val listeners: ArrayList<StyleUpdateListener> = ArrayList()
	/**
	 * These start as empty defaults and are replaced only by updateStyles.
	 */
	var styleState: CommonEditorStyleState = CommonEditorStyleState()
		private set
	var styleValue: CommonEditorStyleValue = CommonEditorStyleValue()
		private set
	var enabledState: CommonEditorStyleEnabledState = CommonEditorStyleEnabledState()
		private set

	fun addListener(styleUpdateListener: StyleUpdateListener) {
		// Registering the same listener again is a no-op, with equality decided by the listener's
		// equals.
		if (listeners.contains(styleUpdateListener)) {
			return
		}
		if (LogRouter.isLoggable(Log.INFO, null)) {
			LogRouter.logUntagged(Log.INFO, null, null, "register: $styleUpdateListener")
		}
		listeners.add(styleUpdateListener)
	}

	fun removeAllListeners() {
		if (LogRouter.isLoggable(Log.INFO, null)) {
			LogRouter.logUntagged(Log.INFO, null, null, "removeAllListeners")
		}
		listeners.clear()
	}

	fun updateStyles(jsonObject: JSONObject) {
		val gson = Gson()
		if (LogRouter.isLoggable(Log.INFO, null)) {
			LogRouter.logUntagged(Log.INFO, null, null, "start updating common editor styles.")
		}
		val startTime: Long = System.currentTimeMillis()
		// Each section is parsed in its own try, so a missing or malformed section keeps the
		// previous snapshot while the others still update.
		try {
			this.styleState = gson.fromJson(jsonObject.getJSONObject("state").toString(), CommonEditorStyleState::class.java)
		} catch (e: Throwable) {
			LogRouter.log(Log.DEBUG, null, e, null)
		}
		try {
			this.styleValue = gson.fromJson(jsonObject.getJSONObject("value").toString(), CommonEditorStyleValue::class.java)
		} catch (e: Throwable) {
			LogRouter.log(Log.DEBUG, null, e, null)
		}
		try {
			this.enabledState = gson.fromJson(jsonObject.getJSONObject("enabled").toString(), CommonEditorStyleEnabledState::class.java)
		} catch (e: Throwable) {
			LogRouter.log(Log.DEBUG, null, e, null)
		}
		val endTime: Long = System.currentTimeMillis()
		if (LogRouter.isLoggable(Log.INFO, null)) {
			LogRouter.logUntagged(Log.INFO, null, null, "end updating common editor styles. costs " + (endTime - startTime) + " ms.")
		}
		if (jsonObject.has("module")) {
			jsonObject.optString("module")
		}
		if (jsonObject.has("version")) {
			jsonObject.optString("version")
		}
		// A listener that throws is caught and its stack trace printed, so later listeners are
		// still notified.
		for (styleUpdateListener in listeners) {
			try {
				if (LogRouter.isLoggable(Log.INFO, null)) {
					LogRouter.logUntagged(Log.INFO, null, null, "notify style update to $styleUpdateListener")
				}
				val notifyStart: Long = System.currentTimeMillis()
				styleUpdateListener.onStyleUpdated(this)
				if (LogRouter.isLoggable(Log.INFO, null)) {
					LogRouter.logUntagged(
						Log.INFO, null, null,
						"notifyUpdate costs " + (System.currentTimeMillis() - notifyStart) + " ms."
					)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
}
