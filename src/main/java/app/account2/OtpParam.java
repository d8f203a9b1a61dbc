/*
 * Carries two required strings, a session id and a code, as a Thrift struct that can be read from
 * and written to a protocol. Presence means non-null throughout, and validate demands both fields.
 * read calls validate when the stop field arrives, while write calls it before emitting anything.
 * write sends sessionId as id 1 and code as id 2, then a zero stop byte through a cast that
 * requires a TBinaryProtocol.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class OtpParam implements TBase<OtpParam> {

   private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.STRING, (short)1);
   private static final TField CODE_FIELD_DESC = new TField("code", TType.STRING, (short)2);
   private String sessionId;
   private String code;


   public OtpParam() {}

   /**
    * Sets both required fields at once; passing null for either makes validate, and therefore
    * write, throw.
    */
   public OtpParam(String sessionId, String code) {
      this();
      this.sessionId = sessionId;
      this.code = code;
   }

   /**
    * Compares sessionId and then code, treating null in both as equal; a sessionId mismatch
    * returns false before code is checked.
    */
   @Override
   public boolean equals(Object that) {
      if(!(that instanceof OtpParam)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         OtpParam o = (OtpParam)that;
         boolean this_present_sessionId = this.isSetSessionId();
         boolean that_present_sessionId = o.isSetSessionId();
         if(!this_present_sessionId && !that_present_sessionId || this_present_sessionId && that_present_sessionId && this.sessionId.equals(o.sessionId)) {
            boolean this_present_code = this.isSetCode();
            boolean that_present_code = o.isSetCode();
            return !this_present_code && !that_present_code || this_present_code && that_present_code && this.code.equals(o.code);
         } else {
            return false;
         }
      }
   }

   public String getCode() {
      return this.code;
   }

   public String getSessionId() {
      return this.sessionId;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   public boolean isSetCode() {
      return this.code != null;
   }

   public boolean isSetSessionId() {
      return this.sessionId != null;
   }

   /**
    * Unknown ids and fields of a non-STRING type are skipped. Fields missing from the stream keep
    * their earlier values.
    */
   @Override
   public void read(TProtocol iprot) throws TException {
      TProtocol iprot1 = (TProtocol)iprot;

      while(true) {
         TField field = iprot1.readFieldBegin();
         if(field.type == TType.STOP) {
            // If either field is still null here, TProtocolException is thrown after the stream
            // has been consumed up to the stop field.
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == TType.STRING) {
               this.sessionId = iprot1.readString();
            } else {
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if(field.type == TType.STRING) {
               this.code = iprot1.readString();
            } else {
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
         }
      }
   }

   public void setCode(String code) {
      this.code = code;
   }

   /**
    * Passing false clears code to null; passing true has no effect.
    */
   public void setCodeIsSet(boolean value) {
      if(!value) {
         this.code = null;
      }

   }

   public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
   }

   public void setSessionIdIsSet(boolean value) {
      if(!value) {
         this.sessionId = null;
      }

   }

   /**
    * sessionId is checked first, so when both fields are null the message names sessionId.
    */
   public void validate() throws TException {
      if(!this.isSetSessionId()) {
         throw new TProtocolException("Required field \'sessionId\' is unset! Struct:" + this.toString());
      } else if(!this.isSetCode()) {
         throw new TProtocolException("Required field \'code\' is unset! Struct:" + this.toString());
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      // A failed check throws before any byte reaches oprot.
      this.validate();
      TProtocol oprot1 = (TProtocol)oprot;
      if(this.sessionId != null) {
         oprot1.writeFieldBegin(SESSION_ID_FIELD_DESC);
         oprot1.writeString(this.sessionId);
      }

      if(this.code != null) {
         oprot1.writeFieldBegin(CODE_FIELD_DESC);
         oprot1.writeString(this.code);
      }

      // field stop marker
      ((TBinaryProtocol)oprot1).writeByte((byte)0);
   }
}
