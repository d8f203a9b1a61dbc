/*
 * Serializes an authentication token and a WorkspaceRecord as Thrift binary struct fields 1 and 2.
 * A null value is skipped, and the struct ends with a stop byte.
 */
package app.promo;

import app.model.WorkspaceRecord;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class WorkspaceAccess
{

    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

    private static final TField WORKSPACE_FIELD_DESC = new TField("workspace", TType.STRUCT, (short)2);

    private String authenticationToken;

    private WorkspaceRecord workspace;

    /**
     * Either argument may be null; write then leaves that field out.
     */
    public WorkspaceAccess(String authenticationToken, WorkspaceRecord workspace)
    {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    public void write(TProtocol protocol)
        throws TException
    {
        // protocol must be a TBinaryProtocol, because the closing stop byte is written through a
        // cast.
        Objects.requireNonNull(protocol);
        if (authenticationToken != null)
        {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(authenticationToken);
        }
        if (workspace != null)
        {
            protocol.writeFieldBegin(WORKSPACE_FIELD_DESC);
            // The record writes its own nested contents between this field header and this
            // struct's stop byte.
            workspace.write(protocol);
        }
        ((TBinaryProtocol)protocol).writeByte((byte)0);
    }
}
