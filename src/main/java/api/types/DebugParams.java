/*
 * Defines a Thrift struct of seven optional debug settings, six booleans and one 64-bit cooldown
 * in milliseconds, each paired with a presence bit in a shared boolean array. Setters store a
 * value and raise its bit, while unset methods lower only the bit, so presence and value can
 * differ. The bits decide what write serializes, what read restores, what toString prints and how
 * equals and compareTo treat each field. The Field enum maps Thrift ids and names to fields for
 * the generic setFieldValue, getFieldValue and isSet accessors. A static block records per-field
 * metadata under this class.
 */
package api.types;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;


/**
 * Thrift struct holding optional debugging flags. Each flag has its own "is set" bit.
 */
public class DebugParams implements TBase<DebugParams>, Cloneable, Comparable<DebugParams> {
    /**
     * Wire descriptors giving name, Thrift type and id for each field; write emits them before
     * each value, and their ids must match both the Field enum and the cases in read.
     */
    private static final TField apiLoggingDesc = new TField("apiLogging", TType.BOOL, (short) 1);
    private static final TField dataLoggingDesc = new TField("dataLogging", TType.BOOL, (short) 2);
    private static final TField stateLoggingDesc = new TField("stateLogging", TType.BOOL, (short) 3);
    private static final TField syncLoggingDesc = new TField("syncLogging", TType.BOOL, (short) 4);
    private static final TField frequentSyncsDesc = new TField("frequentSyncs", TType.BOOL, (short) 5);
    private static final TField cooldownPeriodMillisDesc = new TField("cooldownPeriodMillis", TType.I64, (short) 6);
    private static final TField alwaysProcessServerResponseDesc = new TField("alwaysProcessServerResponse", TType.BOOL, (short) 7);

    /**
     * Unmodifiable field-to-metadata map, filled once in the static block below and also
     * registered globally under this class.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;

    /**
     * Presence bits, one per field, where index equals Thrift id minus one: 0 for apiLogging
     * through 6 for alwaysProcessServerResponse.
     */
    private boolean[] __isset_vector = new boolean[7];

    /**
     * Stored values are only meaningful when the matching presence bit is set; getters return them
     * whether or not it is.
     */
    private boolean apiLogging;
    private boolean dataLogging;
    private boolean stateLogging;
    private boolean syncLogging;
    private boolean frequentSyncs;
    /**
     * Stored as given with no range check, so negative values pass through setters and read
     * unchanged.
     */
    private long cooldownPeriodMillis;
    private boolean alwaysProcessServerResponse;

    /**
     * Binds each field to its Thrift id and name; findByThriftId and the read switch use the same
     * id numbering.
     */
    public enum Field implements TFieldIdEnum {
        API_LOGGING((short) 1, "apiLogging"),
        DATA_LOGGING((short) 2, "dataLogging"),
        STATE_LOGGING((short) 3, "stateLogging"),
        SYNC_LOGGING((short) 4, "syncLogging"),
        FREQUENT_SYNCS((short) 5, "frequentSyncs"),
        COOLDOWN_PERIOD_MILLIS((short) 6, "cooldownPeriodMillis"),
        ALWAYS_PROCESS_SERVER_RESPONSE((short) 7, "alwaysProcessServerResponse");

        /**
         * Name-to-field index, filled once by the static block below when the enum class
         * initializes.
         */
        private static final Map<String, Field> byName = new HashMap();

        private final short _thriftId;

        private final String _fieldName;

        static {
            // Walks every constant so findByName can resolve each field name; a name that is not
            // registered here gives null.
            Iterator it = EnumSet.allOf(Field.class).iterator();
            while (it.hasNext()) {
                Field thriftIdEnum = (Field) it.next();
                byName.put(thriftIdEnum.getFieldName(), thriftIdEnum);
            }
        }

        private Field(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Exact, case-sensitive lookup; for example "apiLogging" gives API_LOGGING, while
         * "ApiLogging" or null gives null.
         */
        public static Field findByName(String name) {
            return byName.get(name);
        }

        /**
         * Maps ids 1 through 7 to fields; any other id, such as 0 or 8, gives null instead of
         * throwing.
         */
        public static Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return API_LOGGING;
                case 2:
                    return DATA_LOGGING;
                case 3:
                    return STATE_LOGGING;
                case 4:
                    return SYNC_LOGGING;
                case 5:
                    return FREQUENT_SYNCS;
                case 6:
                    return COOLDOWN_PERIOD_MILLIS;
                case 7:
                    return ALWAYS_PROCESS_SERVER_RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Strict form of findByThriftId, so for example id 9 throws IllegalArgumentException with
         * the message "Field 9 doesn't exist!".
         */
        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field != null) {
                return field;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // Each field gets one metadata entry carrying its name, the same requirement byte and its
        // value type, BOOL for six fields and I64 for the cooldown.
        EnumMap enumMap = new EnumMap(Field.class);
        enumMap.put(Field.API_LOGGING, new FieldMetaData("apiLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        enumMap.put(Field.DATA_LOGGING, new FieldMetaData("dataLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        enumMap.put(Field.STATE_LOGGING, new FieldMetaData("stateLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        enumMap.put(Field.SYNC_LOGGING, new FieldMetaData("syncLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        enumMap.put(Field.FREQUENT_SYNCS, new FieldMetaData("frequentSyncs", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        enumMap.put(Field.COOLDOWN_PERIOD_MILLIS, new FieldMetaData("cooldownPeriodMillis", (byte) 2, new FieldValueMetaData(TType.I64)));
        enumMap.put(Field.ALWAYS_PROCESS_SERVER_RESPONSE, new FieldMetaData("alwaysProcessServerResponse", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        // Runs after the map is wrapped, so the registered map and metaDataMap are the same
        // read-only view.
        FieldMetaData.addStructMetaDataMap(DebugParams.class, metaDataMap);
    }

    public DebugParams() {
    }

    /**
     * Copies every value and the presence bits of the source; a null source throws
     * NullPointerException on the first line.
     */
    public DebugParams(DebugParams debugParams) {
        boolean[] issetVector = debugParams.__isset_vector;
        // Copies the bit contents into this instance's own array rather than sharing it, so later
        // set or unset calls on either object leave the other untouched.
        System.arraycopy(issetVector, 0, this.__isset_vector, 0, issetVector.length);
        this.apiLogging = debugParams.apiLogging;
        this.dataLogging = debugParams.dataLogging;
        this.stateLogging = debugParams.stateLogging;
        this.syncLogging = debugParams.syncLogging;
        this.frequentSyncs = debugParams.frequentSyncs;
        this.cooldownPeriodMillis = debugParams.cooldownPeriodMillis;
        this.alwaysProcessServerResponse = debugParams.alwaysProcessServerResponse;
    }

    /**
     * The copy is fully independent because every field is primitive and the presence array is
     * copied element by element.
     */
    public DebugParams deepCopy() {
        return new DebugParams(this);
    }

    /**
     * Lowers every presence bit and also resets each value to false or 0, unlike the unset
     * methods, which leave the old value in place.
     */
    public void clear() {
        setApiLoggingIsSet(false);
        this.apiLogging = false;
        setDataLoggingIsSet(false);
        this.dataLogging = false;
        setStateLoggingIsSet(false);
        this.stateLogging = false;
        setSyncLoggingIsSet(false);
        this.syncLogging = false;
        setFrequentSyncsIsSet(false);
        this.frequentSyncs = false;
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
        setAlwaysProcessServerResponseIsSet(false);
        this.alwaysProcessServerResponse = false;
    }

    public boolean isApiLogging() {
        return this.apiLogging;
    }

    /**
     * Each setter stores the value and then marks the field present, so even setting false or 0
     * makes the field appear in write, equals and toString.
     */
    public void setApiLogging(boolean apiLogging) {
        this.apiLogging = apiLogging;
        setApiLoggingIsSet(true);
    }

    /**
     * Lowers only the presence bit; the old value stays, so after setApiLogging(true) then
     * unsetApiLogging(), isApiLogging() still returns true while write and toString skip the
     * field.
     */
    public void unsetApiLogging() {
        this.__isset_vector[0] = false;
    }

    /**
     * Reports presence, not the value: a field set to false still returns true here.
     */
    public boolean isSetApiLogging() {
        return this.__isset_vector[0];
    }

    /**
     * Raising the bit with this method, without a setter, marks the current stored value as
     * present; on a new instance that value is the default false.
     */
    public void setApiLoggingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isDataLogging() {
        return this.dataLogging;
    }

    public void setDataLogging(boolean dataLogging) {
        this.dataLogging = dataLogging;
        setDataLoggingIsSet(true);
    }

    public void unsetDataLogging() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetDataLogging() {
        return this.__isset_vector[1];
    }

    public void setDataLoggingIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isStateLogging() {
        return this.stateLogging;
    }

    public void setStateLogging(boolean stateLogging) {
        this.stateLogging = stateLogging;
        setStateLoggingIsSet(true);
    }

    public void unsetStateLogging() {
        this.__isset_vector[2] = false;
    }

    public boolean isSetStateLogging() {
        return this.__isset_vector[2];
    }

    public void setStateLoggingIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isSyncLogging() {
        return this.syncLogging;
    }

    public void setSyncLogging(boolean syncLogging) {
        this.syncLogging = syncLogging;
        setSyncLoggingIsSet(true);
    }

    public void unsetSyncLogging() {
        this.__isset_vector[3] = false;
    }

    public boolean isSetSyncLogging() {
        return this.__isset_vector[3];
    }

    public void setSyncLoggingIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isFrequentSyncs() {
        return this.frequentSyncs;
    }

    public void setFrequentSyncs(boolean frequentSyncs) {
        this.frequentSyncs = frequentSyncs;
        setFrequentSyncsIsSet(true);
    }

    public void unsetFrequentSyncs() {
        this.__isset_vector[4] = false;
    }

    public boolean isSetFrequentSyncs() {
        return this.__isset_vector[4];
    }

    public void setFrequentSyncsIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    /**
     * Like the boolean setters, this marks the cooldown present even for 0, so
     * setCooldownPeriodMillis(0) writes an I64 field with value 0.
     */
    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[5] = false;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[5];
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public boolean isAlwaysProcessServerResponse() {
        return this.alwaysProcessServerResponse;
    }

    public void setAlwaysProcessServerResponse(boolean alwaysProcessServerResponse) {
        this.alwaysProcessServerResponse = alwaysProcessServerResponse;
        setAlwaysProcessServerResponseIsSet(true);
    }

    public void unsetAlwaysProcessServerResponse() {
        this.__isset_vector[6] = false;
    }

    public boolean isSetAlwaysProcessServerResponse() {
        return this.__isset_vector[6];
    }

    public void setAlwaysProcessServerResponseIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    /**
     * Generic setter used by reflective callers: a null value unsets the field, and otherwise the
     * object must be a Boolean, or a Long for the cooldown.
     */
    public void setFieldValue(Field field, Object obj) {
        switch (field) {
            case API_LOGGING:
                if (obj == null) {
                    unsetApiLogging();
                    return;
                } else {
                    setApiLogging(((Boolean) obj).booleanValue());
                    return;
                }
            case DATA_LOGGING:
                if (obj == null) {
                    unsetDataLogging();
                    return;
                } else {
                    setDataLogging(((Boolean) obj).booleanValue());
                    return;
                }
            case STATE_LOGGING:
                if (obj == null) {
                    unsetStateLogging();
                    return;
                } else {
                    setStateLogging(((Boolean) obj).booleanValue());
                    return;
                }
            case SYNC_LOGGING:
                if (obj == null) {
                    unsetSyncLogging();
                    return;
                } else {
                    setSyncLogging(((Boolean) obj).booleanValue());
                    return;
                }
            case FREQUENT_SYNCS:
                if (obj == null) {
                    unsetFrequentSyncs();
                    return;
                } else {
                    setFrequentSyncs(((Boolean) obj).booleanValue());
                    return;
                }
            case COOLDOWN_PERIOD_MILLIS:
                if (obj == null) {
                    unsetCooldownPeriodMillis();
                    return;
                } else {
                    // Casts to Long, so passing an Integer such as 5 throws ClassCastException
                    // instead of being widened to 5L.
                    setCooldownPeriodMillis(((Long) obj).longValue());
                    return;
                }
            case ALWAYS_PROCESS_SERVER_RESPONSE:
                if (obj == null) {
                    unsetAlwaysProcessServerResponse();
                    return;
                } else {
                    setAlwaysProcessServerResponse(((Boolean) obj).booleanValue());
                    return;
                }
            // Reached by no current constant; it returns silently rather than throwing, unlike
            // getFieldValue and isSet.
            default:
                return;
        }
    }

    /**
     * Boxes the stored value without checking presence, so an unset field still yields false or
     * 0L; a null field throws NullPointerException from the switch.
     */
    public Object getFieldValue(Field field) {
        switch (field) {
            case API_LOGGING:
                return new Boolean(isApiLogging());
            case DATA_LOGGING:
                return new Boolean(isDataLogging());
            case STATE_LOGGING:
                return new Boolean(isStateLogging());
            case SYNC_LOGGING:
                return new Boolean(isSyncLogging());
            case FREQUENT_SYNCS:
                return new Boolean(isFrequentSyncs());
            case COOLDOWN_PERIOD_MILLIS:
                return new Long(getCooldownPeriodMillis());
            case ALWAYS_PROCESS_SERVER_RESPONSE:
                return new Boolean(isAlwaysProcessServerResponse());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Dispatches to the per-field presence check; a null field is rejected with
     * IllegalArgumentException before the switch.
     */
    public boolean isSet(Field field) {
        if (field != null) {
            switch (field) {
                case API_LOGGING:
                    return isSetApiLogging();
                case DATA_LOGGING:
                    return isSetDataLogging();
                case STATE_LOGGING:
                    return isSetStateLogging();
                case SYNC_LOGGING:
                    return isSetSyncLogging();
                case FREQUENT_SYNCS:
                    return isSetFrequentSyncs();
                case COOLDOWN_PERIOD_MILLIS:
                    return isSetCooldownPeriodMillis();
                case ALWAYS_PROCESS_SERVER_RESPONSE:
                    return isSetAlwaysProcessServerResponse();
                default:
                    throw new IllegalStateException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so subclass instances can compare equal here, while compareTo first
        // compares exact class names.
        if (!(obj instanceof DebugParams)) {
            return false;
        }
        // The identity shortcut comes after the type check, so equals(null) still returns false
        // before it is reached.
        if (this == obj) {
            return true;
        }
        DebugParams debugParams = (DebugParams) obj;
        boolean isSetApiLogging = isSetApiLogging();
        boolean isSetApiLogging2 = debugParams.isSetApiLogging();
        // A field matches when both sides leave it unset, whatever values are stored, or both set
        // it to the same value; for example, set-true against unset fails, and unset-true against
        // unset-false passes.
        if ((isSetApiLogging || isSetApiLogging2) && (!isSetApiLogging || !isSetApiLogging2 || this.apiLogging != debugParams.apiLogging)) {
            return false;
        }
        boolean isSetDataLogging = isSetDataLogging();
        boolean isSetDataLogging2 = debugParams.isSetDataLogging();
        if ((isSetDataLogging || isSetDataLogging2) && (!isSetDataLogging || !isSetDataLogging2 || this.dataLogging != debugParams.dataLogging)) {
            return false;
        }
        boolean isSetStateLogging = isSetStateLogging();
        boolean isSetStateLogging2 = debugParams.isSetStateLogging();
        if ((isSetStateLogging || isSetStateLogging2) && (!isSetStateLogging || !isSetStateLogging2 || this.stateLogging != debugParams.stateLogging)) {
            return false;
        }
        boolean isSetSyncLogging = isSetSyncLogging();
        boolean isSetSyncLogging2 = debugParams.isSetSyncLogging();
        if ((isSetSyncLogging || isSetSyncLogging2) && (!isSetSyncLogging || !isSetSyncLogging2 || this.syncLogging != debugParams.syncLogging)) {
            return false;
        }
        boolean isSetFrequentSyncs = isSetFrequentSyncs();
        boolean isSetFrequentSyncs2 = debugParams.isSetFrequentSyncs();
        if ((isSetFrequentSyncs || isSetFrequentSyncs2) && (!isSetFrequentSyncs || !isSetFrequentSyncs2 || this.frequentSyncs != debugParams.frequentSyncs)) {
            return false;
        }
        boolean isSetCooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean isSetCooldownPeriodMillis2 = debugParams.isSetCooldownPeriodMillis();
        if ((isSetCooldownPeriodMillis || isSetCooldownPeriodMillis2) && (!isSetCooldownPeriodMillis || !isSetCooldownPeriodMillis2 || this.cooldownPeriodMillis != debugParams.cooldownPeriodMillis)) {
            return false;
        }
        boolean isSetAlwaysProcessServerResponse = isSetAlwaysProcessServerResponse();
        boolean isSetAlwaysProcessServerResponse2 = debugParams.isSetAlwaysProcessServerResponse();
        // For the last field the test is inverted so it can return the final verdict directly:
        // true when both sides leave it unset or both set it to equal values.
        if ((!isSetAlwaysProcessServerResponse && !isSetAlwaysProcessServerResponse2) || (isSetAlwaysProcessServerResponse && isSetAlwaysProcessServerResponse2 && this.alwaysProcessServerResponse == debugParams.alwaysProcessServerResponse)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(DebugParams debugParams) {
        // Objects of different runtime classes are ordered by class name before any field is
        // examined.
        if (!DebugParams.class.equals(debugParams.getClass())) {
            return getClass().getName().compareTo(debugParams.getClass().getName());
        }
        // For each field in id order, presence is compared first, and since Boolean false sorts
        // before true, an unset field sorts before a set one.
        int compareTo = Boolean.valueOf(isSetApiLogging()).compareTo(Boolean.valueOf(debugParams.isSetApiLogging()));
        if (compareTo != 0) {
            return compareTo;
        }
        // Values are compared only when both sides have the field set, because the presence check
        // above has already returned if they differ; the first nonzero result decides the order.
        if (isSetApiLogging() && (compareTo = TBaseHelper.compareTo(this.apiLogging, debugParams.apiLogging)) != 0) {
            return compareTo;
        }
        int compareTo2 = Boolean.valueOf(isSetDataLogging()).compareTo(Boolean.valueOf(debugParams.isSetDataLogging()));
        if (compareTo2 != 0) {
            return compareTo2;
        }
        if (isSetDataLogging() && (compareTo2 = TBaseHelper.compareTo(this.dataLogging, debugParams.dataLogging)) != 0) {
            return compareTo2;
        }
        int compareTo3 = Boolean.valueOf(isSetStateLogging()).compareTo(Boolean.valueOf(debugParams.isSetStateLogging()));
        if (compareTo3 != 0) {
            return compareTo3;
        }
        if (isSetStateLogging() && (compareTo3 = TBaseHelper.compareTo(this.stateLogging, debugParams.stateLogging)) != 0) {
            return compareTo3;
        }
        int compareTo4 = Boolean.valueOf(isSetSyncLogging()).compareTo(Boolean.valueOf(debugParams.isSetSyncLogging()));
        if (compareTo4 != 0) {
            return compareTo4;
        }
        if (isSetSyncLogging() && (compareTo4 = TBaseHelper.compareTo(this.syncLogging, debugParams.syncLogging)) != 0) {
            return compareTo4;
        }
        int compareTo5 = Boolean.valueOf(isSetFrequentSyncs()).compareTo(Boolean.valueOf(debugParams.isSetFrequentSyncs()));
        if (compareTo5 != 0) {
            return compareTo5;
        }
        if (isSetFrequentSyncs() && (compareTo5 = TBaseHelper.compareTo(this.frequentSyncs, debugParams.frequentSyncs)) != 0) {
            return compareTo5;
        }
        int compareTo6 = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(debugParams.isSetCooldownPeriodMillis()));
        if (compareTo6 != 0) {
            return compareTo6;
        }
        if (isSetCooldownPeriodMillis() && (compareTo6 = TBaseHelper.compareTo(this.cooldownPeriodMillis, debugParams.cooldownPeriodMillis)) != 0) {
            return compareTo6;
        }
        int compareTo7 = Boolean.valueOf(isSetAlwaysProcessServerResponse()).compareTo(Boolean.valueOf(debugParams.isSetAlwaysProcessServerResponse()));
        if (compareTo7 != 0) {
            return compareTo7;
        }
        // The final field gives 0 when both sides leave it unset or hold equal values, otherwise
        // its value comparison decides.
        if (!isSetAlwaysProcessServerResponse() || (compareTo7 = TBaseHelper.compareTo(this.alwaysProcessServerResponse, debugParams.alwaysProcessServerResponse)) == 0) {
            return 0;
        }
        return compareTo7;
    }

    /**
     * Thin wrapper over Field.findByThriftId, so an unknown id gives null.
     */
    public Field fieldForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // Fails fast with NullPointerException on a null protocol before anything is read.
        Objects.requireNonNull(tProtocol);
        // Reads fields until the stop marker and does not reset state first, so fields missing
        // from the stream keep whatever value and presence bit this instance already had.
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                return;
            }
            // Each known id is accepted only with its expected wire type; on a match the value is
            // stored and its presence bit raised.
            switch (field.id) {
                case 1:
                    if (field.type == TType.BOOL) {
                        this.apiLogging = tProtocol.readBool();
                        setApiLoggingIsSet(true);
                        break;
                    } else {
                        // A known id with the wrong type is skipped, consuming its bytes, so the
                        // field stays as it was and reading continues with the next field.
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (field.type == TType.BOOL) {
                        this.dataLogging = tProtocol.readBool();
                        setDataLoggingIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (field.type == TType.BOOL) {
                        this.stateLogging = tProtocol.readBool();
                        setStateLoggingIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (field.type == TType.BOOL) {
                        this.syncLogging = tProtocol.readBool();
                        setSyncLoggingIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 5:
                    if (field.type == TType.BOOL) {
                        this.frequentSyncs = tProtocol.readBool();
                        setFrequentSyncsIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 6:
                    if (field.type == TType.I64) {
                        this.cooldownPeriodMillis = tProtocol.readI64();
                        setCooldownPeriodMillisIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 7:
                    if (field.type == TType.BOOL) {
                        this.alwaysProcessServerResponse = tProtocol.readBool();
                        setAlwaysProcessServerResponseIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Unknown ids, for example one added later to the schema, are skipped rather than
                // rejected.
                default:
                    TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // The protocol must be a TBinaryProtocol, because boolean values and the stop marker are
        // written through casts to that class, and any other protocol throws ClassCastException.
        Objects.requireNonNull(tProtocol);
        // Only fields whose presence bit is set are emitted, in id order, each as its descriptor
        // followed by one byte, 1 for true or 0 for false.
        if (isSetApiLogging()) {
            tProtocol.writeFieldBegin(apiLoggingDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.apiLogging ? 1 : 0));
        }
        if (isSetDataLogging()) {
            tProtocol.writeFieldBegin(dataLoggingDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.dataLogging ? 1 : 0));
        }
        if (isSetStateLogging()) {
            tProtocol.writeFieldBegin(stateLoggingDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.stateLogging ? 1 : 0));
        }
        if (isSetSyncLogging()) {
            tProtocol.writeFieldBegin(syncLoggingDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.syncLogging ? 1 : 0));
        }
        if (isSetFrequentSyncs()) {
            tProtocol.writeFieldBegin(frequentSyncsDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.frequentSyncs ? 1 : 0));
        }
        // The cooldown is the one field written through the generic protocol call, as an 8-byte
        // I64.
        if (isSetCooldownPeriodMillis()) {
            tProtocol.writeFieldBegin(cooldownPeriodMillisDesc);
            tProtocol.writeI64(this.cooldownPeriodMillis);
        }
        if (isSetAlwaysProcessServerResponse()) {
            tProtocol.writeFieldBegin(alwaysProcessServerResponseDesc);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.alwaysProcessServerResponse ? 1 : 0));
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // Lists only present fields as name:value pairs, for example "DebugParams(apiLogging:true,
        // cooldownPeriodMillis:500)", or "DebugParams()" when none is set.
        StringBuilder sb = new StringBuilder("DebugParams(");
        // Records whether nothing has been printed yet at the point the last field is reached; it
        // stays false whenever the cooldown was printed.
        boolean firstForLast = false;
        boolean first = true;
        if (isSetApiLogging()) {
            sb.append("apiLogging:");
            sb.append(this.apiLogging);
            first = false;
        }
        if (isSetDataLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dataLogging:");
            sb.append(this.dataLogging);
            first = false;
        }
        if (isSetStateLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("stateLogging:");
            sb.append(this.stateLogging);
            first = false;
        }
        if (isSetSyncLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("syncLogging:");
            sb.append(this.syncLogging);
            first = false;
        }
        if (isSetFrequentSyncs()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("frequentSyncs:");
            sb.append(this.frequentSyncs);
            first = false;
        }
        // This branch does not update first, so the separator decision for the last field goes
        // through firstForLast instead.
        if (isSetCooldownPeriodMillis()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
        } else {
            // With the cooldown absent, the last field needs a separator only if an earlier field
            // was printed; for example, only apiLogging and alwaysProcessServerResponse set gives
            // "apiLogging:true, alwaysProcessServerResponse:false".
            firstForLast = first;
        }
        // When this is the only set field, both first and firstForLast are true, so no leading
        // separator is added.
        if (isSetAlwaysProcessServerResponse()) {
            if (!firstForLast) {
                sb.append(", ");
            }
            sb.append("alwaysProcessServerResponse:");
            sb.append(this.alwaysProcessServerResponse);
        }
        sb.append(")");
        return sb.toString();
    }
}
