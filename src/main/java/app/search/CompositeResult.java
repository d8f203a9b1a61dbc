/*
 * Reads a Thrift struct whose fields 1, 2 and 3 may each carry an exception struct, filling first,
 * second and third in that order. A slot stays null unless its field arrives with STRUCT type.
 * Unknown ids and mismatched types are skipped, so the loop keeps going until the stop field.
 */
package app.search;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class CompositeResult {

	EdamUserException second;
	EvernoteApiException first;
	ClaimAlreadyLinkedException third;

	CompositeResult(Object owner) {
	}

	public void read(TProtocol prot) throws TException {
		Objects.requireNonNull(prot);
		// A repeated field id replaces the object read earlier for that slot. Nothing is cleared
		// before reading, so a second read keeps any slot its input lacks.
		while (true) {
			TField field = prot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			switch (field.id) {
			case 2:
				if (field.type == TType.STRUCT) {
					this.second = new EdamUserException();
					(this.second).read(prot);
				} else {
					TProtocolUtil.skip(prot, field.type,
							Integer.MAX_VALUE);
				}
				break;
			case 1:
				if (field.type == TType.STRUCT) {
					this.first = new EvernoteApiException();
					(this.first).read(prot);
				} else {
					TProtocolUtil.skip(prot, field.type,
							Integer.MAX_VALUE);
				}
				break;
			case 3:
				if (field.type == TType.STRUCT) {
					this.third = new ClaimAlreadyLinkedException();
					(this.third).read(prot);
				} else {
					TProtocolUtil.skip(prot, field.type,
							Integer.MAX_VALUE);
				}
				break;
			default:
				TProtocolUtil.skip(prot, field.type, Integer.MAX_VALUE);
			}
		}

	}

}
