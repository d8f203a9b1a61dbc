/*
 * Serializes one optional string token as field 1 of a Thrift struct, followed by the stop byte.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import java.util.Objects;

class AuthenticationTokenArgs {

	private String authenticationToken;

	public AuthenticationTokenArgs(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	private static final TField AUTH_TOKEN_FIELD_DESC = new TField(
			"authenticationToken", (byte) 11, (short) 1);

	/**
	 * A null token writes only the stop byte. The final cast requires prot to be a
	 * TBinaryProtocol.
	 */
	public void write(TProtocol prot) throws TException {
		Objects.requireNonNull(prot);
		if (authenticationToken != null) {
			prot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
			prot.writeString(this.authenticationToken);
		}
		// field stop marker
		((TBinaryProtocol) prot).writeByte((byte) 0);
	}

}
