/*
 * Serializes an authentication token and a raw photo byte array as fields 1 and 2 of a Thrift
 * binary struct. The photo travels as a length-prefixed binary value under the STRING wire type.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class PhotoPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField photoField = new TField("photo", TType.STRING, (short)2);
  private String authenticationToken;
  private byte[] photo;
  
  public PhotoPayload(String authenticationToken, byte[] photo)
  {
    this.authenticationToken = authenticationToken;
    this.photo = photo;
  }
  
  /**
   * Writes each non-null field in id order, then one zero STOP byte through a TBinaryProtocol
   * cast, so oprot must be a TBinaryProtocol. A null photo is omitted; an empty array is still
   * sent, with length 0.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    if (photo != null)
    {
      oprot.writeFieldBegin(photoField);
      oprot.writeBinary(photo);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
