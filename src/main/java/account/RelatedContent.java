/*
 * Holds one related-content record and converts it to and from a Thrift stream. Eight reference
 * fields count as present when they are non-null. The long date has its own flag in
 * __isset_vector, so a date of 0 can be told apart from an absent one. read walks the incoming
 * fields by id until STOP, filling fields and handing the nested contact and each thumbnail to
 * their own read. write emits only present fields, in id order 1 to 9, then a STOP, and equals
 * compares presence first and values only where both sides are present.
 */
package account;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of content related to a note: an article or a profile, where it comes from, and its pictures.
 */
public class RelatedContent implements TBase<RelatedContent> {
    /**
     * Each descriptor gives a field's name, Thrift type and id. write passes it to
     * writeFieldBegin, and the cases in read must use the same id and type, or a field written by
     * one side is skipped by the other.
     */
    private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short) 1);
    private static final TField SOURCE_NAME_FIELD_DESC = new TField("sourceName", TType.STRING, (short) 2);
    private static final TField SOURCE_FAVICON_URL_FIELD_DESC = new TField("sourceFaviconUrl", TType.STRING, (short) 3);
    private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 4);
    private static final TField TEASER_FIELD_DESC = new TField("teaser", TType.STRING, (short) 5);
    /**
     * The date travels as a 64-bit integer (I64), and case 6 in read accepts only that type.
     */
    private static final TField DATE_FIELD_DESC = new TField("date", TType.I64, (short) 6);
    /**
     * Both lists are LIST on the wire. Their element types come from the TList that write emits:
     * STRING for authors, STRUCT for thumbnails.
     */
    private static final TField AUTHORS_FIELD_DESC = new TField("authors", TType.LIST, (short) 7);
    private static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 8);
    private static final TField THUMBNAILS_FIELD_DESC = new TField("thumbnails", TType.LIST, (short) 9);

    private String sourceId;
    private String sourceName;
    private String sourceFaviconUrl;
    private String title;
    private String teaser;
    /**
     * A primitive cannot be null, and 0 is also its default, so presence is tracked in
     * __isset_vector[0] instead.
     */
    private long date;
    private List<String> authors;
    private Contact2 contact;
    private List<RelatedContentImage> thumbnails;
    /**
     * There is one flag per primitive field. Only date is primitive here, so the array has length
     * 1 and index 0 belongs to date.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RelatedContent() {
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isSetSourceId() {
        return this.sourceId != null;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public boolean isSetSourceName() {
        return this.sourceName != null;
    }

    public String getSourceFaviconUrl() {
        return this.sourceFaviconUrl;
    }

    public void setSourceFaviconUrl(String sourceFaviconUrl) {
        this.sourceFaviconUrl = sourceFaviconUrl;
    }

    public boolean isSetSourceFaviconUrl() {
        return this.sourceFaviconUrl != null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public String getTeaser() {
        return this.teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public boolean isSetTeaser() {
        return this.teaser != null;
    }

    public long getDate() {
        return this.date;
    }

    /**
     * Storing the value also marks it present, so write sends it even when it is 0.
     */
    public void setDate(long date) {
        this.date = date;
        setDateIsSet(true);
    }

    public boolean isSetDate() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number, so getDate still returns it, but write omits it
     * and equals ignores it.
     */
    public void setDateIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public List<String> getAuthors() {
        return this.authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public boolean isSetAuthors() {
        return this.authors != null;
    }

    public Contact2 getContact() {
        return this.contact;
    }

    public void setContact(Contact2 contact) {
        this.contact = contact;
    }

    public boolean isSetContact() {
        return this.contact != null;
    }

    public List<RelatedContentImage> getThumbnails() {
        return this.thumbnails;
    }

    public void setThumbnails(List<RelatedContentImage> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isSetThumbnails() {
        return this.thumbnails != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields are handled in whatever order the stream gives them, until a STOP field. Fields
        // that never arrive keep their current values, so reading into a reused object mixes old
        // and new data.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Each case checks the wire type before reading. A known id with the wrong type is
            // skipped like an unknown id, which leaves the field unchanged instead of failing.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.sourceId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.sourceName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.sourceFaviconUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.teaser = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.date = iprot.readI64();
                        // The assignment above bypasses setDate, so the flag has to be set here;
                        // without it, a received date would be dropped by write and ignored by
                        // equals.
                        setDateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.LIST) {
                        // The list header gives the element count, and exactly that many strings
                        // are read. The new list replaces any earlier authors.
                        TList header1 = iprot.readListBegin();
                        List<String> items2 = new ArrayList<>(header1.size);
                        for (int i4 = 0; i4 < header1.size; i4++) {
                            String elem3 = iprot.readString();
                            items2.add(elem3);
                        }
                        this.authors = items2;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRUCT) {
                        // A fresh Contact2 reads its own fields up to its own STOP, then control
                        // returns to this loop.
                        Contact2 struct5 = new Contact2();
                        struct5.read(iprot);
                        this.contact = struct5;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.LIST) {
                        TList header6 = iprot.readListBegin();
                        // Each thumbnail is read as a nested struct. A count of 0 yields an empty
                        // list, which still counts as present because it is not null.
                        List<RelatedContentImage> items7 = new ArrayList<>(header6.size);
                        for (int i9 = 0; i9 < header6.size; i9++) {
                            RelatedContentImage struct10 = new RelatedContentImage();
                            struct10.read(iprot);
                            RelatedContentImage elem8 = struct10;
                            items7.add(elem8);
                        }
                        this.thumbnails = items7;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1 to 9 are skipped whole, so a sender with extra fields can still be
                // read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Presence decides what is sent: null references and an unflagged date produce no bytes,
        // so the reader sees them as absent.
        if (isSetSourceId()) {
            oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
            oprot.writeString(this.sourceId);
        }
        if (isSetSourceName()) {
            oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
            oprot.writeString(this.sourceName);
        }
        if (isSetSourceFaviconUrl()) {
            oprot.writeFieldBegin(SOURCE_FAVICON_URL_FIELD_DESC);
            oprot.writeString(this.sourceFaviconUrl);
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(this.title);
        }
        if (isSetTeaser()) {
            oprot.writeFieldBegin(TEASER_FIELD_DESC);
            oprot.writeString(this.teaser);
        }
        if (isSetDate()) {
            oprot.writeFieldBegin(DATE_FIELD_DESC);
            oprot.writeI64(this.date);
        }
        if (isSetAuthors()) {
            oprot.writeFieldBegin(AUTHORS_FIELD_DESC);
            // The header count is taken from size() before every element is written, so the list
            // must not change between these two steps.
            oprot.writeListBegin(new TList(TType.STRING, this.authors.size()));
            for (String elem11 : this.authors) {
                oprot.writeString(elem11);
            }
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD_DESC);
            // The nested struct writes its own fields and its own STOP marker.
            this.contact.write(oprot);
        }
        if (isSetThumbnails()) {
            oprot.writeFieldBegin(THUMBNAILS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.thumbnails.size()));
            for (RelatedContentImage elem12 : this.thumbnails) {
                elem12.write(oprot);
            }
        }
        // The STOP marker closes the struct, and it is what ends the loop in read.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RelatedContent)) {
            return false;
        }
        RelatedContent that = (RelatedContent) other;
        // If presence differs, the objects are unequal. Values are compared only when both sides
        // are present, so two objects with no sourceId match on that field. && binds tighter than
        // ||.
        if (isSetSourceId() != that.isSetSourceId() || isSetSourceId() && !this.sourceId.equals(that.sourceId)) {
            return false;
        }
        if (isSetSourceName() != that.isSetSourceName() || isSetSourceName() && !this.sourceName.equals(that.sourceName)) {
            return false;
        }
        if (isSetSourceFaviconUrl() != that.isSetSourceFaviconUrl() || isSetSourceFaviconUrl() && !this.sourceFaviconUrl.equals(that.sourceFaviconUrl)) {
            return false;
        }
        if (isSetTitle() != that.isSetTitle() || isSetTitle() && !this.title.equals(that.title)) {
            return false;
        }
        if (isSetTeaser() != that.isSetTeaser() || isSetTeaser() && !this.teaser.equals(that.teaser)) {
            return false;
        }
        // Example: both objects have date unset but hold 5 and 7 internally. The flags match and
        // are false, so the values are never compared and this field keeps them equal.
        if (isSetDate() != that.isSetDate() || isSetDate() && this.date != that.date) {
            return false;
        }
        // Lists compare element by element in order, so the same authors in a different order are
        // unequal. Thumbnails compare through RelatedContentImage.equals.
        if (isSetAuthors() != that.isSetAuthors() || isSetAuthors() && !this.authors.equals(that.authors)) {
            return false;
        }
        if (isSetContact() != that.isSetContact() || isSetContact() && !this.contact.equals(that.contact)) {
            return false;
        }
        if (isSetThumbnails() != that.isSetThumbnails() || isSetThumbnails() && !this.thumbnails.equals(that.thumbnails)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0. This stays consistent with equals, since equal objects get
        // equal hashes, but it puts all instances in one hash bucket.
        return 0;
    }
}
