/*
 * An immutable sender record: user id, optional photo URL and name, and last send time.
 */
package com.evernote.messaging.notesoverview

data class AttachmentSender(val userId: Int,
                            val photoUrl: String?,
                            val contactName: String?,
                            val lastSendDate: Long)
