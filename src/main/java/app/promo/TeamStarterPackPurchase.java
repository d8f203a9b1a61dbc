/*
 * Holds a four-field Thrift struct (a purchase flag, an sku string, a seat count and a month
 * count) and converts it to and from a protocol stream. Presence is tracked apart from value: the
 * three primitives use __isset_vector slots, while sku counts as present whenever it is non-null.
 * read sets a slot each time it stores a primitive, and write emits only present fields. equals
 * treats a present field as different from an absent one even when the stored value equals the
 * default.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class TeamStarterPackPurchase implements TBase<TeamStarterPackPurchase> {
    /**
     * read matches the same ids by literal number rather than through these descriptors, so
     * changing an id here also needs the matching branch in read.
     */
    private static final TField canPurchaseTeamStarterPackField = new TField("canPurchaseTeamStarterPack", TType.BOOL, (short) 1);
    private static final TField monthsField = new TField("months", TType.I32, (short) 4);
    private static final TField seatsField = new TField("seats", TType.I32, (short) 3);
    private static final TField skuField = new TField("sku", TType.STRING, (short) 2);
    private boolean canPurchaseTeamStarterPack;
    private int months;
    private int seats;
    private String sku;
    /**
     * Slot 0 is the purchase flag, slot 1 is seats and slot 2 is months. The slot order does not
     * follow the field ids: id 3 maps to slot 1 and id 4 maps to slot 2.
     */
    private boolean[] __isset_vector = new boolean[3];

    public TeamStarterPackPurchase() {
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test runs first, so a null argument yields false before any field is
        // touched.
        if (!(that instanceof TeamStarterPackPurchase)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        TeamStarterPackPurchase o = (TeamStarterPackPurchase) that;
        boolean this_present_canPurchaseTeamStarterPack = isSetCanPurchaseTeamStarterPack();
        boolean that_present_canPurchaseTeamStarterPack = o.isSetCanPurchaseTeamStarterPack();
        // Fails when exactly one side has the field, or when both have it with different values.
        // Two absent fields match whatever values are stored. For example, seats explicitly set to
        // 0 against unset seats gives false.
        if ((this_present_canPurchaseTeamStarterPack || that_present_canPurchaseTeamStarterPack) && (!this_present_canPurchaseTeamStarterPack || !that_present_canPurchaseTeamStarterPack || this.canPurchaseTeamStarterPack != o.canPurchaseTeamStarterPack)) {
            return false;
        }
        boolean this_present_sku = isSetSku();
        boolean that_present_sku = o.isSetSku();
        // Both sides being present guarantees that both sku strings are non-null, so String.equals
        // cannot throw here.
        if ((this_present_sku || that_present_sku) && (!this_present_sku || !that_present_sku || !this.sku.equals(o.sku))) {
            return false;
        }
        boolean this_present_seats = isSetSeats();
        boolean that_present_seats = o.isSetSeats();
        if ((this_present_seats || that_present_seats) && (!this_present_seats || !that_present_seats || this.seats != o.seats)) {
            return false;
        }
        boolean this_present_months = isSetMonths();
        boolean that_present_months = o.isSetMonths();
        if ((this_present_months || that_present_months) && (!this_present_months || !that_present_months || this.months != o.months)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public int getMonths() {
        return this.months;
    }

    public int getSeats() {
        return this.seats;
    }

    public String getSku() {
        return this.sku;
    }

    public boolean isCanPurchaseTeamStarterPack() {
        return this.canPurchaseTeamStarterPack;
    }

    public boolean isSetCanPurchaseTeamStarterPack() {
        return this.__isset_vector[0];
    }

    public boolean isSetMonths() {
        return this.__isset_vector[2];
    }

    public boolean isSetSeats() {
        return this.__isset_vector[1];
    }

    /**
     * sku has no slot; its presence is its nullness, so setSku(null) also clears it.
     */
    public boolean isSetSku() {
        return this.sku != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        // Fields missing from the stream keep whatever this object held before, so reading into a
        // reused instance can mix old and new values.
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP) {
                return;
            }
            short s = field.id;
            if (s != 1) {
                if (s != 2) {
                    if (s != 3) {
                        if (s != 4) {
                            // Unknown ids, and known ids with an unexpected wire type, are skipped
                            // rather than rejected.
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        } else if (fieldType == TType.I32) {
                            this.months = iprot.readI32();
                            setMonthsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == TType.I32) {
                        this.seats = iprot.readI32();
                        setSeatsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == TType.STRING) {
                    // No slot is set here, because sku presence follows from the non-null string.
                    this.sku = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == TType.BOOL) {
                this.canPurchaseTeamStarterPack = iprot.readBool();
                setCanPurchaseTeamStarterPackIsSet(true);
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    public void setCanPurchaseTeamStarterPack(boolean canPurchaseTeamStarterPack) {
        this.canPurchaseTeamStarterPack = canPurchaseTeamStarterPack;
        setCanPurchaseTeamStarterPackIsSet(true);
    }

    public void setCanPurchaseTeamStarterPackIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setMonths(int months) {
        this.months = months;
        setMonthsIsSet(true);
    }

    public void setMonthsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setSeats(int seats) {
        this.seats = seats;
        setSeatsIsSet(true);
    }

    public void setSeatsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Passing true does nothing; sku becomes present only through setSku with a non-null value.
     */
    public void setSkuIsSet(boolean value) {
        if (!value) {
            this.sku = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // oprot must be a TBinaryProtocol, because the flag is written through a cast that throws
        // ClassCastException for any other protocol. true goes out as byte 1 and false as byte 0.
        if (isSetCanPurchaseTeamStarterPack()) {
            oprot.writeFieldBegin(canPurchaseTeamStarterPackField);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.canPurchaseTeamStarterPack ? 1 : 0));
        }
        // Fields go out in id order 1, 2, 3, 4 because of the order of these blocks. Absent fields
        // are simply left out of the stream.
        if (isSetSku()) {
            oprot.writeFieldBegin(skuField);
            oprot.writeString(this.sku);
        }
        if (isSetSeats()) {
            oprot.writeFieldBegin(seatsField);
            oprot.writeI32(this.seats);
        }
        if (isSetMonths()) {
            oprot.writeFieldBegin(monthsField);
            oprot.writeI32(this.months);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
