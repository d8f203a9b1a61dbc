/*
 * Receives tags from an HTML-to-spanned conversion of a table's markup and writes the results
 * straight into the table view group passed to the constructor. Each en-media tag becomes a
 * DraftResource appended to the group's resource list. Any tag found in the group's block-tag map
 * marks the group as having no text cell.
 */
package com.evernote.note.composer.richtext.Views;

import android.net.Uri;
import android.text.Editable;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.publicinterface.ProviderUris;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Collects the en-media resources found in a table's markup and clears the text-cell flag on block tags.
 */
class EnMediaTagHandler implements HtmlToSpannedConverter.TagHandler {
    final TableViewGroup viewGroup;

    EnMediaTagHandler(TableViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack) throws SAXException {
        if ("en-media".equalsIgnoreCase(tag) && parser != null) {
            // A missing hash or type attribute comes back from the parser as null, so trim raises
            // an exception here. The resource URI combines the note fragment's user id, linked
            // flag and note guid with this hash.
            String hash = parser.getAttributeValue(null, "hash").trim();
            String type = parser.getAttributeValue(null, "type").trim();
            Uri uri = ProviderUris.ResourceUriFactory.buildNoteResourceUri(this.viewGroup.noteFragment.getAccount().getUserId(), this.viewGroup.noteFragment.isLinkedNote(), this.viewGroup.noteFragment.getNoteGuid(), hash);
            DraftResource resource = new DraftResource(uri, hash.getBytes(), type);
            // The list is created on the first media tag, so it stays null for a table with no
            // media.
            if (this.viewGroup.resources == null) {
                this.viewGroup.resources = new ArrayList<>();
            }
            this.viewGroup.resources.add(resource);
        }
        // This check runs for every tag, opening and closing alike, not only for en-media.
        if (TableViewGroup.BLOCK_TAGS.containsKey(tag)) {
            this.viewGroup.hasTextCell = false;
        }
    }
}
