/*
 * Gallery events; the only one carries a possibly null JS bridge message.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.JsMessage

sealed class GalleryEvent {
    data class HandleJsRequest(val message: JsMessage?) : GalleryEvent()
}
