/*
 * Reads one of three Thrift struct layouts, chosen by the type set at construction. In layouts 0
 * and 1, value holds a single SyncedNotebook; in layout 2 it holds a List of them, so callers must
 * cast value according to type. In each layout, detail receives an EdamUserException. payload
 * receives an EvernoteApiException, except in layout 1, where it receives a
 * ClaimAlreadyLinkedException.
 */
package app.search;

import app.account.SyncedNotebook;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ValueUnion {

	/**
	 * Public and unchecked after construction. read() sends 1 to the second layout, and every
	 * value other than 0 or 1 to the list layout.
	 */
	public int type;
	Object payload;
	Object value;
	EdamUserException detail;

	// Only 1 and 2 are kept as given; every other value becomes 0.
	public ValueUnion(Object limit, int val) {
		if (val != 1) {
			if (val != 2) {
				type = 0;
			} else
				type = 2;
		} else {
			type = 1;
		}
	}

	// The layout of the incoming struct depends on the type chosen in the constructor.
	public void read(TProtocol protocol) throws TException {
		switch (type) {
		// Field 0 is a SyncedNotebook, field 1 is an EvernoteApiException kept in payload, and
		// field 2 is an EdamUserException kept in detail. Mismatched types and other ids are
		// skipped.
		case 0:
			Objects.requireNonNull(protocol);
			while (true) {
				TField field = protocol.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				switch (field.id) {
				case 0:
					if (field.type == TType.STRUCT) {
						this.value = new SyncedNotebook();
						((SyncedNotebook) value).read(protocol);
						break;
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
						break;
					}

				case 2:
					if (field.type == TType.STRUCT) {
						this.detail = new EdamUserException();
						(this.detail).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				case 1:
					if (field.type == TType.STRUCT) {
						this.payload = new EvernoteApiException();
						((EvernoteApiException) this.payload).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				default:
					TProtocolUtil.skip(protocol, field.type,
							Integer.MAX_VALUE);
				}
			}
			return;
		// This layout differs from layout 0 in its exceptions: field 1 goes to detail as an
		// EdamUserException, and field 2 goes to payload as a ClaimAlreadyLinkedException.
		case 1:
			Objects.requireNonNull(protocol);
			while (true) {
				TField field = protocol.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				switch (field.id) {
				case 0:
					if (field.type == TType.STRUCT) {
						this.value = new SyncedNotebook();
						((SyncedNotebook) value).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						this.payload = new ClaimAlreadyLinkedException();
						((ClaimAlreadyLinkedException) this.payload)
								.read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				case 1:
					if (field.type == TType.STRUCT) {
						(this.detail) = new EdamUserException();
						(this.detail).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				default:
					TProtocolUtil.skip(protocol, field.type,
							Integer.MAX_VALUE);
				}
			}
			return;
		// Uses the same exception slots as layout 0, but field 0 is a list.
		default:
			Objects.requireNonNull(protocol);
			while (true) {
				TField field = protocol.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				switch (field.id) {
				case 0:
					if (field.type == TType.LIST) {
						// The list is presized to the announced count and filled by reading that
						// many SyncedNotebook structs in order. A count of 3 yields three reads
						// and a three-element list, and a count of 0 yields an empty list.
						TList list = protocol.readListBegin();
						this.value = new ArrayList<>(list.size);
						int index = 0;
						for (; index < list.size; ++index) {
							SyncedNotebook notebook = new SyncedNotebook();
							notebook.read(protocol);
							((List) this.value).add(notebook);
						}
						break;
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
						break;
					}

				case 2:
					if (field.type == TType.STRUCT) {
						this.detail = new EdamUserException();
						(this.detail).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				case 1:
					if (field.type == TType.STRUCT) {
						this.payload = new EvernoteApiException();
						((EvernoteApiException) this.payload).read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type,
								Integer.MAX_VALUE);
					}
					break;
				default:
					TProtocolUtil.skip(protocol, field.type,
							Integer.MAX_VALUE);
				}
			}
		}
	}

}
