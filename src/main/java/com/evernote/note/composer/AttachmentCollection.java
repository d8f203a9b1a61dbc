package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.jsexec.AttachmentCe;
import com.evernote.util.MimeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import logging.Logger2;

/**
 * Keeps the attachments of a note, grouped by a group key and indexed by their reference,
 * and tracks the size of all attachments and of the image attachments.
 */

public class AttachmentCollection implements Iterable<Attachment> {

    static {
        new Logger2(AttachmentCollection.class.getSimpleName(), null);
    }

    /**
     * This map maps a group key to the attachments added under it.
     */
    protected LinkedHashMap<String, List<Attachment>> attachmentsByGroup
            = new LinkedHashMap<String, List<Attachment>>();

    /**
     * This map maps the reference of an attachment to the attachment. It holds the same
     * attachments as the lists in the {@link #attachmentsByGroup} map; each reference appears
     * only once.
     */
    protected LinkedHashMap<String, Attachment> attachmentsByGuid
            = new LinkedHashMap<String, Attachment>();

    /**
     * The size of all attachments with an image mime type.
     */
    protected long pendingSize = 0;

    /**
     * The size of all attachments.
     */
    protected long totalSize = 0;

    /**
     * Returns a live view in insertion order, so later adds and removes show through it.
     */
    public Collection<Attachment> getAttachments() {
        return attachmentsByGuid.values();
    }

    public List<Attachment> getAttachmentsByGroup(@Nullable String group) {
        if (group == null) {
            return Collections.emptyList();
        }
        // An unknown group gives null, not an empty list.
        return attachmentsByGroup.get(group);
    }

    public AttachmentCe getCeAttachment(@Nullable String recognitionHash,
                                        @Nullable String contentHash) {
        if (recognitionHash == null || contentHash == null) {
            return null;
        }

        // Entries are looked up by contentHash and must also match recognitionHash; any mismatch
        // or non-Ce entry gives null.
        final Attachment attachment = attachmentsByGuid.get(contentHash);
        if (attachment instanceof AttachmentCe &&
                attachment.getHashHex().equals(recognitionHash)) {
            return (AttachmentCe) attachment;
        }

        return null;
    }

    /**
     * Clears both maps and resets the sizes.
     */
    public void clear() {
        attachmentsByGroup.clear();
        attachmentsByGuid.clear();
        // Both sizes go back to zero together with the maps, so they keep matching the stored
        // entries.
        pendingSize = totalSize = 0;
    }

    @Nullable
    public Attachment getAttachment(@Nullable String guid) {
        if (guid == null) {
            return null;
        }
        return attachmentsByGuid.get(guid);
    }

    /**
     * Returns the number of stored attachments
     */
    public int getCount() {
        return attachmentsByGuid.size();
    }

    /**
     * @return the total size of all attachments
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * @return the size of all image attachments.
     */
    public long getPendingSize() {
        return pendingSize;
    }

    /**
     * Searches for the attachment with the given reference and returns its hash.
     */
    @Nullable
    public String findGuid(@NonNull String reference) {
        for (final Attachment attachment : this) {
            if (attachment instanceof AttachmentCe) {
                final AttachmentCe attachmentCe = (AttachmentCe) attachment;
                if (attachmentCe.reference.equals(reference)) {
                    return attachment.getHashHex();
                }
            }
        }
        return null;
    }

    /**
     * Returns {@code true} if no attachments were added to the collection.
     */
    public boolean isEmpty() {
        // Checks the group map, which drops a group once its last entry is removed.
        return attachmentsByGroup.size() == 0;
    }

    /**
     * Iterates over all attachments in insertion order; removal is not supported.
     */
    @Override
    public Iterator<Attachment> iterator() {
        final Iterator<Attachment> iterator = attachmentsByGuid.values().iterator();
        final Iterator<Attachment> retval = new Iterator<Attachment>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Attachment next() {
                return iterator.next();
            }

            @Override
            public void remove() {
                // We don't support removal, use remove2 instead!
                throw new UnsupportedOperationException();
            }
        };
        return retval;
    }

    /**
     * Adds a new attachment under the given group. Only {@link AttachmentCe} attachments are
     * added, and an attachment whose reference is already present is not added again.
     */
    public void add(@NonNull Attachment data, @NonNull String group) {
        // Entries that are not AttachmentCe are dropped silently, which lets remove2 and findGuid
        // cast without a check.
        if (!(data instanceof AttachmentCe)) {
            return;
        }

        final AttachmentCe attachmentCe = (AttachmentCe) data;
        // The reference is the key in attachmentsByGuid. A duplicate reference is ignored even
        // when the group differs, and then neither size is counted twice.
        final String reference = attachmentCe.reference;
        // Attachment already added?
        if (attachmentsByGuid.containsKey(reference)) {
            return;
        }

        List<Attachment> dataList = attachmentsByGroup.get(group);
        if (dataList == null) {
            dataList = new LinkedList<Attachment>();
            attachmentsByGroup.put(group, dataList);
        }
        dataList.add(data);
        attachmentsByGuid.put(reference, data);

        final String type = attachmentCe.mime;
        final long length = attachmentCe.length;

        // Example: adding a 300-byte image and then a 200-byte text file gives a total of 500 and
        // a pending size of 300.
        totalSize += length;

        // Update internal counters
        if (MimeUtil.isImageMimeType(type)) {
            pendingSize += length;
        }
    }

    /**
     * Removes the attachment with the given reference from both maps and updates the sizes.
     */
    @Nullable
    public Attachment remove2(@NonNull String group, @NonNull String reference) {
        // The entry is taken out of the reference map only when it is also found in the given
        // group, so both maps keep holding the same entries.
        final Attachment attachment = attachmentsByGuid.get(reference);
        final List<Attachment> files = attachmentsByGroup.get(group);

        // When nothing was found the sizes are left unchanged and the result is null.
        if (files == null || attachment == null || !files.remove(attachment)) {
            return null;
        }
        attachmentsByGuid.remove(reference);
        final AttachmentCe attachmentCe = (AttachmentCe) attachment;

        final String type = attachmentCe.mime;
        // The length is negated, so the additions below undo the amounts that add() counted.
        final long length = -attachmentCe.length;

        totalSize += length;

        // Update internal counters
        if (MimeUtil.isImageMimeType(type)) {
            pendingSize += length;
        }

        // If there are no more attachments in this group - clean up!
        if (files.isEmpty()) {
            // Removing an empty group keeps isEmpty() in step with the group map.
            attachmentsByGroup.remove(group);
        }
        return attachment;
    }
}
