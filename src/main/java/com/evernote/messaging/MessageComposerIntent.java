/*
 * Collects the extras for opening a chat thread or a sharing screen in one Intent held by a
 * Builder, and picks the target activity when build is called. Several setters are plain aliases
 * of others. A few depend on call order: setIsOutbound acts only on a thread id already set, and
 * setNotebookGuid fills the attachment extras only when no attachment guid was set before. The
 * sharing flags are not extras; they only choose the activity in build, with profile sharing
 * taking precedence over sharing, and either one over MessageThreadActivity.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.sharing.NewSharingActivity;
import com.evernote.sharing.profile.ProfileSharingActivity;

/**
 * Builds the intent that opens the chat composer (a new or existing thread, optionally with a note
 * or notebook attached) or, for a share, the sharing screen. The extras are the keys that
 * MessageThreadChatFragment, NewSharingFragment and ProfileSharingActivity read.
 */
public final class MessageComposerIntent {

    /**
     * No instances are made; only the nested Builder is used.
     */
    private MessageComposerIntent() {
    }

    public static class Builder {
        private final Context context;
        /**
         * Extras build up here across setter calls. Setters that write the same key overwrite each
         * other; for example, setGuid and setNotebookGuid both end up in setNotebookGuid.
         */
        private final Intent intent = new Intent();
        private boolean sharing;
        private boolean profileSharing;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIsNew(boolean isNew) {
            intent.putExtra("EXTRA_IS_NEW", isNew);
            return this;
        }

        public Builder setThreadId(long threadId) {
            intent.putExtra("ExtraThreadId", threadId);
            return this;
        }

        /** An outbound thread id stands for a pending thread, otherwise for a thread of the service. */
        public Builder setIsOutbound(boolean outbound) {
            // Call this after setThreadId. With false, the id moves from "ExtraThreadId" to
            // "ExtraOutboundThreadId": setThreadId(42).setIsOutbound(false) leaves only
            // ExtraOutboundThreadId=42. With true, or with no id set yet, nothing changes.
            if (!outbound && intent.hasExtra("ExtraThreadId")) {
                intent.putExtra("ExtraOutboundThreadId", intent.getLongExtra("ExtraThreadId", -1));
                intent.removeExtra("ExtraThreadId");
            }
            return this;
        }

        public Builder setAttachmentType(int attachmentType) {
            intent.putExtra("ExtraAttachmentType", attachmentType);
            return this;
        }

        public Builder setAttachmentGuid(String guid) {
            intent.putExtra("ExtraAttachmentGuid", guid);
            return this;
        }

        public Builder setGuid(String guid) {
            return setNotebookGuid(guid);
        }

        /** The notebook of the attached note or, with no note set before, the attached notebook. */
        public Builder setNotebookGuid(String notebookGuid) {
            intent.putExtra("EXTRA_NOTEBOOK_GUID", notebookGuid);
            // When attaching a note, call setAttachmentGuid first, and then only the notebook guid
            // is recorded. Otherwise this guid also becomes the attachment guid and the
            // attachment's linked notebook guid.
            if (!intent.hasExtra("ExtraAttachmentGuid")) {
                intent.putExtra("ExtraAttachmentGuid", notebookGuid);
                intent.putExtra("ExtraAttachmentLinkedNBGuid", notebookGuid);
            }
            return this;
        }

        public Builder setNotebookTitle(String title) {
            intent.putExtra("ExtraNotebookTitle", title);
            return this;
        }

        public Builder setAttachmentTitle(String title) {
            intent.putExtra("ExtraAttachmentTitle", title);
            return this;
        }

        public Builder setTitle(String title) {
            return setAttachmentTitle(title);
        }

        public Builder setIsLinked(boolean linked) {
            intent.putExtra("EXTRA_IS_LINKED", linked);
            return this;
        }

        public Builder setLinked(boolean linked) {
            return setIsLinked(linked);
        }

        public Builder setIsBusiness(boolean business) {
            intent.putExtra("EXTRA_IS_BUSINESS", business);
            return this;
        }

        public Builder setBusiness(boolean business) {
            return setIsBusiness(business);
        }

        public Builder setForceNoTabs(boolean forceNoTabs) {
            intent.putExtra("EXTRA_FORCE_NO_TABS", forceNoTabs);
            return this;
        }

        public Builder setOpenNotesFullscreen(boolean fullscreen) {
            intent.putExtra("EXTRA_OPEN_NOTES_IN_FULLSCREEN", fullscreen);
            return this;
        }

        public Builder setFragmentId(int fragmentId) {
            intent.putExtra("FRAGMENT_ID", fragmentId);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            return setFragmentId(requestCode);
        }

        /** Opens the sharing screen instead of the chat composer. */
        public Builder setShareNotebook(boolean share) {
            // The flag is ORed in, so once any call sets it to true, a later false leaves it set;
            // setStartWithSharing shares the same flag.
            sharing |= share;
            return this;
        }

        public Builder setStartWithSharing(boolean share) {
            sharing |= share;
            return this;
        }

        public Builder setIsProfileSharing(boolean profile) {
            profileSharing = profile;
            return this;
        }

        public Builder setIsShared(boolean shared) {
            intent.putExtra("EXTRA_IS_SHARED", shared);
            return this;
        }

        public Builder setIsSpaceNote(boolean spaceNote) {
            intent.putExtra("EXTRA_IS_SPACE_NOTE", spaceNote);
            return this;
        }

        public Intent build() {
            Class<?> target = profileSharing ? ProfileSharingActivity.class
                    : sharing ? NewSharingActivity.class : MessageThreadActivity.class;
            // The builder's own intent never gets a component; only the returned copy is pointed
            // at the chosen activity.
            return new Intent(intent).setClass(context, target);
        }
    }
}
