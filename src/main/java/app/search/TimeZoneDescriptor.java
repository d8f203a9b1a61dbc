/*
 * Carries a time zone description (id, display name, raw UTC offset and daylight-saving adjustment
 * in milliseconds, and the next daylight-saving entry and exit values) and converts it to and from
 * Thrift binary struct fields 1 to 6. The two strings are present when non-null; the four numbers
 * rely on flags in issetVector that their setters and read raise. read fills fields from the
 * stream, write emits only present ones and equals compares only present ones, so all three agree
 * on what an object holds.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class TimeZoneDescriptor implements TBase<TimeZoneDescriptor> {
    /**
     * Ids 1 to 6 here are the numbers read's switch cases match, and the types are what read
     * checks before accepting a value.
     */
    private static final TField idField = new TField("id", TType.STRING, (short) 1);
    private static final TField displayNameField = new TField("displayName", TType.STRING, (short) 2);
    private static final TField rawUTCOffsetMillisField = new TField("rawUTCOffsetMillis", TType.I32, (short) 3);
    private static final TField dstSavingsAdjustmentMillisField = new TField("dstSavingsAdjustmentMillis", TType.I32, (short) 4);
    private static final TField nextEnterDaylightSavingsField = new TField("nextEnterDaylightSavings", TType.I64, (short) 5);
    private static final TField nextLeaveDaylightSavingsField = new TField("nextLeaveDaylightSavings", TType.I64, (short) 6);
    private String displayName;
    private int dstSavingsAdjustmentMillis;
    private String id;
    /**
     * Both daylight-saving fields are 64-bit and travel as I64; the two offsets are 32-bit and
     * travel as I32.
     */
    private long nextEnterDaylightSavings;
    private long nextLeaveDaylightSavings;
    private int rawUTCOffsetMillis;
    /**
     * Index 0 flags rawUTCOffsetMillis, 1 dstSavingsAdjustmentMillis, 2 nextEnterDaylightSavings
     * and 3 nextLeaveDaylightSavings; this order differs from the field declarations, so match
     * indices through the isSet methods.
     */
    private boolean[] issetVector = new boolean[4];

    /**
     * Compares field by field in id order and stops at the first difference; a field counts only
     * if set on either side, and set on one side alone makes the objects unequal. For example, two
     * descriptors with id "UTC" and nothing else are equal, while setting rawUTCOffsetMillis 0 on
     * one makes them unequal even though 0 is also the unset default.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeZoneDescriptor)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        TimeZoneDescriptor other = (TimeZoneDescriptor) o;
        boolean thisSet = isSetId();
        boolean otherSet = other.isSetId();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (!this.id.equals(other.id)) {
                return false;
            }
        }
        thisSet = isSetDisplayName();
        otherSet = other.isSetDisplayName();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (!this.displayName.equals(other.displayName)) {
                return false;
            }
        }
        thisSet = isSetRawUTCOffsetMillis();
        otherSet = other.isSetRawUTCOffsetMillis();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.rawUTCOffsetMillis != other.rawUTCOffsetMillis) {
                return false;
            }
        }
        thisSet = isSetDstSavingsAdjustmentMillis();
        otherSet = other.isSetDstSavingsAdjustmentMillis();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.dstSavingsAdjustmentMillis != other.dstSavingsAdjustmentMillis) {
                return false;
            }
        }
        thisSet = isSetNextEnterDaylightSavings();
        otherSet = other.isSetNextEnterDaylightSavings();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.nextEnterDaylightSavings != other.nextEnterDaylightSavings) {
                return false;
            }
        }
        thisSet = isSetNextLeaveDaylightSavings();
        otherSet = other.isSetNextLeaveDaylightSavings();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.nextLeaveDaylightSavings != other.nextLeaveDaylightSavings) {
                return false;
            }
        }
        return true;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getDstSavingsAdjustmentMillis() {
        return this.dstSavingsAdjustmentMillis;
    }

    public String getId() {
        return this.id;
    }

    public long getNextEnterDaylightSavings() {
        return this.nextEnterDaylightSavings;
    }

    public long getNextLeaveDaylightSavings() {
        return this.nextLeaveDaylightSavings;
    }

    public int getRawUTCOffsetMillis() {
        return this.rawUTCOffsetMillis;
    }

    /**
     * A constant 0 keeps hashCode consistent with equals for every pair of instances.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public boolean isSetDstSavingsAdjustmentMillis() {
        return this.issetVector[1];
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public boolean isSetNextEnterDaylightSavings() {
        return this.issetVector[2];
    }

    public boolean isSetNextLeaveDaylightSavings() {
        return this.issetVector[3];
    }

    public boolean isSetRawUTCOffsetMillis() {
        // Reads only the flag, so a zero offset that was actually received is told apart from one
        // never received.
        return this.issetVector[0];
    }

    /**
     * Loops until the STOP type byte, matching each field id and checking its wire type;
     * mismatched types and unknown ids are skipped with TProtocolUtil.skip so the next field
     * header is read from the right place. Nothing is reset beforehand, so reading into a used
     * object keeps fields the stream leaves out.
     */
    @Override
    public void read(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP) {
                return;
            }
            switch (field.id) {
                default: {
                    TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    break;
                }
                case 1: {
                    if (fieldType == TType.STRING) {
                        this.id = protocol.readString();
                    } else {
                        // A field 1 sent with another type is discarded, leaving id as it was.
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 2: {
                    if (fieldType == TType.STRING) {
                        this.displayName = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 3: {
                    if (fieldType == TType.I32) {
                        this.rawUTCOffsetMillis = protocol.readI32();
                        // Raising the flag is what makes a read offset count as present for write
                        // and equals.
                        setRawUTCOffsetMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 4: {
                    if (fieldType == TType.I32) {
                        this.dstSavingsAdjustmentMillis = protocol.readI32();
                        setDstSavingsAdjustmentMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 5: {
                    if (fieldType == TType.I64) {
                        // A field 5 sent as I32 falls to the skip branch, so this value is set
                        // only from an I64.
                        this.nextEnterDaylightSavings = protocol.readI64();
                        setNextEnterDaylightSavingsIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 6: {
                    if (fieldType == TType.I64) {
                        this.nextLeaveDaylightSavings = protocol.readI64();
                        setNextLeaveDaylightSavingsIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
            }
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Only false has an effect, clearing the name to null; true cannot mark a null name as
     * present.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    /**
     * Setting any of the four numeric fields also raises its flag, so even 0 is then written and
     * compared.
     */
    public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
        this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
        setDstSavingsAdjustmentMillisIsSet(true);
    }

    /**
     * Clearing this flag leaves the number in place but hides it from write and equals.
     */
    public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
        this.issetVector[1] = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
        this.nextEnterDaylightSavings = nextEnterDaylightSavings;
        setNextEnterDaylightSavingsIsSet(true);
    }

    public void setNextEnterDaylightSavingsIsSet(boolean value) {
        this.issetVector[2] = value;
    }

    public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
        this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
        setNextLeaveDaylightSavingsIsSet(true);
    }

    public void setNextLeaveDaylightSavingsIsSet(boolean value) {
        this.issetVector[3] = value;
    }

    public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
        this.rawUTCOffsetMillis = rawUTCOffsetMillis;
        setRawUTCOffsetMillisIsSet(true);
    }

    public void setRawUTCOffsetMillisIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    /**
     * Writes present fields in id order 1 to 6 and then a zero byte that read treats as
     * TType.STOP. For example, a descriptor with only id and rawUTCOffsetMillis 3600000 set writes
     * fields 1 and 3 and the zero byte. The protocol must be a TBinaryProtocol, since the final
     * cast throws ClassCastException otherwise.
     */
    @Override
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (isSetId()) {
            protocol.writeFieldBegin(idField);
            protocol.writeString(this.id);
        }
        if (isSetDisplayName()) {
            protocol.writeFieldBegin(displayNameField);
            protocol.writeString(this.displayName);
        }
        if (isSetRawUTCOffsetMillis()) {
            protocol.writeFieldBegin(rawUTCOffsetMillisField);
            protocol.writeI32(this.rawUTCOffsetMillis);
        }
        if (isSetDstSavingsAdjustmentMillis()) {
            protocol.writeFieldBegin(dstSavingsAdjustmentMillisField);
            protocol.writeI32(this.dstSavingsAdjustmentMillis);
        }
        if (isSetNextEnterDaylightSavings()) {
            protocol.writeFieldBegin(nextEnterDaylightSavingsField);
            // Sent as I64 to match the type read expects for field 5; a different type would be
            // skipped there.
            protocol.writeI64(this.nextEnterDaylightSavings);
        }
        if (isSetNextLeaveDaylightSavings()) {
            protocol.writeFieldBegin(nextLeaveDaylightSavingsField);
            protocol.writeI64(this.nextLeaveDaylightSavings);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
