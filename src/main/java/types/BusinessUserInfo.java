/*
 * Holds a user's business id as an optional Thrift field. The id is a primitive, so its presence
 * sits in the first slot of __isset_vector, which both the setter and read raise. write sends the
 * field only when that slot is true.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user's business membership.
 */
public class BusinessUserInfo implements TBase<BusinessUserInfo> {
    private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 1);

    private int businessId;
    private boolean[] __isset_vector = new boolean[1];

    public BusinessUserInfo() {
    }

    public int getBusinessId() {
        return this.businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        setBusinessIdIsSet(true);
    }

    public boolean isSetBusinessId() {
        return this.__isset_vector[0];
    }

    public void setBusinessIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops field by field until STOP. Id 1 is taken only when typed I32; anything else is
        // skipped through TProtocolUtil so the stream stays aligned.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.businessId = iprot.readI32();
                        setBusinessIdIsSet(true);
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
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            oprot.writeI32(this.businessId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BusinessUserInfo)) {
            return false;
        }
        BusinessUserInfo that = (BusinessUserInfo) other;
        // Two objects are unequal if just one has the id set, or if both have it set with
        // different values.
        if (isSetBusinessId() != that.isSetBusinessId() || isSetBusinessId() && this.businessId != that.businessId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which keeps equal objects at equal hashes.
        return 0;
    }
}
