/*
 * Carries a note's optional metadata as a Thrift struct, decoded by read and encoded by write over
 * a protocol stream. read loops over field headers to the stop marker, storing each field whose id
 * and wire type match and skipping everything else; write emits present fields in id order 1 to 21
 * and then the stop marker. Presence for the twelve numeric fields lives in a flag array raised by
 * setters and by read, strings and the nested application data count as present when non-null, and
 * the classifications map is tested for null directly. equals follows the same presence rules
 * field by field.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A note's optional metadata: place, source, reminder and authorship.
 */
public class NoteAttributes implements TBase<NoteAttributes> {
    /**
     * Descriptor ids must line up with read's case labels; write uses them in header order, and an
     * id mismatch would make a round trip lose the field.
     */
    private static final TField SUBJECT_DATE_FIELD_DESC = new TField("subjectDate", TType.I64, (short) 1);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 2);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 3);
    private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 4);
    private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 5);
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 6);
    private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 7);
    private static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short) 8);
    private static final TField SHARE_DATE_FIELD_DESC = new TField("shareDate", TType.I64, (short) 9);
    private static final TField REMINDER_ORDER_FIELD_DESC = new TField("reminderOrder", TType.I64, (short) 10);
    private static final TField REMINDER_DONE_TIME_FIELD_DESC = new TField("reminderDoneTime", TType.I64, (short) 11);
    private static final TField REMINDER_TIME_FIELD_DESC = new TField("reminderTime", TType.I64, (short) 12);
    private static final TField PLACE_NAME_FIELD_DESC = new TField("placeName", TType.STRING, (short) 13);
    private static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short) 14);
    private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 15);
    private static final TField CREATOR_ID_FIELD_DESC = new TField("creatorId", TType.I32, (short) 16);
    private static final TField LAST_EDITOR_ID_FIELD_DESC = new TField("lastEditorId", TType.I32, (short) 17);
    private static final TField CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC = new TField("conflictSourceNoteGuid", TType.STRING, (short) 18);
    private static final TField NOTE_TITLE_QUALITY_FIELD_DESC = new TField("noteTitleQuality", TType.I32, (short) 19);
    private static final TField FORMER_SERVICE_LEVEL_FIELD_DESC = new TField("formerServiceLevel", TType.I32, (short) 20);
    /**
     * Declared as a MAP; its key and value types are given separately in the map header that write
     * builds.
     */
    private static final TField CLASSIFICATIONS_FIELD_DESC = new TField("classifications", TType.MAP, (short) 21);

    /**
     * Numeric fields default to 0 or 0.0; only the flag array distinguishes a real zero from an
     * absent value.
     */
    private long subjectDate;
    private double latitude;
    private double longitude;
    private double altitude;
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long shareDate;
    private long reminderOrder;
    private long reminderDoneTime;
    private long reminderTime;
    private String placeName;
    private String contentClass;
    private ApplicationData applicationData;
    private int creatorId;
    private int lastEditorId;
    private String conflictSourceNoteGuid;
    private int noteTitleQuality;
    private int formerServiceLevel;
    /**
     * Unlike the other reference fields it has no isSet method; write and equals test it for null
     * directly.
     */
    private java.util.Map<String, String> classifications;
    /**
     * Flag indexes: 0 subjectDate, 1 latitude, 2 longitude, 3 altitude, 4 shareDate, 5
     * reminderOrder, 6 reminderDoneTime, 7 reminderTime, 8 creatorId, 9 lastEditorId, 10
     * noteTitleQuality, 11 formerServiceLevel.
     */
    private boolean[] __isset_vector = new boolean[12];

    public NoteAttributes() {
    }

    /**
     * Returns 0 when never set; isSetSubjectDate separates that from a stored 0.
     */
    public long getSubjectDate() {
        return this.subjectDate;
    }

    /**
     * Storing the value and raising flag 0 together is what lets write and equals see it, even
     * when the value is 0.
     */
    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        setSubjectDateIsSet(true);
    }

    public boolean isSetSubjectDate() {
        return this.__isset_vector[0];
    }

    /**
     * Lowering the flag hides the value from write and equals but leaves the stored number in
     * place.
     */
    public void setSubjectDateIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Returns 0.0 when never set; check isSetLatitude before relying on it.
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Stores the double as given; write later sends it unchanged in field 2.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        setLatitudeIsSet(true);
    }

    public boolean isSetLatitude() {
        return this.__isset_vector[1];
    }

    public void setLatitudeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        setLongitudeIsSet(true);
    }

    public boolean isSetLongitude() {
        return this.__isset_vector[2];
    }

    public void setLongitudeIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        setAltitudeIsSet(true);
    }

    public boolean isSetAltitude() {
        return this.__isset_vector[3];
    }

    public void setAltitudeIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public String getAuthor() {
        return this.author;
    }

    /**
     * null clears author, so write leaves field 5 out; every string setter here behaves this way.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSetAuthor() {
        return this.author != null;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return this.sourceURL != null;
    }

    public String getSourceApplication() {
        return this.sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return this.sourceApplication != null;
    }

    public long getShareDate() {
        return this.shareDate;
    }

    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
        setShareDateIsSet(true);
    }

    public boolean isSetShareDate() {
        return this.__isset_vector[4];
    }

    public void setShareDateIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public long getReminderOrder() {
        return this.reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        setReminderOrderIsSet(true);
    }

    public boolean isSetReminderOrder() {
        return this.__isset_vector[5];
    }

    public void setReminderOrderIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public long getReminderDoneTime() {
        return this.reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        setReminderDoneTimeIsSet(true);
    }

    public boolean isSetReminderDoneTime() {
        return this.__isset_vector[6];
    }

    public void setReminderDoneTimeIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public long getReminderTime() {
        return this.reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        setReminderTimeIsSet(true);
    }

    public boolean isSetReminderTime() {
        return this.__isset_vector[7];
    }

    public void setReminderTimeIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSetPlaceName() {
        return this.placeName != null;
    }

    public String getContentClass() {
        return this.contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return this.contentClass != null;
    }

    public ApplicationData getApplicationData() {
        return this.applicationData;
    }

    /**
     * The nested struct is held by reference and written through its own write method when
     * non-null.
     */
    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    /**
     * Raising flag 8 with the value makes creatorId appear in write as field 16.
     */
    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
        setCreatorIdIsSet(true);
    }

    public boolean isSetCreatorId() {
        return this.__isset_vector[8];
    }

    public void setCreatorIdIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public int getLastEditorId() {
        return this.lastEditorId;
    }

    public void setLastEditorId(int lastEditorId) {
        this.lastEditorId = lastEditorId;
        setLastEditorIdIsSet(true);
    }

    public boolean isSetLastEditorId() {
        return this.__isset_vector[9];
    }

    public void setLastEditorIdIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public String getConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid;
    }

    public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
        this.conflictSourceNoteGuid = conflictSourceNoteGuid;
    }

    public boolean isSetConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid != null;
    }

    public int getNoteTitleQuality() {
        return this.noteTitleQuality;
    }

    public void setNoteTitleQuality(int noteTitleQuality) {
        this.noteTitleQuality = noteTitleQuality;
        setNoteTitleQualityIsSet(true);
    }

    public boolean isSetNoteTitleQuality() {
        return this.__isset_vector[10];
    }

    public void setNoteTitleQualityIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    /**
     * Returns the stored map itself, so edits through it change what write sends.
     */
    public java.util.Map<String, String> getClassifications() {
        return this.classifications;
    }

    /**
     * Stores the map as given; a null argument drops field 21 from write, and an empty map is
     * still written with a count of 0.
     */
    public void setClassifications(java.util.Map<String, String> classifications) {
        this.classifications = classifications;
    }

    public int getFormerServiceLevel() {
        return this.formerServiceLevel;
    }

    public void setFormerServiceLevel(int formerServiceLevel) {
        this.formerServiceLevel = formerServiceLevel;
        setFormerServiceLevelIsSet(true);
    }

    public boolean isSetFormerServiceLevel() {
        return this.__isset_vector[11];
    }

    public void setFormerServiceLevelIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    /**
     * Decodes into this instance in place: fields missing from the input keep their previous
     * values and flags, and a repeated id leaves the last value read.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            // Each header names an id and a wire type; the stop type is the loop's exit and
            // carries no payload.
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A matching id with the wrong wire type is skipped whole and leaves
                    // subjectDate and its flag untouched; every case follows this rule.
                    if (field.type == TType.I64) {
                        this.subjectDate = iprot.readI64();
                        setSubjectDateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // Doubles are read into the field and flag 1 raised directly, since read
                    // bypasses the setters.
                    if (field.type == TType.DOUBLE) {
                        this.latitude = iprot.readDouble();
                        setLatitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.DOUBLE) {
                        this.longitude = iprot.readDouble();
                        setLongitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.DOUBLE) {
                        this.altitude = iprot.readDouble();
                        setAltitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    // Strings have no flag; presence after reading follows from the field being
                    // non-null.
                    if (field.type == TType.STRING) {
                        this.author = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.source = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.sourceApplication = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.I64) {
                        this.shareDate = iprot.readI64();
                        setShareDateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Fields 9 through 12 are all I64 and share the same read shape, differing only in
                // their target field and flag index, 4 through 7.
                case 10:
                    if (field.type == TType.I64) {
                        this.reminderOrder = iprot.readI64();
                        setReminderOrderIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.I64) {
                        this.reminderDoneTime = iprot.readI64();
                        setReminderDoneTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.I64) {
                        this.reminderTime = iprot.readI64();
                        setReminderTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == TType.STRING) {
                        this.placeName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == TType.STRING) {
                        this.contentClass = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == TType.STRUCT) {
                        // A fresh ApplicationData decodes its nested struct from the same stream
                        // and then replaces any earlier one.
                        ApplicationData applicationData = new ApplicationData();
                        applicationData.read(iprot);
                        this.applicationData = applicationData;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Integer fields 16, 17, 19 and 20 raise flags 8, 9, 10 and 11 respectively.
                case 16:
                    if (field.type == TType.I32) {
                        this.creatorId = iprot.readI32();
                        setCreatorIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == TType.I32) {
                        this.lastEditorId = iprot.readI32();
                        setLastEditorIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == TType.STRING) {
                        this.conflictSourceNoteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 19:
                    if (field.type == TType.I32) {
                        this.noteTitleQuality = iprot.readI32();
                        setNoteTitleQualityIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 20:
                    if (field.type == TType.I32) {
                        this.formerServiceLevel = iprot.readI32();
                        setFormerServiceLevelIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 21:
                    // Only a MAP-typed field 21 is decoded; the entry types in its header are not
                    // checked here, since every key and value is read as a string.
                    if (field.type == TType.MAP) {
                        // The map header supplies the entry count that bounds the loop below.
                        com.evernote.thrift.protocol.TMap header = iprot.readMapBegin();
                        // Builds a new HashMap with capacity twice the entry count, e.g. 3 entries
                        // give 6, so earlier classifications are replaced rather than merged; a
                        // negative count makes the HashMap constructor throw
                        // IllegalArgumentException.
                        this.classifications = new java.util.HashMap<>(2 * header.size);
                        // Each entry is a key string followed by its value string; a duplicate key
                        // keeps the value read last.
                        for (int i = 0; i < header.size; i++) {
                            // The key is read into a local first so the stream yields key then
                            // value for each entry.
                            String key = iprot.readString();
                            this.classifications.put(key, iprot.readString());
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids with no case are skipped by wire type so unrecognized fields do not end the
                // read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    /**
     * Writes every present field as a header plus payload in ascending id order and finishes with
     * the stop marker; with nothing set the output is the stop marker alone.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetSubjectDate()) {
            oprot.writeFieldBegin(SUBJECT_DATE_FIELD_DESC);
            oprot.writeI64(this.subjectDate);
        }
        // Gated on flag 1, so latitude 0.0 is written once set and omitted while the flag is down.
        if (isSetLatitude()) {
            oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
            oprot.writeDouble(this.latitude);
        }
        if (isSetLongitude()) {
            oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
            oprot.writeDouble(this.longitude);
        }
        if (isSetAltitude()) {
            oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
            oprot.writeDouble(this.altitude);
        }
        // Strings are gated on non-null, so an empty string is still written.
        if (isSetAuthor()) {
            oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
            oprot.writeString(this.author);
        }
        if (isSetSource()) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            oprot.writeString(this.source);
        }
        if (isSetSourceURL()) {
            oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
            oprot.writeString(this.sourceURL);
        }
        if (isSetSourceApplication()) {
            oprot.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
            oprot.writeString(this.sourceApplication);
        }
        // I64 fields 9 to 12 go out under their flags, in id order, each as one 64-bit value.
        if (isSetShareDate()) {
            oprot.writeFieldBegin(SHARE_DATE_FIELD_DESC);
            oprot.writeI64(this.shareDate);
        }
        if (isSetReminderOrder()) {
            oprot.writeFieldBegin(REMINDER_ORDER_FIELD_DESC);
            oprot.writeI64(this.reminderOrder);
        }
        if (isSetReminderDoneTime()) {
            oprot.writeFieldBegin(REMINDER_DONE_TIME_FIELD_DESC);
            oprot.writeI64(this.reminderDoneTime);
        }
        if (isSetReminderTime()) {
            oprot.writeFieldBegin(REMINDER_TIME_FIELD_DESC);
            oprot.writeI64(this.reminderTime);
        }
        if (isSetPlaceName()) {
            oprot.writeFieldBegin(PLACE_NAME_FIELD_DESC);
            oprot.writeString(this.placeName);
        }
        if (isSetContentClass()) {
            oprot.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
            oprot.writeString(this.contentClass);
        }
        // The nested struct payload follows its header directly, encoded by ApplicationData's own
        // write.
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
            this.applicationData.write(oprot);
        }
        if (isSetCreatorId()) {
            oprot.writeFieldBegin(CREATOR_ID_FIELD_DESC);
            oprot.writeI32(this.creatorId);
        }
        if (isSetLastEditorId()) {
            oprot.writeFieldBegin(LAST_EDITOR_ID_FIELD_DESC);
            oprot.writeI32(this.lastEditorId);
        }
        if (isSetConflictSourceNoteGuid()) {
            oprot.writeFieldBegin(CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.conflictSourceNoteGuid);
        }
        if (isSetNoteTitleQuality()) {
            oprot.writeFieldBegin(NOTE_TITLE_QUALITY_FIELD_DESC);
            oprot.writeI32(this.noteTitleQuality);
        }
        // Field 20 is written last among the flagged fields; the map, field 21, follows.
        if (isSetFormerServiceLevel()) {
            oprot.writeFieldBegin(FORMER_SERVICE_LEVEL_FIELD_DESC);
            oprot.writeI32(this.formerServiceLevel);
        }
        // Presence here is plain non-null, so an empty map is written as a header with 0 entries.
        if (this.classifications != null) {
            oprot.writeFieldBegin(CLASSIFICATIONS_FIELD_DESC);
            // The header declares string keys and values and the current size, which must match
            // the number of pairs emitted next; the map must not change during this loop.
            oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.STRING, TType.STRING, this.classifications.size()));
            // Entries come out in the map's own iteration order; two equal maps may therefore
            // write their pairs in different orders.
            for (java.util.Map.Entry<String, String> entry : this.classifications.entrySet()) {
                // Key then value for each pair, the order read expects.
                oprot.writeString(entry.getKey());
                oprot.writeString(entry.getValue());
            }
        }
        // The stop marker is what ends read's loop on the other side.
        oprot.writeFieldStop();
    }

    /**
     * Two attribute sets are equal when every field is either absent in both or present in both
     * with equal values; stored values behind a lowered flag are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteAttributes)) {
            return false;
        }
        NoteAttributes that = (NoteAttributes) other;
        // The isSet guard runs before the value test, so absent fields never reach a comparison;
        // && binds tighter than ||.
        if (isSetSubjectDate() != that.isSetSubjectDate() || isSetSubjectDate() && this.subjectDate != that.subjectDate) {
            return false;
        }
        // Doubles compare with !=, so 0.0 and -0.0 count as equal here.
        if (isSetLatitude() != that.isSetLatitude() || isSetLatitude() && this.latitude != that.latitude) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || isSetLongitude() && this.longitude != that.longitude) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || isSetAltitude() && this.altitude != that.altitude) {
            return false;
        }
        // String fields compare by content with equals; the presence check ahead of it keeps a
        // null field from being dereferenced.
        if (isSetAuthor() != that.isSetAuthor() || isSetAuthor() && !this.author.equals(that.author)) {
            return false;
        }
        if (isSetSource() != that.isSetSource() || isSetSource() && !this.source.equals(that.source)) {
            return false;
        }
        if (isSetSourceURL() != that.isSetSourceURL() || isSetSourceURL() && !this.sourceURL.equals(that.sourceURL)) {
            return false;
        }
        if (isSetSourceApplication() != that.isSetSourceApplication() || isSetSourceApplication() && !this.sourceApplication.equals(that.sourceApplication)) {
            return false;
        }
        if (isSetShareDate() != that.isSetShareDate() || isSetShareDate() && this.shareDate != that.shareDate) {
            return false;
        }
        if (isSetReminderOrder() != that.isSetReminderOrder() || isSetReminderOrder() && this.reminderOrder != that.reminderOrder) {
            return false;
        }
        if (isSetReminderDoneTime() != that.isSetReminderDoneTime() || isSetReminderDoneTime() && this.reminderDoneTime != that.reminderDoneTime) {
            return false;
        }
        if (isSetReminderTime() != that.isSetReminderTime() || isSetReminderTime() && this.reminderTime != that.reminderTime) {
            return false;
        }
        if (isSetPlaceName() != that.isSetPlaceName() || isSetPlaceName() && !this.placeName.equals(that.placeName)) {
            return false;
        }
        if (isSetContentClass() != that.isSetContentClass() || isSetContentClass() && !this.contentClass.equals(that.contentClass)) {
            return false;
        }
        // Delegates to ApplicationData.equals once both sides have one.
        if (isSetApplicationData() != that.isSetApplicationData() || isSetApplicationData() && !this.applicationData.equals(that.applicationData)) {
            return false;
        }
        // Integer ids compare by value only after both flags are set, so an unset creatorId of 7
        // still equals an unset one of 0.
        if (isSetCreatorId() != that.isSetCreatorId() || isSetCreatorId() && this.creatorId != that.creatorId) {
            return false;
        }
        if (isSetLastEditorId() != that.isSetLastEditorId() || isSetLastEditorId() && this.lastEditorId != that.lastEditorId) {
            return false;
        }
        if (isSetConflictSourceNoteGuid() != that.isSetConflictSourceNoteGuid() || isSetConflictSourceNoteGuid() && !this.conflictSourceNoteGuid.equals(that.conflictSourceNoteGuid)) {
            return false;
        }
        if (isSetNoteTitleQuality() != that.isSetNoteTitleQuality() || isSetNoteTitleQuality() && this.noteTitleQuality != that.noteTitleQuality) {
            return false;
        }
        if (isSetFormerServiceLevel() != that.isSetFormerServiceLevel() || isSetFormerServiceLevel() && this.formerServiceLevel != that.formerServiceLevel) {
            return false;
        }
        // Objects.equals treats two null maps as equal and a null versus an empty map as unequal,
        // matching write, which sends the empty map but not the null one.
        if (!java.util.Objects.equals(this.classifications, that.classifications)) {
            return false;
        }
        return true;
    }

    /**
     * A constant agrees with equals for every equal pair, since equal objects need only share a
     * hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
