/*
 * Serializes the listBusinessUsers arguments, an auth token at field 1 and a user filter struct at
 * field 2, writing each only when it is non-null.
 */
package app.account2;

import app.account.UserFilter;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of listBusinessUsers.
 */
class ListBusinessUsersRequest {
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 2);
    private final String authenticationToken;
    private final UserFilter filter;

    ListBusinessUsersRequest(String authenticationToken, UserFilter filter) {
        this.authenticationToken = authenticationToken;
        this.filter = filter;
    }

    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        // After the header, the filter writes its own body. A null filter omits field 2, so the
        // request carries the token alone, or only STOP when both are null.
        if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            this.filter.write(oprot);
        }
        oprot.writeFieldStop();
    }
}
