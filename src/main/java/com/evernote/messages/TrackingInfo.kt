/*
 * Two tracking flags, both false unless set when the object is built.
 */
package com.evernote.messages

data class TrackingInfo(
    val trackCtaClick: Boolean = false,
    val trackCloseButtonClick: Boolean = false
)
