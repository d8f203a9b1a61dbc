/*
 * Holds a request as nine numbered Thrift fields and converts it to and from a protocol stream.
 * The primitive fields noteOwnerId, identityId, success and timeStamp track presence in a
 * four-slot flag array. The string fields count as present when they are non-null. equals, write
 * and validate all rely on that presence. read fills the fields and then calls validate, and write
 * calls validate before it emits anything, so both directions need timeStamp flagged and sign
 * non-null.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class NoteShareRequest implements TBase<NoteShareRequest>{
  /**
   * Each descriptor pairs a name with a Thrift type code and a field id. The codes 8, 11, 10 and 2
   * are TType.I32, STRING, I64 and BOOL, which read checks by name, so a change here must match
   * the matching case there.
   */
  private static final TField noteOwnerIdField = new com.evernote.thrift.protocol.TField("noteOwnerId", (byte) 8, (short) 1);
  private static final TField noteGuidField = new com.evernote.thrift.protocol.TField("noteGuid", (byte) 11, (short) 2);
  private static final TField qualifierField = new com.evernote.thrift.protocol.TField("qualifier", (byte) 11, (short) 3);
  private static final TField identityIdField = new com.evernote.thrift.protocol.TField("identityId", (byte) 10, (short) 4);
  private static final TField successField = new com.evernote.thrift.protocol.TField("success", (byte) 2, (short) 5);
  private static final TField timeStampField = new com.evernote.thrift.protocol.TField("timeStamp", (byte) 10, (short) 6);
  private static final TField signField = new com.evernote.thrift.protocol.TField("sign", (byte) 11, (short) 7);
  private static final TField authTokenField = new com.evernote.thrift.protocol.TField("authToken", (byte) 11, (short) 8);
  private static final TField userAgentField = new com.evernote.thrift.protocol.TField("userAgent", (byte) 11, (short) 9);

  private int noteOwnerId;
  private String noteGuid;
  private String qualifier;
  private long identityId;
  private boolean success;
  private long timeStamp;
  private String sign;
  private String authToken;
  private String userAgent;
  /**
   * Presence flags for the primitives, which cannot be null: slot 0 is noteOwnerId, 1 identityId,
   * 2 success and 3 timeStamp. A primitive still holding its default, such as noteOwnerId 0,
   * counts as absent until its slot is set.
   */
  private boolean[] issetVector = new boolean[4];

  public NoteShareRequest() {}

  /**
   * Marks timeStamp present, so validate's first check passes. sign must be non-null here or
   * validate rejects the object later, while a null authToken only means that field is left out on
   * write.
   */
  public NoteShareRequest(long timeStamp, String sign, String authToken) {
    this();
    this.timeStamp = timeStamp;
    setTimeStampIsSet(true);
    this.sign = sign;
    this.authToken = authToken;
  }

  public int getNoteOwnerId() { return this.noteOwnerId; }

  /**
   * Setting a primitive always marks it present, even when the value is the default 0.
   */
  public void setNoteOwnerId(int noteOwnerId) {
    this.noteOwnerId = noteOwnerId;
    setNoteOwnerIdIsSet(true);
  }

  public boolean isSetNoteOwnerId() { return this.issetVector[0]; }

  public void setNoteOwnerIdIsSet(boolean isSet) {
    this.issetVector[0] = isSet;
  }

  public String getNoteGuid() { return this.noteGuid; }

  /**
   * For string fields, passing null is how a value is unset; there is no separate flag.
   */
  public void setNoteGuid(String noteGuid) { this.noteGuid = noteGuid; }

  public boolean isSetNoteGuid() { return this.noteGuid != null; }

  public void setNoteGuidIsSet(boolean isSet) {
    // Passing true does nothing, because a string becomes present only by holding a non-null
    // value.
    if (!isSet) this.noteGuid = null;
  }

  public String getQualifier() { return this.qualifier; }

  public void setQualifier(String qualifier) { this.qualifier = qualifier; }

  public boolean isSetQualifier() { return this.qualifier != null; }

  public void setQualifierIsSet(boolean isSet) {
    if (!isSet) this.qualifier = null;
  }

  public long getIdentityId() { return this.identityId; }

  public void setIdentityId(long identityId) {
    this.identityId = identityId;
    setIdentityIdIsSet(true);
  }

  public boolean isSetIdentityId() { return this.issetVector[1]; }

  public void setIdentityIdIsSet(boolean isSet) {
    this.issetVector[1] = isSet;
  }

  public boolean isSuccess() { return this.success; }

  public void setSuccess(boolean success) {
    this.success = success;
    setSuccessIsSet(true);
  }

  public boolean isSetSuccess() { return this.issetVector[2]; }

  /**
   * Clearing this flag keeps the stored boolean, so write and equals ignore it while isSuccess
   * still returns it.
   */
  public void setSuccessIsSet(boolean isSet) {
    this.issetVector[2] = isSet;
  }

  public long getTimeStamp() { return this.timeStamp; }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
    setTimeStampIsSet(true);
  }

  public boolean isSetTimeStamp() { return this.issetVector[3]; }

  public void setTimeStampIsSet(boolean isSet) {
    this.issetVector[3] = isSet;
  }

  public String getSign() { return this.sign; }

  public void setSign(String sign) { this.sign = sign; }

  public boolean isSetSign() { return this.sign != null; }

  public void setSignIsSet(boolean isSet) {
    if (!isSet) this.sign = null;
  }

  public String getAuthToken() { return this.authToken; }

  public void setAuthToken(String authToken) { this.authToken = authToken; }

  public boolean isSetAuthToken() { return this.authToken != null; }

  public void setAuthTokenIsSet(boolean isSet) {
    if (!isSet) this.authToken = null;
  }

  public String getUserAgent() { return this.userAgent; }

  public void setUserAgent(String userAgent) { this.userAgent = userAgent; }

  public boolean isSetUserAgent() { return this.userAgent != null; }

  public void setUserAgentIsSet(boolean isSet) {
    if (!isSet) this.userAgent = null;
  }

  @Override
  public boolean equals(Object that) {
    // A null argument fails the instanceof test and returns false before the identity check.
    if (!(that instanceof NoteShareRequest)) return false;
    if (this == that) return true;
    NoteShareRequest b = (NoteShareRequest) that;
    // A field is compared only when at least one side has it. If one side has it and the other
    // does not, the objects are unequal. If both lack it, the stored values do not matter: two
    // requests whose success values differ but whose success flags are both clear still compare
    // equal.
    boolean this_present_noteOwnerId = isSetNoteOwnerId();
    boolean that_present_noteOwnerId = b.isSetNoteOwnerId();
    if (this_present_noteOwnerId || that_present_noteOwnerId) {
      if (!(this_present_noteOwnerId && that_present_noteOwnerId)) return false;
      if (this.noteOwnerId != b.noteOwnerId) return false;
    }
    boolean this_present_noteGuid = isSetNoteGuid();
    boolean that_present_noteGuid = b.isSetNoteGuid();
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid)) return false;
      if (!this.noteGuid.equals(b.noteGuid)) return false;
    }
    boolean this_present_qualifier = isSetQualifier();
    boolean that_present_qualifier = b.isSetQualifier();
    if (this_present_qualifier || that_present_qualifier) {
      if (!(this_present_qualifier && that_present_qualifier)) return false;
      if (!this.qualifier.equals(b.qualifier)) return false;
    }
    boolean this_present_identityId = isSetIdentityId();
    boolean that_present_identityId = b.isSetIdentityId();
    if (this_present_identityId || that_present_identityId) {
      if (!(this_present_identityId && that_present_identityId)) return false;
      if (this.identityId != b.identityId) return false;
    }
    boolean this_present_success = isSetSuccess();
    boolean that_present_success = b.isSetSuccess();
    if (this_present_success || that_present_success) {
      if (!(this_present_success && that_present_success)) return false;
      if (this.success != b.success) return false;
    }
    // Both presence values are fixed to true, so this test never returns false and timeStamp is
    // always compared by value, even when its flag is clear. For example, two fresh instances both
    // hold 0 and pass this step.
    boolean this_present_timeStamp = true;
    boolean that_present_timeStamp = true;
    if ((this_present_timeStamp || that_present_timeStamp) &&
        !(this_present_timeStamp && that_present_timeStamp)) {
      return false;
    }
    if (this.timeStamp != b.timeStamp) return false;
    boolean this_present_sign = isSetSign();
    boolean that_present_sign = b.isSetSign();
    if (this_present_sign || that_present_sign) {
      if (!(this_present_sign && that_present_sign)) return false;
      if (!this.sign.equals(b.sign)) return false;
    }
    boolean this_present_authToken = isSetAuthToken();
    boolean that_present_authToken = b.isSetAuthToken();
    if (this_present_authToken || that_present_authToken) {
      if (!(this_present_authToken && that_present_authToken)) return false;
      if (!this.authToken.equals(b.authToken)) return false;
    }
    boolean this_present_userAgent = isSetUserAgent();
    boolean that_present_userAgent = b.isSetUserAgent();
    if (this_present_userAgent || that_present_userAgent) {
      if (!(this_present_userAgent && that_present_userAgent)) return false;
      if (!this.userAgent.equals(b.userAgent)) return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals for any field values, because equal objects
    // always get the same code.
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;
    // Fields may arrive in any order. Fields that are not in the stream keep whatever value and
    // flag the object already had.
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) break;
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            this.noteOwnerId = iprot.readI32();
            setNoteOwnerIdIsSet(true);
          } else {
            // A known id that arrives with the wrong type leaves that field unchanged.
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 2:
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 3:
          if (field.type == TType.STRING) {
            this.qualifier = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 4:
          if (field.type == TType.I64) {
            this.identityId = iprot.readI64();
            setIdentityIdIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 5:
          if (field.type == TType.BOOL) {
            this.success = iprot.readBool();
            setSuccessIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 6:
          if (field.type == TType.I64) {
            this.timeStamp = iprot.readI64();
            setTimeStampIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 7:
          if (field.type == TType.STRING) {
            this.sign = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 8:
          if (field.type == TType.STRING) {
            this.authToken = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;

        case 9:
          if (field.type == TType.STRING) {
            this.userAgent = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
    // Validation runs only after the whole struct is consumed, so a missing timeStamp or sign
    // raises TProtocolException after the stream has moved past this struct.
    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Validating first means a request without timeStamp or sign throws before any bytes reach
    // oprot.
    validate();
    // Fields are written in ascending id order from 1 to 9, and each optional field only when it
    // is present by the rules above.
    if (isSetNoteOwnerId()) {
      oprot.writeFieldBegin(noteOwnerIdField);
      oprot.writeI32(this.noteOwnerId);
    }
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(noteGuidField);
      oprot.writeString(this.noteGuid);
    }
    if (isSetQualifier()) {
      oprot.writeFieldBegin(qualifierField);
      oprot.writeString(this.qualifier);
    }
    if (isSetIdentityId()) {
      oprot.writeFieldBegin(identityIdField);
      oprot.writeI64(this.identityId);
    }
    if (isSetSuccess()) {
      // The boolean is written as a single byte, 1 for true and 0 for false, through the binary
      // protocol, so oprot must be a TBinaryProtocol.
      oprot.writeFieldBegin(successField);
      ((TBinaryProtocol) oprot).writeByte((byte) (this.success ? 1 : 0));
    }
    // timeStamp is written without a presence check because validate has already required its
    // flag.
    oprot.writeFieldBegin(timeStampField);
    oprot.writeI64(this.timeStamp);
    // These null checks match isSetSign and isSetAuthToken, and after validate sign is never null
    // here.
    if (this.sign != null) {
      oprot.writeFieldBegin(signField);
      oprot.writeString(this.sign);
    }
    if (this.authToken != null) {
      oprot.writeFieldBegin(authTokenField);
      oprot.writeString(this.authToken);
    }
    // userAgent is the last field. After it, a single zero byte, the binary protocol's stop
    // marker, closes the struct.
    if (isSetUserAgent()) {
      oprot.writeFieldBegin(userAgentField);
      oprot.writeString(this.userAgent);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  /**
   * Only timeStamp and sign are required. The message includes toString(), which NoteShareRequest
   * inherits from Object, and with hashCode fixed at 0 it reads app.promo.NoteShareRequest@0.
   */
  public void validate() throws TException {
    if (!isSetTimeStamp()) {
      throw new TProtocolException("Required field 'timeStamp' is unset! Struct:" + toString());
    }
    if (!isSetSign()) {
      throw new TProtocolException("Required field 'sign' is unset! Struct:" + toString());
    }
  }
}
