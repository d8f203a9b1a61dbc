/*
 * Models one shared attachment seen in a message thread: it holds the attachment's guid, title,
 * store URLs, owner id and type, plus the sending contact, thread id, send time and joined flag.
 * Only guid, title, the two URLs, a null in the shard slot and the owner id are handed to
 * PageRenderer. Equality and hashing are by value over every field, and the contact name is the
 * only field that can change after construction.
 */
package com.evernote.messaging

import app.account.ContactType
import app.message.AttachmentType

/**
 * contactName is a var so that setContactName can fill it in later; every other property is fixed
 * when the item is built.
 */
class SharedWithMeItem(private val guid: String, private val title: String, private val noteStoreUrl: String?, private val webPrefixUrl: String?, shardId: String?, private val ownerUserId: Int, private val messageThreadId: Long, private var contactName: String?, private val contactId: String?, private val contactPhotoUrl: String?, private val contactType: ContactType?, private val sentAt: Long, private val joined: Boolean, private val type: AttachmentType) : PageRenderer(guid, title, noteStoreUrl, webPrefixUrl, null, ownerUserId) {

    // The given shard id is not kept; the parent also receives null for it
    private val shardId: String? = null

    fun getContactId(): String? {
        return contactId
    }

    fun getContactName(): String? {
        return contactName
    }

    /**
     * Folds the same fourteen fields that equals compares, in the same order, by multiplying the
     * running value by 31 and adding each field's hash, with null counting as 0; Int overflow
     * wraps silently.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (noteStoreUrl?.hashCode() ?: 0)
        result = 31 * result + (webPrefixUrl?.hashCode() ?: 0)
        result = 31 * result + (shardId?.hashCode() ?: 0)
        result = 31 * result + ownerUserId
        result = 31 * result + messageThreadId.hashCode()
        result = 31 * result + (contactName?.hashCode() ?: 0)
        result = 31 * result + if (contactId == null) 0 else contactId.hashCode()
        result = 31 * result + if (contactPhotoUrl == null) 0 else contactPhotoUrl.hashCode()
        result = 31 * result + if (contactType == null) 0 else contactType.hashCode()
        result = 31 * result + sentAt.hashCode()
        // joined adds 1 or 0, so two items that differ only in joined end with hashes 31 apart,
        // because the type step multiplies by 31 once more.
        result = 31 * result + if (joined) 1 else 0
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * Compares all fields after a same-reference shortcut. Because contactName takes part here and
     * in hashCode, renaming an item that is already a key in a hash-based collection leaves it
     * filed under its old hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedWithMeItem) return false
        return guid == other.guid
                && title == other.title
                && noteStoreUrl == other.noteStoreUrl
                && webPrefixUrl == other.webPrefixUrl
                && shardId == other.shardId
                && ownerUserId == other.ownerUserId
                && messageThreadId == other.messageThreadId
                && contactName == other.contactName
                && contactId == other.contactId
                && contactPhotoUrl == other.contactPhotoUrl
                && contactType == other.contactType
                && sentAt == other.sentAt
                && joined == other.joined
                && type == other.type
    }

    fun getContactPhotoUrl(): String? {
        return contactPhotoUrl
    }

    fun getContactType(): ContactType? {
        return contactType
    }

    fun getGuid(): String {
        return guid
    }

    fun isJoined(): Boolean {
        return joined
    }

    fun getMessageThreadId(): Long {
        return messageThreadId
    }

    fun getNoteStoreUrl(): String? {
        return noteStoreUrl
    }

    fun getOwnerUserId(): Int {
        return ownerUserId
    }

    fun getSentAt(): Long {
        return sentAt
    }

    /**
     * Returns null for every instance, whatever shard id was passed in.
     */
    fun getShardId(): String? {
        return shardId
    }

    fun getTitle(): String {
        return title
    }

    fun getType(): AttachmentType {
        return type
    }

    /**
     * This is the only mutator, and it changes what equals and hashCode return for this item.
     */
    fun setContactName(contactName: String?) {
        this.contactName = contactName
    }

    override fun toString(): String {
        return "SharedWithMeItem(guid=$guid, title=$title, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, shardId=$shardId, ownerUserId=$ownerUserId, messageThreadId=$messageThreadId, contactName=$contactName, contactId=$contactId, contactPhotoUrl=$contactPhotoUrl, contactType=$contactType, sentAt=$sentAt, joined=$joined, type=$type)"
    }
}
