/*
 * Serializes an authentication token and a list of promotion id strings as fields 1 and 2 of a
 * Thrift binary struct. The list is written by hand as a binary list header followed by each
 * string.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

class PromotionIdsPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField promotionIdsField = new TField("promotionIds", TType.LIST, (short)2);
  private String authenticationToken;
  private List<String> promotionIds;
  
  public PromotionIdsPayload(String authenticationToken, List<String> promotionIds)
  {
    this.authenticationToken = authenticationToken;
    this.promotionIds = promotionIds;
  }
  
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    if (promotionIds != null)
    {
      oprot.writeFieldBegin(promotionIdsField);
      // The size is taken before iterating, so the list must not change during write, or the count
      // and elements disagree.
      int i = promotionIds.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)oprot;
      // These two writes form the binary list header: an element-type byte, then the I32 element
      // count. For three ids that is the type byte followed by the count 3.
      binaryProtocol.writeByte((byte)11);
      binaryProtocol.writeI32(i);
      // Each element goes out as a length-prefixed string. A null element would reach writeString,
      // and writing it is not handled here.
      Iterator idIterator = promotionIds.iterator();
      while (idIterator.hasNext()) {
        oprot.writeString((String)idIterator.next());
      }
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
