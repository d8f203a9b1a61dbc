/*
 * Turns each cursor row into a DraftResource built with the stored local flag. When the row gives
 * no URI, it fills one in from the account's user ID, the local flag, the resource's note GUID and
 * its hash hex.
 */
package com.evernote.note.composer.richtext;

import android.database.Cursor;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;
import query.Converter;

public final class DraftResourceConverter implements Converter<DraftResource> {
        public final boolean isLocal;
        public final Account account;

        public DraftResourceConverter(boolean isLocal, Account account) {
            this.isLocal = isLocal;
            this.account = account;
        }

        @Override
        public final DraftResource convert(Cursor cursor) {
            final boolean isLocal = this.isLocal;
            final Account account = this.account;

            final DraftResource resource = new DraftResource(cursor, isLocal);
            // A row that already carries a URI keeps it unchanged, and the account is not read.
            if (resource.getUri() == null) {
                resource.setUri(ProviderUris.ResourceUriFactory.buildNoteResourceUri(account.getUserId(), isLocal, resource.noteGuid, resource.getHashHex()));
            }
            return resource;
        }
    }
