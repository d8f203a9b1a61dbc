/*
 * Holds the two string arguments of an htmlFetched Thrift call, uri and html, and moves them to
 * and from a Thrift protocol stream. A field counts as present exactly when it is non-null, so the
 * setters, unset methods, isSet checks, equals, compareTo and write all rest on that one test.
 * read fills the fields from incoming field headers until a stop field, and write emits only the
 * non-null fields followed by a stop byte. The nested enum maps Thrift ids 1 and 2, and the names
 * "uri" and "html", to the fields so callers can reach them generically through getFieldValue,
 * setFieldValue, isSet and fieldForId.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HtmlFetchedArgs implements TBase<HtmlFetchedArgs>, Cloneable, Comparable<HtmlFetchedArgs> {
    /**
     * Header used by write for the html field: Thrift id 2, string type.
     */
    private static final TField HTML_FIELD_DESC = new TField("html", TType.STRING, (short) 2);
    /**
     * Per-field metadata keyed by the field enum, built once in the static block and then
     * read-only.
     */
    public static final Map<HtmlFetchedArgsField, FieldMetaData> metaDataMap;
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 1);
    private String html;
    private String uri;

    public enum HtmlFetchedArgsField implements TFieldIdEnum {
        URI((short) 1, "uri"),
        HTML((short) 2, "html");
        
        /**
         * Filled once from every constant by the static block below, so findByName returns null
         * for any name other than "uri" or "html".
         */
        private static final Map<String, HtmlFetchedArgsField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (HtmlFetchedArgsField field : EnumSet.allOf(HtmlFetchedArgsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private HtmlFetchedArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static HtmlFetchedArgsField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * The switch is the id-to-field mapping; any id other than 1 or 2 yields null, and
         * fieldForId passes that null straight back to its caller.
         */
        public static HtmlFetchedArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return URI;
                case 2:
                    return HTML;
                default:
                    return null;
            }
        }

        /**
         * For example findByThriftIdOrThrow(3) finds no field and throws IllegalArgumentException
         * with "Field 3 doesn't exist!".
         */
        public static HtmlFetchedArgsField findByThriftIdOrThrow(int fieldId) {
            HtmlFetchedArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        // The EnumMap keeps entries in declaration order, URI then HTML; the map is wrapped
        // unmodifiable before it is published and registered for this class, so the shared
        // metadata cannot be altered afterwards.
        Map<HtmlFetchedArgsField, FieldMetaData> tmpMap = new EnumMap<>(HtmlFetchedArgsField.class);
        tmpMap.put(HtmlFetchedArgsField.URI, new FieldMetaData("uri", (byte) 3, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(HtmlFetchedArgsField.HTML, new FieldMetaData("html", (byte) 3, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(HtmlFetchedArgs.class, metaDataMap);
    }

    public HtmlFetchedArgs() {
    }

    public HtmlFetchedArgs(String uri, String html) {
        this();
        this.uri = uri;
        this.html = html;
    }

    /**
     * Strings are immutable, so sharing the references gives a copy that changes independently of
     * other; fields unset in other stay null here.
     */
    public HtmlFetchedArgs(HtmlFetchedArgs other) {
        if (other.isSetUri()) {
            this.uri = other.uri;
        }
        if (other.isSetHtml()) {
            this.html = other.html;
        }
    }

    public HtmlFetchedArgs deepCopy() {
        return new HtmlFetchedArgs(this);
    }

    public void clear() {
        this.uri = null;
        this.html = null;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void unsetUri() {
        this.uri = null;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    /**
     * Passing true does nothing, because presence is defined by a non-null value; only false has
     * an effect, clearing the field.
     */
    public void setUriIsSet(boolean value) {
        if (!value) {
            this.uri = null;
        }
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void unsetHtml() {
        this.html = null;
    }

    public boolean isSetHtml() {
        return this.html != null;
    }

    public void setHtmlIsSet(boolean value) {
        if (!value) {
            this.html = null;
        }
    }

    /**
     * A null field makes the switch throw NullPointerException before any case is tried.
     */
    public Object getFieldValue(HtmlFetchedArgsField field) {
        switch (field) {
            case URI:
                return getUri();
            case HTML:
                return getHtml();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field; a non-null value must be a String or the cast throws
     * ClassCastException.
     */
    public void setFieldValue(HtmlFetchedArgsField field, Object value) {
        switch (field) {
            case URI:
                if (value == null) {
                    unsetUri();
                    return;
                } else {
                    setUri((String) value);
                    return;
                }
            case HTML:
                if (value == null) {
                    unsetHtml();
                    return;
                } else {
                    setHtml((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException.
     */
    public boolean isSet(HtmlFetchedArgsField field) {
        if (field != null) {
            switch (field) {
                case URI:
                    return isSetUri();
                case HTML:
                    return isSetHtml();
                default:
                    throw new IllegalStateException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test comes before the identity test, so a null argument returns false.
        if (!(that instanceof HtmlFetchedArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        HtmlFetchedArgs other = (HtmlFetchedArgs) that;
        boolean this_present_uri = isSetUri();
        boolean that_present_uri = other.isSetUri();
        // A field matches when both sides are null or both are non-null and String.equals agrees;
        // html is only compared once uri has matched.
        if ((!this_present_uri && !that_present_uri) || (this_present_uri && that_present_uri && this.uri.equals(other.uri))) {
            boolean this_present_html = isSetHtml();
            boolean that_present_html = other.isSetHtml();
            return (!this_present_html && !that_present_html) || (this_present_html && that_present_html && this.html.equals(other.html));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning one constant keeps hashing consistent with equals, since equal objects always
        // share a hash, but every instance lands in the same hash bucket.
        return 0;
    }

    @Override
    public int compareTo(HtmlFetchedArgs other) {
        int htmlComparison;
        if (!HtmlFetchedArgs.class.equals(other.getClass())) {
            // Objects of different classes are ordered by their class names.
            return HtmlFetchedArgs.class.getName().compareTo(other.getClass().getName());
        }
        // Unset sorts before set because false compares below true: with this.uri null and
        // other.uri "a" the result is -1.
        int uriSetComparison = Boolean.valueOf(isSetUri()).compareTo(Boolean.valueOf(other.isSetUri()));
        if (uriSetComparison != 0) {
            return uriSetComparison;
        }
        if (isSetUri()) {
            int uriComparison = this.uri.compareTo(other.uri);
            if (uriComparison != 0) {
                return uriComparison;
            }
        }
        int htmlSetComparison = Boolean.valueOf(isSetHtml()).compareTo(Boolean.valueOf(other.isSetHtml()));
        if (htmlSetComparison != 0) {
            return htmlSetComparison;
        }
        // Both html values unset gives 0; otherwise the result is String.compareTo on the two html
        // values, after uri has already tied.
        if (!isSetHtml() || (htmlComparison = this.html.compareTo(other.html)) == 0) {
            return 0;
        }
        return htmlComparison;
    }

    public HtmlFetchedArgsField fieldForId(int fieldId) {
        return HtmlFetchedArgsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields are not cleared first, so a field missing from the input keeps whatever value it
        // held, and a repeated id overwrites the earlier value.
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's stop marker, ending the struct.
            if (fieldType == 0) {
                return;
            }
            // Ids 1 and 2 are accepted only with type 11, Thrift's string type; an unknown id or a
            // known id with another type is skipped, so an unexpected field leaves the current
            // value untouched instead of aborting the read.
            if (field.id != 1) {
                if (field.id != 2) {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == 11) {
                    this.html = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == 11) {
                this.uri = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // The stop byte at the end is written through a cast to TBinaryProtocol, so any other
        // TProtocol implementation throws ClassCastException after the fields have been written.
        Objects.requireNonNull(oprot);
        // Null fields are omitted from the output entirely, so a reader leaves them unset rather
        // than receiving an empty value.
        if (this.uri != null) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
        }
        if (this.html != null) {
            oprot.writeFieldBegin(HTML_FIELD_DESC);
            oprot.writeString(this.html);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // Null fields print as the text null, e.g. uri "a" with html unset gives
        // htmlFetched_args(uri:a, html:null).
        StringBuilder builder = new StringBuilder("htmlFetched_args(").append("uri:");
        if (this.uri == null) {
            builder.append("null");
        } else {
            builder.append(this.uri);
        }
        builder.append(", ");
        builder.append("html:");
        if (this.html == null) {
            builder.append("null");
        } else {
            builder.append(this.html);
        }
        builder.append(")");
        return builder.toString();
    }
}
