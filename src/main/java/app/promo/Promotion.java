/*
 * Holds four optional values as a Thrift struct: a string promotion id, an opted-out boolean, an
 * int shown count and a long last-shown time. The id counts as present when it is non-null. The
 * three primitives have presence flags in __isset_vector, which the setters and read raise. read
 * decodes fields by id until STOP, write sends the present fields in id order with a trailing stop
 * byte, and equals treats two absent fields as equal.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class Promotion implements com.evernote.thrift.TBase<Promotion> {
    /**
     * The type codes are Thrift TType values: 11 is STRING, 2 BOOL, 8 I32 and 10 I64. Ids 1 to 4
     * must match the branches in read.
     */
    private static final com.evernote.thrift.protocol.TField promotionIdField = new com.evernote.thrift.protocol.TField("promotionId", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField optedOutField = new com.evernote.thrift.protocol.TField("optedOut", (byte) 2, (short) 2);
    private static final com.evernote.thrift.protocol.TField shownCountField = new com.evernote.thrift.protocol.TField("shownCount", (byte) 8, (short) 3);
    private static final com.evernote.thrift.protocol.TField timeLastShownField = new com.evernote.thrift.protocol.TField("timeLastShown", (byte) 10, (short) 4);
    private boolean optedOut;
    private String promotionId;
    private int shownCount;
    private long timeLastShown;
    /**
     * Flag indexes: 0 optedOut, 1 shownCount, 2 timeLastShown.
     */
    private boolean[] __isset_vector = new boolean[3];

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Promotion)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Promotion promotion = (Promotion) obj;
        boolean isSetPromotionId = isSetPromotionId();
        boolean isSetPromotionId2 = promotion.isSetPromotionId();
        if ((isSetPromotionId || isSetPromotionId2) && !(isSetPromotionId && isSetPromotionId2 && this.promotionId.equals(promotion.promotionId))) {
            return false;
        }
        boolean isSetOptedOut = isSetOptedOut();
        boolean isSetOptedOut2 = promotion.isSetOptedOut();
        if ((isSetOptedOut || isSetOptedOut2) && !(isSetOptedOut && isSetOptedOut2 && this.optedOut == promotion.optedOut)) {
            return false;
        }
        boolean isSetShownCount = isSetShownCount();
        boolean isSetShownCount2 = promotion.isSetShownCount();
        if ((isSetShownCount || isSetShownCount2) && !(isSetShownCount && isSetShownCount2 && this.shownCount == promotion.shownCount)) {
            return false;
        }
        boolean isSetTimeLastShown = isSetTimeLastShown();
        boolean isSetTimeLastShown2 = promotion.isSetTimeLastShown();
        if (isSetTimeLastShown || isSetTimeLastShown2) {
            // For the last field, the comparison result is returned directly once either side has
            // it.
            return isSetTimeLastShown && isSetTimeLastShown2 && this.timeLastShown == promotion.timeLastShown;
        }
        return true;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public int getShownCount() {
        return this.shownCount;
    }

    public long getTimeLastShown() {
        return this.timeLastShown;
    }

    @Override
    public int hashCode() {
        // A constant value agrees with equals, so equal objects always share a hash.
        return 0;
    }

    public boolean isOptedOut() {
        // Returns false both when the field is unset and when it is set to false; isSetOptedOut
        // tells the two apart.
        return this.optedOut;
    }

    public boolean isSetOptedOut() {
        return this.__isset_vector[0];
    }

    public boolean isSetPromotionId() {
        return this.promotionId != null;
    }

    public boolean isSetShownCount() {
        return this.__isset_vector[1];
    }

    public boolean isSetTimeLastShown() {
        return this.__isset_vector[2];
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            com.evernote.thrift.protocol.TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type != TType.STOP) {
                short fieldId = field.id;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            } else if (type != TType.I64) {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            } else {
                                this.timeLastShown = tProtocol.readI64();
                                setTimeLastShownIsSet(true);
                            }
                        } else if (type != TType.I32) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        } else {
                            // An I32 value is stored as is, including negatives, and raises the
                            // flag.
                            this.shownCount = tProtocol.readI32();
                            setShownCountIsSet(true);
                        }
                    } else if (type != TType.BOOL) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                    } else {
                        this.optedOut = tProtocol.readBool();
                        setOptedOutIsSet(true);
                    }
                } else if (type != TType.STRING) {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                } else {
                    // A string gets no flag, because being non-null marks it present.
                    this.promotionId = tProtocol.readString();
                }
            } else {
                return;
            }
        }
    }

    public void setOptedOut(boolean optedOut) {
        // setOptedOut(false) still marks the field present, so write sends a 0 byte and equals
        // compares it.
        this.optedOut = optedOut;
        setOptedOutIsSet(true);
    }

    public void setOptedOutIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * Only false has an effect: it clears the id so that it counts as absent.
     */
    public void setPromotionIdIsSet(boolean value) {
        if (!value) {
            this.promotionId = null;
        }
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
        setShownCountIsSet(true);
    }

    public void setShownCountIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setTimeLastShown(long timeLastShown) {
        this.timeLastShown = timeLastShown;
        setTimeLastShownIsSet(true);
    }

    public void setTimeLastShownIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        if (isSetPromotionId()) {
            tProtocol.writeFieldBegin(promotionIdField);
            tProtocol.writeString(this.promotionId);
        }
        if (isSetOptedOut()) {
            tProtocol.writeFieldBegin(optedOutField);
            // The bool is sent as one byte, 1 for true and 0 for false, which is the binary
            // protocol's bool encoding.
            int i = this.optedOut ? 1 : 0;
            ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) i);
        }
        if (isSetShownCount()) {
            tProtocol.writeFieldBegin(shownCountField);
            tProtocol.writeI32(this.shownCount);
        }
        if (isSetTimeLastShown()) {
            tProtocol.writeFieldBegin(timeLastShownField);
            tProtocol.writeI64(this.timeLastShown);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
