/*
 * Decodes a Thrift result struct into whichever of its four struct slots are present. Field 0
 * fills header with a WorkspaceRecord, and fields 1, 2 and 3 fill the user, system and
 * claim-already-linked exceptions. read takes one field at a time until the stop marker. A field
 * with an unknown id or an unexpected type is skipped, so its slot stays null, and callers inspect
 * the fields after read returns.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.model.WorkspaceRecord;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ResponseBody
{

    EdamUserException userException;

    EvernoteApiException systemApiException;

    WorkspaceRecord header;

    ClaimAlreadyLinkedException claimAlreadyLinkedException;

    /**
     * The handler argument is ignored, and every field stays null until read fills it.
     */
    ResponseBody(MessageHandler messageHandler)
    {
    }

    public void read(TProtocol iprot)
        throws com.evernote.thrift.TException
    {
        Objects.requireNonNull(iprot);
        while (true)
        {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // A STOP type marks the end of the struct and is the only normal way out of the loop.
            if (fieldType == TType.STOP)
                return;
            switch (field.id)
            {
            // This case uses continue where the others use break; both go straight to the next
            // field header, since nothing follows the switch inside the loop.
            case 0:
                if(!(fieldType == TType.STRUCT))
                {
                    // Skipping with Integer.MAX_VALUE depth consumes the whole mismatched value,
                    // nested contents included, so the next readFieldBegin lands on a field
                    // header.
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    continue;
                }
                {
                    header = new WorkspaceRecord();
                    header.read(iprot);
                    continue;
                }

            case 1:
                if (fieldType == TType.STRUCT)
                {
                    // If field 1 appears twice, the later occurrence replaces the earlier
                    // exception object.
                    userException = new EdamUserException();
                    userException.read(iprot);

                } else
                {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                break;

            case 2:
                if (fieldType == TType.STRUCT)
                {
                    systemApiException = new EvernoteApiException();
                    systemApiException.read(iprot);
                } else
                {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                break;

            case 3:
                if (fieldType == TType.STRUCT)
                {
                    claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
                    claimAlreadyLinkedException.read(iprot);
                } else
                {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                break;

            default:
                // Dropping unknown ids keeps the stream aligned on field boundaries, so the parse
                // goes on past them.
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                break;
            }
        }
    }
}
