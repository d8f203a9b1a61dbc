/*
 * Holds a user's public identity (a 32-bit id, a shard id string and a username) as a Thrift
 * struct with fields 1 to 3. The string fields count as present when non-null, while the id uses a
 * one-slot flag array. Read, write and equals all decide presence through the isSet methods.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What anyone may know of a user: id, shard and name.
 */
public class PublicUserInfo implements TBase<PublicUserInfo> {
    private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 2);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 3);

    private int userId;
    private String shardId;
    private String username;
    /**
     * One flag, for userId, because an int cannot be null and a stored 0 would otherwise look like
     * a real id.
     */
    private boolean[] __isset_vector = new boolean[1];

    public PublicUserInfo() {
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Marks the id present, so setUserId(0) still makes write emit field 1.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public boolean isSetUserId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag hides the id from write and equals but leaves the number stored.
     */
    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Each id is decoded only when its wire type matches: I32 for id 1 and STRING for ids 2
        // and 3. Mismatches and unknown ids are skipped so the next header lines up, and fields
        // missing from the stream keep their prior values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.userId = iprot.readI32();
                        setUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.username = iprot.readString();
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
        if (isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
            oprot.writeString(this.shardId);
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PublicUserInfo)) {
            return false;
        }
        PublicUserInfo that = (PublicUserInfo) other;
        // Presence is compared first and values only when both sides have them. An id set to 0 and
        // an id never set compare unequal, while two unset ids are equal whatever numbers they
        // hold.
        if (isSetUserId() != that.isSetUserId() || isSetUserId() && this.userId != that.userId) {
            return false;
        }
        // The && inside the || calls equals only when both sides are set, so a null shard id is
        // never dereferenced.
        if (isSetShardId() != that.isSetShardId() || isSetShardId() && !this.shardId.equals(that.shardId)) {
            return false;
        }
        if (isSetUsername() != that.isSetUsername() || isSetUsername() && !this.username.equals(that.username)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
