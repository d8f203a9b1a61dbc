/*
 * Carries a WorkspaceCommonInfo struct, a workspace GUID string, a MembershipPrivilege and a
 * Contact2, and converts them to and from a Thrift stream under field ids 1 to 4. A field counts
 * as present exactly when it is non-null. The isSet methods, equals and write all test for null,
 * and clearing a field means setting it to null. read fills fields from the stream, skipping
 * unknown ids and wrong types. write emits the non-null fields in id order, followed by a stop
 * byte.
 */
package app.model;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class WorkspaceContactSettings implements TBase<WorkspaceContactSettings> {
   /**
    * Wire descriptors; their ids and types must agree with the cases in read, or a written value
    * will be skipped when read back.
    */
   private static final TField commonDesc = new TField("common", TType.STRUCT, (short)1);
   private static final TField workspaceGuidDesc = new TField("workspaceGuid", TType.STRING, (short)2);
   private static final TField privilegeDesc = new TField("privilege", TType.I32, (short)3);
   private static final TField contactDesc = new TField("contact", TType.STRUCT, (short)4);
   private WorkspaceCommonInfo common;
   private String workspaceGuid;
   private MembershipPrivilege privilege;
   private Contact2 contact;

   public boolean equals(Object that) {
      if (that instanceof WorkspaceContactSettings) {
         return this == that ? true : this.equals((WorkspaceContactSettings)that);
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

   public WorkspaceCommonInfo getCommon() {
      return this.common;
   }

   /**
    * Stores the reference as given; passing null makes the field absent for equals and write.
    */
   public void setCommon(WorkspaceCommonInfo common) {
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

   public Contact2 getContact() {
      return this.contact;
   }

   public void setContact(Contact2 contact) {
      this.contact = contact;
   }

   //Return true if the field is set (has been assigned a value)
   //and false otherwise.
   
   public boolean isSetCommon() {
      return this.common != null;
   }

   //Unset the specified field when value is false
   public void setCommonIsSet(boolean value) {
      // Passing true does nothing, because presence can come only from storing a non-null value.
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
  
   public boolean isSetContact() {
      return this.contact != null;
   }

   public void setContactIsSet(boolean value) {
      if (!value) {
         this.contact = null;
      }

   }
  
   /**
    * Returns false for null. Otherwise each field must be absent on both sides, or present on both
    * and equal; fields are checked in id order and the first mismatch ends the test. The GUID uses
    * exact, case-sensitive String.equals, and the other three fields defer to their own equals.
    */
   public boolean equals(WorkspaceContactSettings that) {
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

         boolean this_present_contact = this.isSetContact();
         boolean that_present_contact = that.isSetContact();
         if (this_present_contact || that_present_contact) {
            if (!this_present_contact || !that_present_contact) {
               return false;
            }

            if (!this.contact.equals(that.contact)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Loops over field headers until STOP. A matching type stores the value and continues with the
    * next header, while an unknown id or a wrong type is skipped so the stream stays aligned.
    * Fields missing from the stream keep their earlier values, and a repeated id ends with the
    * later value.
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
               this.common = new WorkspaceCommonInfo();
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
               // privilege holds whatever findByValue returns for the int. If that is null, the
               // field counts as absent and write leaves it out.
               this.privilege = MembershipPrivilege.findByValue(iprot.readI32());
               continue;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 4:
            if (field.type == TType.STRUCT) {
               // A fresh Contact2 replaces any previous value before its nested fields are read
               // from the same stream.
               this.contact = new Contact2();
               this.contact.read(iprot);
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
    * Writes the non-null fields in id order, with privilege sent as its int value, then a 0 byte
    * as the stop marker. That byte goes through a TBinaryProtocol cast, so oprot must be one.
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

      if (this.isSetContact()) {
         oprot.writeFieldBegin(contactDesc);
         this.contact.write(oprot);
      }

      // field stop marker
      ((TBinaryProtocol) oprot).writeByte((byte)0);
   }
}
