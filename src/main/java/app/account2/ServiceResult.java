/*
 * Decodes a reply struct in which field 0 holds a UserStatus and fields 1 and 2 hold two error
 * structs, each decoded by its own read method. Type code 0 is Thrift's STOP and 12 is STRUCT; any
 * other id or type is skipped.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import errors.EvernoteApiException;
import errors.EdamUserException;

class ServiceResult {
    /**
     * Each of these fields stays null unless the stream carried the matching field id as a struct.
     */
    UserStatus result;
    EdamUserException errorInfo;
    EvernoteApiException userInfo;

    ServiceResult(Object client) {
    }

    /**
     * Returns at the stop field without any validation, so a reply that contains none of the three
     * fields leaves all of them null.
     */
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == (byte) 12) {
                        this.result = new UserStatus();
                        this.result.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (field.type == (byte) 12) {
                        this.errorInfo = new EdamUserException();
                        this.errorInfo.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == (byte) 12) {
                        this.userInfo = new EvernoteApiException();
                        this.userInfo.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
