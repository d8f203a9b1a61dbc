/*
 * Carries request options through a Thrift protocol: eight booleans, two int limits and a set of
 * RelatedContentType values, using ids 1 to 10. Primitives can't be null, so the nine primitive
 * fields track presence in a parallel flag array, while the set uses null for absence. Each setter
 * stores the value and raises its flag, and read does the same for each recognised field. write
 * emits only present fields, in id order, then the stop marker. equals compares presence first and
 * compares values only when present.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;
import types.RelatedContentType;

import java.util.HashSet;
import java.util.Set;

/**
 * What a note or related-content request returns.
 */
public class NoteResultSpec implements TBase<NoteResultSpec> {
    /**
     * Ids 1 through 10 here must line up with the cases in read and the order in write.
     */
    private static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", TType.BOOL, (short) 1);
    private static final TField INCLUDE_RESOURCES_DATA_FIELD_DESC = new TField("includeResourcesData", TType.BOOL, (short) 2);
    private static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC = new TField("includeResourcesRecognition", TType.BOOL, (short) 3);
    private static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new TField("includeResourcesAlternateData", TType.BOOL, (short) 4);
    private static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short) 5);
    private static final TField INCLUDE_DEBUG_INFO_FIELD_DESC = new TField("includeDebugInfo", TType.BOOL, (short) 6);
    private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", TType.I32, (short) 7);
    private static final TField MAX_RELATED_CONTENT_FIELD_DESC = new TField("maxRelatedContent", TType.I32, (short) 8);
    private static final TField RELATED_CONTENT_TYPES_FIELD_DESC = new TField("relatedContentTypes", TType.SET, (short) 9);
    private static final TField WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC = new TField("writableNotebooksOnly", TType.BOOL, (short) 10);

    /**
     * A value here is meaningful only while its presence flag is raised; an unset field still
     * holds false or zero.
     */
    private boolean includeContent;
    private boolean includeResourcesData;
    private boolean includeResourcesRecognition;
    private boolean includeResourcesAlternateData;
    private boolean includeSharedNotes;
    private boolean includeDebugInfo;
    private int maxNotes;
    private int maxRelatedContent;
    /**
     * The one non-primitive field: null means absent, so it has no slot in the flag array. An
     * empty set counts as present.
     */
    private Set<RelatedContentType> relatedContentTypes;
    private boolean writableNotebooksOnly;
    /**
     * One presence flag per primitive field. Slots 0 to 5 are the six include booleans in id
     * order, 6 is maxNotes, 7 is maxRelatedContent and 8 is writableNotebooksOnly. There are nine
     * slots because field 9 uses null instead.
     */
    private boolean[] __isset_vector = new boolean[9];

    public NoteResultSpec() {
    }

    /**
     * Returns false both when unset and when explicitly set to false; isSetIncludeContent tells
     * the two apart.
     */
    public boolean isIncludeContent() {
        return this.includeContent;
    }

    /**
     * Storing any value, even false, marks the field present, so write will send it.
     */
    public void setIncludeContent(boolean includeContent) {
        this.includeContent = includeContent;
        setIncludeContentIsSet(true);
    }

    public boolean isSetIncludeContent() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag hides the value from write and equals but leaves the stored value in
     * place; raising it exposes whatever is stored, which is false if nothing was ever assigned.
     */
    public void setIncludeContentIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isIncludeResourcesData() {
        return this.includeResourcesData;
    }

    public void setIncludeResourcesData(boolean includeResourcesData) {
        this.includeResourcesData = includeResourcesData;
        setIncludeResourcesDataIsSet(true);
    }

    public boolean isSetIncludeResourcesData() {
        return this.__isset_vector[1];
    }

    public void setIncludeResourcesDataIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isIncludeResourcesRecognition() {
        return this.includeResourcesRecognition;
    }

    public void setIncludeResourcesRecognition(boolean includeResourcesRecognition) {
        this.includeResourcesRecognition = includeResourcesRecognition;
        setIncludeResourcesRecognitionIsSet(true);
    }

    public boolean isSetIncludeResourcesRecognition() {
        return this.__isset_vector[2];
    }

    public void setIncludeResourcesRecognitionIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isIncludeResourcesAlternateData() {
        return this.includeResourcesAlternateData;
    }

    public void setIncludeResourcesAlternateData(boolean includeResourcesAlternateData) {
        this.includeResourcesAlternateData = includeResourcesAlternateData;
        setIncludeResourcesAlternateDataIsSet(true);
    }

    public boolean isSetIncludeResourcesAlternateData() {
        return this.__isset_vector[3];
    }

    public void setIncludeResourcesAlternateDataIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isIncludeSharedNotes() {
        return this.includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        setIncludeSharedNotesIsSet(true);
    }

    public boolean isSetIncludeSharedNotes() {
        return this.__isset_vector[4];
    }

    public void setIncludeSharedNotesIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isIncludeDebugInfo() {
        return this.includeDebugInfo;
    }

    public void setIncludeDebugInfo(boolean includeDebugInfo) {
        this.includeDebugInfo = includeDebugInfo;
        setIncludeDebugInfoIsSet(true);
    }

    public boolean isSetIncludeDebugInfo() {
        return this.__isset_vector[5];
    }

    public void setIncludeDebugInfoIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    /**
     * Returns zero when never set; check isSetMaxNotes to tell an explicit zero from absence.
     */
    public int getMaxNotes() {
        return this.maxNotes;
    }

    /**
     * Any int is accepted, including zero and negatives; nothing here checks the range.
     */
    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        setMaxNotesIsSet(true);
    }

    public boolean isSetMaxNotes() {
        return this.__isset_vector[6];
    }

    public void setMaxNotesIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public int getMaxRelatedContent() {
        return this.maxRelatedContent;
    }

    public void setMaxRelatedContent(int maxRelatedContent) {
        this.maxRelatedContent = maxRelatedContent;
        setMaxRelatedContentIsSet(true);
    }

    public boolean isSetMaxRelatedContent() {
        return this.__isset_vector[7];
    }

    public void setMaxRelatedContentIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public Set<RelatedContentType> getRelatedContentTypes() {
        return this.relatedContentTypes;
    }

    /**
     * Stores the reference as given; passing null makes the field absent, while an empty set is
     * present and is written as a SET with zero elements.
     */
    public void setRelatedContentTypes(Set<RelatedContentType> relatedContentTypes) {
        this.relatedContentTypes = relatedContentTypes;
    }

    public boolean isSetRelatedContentTypes() {
        return this.relatedContentTypes != null;
    }

    public boolean isWritableNotebooksOnly() {
        return this.writableNotebooksOnly;
    }

    public void setWritableNotebooksOnly(boolean writableNotebooksOnly) {
        this.writableNotebooksOnly = writableNotebooksOnly;
        setWritableNotebooksOnlyIsSet(true);
    }

    public boolean isSetWritableNotebooksOnly() {
        return this.__isset_vector[8];
    }

    public void setWritableNotebooksOnlyIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields until STOP; each known id is accepted only with its declared type, and any
        // other combination is skipped without touching state. A field missing from the stream
        // keeps the value and flag the object already had, so reading into a reused object can mix
        // old and new values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.BOOL) {
                        this.includeContent = iprot.readBool();
                        setIncludeContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesData = iprot.readBool();
                        setIncludeResourcesDataIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesRecognition = iprot.readBool();
                        setIncludeResourcesRecognitionIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesAlternateData = iprot.readBool();
                        setIncludeResourcesAlternateDataIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.includeSharedNotes = iprot.readBool();
                        setIncludeSharedNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.includeDebugInfo = iprot.readBool();
                        setIncludeDebugInfoIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I32) {
                        this.maxNotes = iprot.readI32();
                        setMaxNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        this.maxRelatedContent = iprot.readI32();
                        setMaxRelatedContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.SET) {
                        // Each element arrives as an I32 code and is passed to
                        // RelatedContentType.findByValue. Results that come back null are left
                        // out, and duplicate codes collapse in the HashSet, so the stored set can
                        // be smaller than the announced size; for example, a header of 3 with one
                        // unmatched code and two matched codes stores 2.
                        TSet setHeader = iprot.readSetBegin();
                        Set<RelatedContentType> items = new HashSet<>(setHeader.size);
                        for (int i = 0; i < setHeader.size; i++) {
                            RelatedContentType element = RelatedContentType.findByValue(iprot.readI32());
                            if (element != null) {
                                items.add(element);
                            }
                        }
                        // The old set is replaced only after every element has been read, so a
                        // throw midway keeps the previous set.
                        this.relatedContentTypes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.writableNotebooksOnly = iprot.readBool();
                        setWritableNotebooksOnlyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each only if present; an unset field emits nothing
        // at all.
        if (isSetIncludeContent()) {
            oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeContent);
        }
        if (isSetIncludeResourcesData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesData);
        }
        if (isSetIncludeResourcesRecognition()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC);
            oprot.writeBool(this.includeResourcesRecognition);
        }
        if (isSetIncludeResourcesAlternateData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesAlternateData);
        }
        if (isSetIncludeSharedNotes()) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeSharedNotes);
        }
        if (isSetIncludeDebugInfo()) {
            oprot.writeFieldBegin(INCLUDE_DEBUG_INFO_FIELD_DESC);
            oprot.writeBool(this.includeDebugInfo);
        }
        if (isSetMaxNotes()) {
            oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
            oprot.writeI32(this.maxNotes);
        }
        if (isSetMaxRelatedContent()) {
            oprot.writeFieldBegin(MAX_RELATED_CONTENT_FIELD_DESC);
            oprot.writeI32(this.maxRelatedContent);
        }
        if (isSetRelatedContentTypes()) {
            oprot.writeFieldBegin(RELATED_CONTENT_TYPES_FIELD_DESC);
            // The header declares I32 elements and the set's current size; each element goes out
            // as its getValue code, in the set's iteration order.
            oprot.writeSetBegin(new TSet(TType.I32, this.relatedContentTypes.size()));
            for (RelatedContentType element : this.relatedContentTypes) {
                oprot.writeI32(element.getValue());
            }
        }
        if (isSetWritableNotebooksOnly()) {
            oprot.writeFieldBegin(WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC);
            oprot.writeBool(this.writableNotebooksOnly);
        }
        // The stop marker always ends the struct, so a spec with nothing set encodes as STOP
        // alone.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteResultSpec)) {
            return false;
        }
        NoteResultSpec that = (NoteResultSpec) other;
        // Presence must match first, and values are compared only when both sides are present. For
        // example, after setMaxNotes(5) then setMaxNotesIsSet(false) on one object and nothing on
        // the other, both count as unset and the maxNotes check passes despite 5 against 0.
        if (isSetIncludeContent() != that.isSetIncludeContent() || isSetIncludeContent() && this.includeContent != that.includeContent) {
            return false;
        }
        if (isSetIncludeResourcesData() != that.isSetIncludeResourcesData() || isSetIncludeResourcesData() && this.includeResourcesData != that.includeResourcesData) {
            return false;
        }
        if (isSetIncludeResourcesRecognition() != that.isSetIncludeResourcesRecognition() || isSetIncludeResourcesRecognition() && this.includeResourcesRecognition != that.includeResourcesRecognition) {
            return false;
        }
        if (isSetIncludeResourcesAlternateData() != that.isSetIncludeResourcesAlternateData() || isSetIncludeResourcesAlternateData() && this.includeResourcesAlternateData != that.includeResourcesAlternateData) {
            return false;
        }
        if (isSetIncludeSharedNotes() != that.isSetIncludeSharedNotes() || isSetIncludeSharedNotes() && this.includeSharedNotes != that.includeSharedNotes) {
            return false;
        }
        if (isSetIncludeDebugInfo() != that.isSetIncludeDebugInfo() || isSetIncludeDebugInfo() && this.includeDebugInfo != that.includeDebugInfo) {
            return false;
        }
        if (isSetMaxNotes() != that.isSetMaxNotes() || isSetMaxNotes() && this.maxNotes != that.maxNotes) {
            return false;
        }
        if (isSetMaxRelatedContent() != that.isSetMaxRelatedContent() || isSetMaxRelatedContent() && this.maxRelatedContent != that.maxRelatedContent) {
            return false;
        }
        // The sets compare by Set.equals, so element order doesn't matter.
        if (isSetRelatedContentTypes() != that.isSetRelatedContentTypes() || isSetRelatedContentTypes() && !this.relatedContentTypes.equals(that.relatedContentTypes)) {
            return false;
        }
        if (isSetWritableNotebooksOnly() != that.isSetWritableNotebooksOnly() || isSetWritableNotebooksOnly() && this.writableNotebooksOnly != that.writableNotebooksOnly) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes alike, which stays consistent with an equals that ignores the stored
     * values of unset fields.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
