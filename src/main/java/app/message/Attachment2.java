/*
 * Carries an attachment's identifying strings, an AttachmentType and an int user id, and
 * serializes them as Thrift fields 1 to 8. Seven fields are object references that count as
 * present when they are non-null. userId is a primitive, so it tracks presence in a one-slot
 * boolean array that both setUserId and read switch on. read loops over incoming fields until the
 * stop marker, and write emits only present fields in id order. equals holds when each field is
 * either present in both instances with equal values or absent in both.
 */
package app.message;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class Attachment2 implements TBase<Attachment2> {
   private String guid;
   private String shardId;
   /**
    * Null when unset, or when the wire carried a code that findByValue does not know.
    */
   private AttachmentType type;
   private String title;
   private String snippet;
   private String noteStoreUrl;
   private int userId;
   private String webApiUrlPrefix;
   private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
   private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short)2);
   private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)3);
   private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short)4);
   private static final TField SNIPPET_FIELD_DESC = new TField("snippet", TType.STRING, (short)5);
   private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short)6);
   private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)7);
   private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short)8);
   /**
    * Slot 0 is the presence flag for userId, the only primitive field; the object fields need no
    * slot because null already means absent.
    */
   private boolean[] __isset_vector = new boolean[1];

   public String getGuid() {
      return this.guid;
   }

   /**
    * Passing null here makes the guid absent for write and equals.
    */
   public void setGuid(String guid) {
      this.guid = guid;
   }

   public void setGuidIsSet(boolean value) {
      // As with every object field here, passing true has no effect; only a non-null value makes
      // the field present.
      if(!value) {
         this.guid = null;
      }

   }

   public String getShardId() {
      return this.shardId;
   }

   public void setShardId(String shardId) {
      this.shardId = shardId;
   }

   public void setShardIdIsSet(boolean value) {
      if(!value) {
         this.shardId = null;
      }

   }

   public AttachmentType getType() {
      return this.type;
   }

   public void setType(AttachmentType type) {
      this.type = type;
   }

   public void setTypeIsSet(boolean value) {
      if(!value) {
         this.type = null;
      }

   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setTitleIsSet(boolean value) {
      if(!value) {
         this.title = null;
      }

   }

   public String getSnippet() {
      return this.snippet;
   }

   public void setSnippet(String snippet) {
      this.snippet = snippet;
   }

   public void setSnippetIsSet(boolean value) {
      if(!value) {
         this.snippet = null;
      }

   }

   public String getNoteStoreUrl() {
      return this.noteStoreUrl;
   }

   public void setNoteStoreUrl(String noteStoreUrl) {
      this.noteStoreUrl = noteStoreUrl;
   }

   public void setNoteStoreUrlIsSet(boolean value) {
      if(!value) {
         this.noteStoreUrl = null;
      }

   }

   public int getUserId() {
      // Returns 0 on a fresh instance even though the field is not set; isSetUserId tells the two
      // cases apart.
      return this.userId;
   }

   public void setUserId(int userId) {
      this.userId = userId;
      // Marks the field present so that write emits it and equals compares it, even when the value
      // is 0.
      this.setUserIdIsSet(true);
   }

   public void setUserIdIsSet(boolean value) {
      // Clearing the flag leaves the stored number in place, so getUserId still returns it while
      // write and equals ignore it.
      this.__isset_vector[0] = value;
   }

   public String getWebApiUrlPrefix() {
      return this.webApiUrlPrefix;
   }

   public void setWebApiUrlPrefix(String webApiUrlPrefix) {
      this.webApiUrlPrefix = webApiUrlPrefix;
   }

   public void setWebApiUrlPrefixIsSet(boolean value) {
      if(!value) {
         this.webApiUrlPrefix = null;
      }

   }

   public boolean isSetGuid() {
      return this.guid != null;
   }

   public boolean isSetShardId() {
      return this.shardId != null;
   }

   public boolean isSetType() {
      return this.type != null;
   }

   public boolean isSetTitle() {
      return this.title != null;
   }

   public boolean isSetSnippet() {
      return this.snippet != null;
   }

   public boolean isSetNoteStoreUrl() {
      return this.noteStoreUrl != null;
   }

   public boolean isSetUserId() {
      // Unlike the other isSet methods, this reads the flag slot instead of testing for null.
      return this.__isset_vector[0];
   }

   public boolean isSetWebApiUrlPrefix() {
      return this.webApiUrlPrefix != null;
   }

   @Override
   public void read(TProtocol iprot) throws TException {
      // Fields may arrive in any order. Each case checks both the id and the wire type, and
      // anything unrecognised or mistyped is skipped so the loop stays aligned with the stream.
      while(true) {
         TField __field = iprot.readFieldBegin();
         if(__field.type == TType.STOP) {
            return;
         }

         switch(__field.id) {
         case 1:
            if(__field.type == TType.STRING) {
               this.guid = iprot.readString();
            } else {
               // A guid sent with the wrong wire type is dropped, and the guid this instance
               // already held is kept.
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if(__field.type == TType.STRING) {
               this.shardId = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 3:
            if(__field.type == TType.I32) {
               // An unknown code maps to null, so the attachment reads as having no type instead
               // of failing: 3 gives null, while 2 gives NOTEBOOK.
               this.type = AttachmentType.findByValue(iprot.readI32());
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 4:
            if(__field.type == TType.STRING) {
               this.title = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 5:
            if(__field.type == TType.STRING) {
               this.snippet = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 6:
            if(__field.type == TType.STRING) {
               this.noteStoreUrl = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 7:
            if(__field.type == TType.I32) {
               this.userId = iprot.readI32();
               // Needed because a read value of 0 would otherwise look the same as the field never
               // being sent.
               this.setUserIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 8:
            if(__field.type == TType.STRING) {
               this.webApiUrlPrefix = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            // Ids outside 1 to 8 are skipped whole, nested contents included.
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
         }
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      // Each field is written only when present, so absent fields are left out of the output
      // entirely rather than sent as empty values.
      if(this.guid != null && this.isSetGuid()) {
         oprot.writeFieldBegin(GUID_FIELD_DESC);
         oprot.writeString(this.guid);
      }

      if(this.shardId != null && this.isSetShardId()) {
         oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
         oprot.writeString(this.shardId);
      }

      if(this.type != null && this.isSetType()) {
         oprot.writeFieldBegin(TYPE_FIELD_DESC);
         // The enum goes out as its numeric code, which read turns back into a constant through
         // findByValue.
         oprot.writeI32(this.type.getValue());
      }

      if(this.title != null && this.isSetTitle()) {
         oprot.writeFieldBegin(TITLE_FIELD_DESC);
         oprot.writeString(this.title);
      }

      if(this.snippet != null && this.isSetSnippet()) {
         oprot.writeFieldBegin(SNIPPET_FIELD_DESC);
         oprot.writeString(this.snippet);
      }

      if(this.noteStoreUrl != null && this.isSetNoteStoreUrl()) {
         oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
         oprot.writeString(this.noteStoreUrl);
      }

      // Presence comes from the flag alone, so after setUserId(0) a userId of 0 is still written.
      if(this.isSetUserId()) {
         oprot.writeFieldBegin(USER_ID_FIELD_DESC);
         oprot.writeI32(this.userId);
      }

      if(this.webApiUrlPrefix != null && this.isSetWebApiUrlPrefix()) {
         oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
         oprot.writeString(this.webApiUrlPrefix);
      }

      // The stop marker always closes the struct, and it is what ends the read loop on the
      // receiving side.
      oprot.writeFieldStop();
   }

   @Override
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else if(!(that instanceof Attachment2)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         Attachment2 otherStruct = (Attachment2)that;
         boolean __this_present_guid = this.isSetGuid();
         boolean __that_present_guid = otherStruct.isSetGuid();
         // The same pattern repeats for each field: if either side has the field, both must have
         // it and the values must match; if neither has it, the field is ignored.
         if(__this_present_guid || __that_present_guid) {
            if(!__this_present_guid || !__that_present_guid) {
               return false;
            }

            if(!this.guid.equals(otherStruct.guid)) {
               return false;
            }
         }

         boolean __this_present_shardId = this.isSetShardId();
         boolean __that_present_shardId = otherStruct.isSetShardId();
         if(__this_present_shardId || __that_present_shardId) {
            if(!__this_present_shardId || !__that_present_shardId) {
               return false;
            }

            if(!this.shardId.equals(otherStruct.shardId)) {
               return false;
            }
         }

         boolean __this_present_type = this.isSetType();
         boolean __that_present_type = otherStruct.isSetType();
         if(__this_present_type || __that_present_type) {
            if(!__this_present_type || !__that_present_type) {
               return false;
            }

            // Enum constants are singletons, so this amounts to an identity check.
            if(!this.type.equals(otherStruct.type)) {
               return false;
            }
         }

         boolean __this_present_title = this.isSetTitle();
         boolean __that_present_title = otherStruct.isSetTitle();
         if(__this_present_title || __that_present_title) {
            if(!__this_present_title || !__that_present_title) {
               return false;
            }

            if(!this.title.equals(otherStruct.title)) {
               return false;
            }
         }

         boolean __this_present_snippet = this.isSetSnippet();
         boolean __that_present_snippet = otherStruct.isSetSnippet();
         if(__this_present_snippet || __that_present_snippet) {
            if(!__this_present_snippet || !__that_present_snippet) {
               return false;
            }

            if(!this.snippet.equals(otherStruct.snippet)) {
               return false;
            }
         }

         boolean __this_present_noteStoreUrl = this.isSetNoteStoreUrl();
         boolean __that_present_noteStoreUrl = otherStruct.isSetNoteStoreUrl();
         if(__this_present_noteStoreUrl || __that_present_noteStoreUrl) {
            if(!__this_present_noteStoreUrl || !__that_present_noteStoreUrl) {
               return false;
            }

            if(!this.noteStoreUrl.equals(otherStruct.noteStoreUrl)) {
               return false;
            }
         }

         boolean __this_present_userId = this.isSetUserId();
         boolean __that_present_userId = otherStruct.isSetUserId();
         // Compares presence flags, not stored numbers, so two instances whose userIds were both
         // cleared count as equal here even if the stored values differ.
         if(__this_present_userId || __that_present_userId) {
            if(!__this_present_userId || !__that_present_userId) {
               return false;
            }

            if(this.userId != otherStruct.userId) {
               return false;
            }
         }

         boolean __this_present_webApiUrlPrefix = this.isSetWebApiUrlPrefix();
         boolean __that_present_webApiUrlPrefix = otherStruct.isSetWebApiUrlPrefix();
         if(__this_present_webApiUrlPrefix || __that_present_webApiUrlPrefix) {
            if(!__this_present_webApiUrlPrefix || !__that_present_webApiUrlPrefix) {
               return false;
            }

            if(!this.webApiUrlPrefix.equals(otherStruct.webApiUrlPrefix)) {
               return false;
            }
         }

         // Reached only when all eight fields have passed their presence and value checks.
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Every instance returns 0, which stays consistent with equals because equal objects share
      // it.
      return 0;
   }
}
