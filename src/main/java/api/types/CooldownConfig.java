/*
 * Holds one optional 64-bit cooldown period and moves it to and from a Thrift protocol stream. The
 * value lives in a long field, and a one-slot boolean vector records whether it is present. Every
 * setter, reader and comparer consults that flag rather than the number: setCooldownPeriodMillis
 * and read raise it, while clear and unsetCooldownPeriodMillis lower it. write emits the field
 * only while the flag is up. read restores it from an I64 field with id 1 and skips anything else.
 * The static block registers field metadata when the class loads, and the nested enum maps the
 * field's id and name to its single constant.
 */
package api.types;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CooldownConfig implements TBase<CooldownConfig>, Cloneable, Comparable<CooldownConfig> {
    /**
     * Read-only map from each field constant to its Thrift metadata, filled once by the static
     * block and also registered under this class.
     */
    public static final Map<CooldownConfigField, FieldMetaData> metaDataMap;
    /**
     * Presence flags for primitive fields; slot 0 says whether cooldownPeriodMillis holds a real
     * value, since a long cannot be null.
     */
    private boolean[] __isset_vector = new boolean[1];
    /**
     * Meaningful only while slot 0 of the flag vector is true; unsetting leaves the old number in
     * place.
     */
    private long cooldownPeriodMillis;
    /**
     * Wire header for the field: its name, the I64 type and id 1, the same id that read and
     * findByThriftId expect.
     */
    private static final TField cooldownPeriodMillisDesc = new TField("cooldownPeriodMillis", TType.I64, (short) 1);

    static {
        EnumMap fieldMap = new EnumMap(CooldownConfigField.class);
        // requirement type 2: optional field
        fieldMap.put(CooldownConfigField.COOLDOWN_PERIOD_MILLIS, new FieldMetaData("cooldownPeriodMillis", (byte) 2, new FieldValueMetaData(TType.I64)));
        // Wrapping makes the published map read-only, so callers cannot change the metadata after
        // class loading.
        metaDataMap = Collections.unmodifiableMap(fieldMap);
        FieldMetaData.addStructMetaDataMap(CooldownConfig.class, metaDataMap);
    }

    public CooldownConfig() {
    }

    /**
     * Copies both the flag and the value, so the copy reports the same presence as the source; a
     * null source throws NullPointerException at the arraycopy.
     */
    public CooldownConfig(CooldownConfig other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
    }

    /**
     * The only field is a primitive long, so the copy constructor already yields a fully
     * independent instance.
     */
    public CooldownConfig deepCopy() {
        return new CooldownConfig(this);
    }

    /**
     * Returns the instance to the state the no-arg constructor gives: flag down and value zero.
     */
    public void clear() {
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0L;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    /**
     * Also raises the presence flag, so even a value of 0 counts as set and will be written.
     */
    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Only toggles the flag and leaves the number untouched, so passing true after clear marks 0
     * as the value.
     */
    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Maps the struct's single field between its wire id, its name and a constant, for generic
     * code that addresses fields by id or name.
     */
    public enum CooldownConfigField implements TFieldIdEnum {
        COOLDOWN_PERIOD_MILLIS((short) 1, "cooldownPeriodMillis");
        
        /**
         * Filled by the static block below once all constants exist; lookups of unknown names
         * return null.
         */
        private static final Map<String, CooldownConfigField> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        /**
         * Returns null for any id other than 1.
         */
        public static CooldownConfigField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return COOLDOWN_PERIOD_MILLIS;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id raises IllegalArgumentException; for example, id 7 gives
         * "Field 7 doesn't exist!".
         */
        public static CooldownConfigField findByThriftIdOrThrow(int fieldId) {
            CooldownConfigField fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        public static CooldownConfigField findByName(String name) {
            return byName.get(name);
        }

        CooldownConfigField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            for (CooldownConfigField field : EnumSet.allOf(CooldownConfigField.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    public CooldownConfigField fieldForId(int fieldId) {
        return CooldownConfigField.findByThriftId(fieldId);
    }

    /**
     * A null field is rejected with IllegalArgumentException; with only one constant, the default
     * branch cannot be reached.
     */
    public boolean isSet(CooldownConfigField field) {
        if (field != null) {
            switch (field) {
                case COOLDOWN_PERIOD_MILLIS:
                    return isSetCooldownPeriodMillis();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Boxes the long even when the flag is down, so an unset field reads back as its leftover or
     * zero value; a null field throws NullPointerException from the switch.
     */
    public Object getFieldValue(CooldownConfigField field) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                return new Long(getCooldownPeriodMillis());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field instead of storing anything; a value that is not a Long throws
     * ClassCastException.
     */
    public void setFieldValue(CooldownConfigField field, Object value) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                if (value == null) {
                    unsetCooldownPeriodMillis();
                    return;
                } else {
                    setCooldownPeriodMillis(((Long) value).longValue());
                    return;
                }
            default:
                return;
        }
    }

    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[0] = false;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof CooldownConfig)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        CooldownConfig other = (CooldownConfig) that;
        boolean this_present_cooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean that_present_cooldownPeriodMillis = other.isSetCooldownPeriodMillis();
        if (this_present_cooldownPeriodMillis || that_present_cooldownPeriodMillis) {
            if (!(this_present_cooldownPeriodMillis && that_present_cooldownPeriodMillis)) {
                return false;
            }
            if (this.cooldownPeriodMillis != other.cooldownPeriodMillis) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same value for every instance, which keeps equal objects at equal hashes regardless of
        // which fields are set.
        return 0;
    }

    @Override
    public int compareTo(CooldownConfig other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(other.isSetCooldownPeriodMillis()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Short-circuits to 0 when both are unset; otherwise the value comparison is stored and
        // returned only when non-zero.
        if (!isSetCooldownPeriodMillis() || (lastComparison = TBaseHelper.compareTo(this.cooldownPeriodMillis, other.cooldownPeriodMillis)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField schemeField;
        // Checked before the loop so a null protocol fails before anything is consumed.
        Objects.requireNonNull(iprot);
        while (true) {
            schemeField = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type != TType.I64) {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.cooldownPeriodMillis = iprot.readI64();
                        setCooldownPeriodMillisIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetCooldownPeriodMillis()) {
            oprot.writeFieldBegin(cooldownPeriodMillisDesc);
            oprot.writeI64(this.cooldownPeriodMillis);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // Gives "Config(cooldownPeriodMillis:250)" for a set value of 250 and "Config()" when
        // unset.
        StringBuilder sb = new StringBuilder("Config(");
        if (isSetCooldownPeriodMillis()) {
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
        }
        sb.append(")");
        return sb.toString();
    }
}
