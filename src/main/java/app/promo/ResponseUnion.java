/*
 * Decodes one of two Thrift result layouts, chosen at construction from a message code. In the
 * list layout field 0 becomes a List of WebClipSource in payload. In the single-result layout
 * field 2 becomes a ClaimAlreadyLinkedException stored in payload. Both layouts fill userException
 * from field 1 and systemApiException from one further field. read wraps all decoding and rethrows
 * any failure without declaring it.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ResponseUnion
{

    EdamUserException userException;

    EvernoteApiException systemApiException;

    /**
     * Holds an ArrayList of WebClipSource or a ClaimAlreadyLinkedException depending on fieldType,
     * so callers must cast by the layout they constructed; it stays null if the result field is
     * absent.
     */
    Object payload;

    // 0 reads a list result at field 0; 1 reads a single result at field 2
    public int fieldType;

    /**
     * messageHandler is unused. messageCode 1 gives fieldType 1, and every other code, such as 0
     * or 7, gives fieldType 0.
     */
    public ResponseUnion(MessageHandler messageHandler, int messageCode)
    {
        super();
        if (messageCode == 1)
        {
            fieldType = 1;
        } else
        {
            fieldType = 0;
        }
    }

    public void read(TProtocol iprot)
    {
        try
        {
            // Switches on the fieldType field; inside each loop a local byte of the same name
            // shadows it for the rest of the body.
            switch (fieldType)
            {
            case 0:
                Objects.requireNonNull(iprot);
                // This loop leaves only by return on STOP or by an exception, so case 0 never
                // falls into the default branch even though it has no break.
                while (true)
                {
                    TField field = iprot.readFieldBegin();
                    byte fieldType = field.type;
                    if (fieldType == TType.STOP)
                        return;
                    switch (field.id)
                    {
                    case 0:
                        if (fieldType == TType.LIST)
                        {
                            TList _list = iprot.readListBegin();
                            // The list is presized to the header count; a count of 0 yields an
                            // empty list, not null.
                            payload = new ArrayList<>(_list.size);
                            for (int _i = 0; _i < _list.size; _i++)
                            {
                                WebClipSource _elem;
                                _elem = new WebClipSource();
                                // Elements are read as whole structs in sequence, so a count of 3
                                // consumes exactly three WebClipSource structs before the next
                                // field header.
                                _elem.read(iprot);
                                ((List<WebClipSource>)payload).add(_elem);
                            }

                        } else
                        {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                        break;

                    case 1:
                        if(!(fieldType == TType.STRUCT))
                        {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            continue;
                        }
                        {
                            userException = new EdamUserException();
                            userException.read(iprot);
                            continue;
                        }

                    // In this layout field 2 carries the system exception; in the single-result
                    // layout the same id carries the payload.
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

                    default:
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    }
                }

            default:
                Objects.requireNonNull(iprot);
                while (true)
                {
                    TField field = iprot.readFieldBegin();
                    byte fieldType = field.type;
                    if (fieldType == TType.STOP)
                        return;
                    switch (field.id)
                    {
                    case 1:
                        if (fieldType == TType.STRUCT)
                        {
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
                            ClaimAlreadyLinkedException result = new ClaimAlreadyLinkedException();
                            // payload is assigned before result.read, so if that read throws,
                            // payload already refers to the partly filled object.
                            payload = result;
                            result.read(iprot);
                        } else
                        {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                        break;

                    // Here the system exception sits at field 3, one id higher than in the list
                    // layout.
                    case 3:
                        if (fieldType == TType.STRUCT)
                        {
                            systemApiException = new EvernoteApiException();
                            systemApiException.read(iprot);
                        } else
                        {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                        break;

                    default:
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    }
                }
            }
        }
        catch (Throwable thrown)
        {
            // rethrow always throws; its RuntimeException return type only allows this line to be
            // written as a throw, and the original throwable, a TException for example, escapes
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
    {
        // The cast to T is erased at runtime, so no check happens and the throwable propagates as
        // it is.
        throw (T) thrown;
    }

}
