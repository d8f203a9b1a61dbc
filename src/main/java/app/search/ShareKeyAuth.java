/*
 * Serializes an optional share key or global id and an optional authentication token as Thrift
 * string fields with ids 1 and 2. The constructor stores both values unchanged, and write emits
 * each non-null one in id order and finishes with a single fixed byte sent directly through the
 * binary protocol.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;

import java.util.Objects;

class ShareKeyAuth {
                    private static final TField SHARE_KEY_OR_GLOBAL_ID_DESC =
                        new TField("shareKeyOrGlobalId",
                            /* 11 */ (byte) 11, (short) 1);
                    private static final TField AUTHENTICATION_TOKEN_DESC =
                        new TField("authenticationToken",
                            /* 11 */ (byte) 11, (short) 2);
                    private String shareKeyOrGlobalId;
                    private String authenticationToken;

                    public ShareKeyAuth(String shareKeyOrGlobalId,
                        String authenticationToken) {
                        this.shareKeyOrGlobalId = shareKeyOrGlobalId;
                        this.authenticationToken = authenticationToken;
                    }

                    /**
                     * oprot must be non-null and a TBinaryProtocol at runtime, since the final
                     * byte is written through a cast. Null fields are omitted, so a value given
                     * only a token writes field 2 and then the closing byte.
                     */
                    public void write(com.evernote.thrift.protocol.TProtocol oprot)
                        throws com.evernote.thrift.TException {        Objects.requireNonNull(oprot);

                        if (this.shareKeyOrGlobalId != null) {
                            oprot.writeFieldBegin(SHARE_KEY_OR_GLOBAL_ID_DESC);
                            oprot.writeString(this.shareKeyOrGlobalId);
                        }

                        if (this.authenticationToken != null) {
                            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                            oprot.writeString(this.authenticationToken);
                        }

                        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte(
                            (byte) 0);
                    }
                }
