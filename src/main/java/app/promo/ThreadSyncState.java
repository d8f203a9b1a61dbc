/*
 * Deserializes a Thrift struct whose field 0 is a list of PathNodeBase entries and whose fields 1
 * to 3 each hold one of three exception structs. read consumes fields until the stop marker and
 * stores each recognised one in a package-visible member. Callers then check which of entries or
 * the three exception members became non-null.
 */
package app.promo;

import errors.EvernoteApiException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ThreadSyncState
{

    ThreadSyncState(MessageHandler messagehandler)
    {
    }

    /**
     * A field with an unknown id, or with a known id but an unexpected wire type, is skipped whole
     * with TProtocolUtil.skip. Its depth limit 0x7fffffff is Integer.MAX_VALUE, so nesting is
     * never cut off. A field absent from the stream leaves its member as it was, which is null on
     * a fresh instance.
     */
    public void read(TProtocol protocol)
        throws TException
    {
        Objects.requireNonNull(protocol);
        do
        {
            TField field = protocol.readFieldBegin();
            byte type = field.type;
            if(type == TType.STOP)
                break;
            short fieldId = field.id;
            switch(fieldId)
            {
            default:
                TProtocolUtil.skip(protocol, type, 0x7fffffff);
                break;

            case 0: // '\0'
                if(type == TType.LIST)
                {
                    TList list = protocol.readListBegin();
                    // The list is sized from the count in the list header and built anew, so a
                    // repeated field 0 replaces the earlier entries instead of appending to them.
                    // Each element is read as a nested struct, in stream order.
                    entries = new ArrayList<>(list.size);
                    for(int i = 0; i < list.size; i++)
                    {
                        PathNodeBase pathnodebase = new PathNodeBase();
                        pathnodebase.read(protocol);
                        entries.add(pathnodebase);
                    }
                } else
                {
                    TProtocolUtil.skip(protocol, type, 0x7fffffff);
                }
                break;

            case 1: // '\001'
                if(type == TType.STRUCT)
                {
                    apiException = new EvernoteApiException();
                    apiException.read(protocol);
                } else
                {
                    TProtocolUtil.skip(protocol, type, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(type == TType.STRUCT)
                {
                    claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
                    claimAlreadyLinkedException.read(protocol);
                } else
                {
                    TProtocolUtil.skip(protocol, type, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                if(type == TType.STRUCT)
                {
                    edamUserException = new EdamUserException();
                    edamUserException.read(protocol);
                } else
                {
                    TProtocolUtil.skip(protocol, type, 0x7fffffff);
                }
                break;
            }
        } while(true);
    }

    List<PathNodeBase> entries;
    EvernoteApiException apiException;
    ClaimAlreadyLinkedException claimAlreadyLinkedException;
    EdamUserException edamUserException;
}
