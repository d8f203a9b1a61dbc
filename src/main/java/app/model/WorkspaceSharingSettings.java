/*
 * Carries a RecipientSettings struct, a workspace GUID string and a MembershipPrivilege under
 * Thrift field ids 1 to 3, and each field is present exactly when it is non-null. read fills
 * fields from the stream and skips unknown ids or mismatched types. write emits the non-null
 * fields in id order and closes with a stop byte. equals compares presence and then values, field
 * by field.
 */
package app.model;

import app.sharing2.RecipientSettings;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class WorkspaceSharingSettings implements TBase<WorkspaceSharingSettings> {
   private static final TField commonDesc = new TField("common", TType.STRUCT, (short)1);
   private static final TField workspaceGuidDesc = new TField("workspaceGuid", TType.STRING, (short)2);
   private static final TField privilegeDesc = new TField("privilege", TType.I32, (short)3);
   /**
    * Id 1 is decoded into this RecipientSettings by read, and write hands it the protocol to
    * encode itself.
    */
   private RecipientSettings common;
   private String workspaceGuid;
   private MembershipPrivilege privilege;

   public boolean equals(Object that) {
      if (that instanceof WorkspaceSharingSettings) {
         return this == that ? true : this.equals((WorkspaceSharingSettings)that);
      } else {
         return false;
      }
   }

   /**
    * Returns the same value for every instance, which stays consistent with equals whatever the
    * fields hold.
    */
   public int hashCode() {
      return 0;
   }

   public RecipientSettings getCommon() {
      return this.common;
   }

   public void setCommon(RecipientSettings common) {
      this.common = common;
   }
   
   public String getWorkspaceGuid() {
      return this.workspaceGuid;
   }

   public void setWorkspaceGuid(String workspaceGuid) {
      this.workspaceGuid = workspaceGuid;
   }

   
   public MembershipPrivilege getPrivilege() {
      return this.privilege;
   }

   public void setPrivilege(MembershipPrivilege privilege) {
      this.privilege = privilege;
   }

   /**
    * Starts with all three fields null, so write on a fresh instance emits only the stop byte.
    */
   public WorkspaceSharingSettings() {
   }
   
   public boolean isSetCommon() {
      return this.common != null;
   }

   /**
    * Only false has an effect: it nulls common, which removes it from equals and write.
    */
   public void setCommonIsSet(boolean value) {
      if (!value) {
         this.common = null;
      }

   }
  
   public boolean isSetWorkspaceGuid() {
      return this.workspaceGuid != null;
   }

   public void setWorkspaceGuidIsSet(boolean value) {
      if (!value) {
         this.workspaceGuid = null;
      }

   }
  
   public boolean isSetPrivilege() {
      return this.privilege != null;
   }

   public void setPrivilegeIsSet(boolean value) {
      if (!value) {
         this.privilege = null;
      }

   }
  
   /**
    * Returns false for null. Otherwise each of the three fields must be null on both sides, or
    * non-null on both and equal by its own equals, checked in id order; the GUID comparison is
    * case-sensitive.
    */
   public boolean equals(WorkspaceSharingSettings that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_common = this.isSetCommon();
         boolean that_present_common = that.isSetCommon();
         if (this_present_common || that_present_common) {
            if (!this_present_common || !that_present_common) {
               return false;
            }

            if (!this.common.equals(that.common)) {
               return false;
            }
         }

         boolean this_present_workspaceGuid = this.isSetWorkspaceGuid();
         boolean that_present_workspaceGuid = that.isSetWorkspaceGuid();
         if (this_present_workspaceGuid || that_present_workspaceGuid) {
            if (!this_present_workspaceGuid || !that_present_workspaceGuid) {
               return false;
            }

            if (!this.workspaceGuid.equals(that.workspaceGuid)) {
               return false;
            }
         }

         boolean this_present_privilege = this.isSetPrivilege();
         boolean that_present_privilege = that.isSetPrivilege();
         if (this_present_privilege || that_present_privilege) {
            if (!this_present_privilege || !that_present_privilege) {
               return false;
            }

            if (!this.privilege.equals(that.privilege)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Reads field headers until STOP, storing ids 1 to 3 when the wire type matches and skipping
    * every other value so the next header lines up. Nothing is cleared beforehand, so fields
    * missing from the stream keep their earlier values.
    */
   @Override
   public void read(TProtocol iprot) throws TException {
      Objects.requireNonNull(iprot);

      while(true) {
         TField field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            return;
         }

         switch(field.id) {
         case 1:
            if (field.type == TType.STRUCT) {
               this.common = new RecipientSettings();
               this.common.read(iprot);
               continue;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 2:
            if (field.type == TType.STRING) {
               this.workspaceGuid = iprot.readString();
               continue;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 3:
            if (field.type == TType.I32) {
               // If findByValue yields null for the int, privilege stays null and write omits
               // field 3.
               this.privilege = MembershipPrivilege.findByValue(iprot.readI32());
               continue;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         default:
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
         }
      }
   }

   /**
    * Emits the non-null fields in id order, with privilege as its int value, then a 0 byte that a
    * reader takes as STOP. That byte is written through a TBinaryProtocol cast, so oprot must be
    * that type.
    */
   @Override
   public void write(TProtocol oprot) throws TException {
      Objects.requireNonNull(oprot);
      if (this.isSetCommon()) {
         oprot.writeFieldBegin(commonDesc);
         this.common.write(oprot);
      }

      if (this.isSetWorkspaceGuid()) {
         oprot.writeFieldBegin(workspaceGuidDesc);
         oprot.writeString(this.workspaceGuid);
      }

      if (this.isSetPrivilege()) {
         oprot.writeFieldBegin(privilegeDesc);
         oprot.writeI32(this.privilege.getValue());
      }

      // field stop marker
      ((TBinaryProtocol) oprot).writeByte((byte)0);
   }

   
}
