/*
 * Serializes an authentication token as field 1 and a list of promotion id strings as field 2 in
 * Thrift binary form, leaving out null fields and closing with a zero stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.List;
import java.util.Objects;

class PromotionIdsRequest {
  private static final TField AUTHENTICATION_TOKEN_FIELD =
          new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField PROMOTION_IDS_FIELD =
          new TField("promotionIds", TType.LIST, (short) 2);
  private String authenticationToken;
  private List<String> promotionIds;

  public PromotionIdsRequest(String authenticationToken, List<String> promotionIds) {
    this.authenticationToken = authenticationToken;
    this.promotionIds = promotionIds;
  }

  /**
   * Casts the protocol to TBinaryProtocol for the list header and the stop byte, so any other
   * protocol type throws ClassCastException.
   */
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    if (this.authenticationToken != null) {
      _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      _oprot.writeString(this.authenticationToken);
    }

    if (this.promotionIds != null) {
      _oprot.writeFieldBegin(PROMOTION_IDS_FIELD);
      // The count comes from the list as passed, so an empty list still writes field 2 with a
      // count of 0, and duplicate ids are kept in list order.
      int size = this.promotionIds.size();
      // list header: string element type, then the element count
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) _oprot;
      binaryProtocol.writeByte((byte) 11);
      binaryProtocol.writeI32(size);

      for (String promotionId : this.promotionIds) {
        _oprot.writeString(promotionId);
      }
    }

    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }

}
