/*
 * Adapts a DraftNoteData to DefaultDraftSource by reading its public fields directly, and in
 * addResource copies its metadata onto a NoteMetaInfo. The binder keeps the draft reference it was
 * given, so later changes to that data show through every getter.
 */
package notes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;

import app.draft.DefaultDraftSource;
import app.content.ContentClass;
import logging.Logger2;

import java.util.List;

/**
 * Exposes a DraftNoteData as a draft source. Lists are returned as they are held, not copied.
 */
public abstract class DraftNoteBinder extends DefaultDraftSource {
    protected static final Logger2 log = Logger2.forClass(DraftNoteBinder.class);
    protected Context context;

    protected DraftNoteData draft;

    public DraftNoteBinder(DraftNoteData draft) {
        context = Evernote.getAppContext();
        this.draft = draft;
    }

    @Override
    public String getContentText() {
        return draft.body;
    }

    @Override
    public List<String> getTagNames() {
        return draft.tags;
    }

    @Override
    public List<DraftResource> getResources2() {
        return draft.resources;
    }

    /**
     * Copies text fields only when they are non-null, so existing values on destination survive
     * for missing ones; the content class is set unconditionally from draft.contentClass.
     */
    @Override
    public void addResource(NoteMetaInfo destination) {
        String noteTitle = draft.title;
        if(noteTitle != null){
            destination.setTitle2(noteTitle);
        }
        String subtitle = draft.subtitle;
        if(subtitle!=null){
            destination.setSubtitle(subtitle);
        }
        String author = draft.author;
        if(author!=null){
            destination.setAuthor(author);
        }
        String place = draft.place;
        if(place!=null){
            destination.setPlaceName(place);
        }
        destination.setContentClass(ContentClass.forName(draft.contentClass));

        // A position is set only when both coordinates are present, and its address starts as
        // Address.EMPTY.
        if(draft.latitude != null && draft.longitude != null)
            destination.setPosition(new Position(draft.latitude,draft.longitude))
                    .setAddress(Address.EMPTY);

        // Any one reminder date is enough to create a Reminder; the others are passed as null.
        if(draft.reminderStart != null || draft.reminderEnd != null || draft.reminderDone != null)
            destination.setReminder(new Reminder(draft.reminderStart, draft.reminderEnd, draft.reminderDone));

        final String addressName = draft.addressName;
        final String addressDetail = draft.addressDetail;
        // Both address parts must be non-empty; an empty string counts as absent.
        if(addressName != null && addressDetail != null
                && !TextUtils.isEmpty(addressDetail) && !TextUtils.isEmpty(addressName))
        {
            // If we already have an address name show that instead of the passed in address (the
            // address's name is the note's place name)
            String name = destination.getAddress().hasLocation() && destination.hasPlaceName() ? destination.getPlaceName() : addressName;
            // The place name can come from draft.place, set earlier in this method, so the place
            // block must stay before this one.
            destination.setAddressNameAndDetail(name,addressDetail);
        }
    }

    @Override
    public Uri getUri() {
        return draft.sourceUri;
    }
}
