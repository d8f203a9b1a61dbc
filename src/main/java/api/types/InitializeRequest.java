/*
 * Holds the seven optional fields of an initialization request and moves them to and from a Thrift
 * binary stream. Object fields count as present when they are non-null. The int
 * nativeClientVersion has no null, so its presence is kept in a separate flag. read fills fields
 * from a protocol until it meets a STOP field, and write emits only the present fields, in
 * field-id order. equals, compareTo and toString use the same presence tests, so absent fields are
 * skipped rather than compared by value. The nested field enum and the static metadata map link
 * field ids, names and wire types for generic access through getFieldValue, setFieldValue and
 * isSet.
 */
package api.types;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances are mutable and not synchronized. Setters store the caller's references, so a list or
 * byte array passed in stays shared with the caller until deepCopy or the copy constructor makes
 * independent copies.
 */
public class InitializeRequest implements TBase<InitializeRequest>, Cloneable, Comparable<InitializeRequest> {
    /**
     * These descriptors carry the name, wire type and field id that write puts before each value.
     * The ids 1 to 7 must match the cases in read and in InitializeRequestField.findByThriftId, or
     * written data will not read back into the same fields.
     */
    private static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", TType.I32, (short) 1);
    private static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", TType.LIST, (short) 2);
    private static final TField SAVED_STATE_FIELD_DESC = new TField("savedState", TType.STRING, (short) 3);
    private static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short) 4);
    private static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", TType.I32, (short) 5);
    private static final TField DEBUG_PARAMS_FIELD_DESC = new TField("debugParams", TType.STRUCT, (short) 6);
    private static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", TType.STRING, (short) 7);
    /**
     * Read-only map from each field enum constant to its metadata, filled once in the static block
     * at the end of the class.
     */
    public static final Map<InitializeRequestField, FieldMetaData> metaDataMap;
    /**
     * Has a single slot, index 0, which records whether nativeClientVersion is present. A
     * primitive int cannot be null, so a zero value alone cannot tell "unset" apart from "set to
     * 0".
     */
    private boolean[] __isset_vector;
    private ClientType2 clientType;
    private List<Placement> supportedPlacements;
    private byte[] savedState;
    private String locale;
    /**
     * Only meaningful when __isset_vector[0] is true; otherwise write, equals, compareTo and
     * toString ignore it, even when it is non-zero.
     */
    private int nativeClientVersion;
    private DebugParams debugParams;
    private String uiLanguage;

    /**
     * Maps each field both ways, between its numeric Thrift id and its name, for generic field
     * access and for reporting unknown ids.
     */
    public enum InitializeRequestField implements TFieldIdEnum {
        CLIENT_TYPE((short) 1, "clientType"),
        SUPPORTED_PLACEMENTS((short) 2, "supportedPlacements"),
        SAVED_STATE((short) 3, "savedState"),
        LOCALE((short) 4, "locale"),
        NATIVE_CLIENT_VERSION((short) 5, "nativeClientVersion"),
        DEBUG_PARAMS((short) 6, "debugParams"),
        UI_LANGUAGE((short) 7, "uiLanguage");
        
        /**
         * Filled by the static block below. That block runs after all enum constants are
         * constructed, so every constant is present before findByName can be called.
         */
        private static final Map<String, InitializeRequestField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (InitializeRequestField field : EnumSet.allOf(InitializeRequestField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private InitializeRequestField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        /**
         * Returns null for any name not among the seven field names; lookups are case-sensitive
         * because a HashMap is used.
         */
        public static InitializeRequestField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Ids outside 1..7 yield null, which is how fieldForId reports an unknown field to generic
         * callers.
         */
        public static InitializeRequestField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CLIENT_TYPE;
                case 2:
                    return SUPPORTED_PLACEMENTS;
                case 3:
                    return SAVED_STATE;
                case 4:
                    return LOCALE;
                case 5:
                    return NATIVE_CLIENT_VERSION;
                case 6:
                    return DEBUG_PARAMS;
                case 7:
                    return UI_LANGUAGE;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id throws instead: for example, fieldId 9 gives
         * IllegalArgumentException "Field 9 doesn't exist!".
         */
        public static InitializeRequestField findByThriftIdOrThrow(int fieldId) {
            InitializeRequestField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    /**
     * Starts with every field absent: object fields are null and the nativeClientVersion flag is
     * false.
     */
    public InitializeRequest() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Creates the list lazily on the first add, so calling this on a fresh instance also makes
     * supportedPlacements count as present. The element is appended as given, including null.
     */
    public void addToSupportedPlacements(Placement elem) {
        if (this.supportedPlacements == null) {
            this.supportedPlacements = new ArrayList();
        }
        this.supportedPlacements.add(elem);
    }

    /**
     * Returns the instance to its freshly constructed state. nativeClientVersion is zeroed as well
     * as flagged absent, so a later getNativeClientVersion returns 0 instead of the stale value.
     */
    public void clear() {
        this.clientType = null;
        this.supportedPlacements = null;
        this.savedState = null;
        this.locale = null;
        setNativeClientVersionIsSet(false);
        this.nativeClientVersion = 0;
        this.debugParams = null;
        this.uiLanguage = null;
    }

    /**
     * Delegates to the copy constructor, which copies the list, the byte array and the DebugParams
     * instead of sharing them.
     */
    public InitializeRequest deepCopy() {
        return new InitializeRequest(this);
    }

    /**
     * Fields are compared in id order, and the first difference returns false. A field counts as
     * equal when it is absent on both sides. If it is present on only one side the objects differ.
     * If present on both, it is compared by value: savedState by byte content, because arrays have
     * identity equals, and nativeClientVersion only when both flags are set, so two unset
     * instances with different stale ints are still equal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof InitializeRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InitializeRequest other = (InitializeRequest) that;
        boolean this_present_clientType = isSetClientType();
        boolean that_present_clientType = other.isSetClientType();
        if (this_present_clientType || that_present_clientType) {
            if (!this_present_clientType) {
                return false;
            }
            if (!that_present_clientType) {
                return false;
            }
            if (!this.clientType.equals(other.clientType)) {
                return false;
            }
        }
        boolean this_present_supportedPlacements = isSetSupportedPlacements();
        boolean that_present_supportedPlacements = other.isSetSupportedPlacements();
        if (this_present_supportedPlacements || that_present_supportedPlacements) {
            if (!this_present_supportedPlacements) {
                return false;
            }
            if (!that_present_supportedPlacements) {
                return false;
            }
            if (!this.supportedPlacements.equals(other.supportedPlacements)) {
                return false;
            }
        }
        boolean this_present_savedState = isSetSavedState();
        boolean that_present_savedState = other.isSetSavedState();
        if (this_present_savedState || that_present_savedState) {
            if (!this_present_savedState) {
                return false;
            }
            if (!that_present_savedState) {
                return false;
            }
            // TBaseHelper.compareTo returns 0 for byte arrays with the same content, giving value
            // equality where byte[].equals would only match the same array object.
            if (TBaseHelper.compareTo(this.savedState, other.savedState) != 0) {
                return false;
            }
        }
        boolean this_present_locale = isSetLocale();
        boolean that_present_locale = other.isSetLocale();
        if (this_present_locale || that_present_locale) {
            if (!this_present_locale) {
                return false;
            }
            if (!that_present_locale) {
                return false;
            }
            if (!this.locale.equals(other.locale)) {
                return false;
            }
        }
        // Presence here comes from the flag, not from the value. An instance that was explicitly
        // set to 0 is therefore not equal to one where the field was never set.
        boolean this_present_nativeClientVersion = isSetNativeClientVersion();
        boolean that_present_nativeClientVersion = other.isSetNativeClientVersion();
        if (this_present_nativeClientVersion || that_present_nativeClientVersion) {
            if (!this_present_nativeClientVersion) {
                return false;
            }
            if (!that_present_nativeClientVersion) {
                return false;
            }
            if (this.nativeClientVersion != other.nativeClientVersion) {
                return false;
            }
        }
        boolean this_present_debugParams = isSetDebugParams();
        boolean that_present_debugParams = other.isSetDebugParams();
        if (this_present_debugParams || that_present_debugParams) {
            if (!this_present_debugParams) {
                return false;
            }
            if (!that_present_debugParams) {
                return false;
            }
            if (!this.debugParams.equals(other.debugParams)) {
                return false;
            }
        }
        boolean this_present_uiLanguage = isSetUiLanguage();
        boolean that_present_uiLanguage = other.isSetUiLanguage();
        if (this_present_uiLanguage || that_present_uiLanguage) {
            if (!this_present_uiLanguage) {
                return false;
            }
            if (!that_present_uiLanguage) {
                return false;
            }
            if (!this.uiLanguage.equals(other.uiLanguage)) {
                return false;
            }
        }
        return true;
    }

    public ClientType2 getClientType() {
        return this.clientType;
    }

    public DebugParams getDebugParams() {
        return this.debugParams;
    }

    public String getLocale() {
        return this.locale;
    }

    public int getNativeClientVersion() {
        return this.nativeClientVersion;
    }

    public byte[] getSavedState() {
        return this.savedState;
    }

    public List<Placement> getSupportedPlacements() {
        return this.supportedPlacements;
    }

    /**
     * Returns null rather than an empty iterator when the list is absent, so callers must check
     * for null before iterating.
     */
    public Iterator<Placement> getSupportedPlacementsIterator() {
        return this.supportedPlacements == null ? null : this.supportedPlacements.iterator();
    }

    /**
     * Absent and empty lists both report 0 here, although isSetSupportedPlacements tells them
     * apart.
     */
    public int getSupportedPlacementsSize() {
        return this.supportedPlacements == null ? 0 : this.supportedPlacements.size();
    }

    public String getUiLanguage() {
        return this.uiLanguage;
    }

    public boolean isSetClientType() {
        return this.clientType != null;
    }

    public boolean isSetDebugParams() {
        return this.debugParams != null;
    }

    public boolean isSetLocale() {
        return this.locale != null;
    }

    /**
     * Reads the flag only. The int may still hold a value after unsetNativeClientVersion, because
     * that method leaves the value in place.
     */
    public boolean isSetNativeClientVersion() {
        return this.__isset_vector[0];
    }

    public boolean isSetSavedState() {
        return this.savedState != null;
    }

    public boolean isSetSupportedPlacements() {
        return this.supportedPlacements != null;
    }

    public boolean isSetUiLanguage() {
        return this.uiLanguage != null;
    }

    /**
     * Decodes fields until the protocol reports a STOP field. Fields missing from the input are
     * not reset, so an instance that is reused keeps any earlier values for them. A field id that
     * repeats overwrites the earlier value, and for the list it replaces the whole list.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP marker ends the struct; without this check the loop would keep reading past
            // the end of this struct's data.
            if (field.type == TType.STOP) {
                return;
            }
            int n;
            short s = field.id;
            // Id 7 is handled in the outer if-else rather than in the switch; ids 1 to 6 and any
            // unknown id go through the switch.
            if (s != 7) {
                int i;
                int _size_0;
                switch (s) {
                    case 1:
                        if (field.type != TType.I32) {
                            // When the wire type does not match the expected type, the value is
                            // skipped rather than misread. Integer.MAX_VALUE is passed as the
                            // depth limit for skipping nested values, so the skipped value,
                            // however deep, is consumed in full and the stream stays aligned for
                            // the next field.
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        }
                        // The wire carries the enum's int value, which ClientType2.findByValue
                        // maps back to a constant, mirroring getValue in write.
                        this.clientType = ClientType2.findByValue(iprot.readI32());
                        break;
                    case 2:
                        if (field.type != TType.LIST) {
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        } else {
                            TList _list_0 = iprot.readListBegin();
                            // The list is pre-sized from the count in the list header, then filled
                            // with exactly that many i32 values. For a header with size 3, the
                            // loop runs with i = 0, 1 and 2, then stops.
                            this.supportedPlacements = new ArrayList(_list_0.size);
                            i = 0;
                            while (true) {
                                _size_0 = i;
                                if (_size_0 < _list_0.size) {
                                    // Each element is read as a plain i32 and mapped through
                                    // Placement.findByValue. The element type byte in the list
                                    // header is not checked against the i32 that is expected.
                                    this.supportedPlacements.add(Placement.findByValue(iprot.readI32()));
                                    i = _size_0 + 1;
                                } else {
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRING) {
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        }
                        // readBinary returns the raw bytes, while the locale and uiLanguage fields
                        // use readString for the same STRING wire type.
                        this.savedState = iprot.readBinary();
                        break;
                    case 4:
                        if (field.type != TType.STRING) {
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        }
                        this.locale = iprot.readString();
                        break;
                    case 5:
                        if (field.type != TType.I32) {
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        }
                        this.nativeClientVersion = iprot.readI32();
                        // The flag must be set along with the value; otherwise the decoded number
                        // would be treated as absent and dropped by write and equals.
                        setNativeClientVersionIsSet(true);
                        break;
                    case 6:
                        if (field.type != TType.STRUCT) {
                            n = Integer.MAX_VALUE;
                            TProtocolUtil.skip(iprot, field.type, n);
                            break;
                        }
                        // A new DebugParams is always created, so nested data never merges into an
                        // earlier object; the nested read then consumes up to that struct's own
                        // STOP marker.
                        this.debugParams = new DebugParams();
                        this.debugParams.read(iprot);
                        break;
                    default:
                        n = Integer.MAX_VALUE;
                        TProtocolUtil.skip(iprot, field.type, n);
                        break;
                }
            } else if (field.type == TType.STRING) {
                this.uiLanguage = iprot.readString();
            } else {
                n = Integer.MAX_VALUE;
                TProtocolUtil.skip(iprot, field.type, n);
            }
        }
    }

    public void setClientType(ClientType2 clientType) {
        this.clientType = clientType;
    }

    /**
     * Passing true does nothing, because presence for object fields is non-null-ness and can only
     * be gained by assigning a value. Passing false clears the field. The other object-field IsSet
     * methods below follow the same rule.
     */
    public void setClientTypeIsSet(boolean value) {
        if (!value) {
            this.clientType = null;
        }
    }

    public void setDebugParams(DebugParams debugParams) {
        this.debugParams = debugParams;
    }

    public void setDebugParamsIsSet(boolean value) {
        if (!value) {
            this.debugParams = null;
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaleIsSet(boolean value) {
        if (!value) {
            this.locale = null;
        }
    }

    /**
     * Setting the value always marks it present, so even setNativeClientVersion(0) is written to
     * the wire.
     */
    public void setNativeClientVersion(int nativeClientVersion) {
        this.nativeClientVersion = nativeClientVersion;
        setNativeClientVersionIsSet(true);
    }

    /**
     * Changes only the flag and never the stored int. Setting true on a fresh instance therefore
     * marks the field present with value 0.
     */
    public void setNativeClientVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setSavedState(byte[] savedState) {
        this.savedState = savedState;
    }

    public void setSavedStateIsSet(boolean value) {
        if (!value) {
            this.savedState = null;
        }
    }

    /**
     * The list reference is stored as given. Later changes to it, made here or by the caller, are
     * seen by both sides.
     */
    public void setSupportedPlacements(List<Placement> supportedPlacements) {
        this.supportedPlacements = supportedPlacements;
    }

    public void setSupportedPlacementsIsSet(boolean value) {
        if (!value) {
            this.supportedPlacements = null;
        }
    }

    public void setUiLanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

    public void setUiLanguageIsSet(boolean value) {
        if (!value) {
            this.uiLanguage = null;
        }
    }

    /**
     * Lists only present fields, in id order, separated by ", ". An instance with only locale "en"
     * and nativeClientVersion 3 prints as InitializeRequest(locale:en, nativeClientVersion:3).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("InitializeRequest(");
        // first stays true until some field has been printed, and decides whether the next field
        // needs a leading separator.
        boolean first;
        if (isSetClientType()) {
            sb.append("clientType:");
            if (this.clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
            }
            first = false;
        } else {
            first = true;
        }
        if (isSetSupportedPlacements()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("supportedPlacements:");
            if (this.supportedPlacements == null) {
                sb.append("null");
            } else {
                sb.append(this.supportedPlacements);
            }
            first = false;
        }
        if (isSetSavedState()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("savedState:");
            if (this.savedState == null) {
                sb.append("null");
            } else {
                // savedState is rendered by TBaseHelper.toString instead of being appended
                // directly, since appending a byte[] to a StringBuilder would print only its type
                // and identity hash.
                TBaseHelper.toString(this.savedState, sb);
            }
        }
        if (isSetLocale()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("locale:");
            if (this.locale == null) {
                sb.append("null");
            } else {
                sb.append(this.locale);
            }
        }
        if (isSetNativeClientVersion()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("nativeClientVersion:");
            sb.append(this.nativeClientVersion);
        }
        if (isSetDebugParams()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append("debugParams:");
            if (this.debugParams == null) {
                sb.append("null");
            } else {
                sb.append(this.debugParams);
            }
        }
        // uiLanguage is the last field, so first is no longer needed after it and is not updated
        // here.
        if (isSetUiLanguage()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("uiLanguage:");
            if (this.uiLanguage == null) {
                sb.append("null");
            } else {
                sb.append(this.uiLanguage);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetClientType() {
        this.clientType = null;
    }

    public void unsetDebugParams() {
        this.debugParams = null;
    }

    public void unsetLocale() {
        this.locale = null;
    }

    /**
     * Only the flag is cleared; the old int stays in the field and is still returned by
     * getNativeClientVersion and copied by the copy constructor.
     */
    public void unsetNativeClientVersion() {
        this.__isset_vector[0] = false;
    }

    public void unsetSavedState() {
        this.savedState = null;
    }

    public void unsetSupportedPlacements() {
        this.supportedPlacements = null;
    }

    public void unsetUiLanguage() {
        this.uiLanguage = null;
    }

    /**
     * Emits each present field as its descriptor followed by its value, in id order, then a zero
     * byte after the last field. The casts below mean the protocol passed in must be a
     * TBinaryProtocol; any other protocol throws ClassCastException, either when
     * supportedPlacements is present or at the closing byte.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetClientType()) {
            oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
            // The enum is sent as its int value, which read turns back into a constant through
            // ClientType2.findByValue.
            oprot.writeI32(this.clientType.getValue());
        }
        if (isSetSupportedPlacements()) {
            oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
            // list header: element type (i32) followed by the element count
            TBinaryProtocol tBinaryProtocol = (TBinaryProtocol) oprot;
            // Type byte 8 is TType.I32, matching the element type that read expects for the list.
            // Using a different value here would make the list header disagree with the elements
            // that follow.
            tBinaryProtocol.writeByte((byte) 8);
            tBinaryProtocol.writeI32(this.supportedPlacements.size());
            // Each element must be non-null, because getValue is called on it to get the i32 that
            // is written.
            for (Placement _iter3 : this.supportedPlacements) {
                oprot.writeI32(_iter3.getValue());
            }
        }
        if (isSetSavedState()) {
            oprot.writeFieldBegin(SAVED_STATE_FIELD_DESC);
            oprot.writeBinary(this.savedState);
        }
        if (isSetLocale()) {
            oprot.writeFieldBegin(LOCALE_FIELD_DESC);
            oprot.writeString(this.locale);
        }
        // Whether the field is written depends on the flag, not the value. A stale value left by
        // unsetNativeClientVersion is never sent.
        if (isSetNativeClientVersion()) {
            oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
            oprot.writeI32(this.nativeClientVersion);
        }
        if (isSetDebugParams()) {
            oprot.writeFieldBegin(DEBUG_PARAMS_FIELD_DESC);
            // The nested struct writes its own fields and its own end marker, which keeps this
            // struct's next field header correctly placed in the stream.
            this.debugParams.write(oprot);
        }
        if (isSetUiLanguage()) {
            oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
            oprot.writeString(this.uiLanguage);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Orders instances field by field in id order, and the first non-zero result decides. For each
     * field, presence is compared first: an absent field sorts before a present one, because
     * Boolean false is less than true. Values are compared only when the field is present on both
     * sides. other must be non-null, because other.getClass() is called on it.
     */
    @Override
    public int compareTo(InitializeRequest other) {
        // Only exact InitializeRequest instances are compared field by field. A subclass on either
        // side is ordered by class name instead, at the end of the method.
        if (InitializeRequest.class.equals(other.getClass())) {
            // For example, when this has no clientType and other has one, the result is false
            // compared with true, which is -1, and the remaining fields are never examined.
            int lastComparison = Boolean.valueOf(isSetClientType()).compareTo(Boolean.valueOf(other.isSetClientType()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetClientType()) {
                // Enum compareTo orders by declaration position in ClientType2, not by the int
                // value sent on the wire.
                lastComparison = this.clientType.compareTo(other.clientType);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetSupportedPlacements()).compareTo(Boolean.valueOf(other.isSetSupportedPlacements()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSupportedPlacements()) {
                lastComparison = TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetSavedState()).compareTo(Boolean.valueOf(other.isSetSavedState()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSavedState()) {
                lastComparison = TBaseHelper.compareTo(this.savedState, other.savedState);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetLocale()).compareTo(Boolean.valueOf(other.isSetLocale()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetLocale()) {
                lastComparison = this.locale.compareTo(other.locale);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetNativeClientVersion()).compareTo(Boolean.valueOf(other.isSetNativeClientVersion()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetNativeClientVersion()) {
                // Reached only when both flags are set, since the presence comparison above
                // already returned when they differed.
                lastComparison = TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetDebugParams()).compareTo(Boolean.valueOf(other.isSetDebugParams()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetDebugParams()) {
                lastComparison = this.debugParams.compareTo(other.debugParams);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(Boolean.valueOf(other.isSetUiLanguage()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetUiLanguage()) {
                lastComparison = this.uiLanguage.compareTo(other.uiLanguage);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Gives different classes a stable order by name, so compareTo never casts or compares
        // fields of a subclass.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public InitializeRequestField fieldForId(int fieldId) {
        return InitializeRequestField.findByThriftId(fieldId);
    }

    /**
     * Returns the stored value even when the field is absent: for example, 0 for an unset
     * nativeClientVersion, or null for absent object fields. A null field argument throws
     * NullPointerException from the switch.
     */
    public Object getFieldValue(InitializeRequestField field) {
        switch (field) {
            case CLIENT_TYPE:
                return getClientType();
            case SUPPORTED_PLACEMENTS:
                return getSupportedPlacements();
            case SAVED_STATE:
                return getSavedState();
            case LOCALE:
                return getLocale();
            case NATIVE_CLIENT_VERSION:
                // The int is boxed so that every field can be returned as an Object.
                return new Integer(getNativeClientVersion());
            case DEBUG_PARAMS:
                return getDebugParams();
            case UI_LANGUAGE:
                return getUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue and setFieldValue, a null field is rejected here with
     * IllegalArgumentException before the switch is reached.
     */
    public boolean isSet(InitializeRequestField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case CLIENT_TYPE:
                return isSetClientType();
            case SUPPORTED_PLACEMENTS:
                return isSetSupportedPlacements();
            case SAVED_STATE:
                return isSetSavedState();
            case LOCALE:
                return isSetLocale();
            case NATIVE_CLIENT_VERSION:
                return isSetNativeClientVersion();
            case DEBUG_PARAMS:
                return isSetDebugParams();
            case UI_LANGUAGE:
                return isSetUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field, and any other value is cast to the field's type, so a wrong
     * type throws ClassCastException. For nativeClientVersion, null clears only the flag, while an
     * Integer sets the value and marks it present.
     */
    public void setFieldValue(InitializeRequestField field, Object value) {
        switch (field) {
            case CLIENT_TYPE:
                if (value == null) {
                    unsetClientType();
                    return;
                } else {
                    setClientType((ClientType2) value);
                    return;
                }
            case SUPPORTED_PLACEMENTS:
                if (value == null) {
                    unsetSupportedPlacements();
                    return;
                } else {
                    // The cast is unchecked, so a List holding non-Placement objects is accepted
                    // here and fails only later, when write calls getValue on each element.
                    setSupportedPlacements((List) value);
                    return;
                }
            case SAVED_STATE:
                if (value == null) {
                    unsetSavedState();
                    return;
                } else {
                    setSavedState((byte[]) value);
                    return;
                }
            case LOCALE:
                if (value == null) {
                    unsetLocale();
                    return;
                } else {
                    setLocale((String) value);
                    return;
                }
            case NATIVE_CLIENT_VERSION:
                if (value == null) {
                    unsetNativeClientVersion();
                    return;
                } else {
                    setNativeClientVersion(((Integer) value).intValue());
                    return;
                }
            case DEBUG_PARAMS:
                if (value == null) {
                    unsetDebugParams();
                    return;
                } else {
                    setDebugParams((DebugParams) value);
                    return;
                }
            case UI_LANGUAGE:
                if (value == null) {
                    unsetUiLanguage();
                    return;
                } else {
                    setUiLanguage((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Builds an independent copy: the list and the byte array get new storage, and DebugParams is
     * copied through its own copy constructor. Enum values and Strings are immutable, so sharing
     * them is enough.
     */
    public InitializeRequest(InitializeRequest other) {
        List<Placement> __this__supportedPlacements;
        this.__isset_vector = new boolean[1];
        // The presence flags are copied first, so the nativeClientVersion value copied further
        // down keeps the same present or absent state as in the source.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetClientType()) {
            this.clientType = other.clientType;
        }
        if (other.isSetSupportedPlacements()) {
            // A new list holds the same Placement elements. Adding or removing elements in either
            // copy does not affect the other.
            __this__supportedPlacements = new ArrayList();
            for (Placement other_element : other.supportedPlacements) {
                __this__supportedPlacements.add(other_element);
            }
            this.supportedPlacements = __this__supportedPlacements;
        }
        if (other.isSetSavedState()) {
            // The bytes are copied into a new array of equal length. An empty array stays present
            // as an empty array, not null.
            this.savedState = new byte[other.savedState.length];
            System.arraycopy(other.savedState, 0, this.savedState, 0, other.savedState.length);
        }
        if (other.isSetLocale()) {
            this.locale = other.locale;
        }
        // Copied whether or not the flag is set, so a stale value left by unsetNativeClientVersion
        // is carried over as well.
        this.nativeClientVersion = other.nativeClientVersion;
        if (other.isSetDebugParams()) {
            this.debugParams = new DebugParams(other.debugParams);
        }
        if (other.isSetUiLanguage()) {
            this.uiLanguage = other.uiLanguage;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    static {
        // EnumMap keeps the entries in the enum's declaration order, so iterating metaDataMap
        // lists fields in id order.
        Map<InitializeRequestField, FieldMetaData> tmpMap = new EnumMap(InitializeRequestField.class);
        tmpMap.put(InitializeRequestField.CLIENT_TYPE, new FieldMetaData("clientType", (byte) 2, new EnumMetaData(TType.ENUM, ClientType2.class)));
        // The list metadata nests the element type, Placement as an enum, inside the list type,
        // describing the same shape that read and write use on the wire.
        tmpMap.put(InitializeRequestField.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte) 2, new ListMetaData(TType.LIST, new EnumMetaData(TType.ENUM, Placement.class))));
        tmpMap.put(InitializeRequestField.SAVED_STATE, new FieldMetaData("savedState", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(InitializeRequestField.LOCALE, new FieldMetaData("locale", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(InitializeRequestField.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte) 2, new FieldValueMetaData(TType.I32)));
        tmpMap.put(InitializeRequestField.DEBUG_PARAMS, new FieldMetaData("debugParams", (byte) 2, new StructMetaData(TType.STRUCT, DebugParams.class)));
        tmpMap.put(InitializeRequestField.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte) 2, new FieldValueMetaData(TType.STRING)));
        // Wrapped as unmodifiable before it is published, so the public static map cannot be
        // changed by callers.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers this class's field metadata under InitializeRequest.class, so that code using
        // Thrift's FieldMetaData registry can look it up by class.
        FieldMetaData.addStructMetaDataMap(InitializeRequest.class, metaDataMap);
    }
}
