/*
 * Carries an id string, two int millisecond values and two long values, and converts them to and
 * from a Thrift struct with presence tracked per field. read() stores fields by id and marks each
 * primitive present. write() emits only present fields, in id order. equals() compares presence
 * first, then values. The id counts as present when it is non-null, while the four primitives use
 * the boolean vector. Value setters also mark presence, whereas the ...IsSet methods change
 * presence alone.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class TimeZoneInfo implements TBase<TimeZoneInfo> {

	private long nextEnterDaylightSavings;
	/**
	 * Presence flags for the primitives: slot 0 is rawUTCOffsetMillis, 1 is
	 * dstSavingsAdjustmentMillis, 2 is nextEnterDaylightSavings and 3 is nextLeaveDaylightSavings.
	 * The constructor allocates all four.
	 */
	private boolean[] __isset_vector;
	private int dstSavingsAdjustmentMillis;
	private long nextLeaveDaylightSavings;
	private int rawUTCOffsetMillis;
	private String id;

	/**
	 * Loops until the stop field. A field whose wire type differs from the one expected (STRING
	 * for 1, I32 for 2 and 3, I64 for 4 and 5) is skipped, and its value and flag stay untouched.
	 * Flags are only set here, never cleared, so fields absent from the input keep whatever the
	 * object held before.
	 */
	@Override
	public void read(TProtocol iprot) throws TException {
		Objects.requireNonNull(iprot);
		while (true) {
			TField schemeField = iprot.readFieldBegin();
			if (schemeField.type == TType.STOP) {
				break;
			}
			switch (schemeField.id) {
			case 2:
				if (schemeField.type == TType.I32) {
					rawUTCOffsetMillis = iprot.readI32();
					setRawUTCOffsetMillisIsSet(true);
					break;
				} else {
					TProtocolUtil.skip(iprot, schemeField.type,
							Integer.MAX_VALUE);
					break;
				}
			case 5:
				if (schemeField.type == TType.I64) {
					nextLeaveDaylightSavings = iprot.readI64();
					setNextLeaveDaylightSavingsIsSet(true);
					break;
				} else {
					TProtocolUtil.skip(iprot, schemeField.type,
							Integer.MAX_VALUE);
					break;
				}
			case 4:
				if (schemeField.type == TType.I64) {
					nextEnterDaylightSavings = iprot.readI64();
					setNextEnterDaylightSavingsIsSet(true);
					break;
				} else {
					TProtocolUtil.skip(iprot, schemeField.type,
							Integer.MAX_VALUE);
					break;
				}
			case 3:
				if (schemeField.type == TType.I32) {
					dstSavingsAdjustmentMillis = iprot.readI32();
					setDstSavingsAdjustmentMillisIsSet(true);
					break;
				} else {
					TProtocolUtil.skip(iprot, schemeField.type,
							Integer.MAX_VALUE);
					break;
				}
			case 1:
				if (schemeField.type == TType.STRING) {
					// No flag call is needed, because storing a non-null string is what makes
					// isSetId() true.
					id = iprot.readString();
					break;
				} else {
					TProtocolUtil.skip(iprot, schemeField.type,
							Integer.MAX_VALUE);
					break;
				}
			default:
				TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Writes fields in id order from 1 to 5, and only those present. For example, with only id and
	 * rawUTCOffsetMillis set, the output is field 1, then field 2, then the stop byte. The final
	 * cast requires oprot to be a TBinaryProtocol.
	 */
	@Override
	public void write(TProtocol oprot)
			throws TException {
		Objects.requireNonNull(oprot);
		if (isSetId()) {
			oprot.writeFieldBegin(TimeZoneInfo.ID_FIELD_DESC);
			oprot.writeString(this.id);
		}

		if (isSetRawUTCOffsetMillis()) {
			oprot.writeFieldBegin(TimeZoneInfo.RAW_UTC_OFFSET_MILLIS_FIELD_DESC);
			oprot.writeI32(this.rawUTCOffsetMillis);
		}

		if (isSetDstSavingsAdjustmentMillis()) {
			oprot.writeFieldBegin(TimeZoneInfo.DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC);
			oprot.writeI32(this.dstSavingsAdjustmentMillis);
		}

		if (isSetNextEnterDaylightSavings()) {
			oprot.writeFieldBegin(TimeZoneInfo.NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC);
			oprot.writeI64(this.nextEnterDaylightSavings);
		}

		if (isSetNextLeaveDaylightSavings()) {
			oprot.writeFieldBegin(TimeZoneInfo.NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC);
			oprot.writeI64(this.nextLeaveDaylightSavings);
		}

		// field stop marker
		((TBinaryProtocol) oprot).writeByte((byte) 0);
	}

	/**
	 * Returns the same value for every instance, which keeps hashing consistent with equals
	 * whatever fields are set.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	/**
	 * Two objects are equal when each field is either absent in both or present in both with equal
	 * values; stored values of absent fields are ignored. For example, if one side has
	 * rawUTCOffsetMillis set to 3600000 and the other has it unset, the comparison fails at that
	 * field, even when the other side's stored number is also 3600000.
	 */
	@Override
	public boolean equals(Object that) {
		boolean rhsPresent;
		if (!(that instanceof TimeZoneInfo)) {
			return false;
		} else if (this == that) {
			return true;
		} else {
			TimeZoneInfo other = (TimeZoneInfo) that;
			boolean lhsPresent = this.isSetId();
			rhsPresent = other.isSetId();
			if (lhsPresent || rhsPresent) {
				if (!lhsPresent || !rhsPresent
						|| !this.id.equals(other.id)) {
					return false;
				}
			}

			lhsPresent = this.isSetRawUTCOffsetMillis();
			rhsPresent = other.isSetRawUTCOffsetMillis();
			if (lhsPresent || rhsPresent) {
				if (!lhsPresent || !rhsPresent
						|| this.rawUTCOffsetMillis != other.rawUTCOffsetMillis) {
					return false;
				}
			}

			lhsPresent = this.isSetDstSavingsAdjustmentMillis();
			rhsPresent = other.isSetDstSavingsAdjustmentMillis();
			if (lhsPresent || rhsPresent) {
				if (!lhsPresent || !rhsPresent
						|| this.dstSavingsAdjustmentMillis != other.dstSavingsAdjustmentMillis) {
					return false;
				}
			}

			lhsPresent = this.isSetNextEnterDaylightSavings();
			rhsPresent = other.isSetNextEnterDaylightSavings();
			if (lhsPresent || rhsPresent) {
				if (!lhsPresent || !rhsPresent
						|| this.nextEnterDaylightSavings != other.nextEnterDaylightSavings) {
					return false;
				}
			}

			lhsPresent = this.isSetNextLeaveDaylightSavings();
			rhsPresent = other.isSetNextLeaveDaylightSavings();
			if (lhsPresent || rhsPresent) {
				if (!lhsPresent || !rhsPresent
						|| this.nextLeaveDaylightSavings != other.nextLeaveDaylightSavings) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * The IsSet methods change only the flag. Clearing a flag leaves the old number in place:
	 * getters still return it, but write() and equals() ignore it.
	 */
	public void setNextEnterDaylightSavingsIsSet(boolean value) {
		this.__isset_vector[2] = value;
	}

	public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
		this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
		setNextLeaveDaylightSavingsIsSet(true);
	}

	public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
		this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
		setDstSavingsAdjustmentMillisIsSet(true);
	}

	/**
	 * Each descriptor's id and type byte must agree with the matching case and type check in
	 * read(), or a round trip through write() and read() drops the field.
	 */
	private static final TField NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC = new TField(
			"nextEnterDaylightSavings", (byte) 10, (short) 4);
	private static final TField DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC = new TField(
			"dstSavingsAdjustmentMillis", (byte) 8, (short) 3);
	private static final TField NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC = new TField(
			"nextLeaveDaylightSavings", (byte) 10, (short) 5);
	private static final TField RAW_UTC_OFFSET_MILLIS_FIELD_DESC = new TField(
			"rawUTCOffsetMillis", (byte) 8, (short) 2);
	private static final TField ID_FIELD_DESC = new TField("id", TType.STRING,
			(short) 1);

	public TimeZoneInfo() {
		this.__isset_vector = new boolean[4];
	}

	/**
	 * Getters return the stored value whether or not the field is present, and a primitive that
	 * was never set reads as 0.
	 */
	public int getDstSavingsAdjustmentMillis() {
		return this.dstSavingsAdjustmentMillis;
	}

	public long getNextEnterDaylightSavings() {
		return this.nextEnterDaylightSavings;
	}

	public String getId() {
		return this.id;
	}

	public long getNextLeaveDaylightSavings() {
		return this.nextLeaveDaylightSavings;
	}

	public int getRawUTCOffsetMillis() {
		return this.rawUTCOffsetMillis;
	}

	public boolean isSetDstSavingsAdjustmentMillis() {
		return this.__isset_vector[1];
	}

	public boolean isSetId() {
		return this.id != null;
	}

	public boolean isSetNextEnterDaylightSavings() {
		return this.__isset_vector[2];
	}

	public boolean isSetNextLeaveDaylightSavings() {
		return this.__isset_vector[3];
	}

	public boolean isSetRawUTCOffsetMillis() {
		return this.__isset_vector[0];
	}

	public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
		this.__isset_vector[1] = value;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Passing true does nothing, since presence of the id comes only from a non-null value;
	 * passing false clears the id.
	 */
	public void setIdIsSet(boolean value) {
		if (!value) {
			this.id = null;
		}
	}

	public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
		this.nextEnterDaylightSavings = nextEnterDaylightSavings;
		setNextEnterDaylightSavingsIsSet(true);
	}

	public void setNextLeaveDaylightSavingsIsSet(boolean value) {
		this.__isset_vector[3] = value;
	}

	public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
		this.rawUTCOffsetMillis = rawUTCOffsetMillis;
		setRawUTCOffsetMillisIsSet(true);
	}

	public void setRawUTCOffsetMillisIsSet(boolean value) {
		this.__isset_vector[0] = value;
	}

}
