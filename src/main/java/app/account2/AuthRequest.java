/*
 * Holds a Thrift struct of four strings and moves it to and from a Thrift protocol; authToken is
 * the only required field. A field counts as set exactly when it is non-null, so the isSet
 * methods, setIsSet methods, equals, validate and write all rest on null checks. read fills the
 * fields from the stream and validates once it reaches the stop field. write validates first, then
 * emits each non-null field under ids 1 to 4, followed by a zero stop byte.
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

public class AuthRequest implements TBase<AuthRequest> {

   /**
    * Each descriptor pairs a wire id with a field name and the STRING type; write uses them, while
    * read matches on the numeric id alone.
    */
   private static final TField AUTH_TOKEN_FIELD_DESC = new TField("authToken", TType.STRING, (short)1);
   private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short)2);
   private static final TField USER_AGENT_FIELD_DESC = new TField("userAgent", TType.STRING, (short)3);
   private static final TField VERSION_FIELD_DESC = new TField("version", TType.STRING, (short)4);
   private String authToken;
   private String deviceIdentifier;
   private String userAgent;
   private String version;


   public AuthRequest() {}

   /**
    * Sets only the required token, so the other three fields stay null and write leaves them out.
    */
   public AuthRequest(String authToken) {
      this();
      this.authToken = authToken;
   }

   /**
    * Two instances are equal when each field is either null in both or equal in both. For example,
    * token "a" with version "1" is not equal to token "a" with no version.
    */
   @Override
   public boolean equals(Object that) {
      if(!(that instanceof AuthRequest)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         AuthRequest o = (AuthRequest)that;
         boolean this_present_authToken = this.isSetAuthToken();
         boolean that_present_authToken = o.isSetAuthToken();
         if(!this_present_authToken && !that_present_authToken || this_present_authToken && that_present_authToken && this.authToken.equals(o.authToken)) {
            boolean this_present_deviceIdentifier = this.isSetDeviceIdentifier();
            boolean that_present_deviceIdentifier = o.isSetDeviceIdentifier();
            if(!this_present_deviceIdentifier && !that_present_deviceIdentifier || this_present_deviceIdentifier && that_present_deviceIdentifier && this.deviceIdentifier.equals(o.deviceIdentifier)) {
               boolean this_present_userAgent = this.isSetUserAgent();
               boolean that_present_userAgent = o.isSetUserAgent();
               if(!this_present_userAgent && !that_present_userAgent || this_present_userAgent && that_present_userAgent && this.userAgent.equals(o.userAgent)) {
                  boolean this_present_version = this.isSetVersion();
                  boolean that_present_version = o.isSetVersion();
                  return !this_present_version && !that_present_version || this_present_version && that_present_version && this.version.equals(o.version);
               } else {
                  return false;
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   public String getAuthToken() {
      return this.authToken;
   }

   public String getDeviceIdentifier() {
      return this.deviceIdentifier;
   }

   public String getUserAgent() {
      return this.userAgent;
   }

   public String getVersion() {
      return this.version;
   }

   /**
    * A constant value keeps equal instances hashing alike, since equals compares field contents.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   public boolean isSetAuthToken() {
      return this.authToken != null;
   }

   public boolean isSetDeviceIdentifier() {
      return this.deviceIdentifier != null;
   }

   public boolean isSetUserAgent() {
      return this.userAgent != null;
   }

   public boolean isSetVersion() {
      return this.version != null;
   }

   /**
    * Reads fields until one has the STOP type. It stores known ids whose type is STRING and skips
    * everything else, so unknown or mistyped fields are dropped without an error. Fields absent
    * from the stream keep whatever value the object held before.
    */
   @Override
   public void read(TProtocol iprot) throws TException {
      TProtocol iprot1 = (TProtocol)iprot;

      while(true) {
         TField field = iprot1.readFieldBegin();
         if(field.type == TType.STOP) {
            // Validation runs only after the whole struct has been consumed, so a missing
            // authToken raises TProtocolException once the stream has been read up to the stop
            // field.
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == TType.STRING) {
               this.authToken = iprot1.readString();
            } else {
               // A skip depth of Integer.MAX_VALUE puts no limit on how deeply a nested value is
               // skipped.
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if(field.type == TType.STRING) {
               this.deviceIdentifier = iprot1.readString();
            } else {
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         case 3:
            if(field.type == TType.STRING) {
               this.userAgent = iprot1.readString();
            } else {
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         case 4:
            if(field.type == TType.STRING) {
               this.version = iprot1.readString();
            } else {
               TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            TProtocolUtil.skip(iprot1, field.type, Integer.MAX_VALUE);
         }
      }
   }

   public void setAuthToken(String authToken) {
      this.authToken = authToken;
   }

   /**
    * Passing false clears the field to null; passing true leaves it unchanged, because presence is
    * tracked only by a non-null value. The other three setIsSet methods follow the same rule.
    */
   public void setAuthTokenIsSet(boolean value) {
      if(!value) {
         this.authToken = null;
      }

   }

   public void setDeviceIdentifier(String deviceIdentifier) {
      this.deviceIdentifier = deviceIdentifier;
   }

   public void setDeviceIdentifierIsSet(boolean value) {
      if(!value) {
         this.deviceIdentifier = null;
      }

   }

   public void setUserAgent(String userAgent) {
      this.userAgent = userAgent;
   }

   public void setUserAgentIsSet(boolean value) {
      if(!value) {
         this.userAgent = null;
      }

   }

   public void setVersion(String version) {
      this.version = version;
   }

   public void setVersionIsSet(boolean value) {
      if(!value) {
         this.version = null;
      }

   }

   /**
    * Only authToken is checked; deviceIdentifier, userAgent and version may be null.
    */
   public void validate() throws TException {
      if(!this.isSetAuthToken()) {
         throw new TProtocolException("Required field \'authToken\' is unset! Struct:" + this.toString());
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      // Validating before any output means a request without authToken throws TProtocolException
      // and writes nothing.
      this.validate();
      TProtocol oprot1 = (TProtocol)oprot;
      if(this.authToken != null) {
         oprot1.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
         oprot1.writeString(this.authToken);
      }

      // Optional fields are emitted only when non-null, so an unset field is absent from the
      // stream rather than written as empty.
      if(this.isSetDeviceIdentifier()) {
         oprot1.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
         oprot1.writeString(this.deviceIdentifier);
      }

      if(this.isSetUserAgent()) {
         oprot1.writeFieldBegin(USER_AGENT_FIELD_DESC);
         oprot1.writeString(this.userAgent);
      }

      if(this.isSetVersion()) {
         oprot1.writeFieldBegin(VERSION_FIELD_DESC);
         oprot1.writeString(this.version);
      }

      // field stop marker
      ((TBinaryProtocol)oprot1).writeByte((byte)0);
   }
}
