/*
 * Serializes an optional authentication token and an optional guid as Thrift string fields with
 * ids 1 and 2. The constructor stores both values, and write sends each non-null value in id order
 * and then appends one fixed closing byte through the binary protocol.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;

import java.util.Objects;

class AuthGuid {
                    private static final TField AUTHENTICATION_TOKEN_DESC =
                        new TField("authenticationToken",
                            /* 11 */ (byte) 11, (short) 1);
                    private static final TField GUID_DESC = new TField("guid",
                            /* 11 */ (byte) 11, (short) 2);
                    private String authenticationToken;
                    private String guid;

                    public AuthGuid(final String authenticationToken, final String guid) {
                        this.authenticationToken = authenticationToken;
                        this.guid = guid;
                    }

                    /**
                     * oprot must be non-null and must be a TBinaryProtocol at runtime, because the
                     * closing byte goes through a cast. A null field is left out, so new
                     * AuthGuid(null, null) writes only the closing byte.
                     */
                    public void write(final com.evernote.thrift.protocol.TProtocol oprot)
                        throws com.evernote.thrift.TException {        Objects.requireNonNull(oprot);

                        if (this.authenticationToken != null) {
                            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                            oprot.writeString(this.authenticationToken);
                        }

                        if (this.guid != null) {
                            oprot.writeFieldBegin(GUID_DESC);
                            oprot.writeString(this.guid);
                        }

                        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte(
                            (byte) 0);
                    }
                }
