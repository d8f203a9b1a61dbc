/*
 * Holds a set of notebook restriction flags plus an optional nested MoveRestrictions, and moves
 * them to and from a Thrift stream. Fourteen of the nineteen booleans have a field id and a slot
 * in __isset_vector. A setter stores the value and marks its slot, and read does the same for each
 * well-typed field it meets. write emits only the flags whose slot is marked, then the nested
 * struct when it is non-null. The other five booleans have no id and no slot, so read, write and
 * equals ignore them. equals compares presence first, and compares values only where both sides
 * are present.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

/**
 * Thrift struct of optional boolean flags. Because a primitive cannot be null, presence is tracked
 * separately in __isset_vector. The field ids are sparse (1 to 3, 6 to 17); ids 4 and 5 are not
 * mapped here.
 */
public class NotebookRestrictions implements TBase<NotebookRestrictions> {
   /**
    * Wire descriptors, one for each serialized field; write hands them to writeFieldBegin, and
    * each id here must match the case that read uses for the same field.
    */
   private static final TField noUpdateNameDesc = new TField("noUpdateName", TType.BOOL, (short)1);
   private static final TField noCreateNotesDesc = new TField("noCreateNotes", TType.BOOL, (short)2);
   private static final TField noCreateNotebooksDesc = new TField("noCreateNotebooks", TType.BOOL, (short)3);
   private static final TField noManageSharesDesc = new TField("noManageShares", TType.BOOL, (short)6);
   private static final TField noCanMoveNotebookDesc = new TField("noCanMoveNotebook", TType.BOOL, (short)7);
   private static final TField noUpdateTypeDesc = new TField("noUpdateType", TType.BOOL, (short)8);
   private static final TField noUpdateDescriptionDesc = new TField("noUpdateDescription", TType.BOOL, (short)9);
   private static final TField noUpdateNotesDesc = new TField("noUpdateNotes", TType.BOOL, (short)10);
   private static final TField noShareNotesDesc = new TField("noShareNotes", TType.BOOL, (short)11);
   private static final TField noEmailNotesDesc = new TField("noEmailNotes", TType.BOOL, (short)12);
   private static final TField noExpungeNotesDesc = new TField("noExpungeNotes", TType.BOOL, (short)13);
   private static final TField noCreateSharedNotebooksDesc = new TField("noCreateSharedNotebooks", TType.BOOL, (short)14);
   private static final TField noSetInMyListDesc = new TField("noSetInMyList", TType.BOOL, (short)15);
   private static final TField noShareNotesWithBusinessDesc = new TField("noShareNotesWithBusiness", TType.BOOL, (short)16);
   /**
    * The only field that is not a bool. Id 17 carries a nested struct, and it is written whenever
    * canMoveToContainerRestrictions is non-null rather than when a presence slot is marked.
    */
   private static final TField canMoveToContainerRestrictionsDesc = new TField("canMoveToContainerRestrictions", TType.STRUCT, (short)17);
   /**
    * Primitive flags start as false, so the value alone cannot tell unset from explicitly false;
    * the matching __isset_vector slot decides which it is.
    */
   private boolean noUpdateName;
   private boolean noCreateNotes;
   private boolean noCreateNotebooks;
   /**
    * This flag, and the four declared after canMoveToContainerRestrictions, have no descriptor, no
    * case in read and no presence slot; only their own accessors and the copy constructor touch
    * them.
    */
   private boolean noPublishToBusinessLibrary;
   private boolean noManageShares;
   private boolean noCanMoveNotebook;
   private boolean noUpdateType;
   private boolean noUpdateDescription;
   private boolean noUpdateNotes;
   private boolean noShareNotes;
   private boolean noEmailNotes;
   private boolean noExpungeNotes;
   private boolean noCreateSharedNotebooks;
   private boolean noSetInMyList;
   private boolean noShareNotesWithBusiness;
   /**
    * Presence of this field is simply being non-null. read replaces it with a new instance on id
    * 17, and equals compares it with Objects.equals, so two nulls match.
    */
   private MoveRestrictions canMoveToContainerRestrictions;
   private boolean noSetReminderNotifyInApp;
   private boolean noSetRecipientSettingsStack;
   private boolean noCreateTags;
   private boolean noCanMoveNote;
   /**
    * Presence slots: ids 1 and 3 use slots 0 and 1, ids 6 to 16 use slot id minus 4 (id 6 to slot
    * 2, id 16 to slot 12), and id 2 uses slot 13. All fourteen slots are taken, so a new
    * serialized flag needs a larger array. Example: setNoShareNotes(true) marks slot 7, because 11
    * minus 4 is 7.
    */
   private boolean[] __isset_vector = new boolean[14];

   /**
    * Returns false for null or for another type, and true at once for the same reference;
    * otherwise it defers to the typed overload below.
    */
   public boolean equals(Object that) {
      if (that instanceof NotebookRestrictions) {
         return this == that ? true : this.equals((NotebookRestrictions)that);
      } else {
         return false;
      }
   }

   /**
    * Returns the same value for every instance, which stays consistent with equals whatever the
    * flags hold.
    */
   public int hashCode() {
      return 0;
   }


   /**
    * Copies every boolean, including the five with no wire id, and clones __isset_vector so that
    * later setter calls on either object don't change the other's presence. The nested struct is
    * rebuilt through the MoveRestrictions copy constructor when present and left null otherwise. A
    * null other fails with NullPointerException at the first field access.
    */
   public NotebookRestrictions(NotebookRestrictions other) {
      this.noUpdateName = other.noUpdateName;
      this.noCreateNotes = other.noCreateNotes;
      this.noCreateNotebooks = other.noCreateNotebooks;
      this.noPublishToBusinessLibrary = other.noPublishToBusinessLibrary;
      this.noManageShares = other.noManageShares;
      this.noCanMoveNotebook = other.noCanMoveNotebook;
      this.noUpdateType = other.noUpdateType;
      this.noUpdateDescription = other.noUpdateDescription;
      this.noUpdateNotes = other.noUpdateNotes;
      this.noShareNotes = other.noShareNotes;
      this.noEmailNotes = other.noEmailNotes;
      this.noExpungeNotes = other.noExpungeNotes;
      this.noCreateSharedNotebooks = other.noCreateSharedNotebooks;
      this.noSetInMyList = other.noSetInMyList;
      this.noShareNotesWithBusiness = other.noShareNotesWithBusiness;
      this.noSetReminderNotifyInApp = other.noSetReminderNotifyInApp;
      this.noSetRecipientSettingsStack = other.noSetRecipientSettingsStack;
      this.noCreateTags = other.noCreateTags;
      this.noCanMoveNote = other.noCanMoveNote;
      if (other.canMoveToContainerRestrictions != null) {
         this.canMoveToContainerRestrictions = new MoveRestrictions(other.canMoveToContainerRestrictions);
      }
      this.__isset_vector = other.__isset_vector.clone();
   }

   /**
    * Starts with every flag false, every slot unmarked and no nested struct, so write on a fresh
    * instance emits only the closing stop byte.
    */
   public NotebookRestrictions() {
   }
   public boolean isNoUpdateName() {
      return this.noUpdateName;
   }

   /**
    * Marks slot 0 even when the value is false, so setNoUpdateName(false) makes write emit field 1
    * with a 0 byte.
    */
   public void setNoUpdateName(boolean noUpdateName) {
      this.noUpdateName = noUpdateName;
      this.setNoUpdateNameIsSet(true);
   }

   public boolean isNoCreateNotes() {
      return this.noCreateNotes;
   }

   /** Id 2; its presence is slot 13. */
   public void setNoCreateNotes(boolean noCreateNotes) {
      this.noCreateNotes = noCreateNotes;
      // The slot is set directly here, and equals and write also read index 13 directly, so moving
      // this flag to another slot means changing all three places.
      this.__isset_vector[13] = true;
   }

   public boolean isNoCreateNotebooks() {
      return this.noCreateNotebooks;
   }

   public void setNoCreateNotebooks(boolean noCreateNotebooks) {
      this.noCreateNotebooks = noCreateNotebooks;
      this.setNoCreateNotebooksIsSet(true);
   }

   /** Whether the notebook may not be published to the business library; not on the wire here. */
   public boolean isNoPublishToBusinessLibrary() {
      return this.noPublishToBusinessLibrary;
   }

   /**
    * Only stores the value. No slot is marked, and the flag never reaches write or equals.
    */
   public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
      this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
   }

   public boolean isNoManageShares() {
      return this.noManageShares;
   }

   public void setNoManageShares(boolean noManageShares) {
      this.noManageShares = noManageShares;
      this.setNoManageSharesIsSet(true);
   }

   public boolean isNoCanMoveNotebook() {
      return this.noCanMoveNotebook;
   }

   public void setNoCanMoveNotebook(boolean noCanMoveNotebook) {
      this.noCanMoveNotebook = noCanMoveNotebook;
      this.setNoCanMoveNotebookIsSet(true);
   }

   public boolean isNoUpdateType() {
      return this.noUpdateType;
   }

   public void setNoUpdateType(boolean noUpdateType) {
      this.noUpdateType = noUpdateType;
      this.setNoUpdateTypeIsSet(true);
   }

   
   public boolean isNoUpdateDescription() {
      return this.noUpdateDescription;
   }

   public void setNoUpdateDescription(boolean noUpdateDescription) {
      this.noUpdateDescription = noUpdateDescription;
      this.setNoUpdateDescriptionIsSet(true);
   }

   // Return true if the field is set and false otherwise.
   public boolean isSetNoUpdateName() {
      return this.__isset_vector[0];
   }

   //Mark the specified field as set or unset
   public void setNoUpdateNameIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }
  
   public boolean isSetNoCreateNotebooks() {
      return this.__isset_vector[1];
   }

   /**
    * Clearing a slot hides the value from write and equals but leaves the boolean itself as it
    * was, so isNoCreateNotebooks still returns the old value.
    */
   public void setNoCreateNotebooksIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }
  
   public boolean isSetNoManageShares() {
      return this.__isset_vector[2];
   }

   public void setNoManageSharesIsSet(boolean value) {
      this.__isset_vector[2] = value;
   }
  
   public boolean isSetNoCanMoveNotebook() {
      return this.__isset_vector[3];
   }

   public void setNoCanMoveNotebookIsSet(boolean value) {
      this.__isset_vector[3] = value;
   }
  
   public boolean isSetNoUpdateType() {
      return this.__isset_vector[4];
   }

   public void setNoUpdateTypeIsSet(boolean value) {
      this.__isset_vector[4] = value;
   }
   
   public boolean isSetNoUpdateDescription() {
      return this.__isset_vector[5];
   }

   public void setNoUpdateDescriptionIsSet(boolean value) {
      this.__isset_vector[5] = value;
   }
   /**
    * Walks the serialized flags in a fixed order and returns false at the first difference, which
    * is either a flag marked present on one side only or a flag present on both sides with
    * different values. Values of flags unmarked on both sides are ignored, so an instance with
    * noUpdateName true but slot 0 cleared equals a fresh one. The five flags with no id are not
    * compared, and a null argument gives false.
    */
   public boolean equals(NotebookRestrictions that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_noUpdateName = this.isSetNoUpdateName();
         boolean that_present_noUpdateName = that.isSetNoUpdateName();
         // Entered only when at least one side has the flag; the inner test then rejects the case
         // where just one side does.
         if (this_present_noUpdateName || that_present_noUpdateName) {
            if (!this_present_noUpdateName || !that_present_noUpdateName) {
               return false;
            }

            if (this.noUpdateName != that.noUpdateName) {
               return false;
            }
         }

         boolean this_present_noCreateNotebooks = this.isSetNoCreateNotebooks();
         boolean that_present_noCreateNotebooks = that.isSetNoCreateNotebooks();
         if (this_present_noCreateNotebooks || that_present_noCreateNotebooks) {
            if (!this_present_noCreateNotebooks || !that_present_noCreateNotebooks) {
               return false;
            }

            if (this.noCreateNotebooks != that.noCreateNotebooks) {
               return false;
            }
         }

         boolean this_present_noManageShares = this.isSetNoManageShares();
         boolean that_present_noManageShares = that.isSetNoManageShares();
         if (this_present_noManageShares || that_present_noManageShares) {
            if (!this_present_noManageShares || !that_present_noManageShares) {
               return false;
            }

            if (this.noManageShares != that.noManageShares) {
               return false;
            }
         }

         boolean this_present_noCanMoveNotebook = this.isSetNoCanMoveNotebook();
         boolean that_present_noCanMoveNotebook = that.isSetNoCanMoveNotebook();
         if (this_present_noCanMoveNotebook || that_present_noCanMoveNotebook) {
            if (!this_present_noCanMoveNotebook || !that_present_noCanMoveNotebook) {
               return false;
            }

            if (this.noCanMoveNotebook != that.noCanMoveNotebook) {
               return false;
            }
         }

         boolean this_present_noUpdateType = this.isSetNoUpdateType();
         boolean that_present_noUpdateType = that.isSetNoUpdateType();
         if (this_present_noUpdateType || that_present_noUpdateType) {
            if (!this_present_noUpdateType || !that_present_noUpdateType) {
               return false;
            }

            if (this.noUpdateType != that.noUpdateType) {
               return false;
            }
         }

         boolean this_present_noUpdateDescription = this.isSetNoUpdateDescription();
         boolean that_present_noUpdateDescription = that.isSetNoUpdateDescription();
         if (this_present_noUpdateDescription || that_present_noUpdateDescription) {
            if (!this_present_noUpdateDescription || !that_present_noUpdateDescription) {
               return false;
            }

            if (this.noUpdateDescription != that.noUpdateDescription) {
               return false;
            }
         }

         // The same rule as the blocks above, in one expression: differing presence fails, and
         // when both sides are present the values must match. Example: slot 13 marked on both
         // sides, with noCreateNotes true on one and false on the other, gives false.
         if (this.__isset_vector[13] != that.__isset_vector[13] || this.__isset_vector[13] && this.noCreateNotes != that.noCreateNotes) {
            return false;
         }

         if (this.isSetNoUpdateNotes() != that.isSetNoUpdateNotes() || this.isSetNoUpdateNotes() && this.noUpdateNotes != that.noUpdateNotes) {
            return false;
         }

         if (this.isSetNoShareNotes() != that.isSetNoShareNotes() || this.isSetNoShareNotes() && this.noShareNotes != that.noShareNotes) {
            return false;
         }

         if (this.isSetNoEmailNotes() != that.isSetNoEmailNotes() || this.isSetNoEmailNotes() && this.noEmailNotes != that.noEmailNotes) {
            return false;
         }

         if (this.isSetNoExpungeNotes() != that.isSetNoExpungeNotes() || this.isSetNoExpungeNotes() && this.noExpungeNotes != that.noExpungeNotes) {
            return false;
         }

         if (this.isSetNoCreateSharedNotebooks() != that.isSetNoCreateSharedNotebooks() || this.isSetNoCreateSharedNotebooks() && this.noCreateSharedNotebooks != that.noCreateSharedNotebooks) {
            return false;
         }

         if (this.isSetNoSetInMyList() != that.isSetNoSetInMyList() || this.isSetNoSetInMyList() && this.noSetInMyList != that.noSetInMyList) {
            return false;
         }

         if (this.isSetNoShareNotesWithBusiness() != that.isSetNoShareNotesWithBusiness() || this.isSetNoShareNotesWithBusiness() && this.noShareNotesWithBusiness != that.noShareNotesWithBusiness) {
            return false;
         }

         // Objects.equals treats two nulls as equal and one null as unequal; when both are
         // non-null it calls MoveRestrictions.equals on this side's instance.
         if (!Objects.equals(this.canMoveToContainerRestrictions, that.canMoveToContainerRestrictions)) {
            return false;
         }

         return true;
      }
   }

   public boolean isNoUpdateNotes() {
      return this.noUpdateNotes;
   }

   public void setNoUpdateNotes(boolean noUpdateNotes) {
      this.noUpdateNotes = noUpdateNotes;
      // Slot 6 belongs to id 10 (10 minus 4), and read marks the same slot directly.
      this.__isset_vector[6] = true;
   }

   public boolean isSetNoUpdateNotes() {
      return this.__isset_vector[6];
   }

   public boolean isNoShareNotes() {
      return this.noShareNotes;
   }

   public void setNoShareNotes(boolean noShareNotes) {
      this.noShareNotes = noShareNotes;
      this.__isset_vector[7] = true;
   }

   public boolean isSetNoShareNotes() {
      return this.__isset_vector[7];
   }

   public boolean isNoEmailNotes() {
      return this.noEmailNotes;
   }

   public void setNoEmailNotes(boolean noEmailNotes) {
      this.noEmailNotes = noEmailNotes;
      this.__isset_vector[8] = true;
   }

   public boolean isSetNoEmailNotes() {
      return this.__isset_vector[8];
   }

   public boolean isNoExpungeNotes() {
      return this.noExpungeNotes;
   }

   public void setNoExpungeNotes(boolean noExpungeNotes) {
      this.noExpungeNotes = noExpungeNotes;
      this.__isset_vector[9] = true;
   }

   public boolean isSetNoExpungeNotes() {
      return this.__isset_vector[9];
   }

   public boolean isNoCreateSharedNotebooks() {
      return this.noCreateSharedNotebooks;
   }

   public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
      this.noCreateSharedNotebooks = noCreateSharedNotebooks;
      this.__isset_vector[10] = true;
   }

   public boolean isSetNoCreateSharedNotebooks() {
      return this.__isset_vector[10];
   }

   public boolean isNoSetInMyList() {
      return this.noSetInMyList;
   }

   public void setNoSetInMyList(boolean noSetInMyList) {
      this.noSetInMyList = noSetInMyList;
      this.__isset_vector[11] = true;
   }

   public boolean isSetNoSetInMyList() {
      return this.__isset_vector[11];
   }

   public boolean isNoShareNotesWithBusiness() {
      return this.noShareNotesWithBusiness;
   }

   public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
      this.noShareNotesWithBusiness = noShareNotesWithBusiness;
      this.__isset_vector[12] = true;
   }

   public boolean isSetNoShareNotesWithBusiness() {
      return this.__isset_vector[12];
   }

   /** The notebook's reminders may not be set to notify in the app. */
   public boolean isNoSetReminderNotifyInApp() {
      return this.noSetReminderNotifyInApp;
   }

   public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
      this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
   }

   /** The notebook may not be put into a stack of the recipient's. */
   public boolean isNoSetRecipientSettingsStack() {
      return this.noSetRecipientSettingsStack;
   }

   public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
      this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
   }

   /** No tags may be created in the notebook. */
   public boolean isNoCreateTags() {
      return this.noCreateTags;
   }

   public void setNoCreateTags(boolean noCreateTags) {
      this.noCreateTags = noCreateTags;
   }

   /** Notes of the notebook may not be moved out of it. */
   public boolean isNoCanMoveNote() {
      return this.noCanMoveNote;
   }

   public void setNoCanMoveNote(boolean noCanMoveNote) {
      this.noCanMoveNote = noCanMoveNote;
   }

   public MoveRestrictions getCanMoveToContainerRestrictions() {
      return this.canMoveToContainerRestrictions;
   }

   /**
    * Accepts null, which drops field 17 from write output. The reference is stored without
    * copying, so later changes to the passed object show through here.
    */
   public void setCanMoveToContainerRestrictions(MoveRestrictions canMoveToContainerRestrictions) {
      this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
   }

   /**
    * Reads field headers until a STOP header. Each known id whose wire type matches is stored, and
    * the value of anything else is skipped, so unexpected fields are passed over rather than
    * rejected. Fields are not reset first: a flag absent from the stream keeps its earlier value
    * and slot, and an id seen twice ends with the later value.
    */
   public void read(TProtocol iprot) throws TException {
      Objects.requireNonNull(iprot);

      while(true) {
         TField field = iprot.readFieldBegin();
         // A STOP header is the only normal way out of the loop; any other exit comes from an
         // exception thrown by the protocol.
         if (field.type == TType.STOP) {
            return;
         }

         // Java matches case labels regardless of their order, so ids 6 to 17 still reach their
         // own cases even though they follow default.
         switch(field.id) {
         case 1:
            if (field.type == TType.BOOL) {
               // Assigns the value and marks slot 0 as two separate steps, which gives the same
               // result as setNoUpdateName.
               this.noUpdateName = iprot.readBool();
               this.setNoUpdateNameIsSet(true);
               break;
            }

            // Skipping consumes the mismatched value, so the next readFieldBegin starts at a field
            // header; the flag keeps whatever it held before.
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 2:
            if (field.type == TType.BOOL) {
               // Goes through the setter, which marks slot 13.
               this.setNoCreateNotes(iprot.readBool());
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 3:
            if (field.type == TType.BOOL) {
               this.noCreateNotebooks = iprot.readBool();
               this.setNoCreateNotebooksIsSet(true);
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 4:
         case 5:
         default:
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 6:
            if (field.type == TType.BOOL) {
               this.noManageShares = iprot.readBool();
               this.setNoManageSharesIsSet(true);
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 7:
            if (field.type == TType.BOOL) {
               this.noCanMoveNotebook = iprot.readBool();
               this.setNoCanMoveNotebookIsSet(true);
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 8:
            if (field.type == TType.BOOL) {
               this.noUpdateType = iprot.readBool();
               this.setNoUpdateTypeIsSet(true);
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 10:
            if (field.type == TType.BOOL) {
               this.noUpdateNotes = iprot.readBool();
               this.__isset_vector[6] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 11:
            if (field.type == TType.BOOL) {
               this.noShareNotes = iprot.readBool();
               this.__isset_vector[7] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 12:
            if (field.type == TType.BOOL) {
               this.noEmailNotes = iprot.readBool();
               this.__isset_vector[8] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 13:
            if (field.type == TType.BOOL) {
               this.noExpungeNotes = iprot.readBool();
               this.__isset_vector[9] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 14:
            if (field.type == TType.BOOL) {
               this.noCreateSharedNotebooks = iprot.readBool();
               this.__isset_vector[10] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 15:
            if (field.type == TType.BOOL) {
               this.noSetInMyList = iprot.readBool();
               this.__isset_vector[11] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 16:
            if (field.type == TType.BOOL) {
               this.noShareNotesWithBusiness = iprot.readBool();
               this.__isset_vector[12] = true;
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         case 17:
            if (field.type == TType.STRUCT) {
               // A new instance replaces any earlier one, including one set through the setter,
               // and reads its nested fields from the same stream before this loop resumes.
               this.canMoveToContainerRestrictions = new MoveRestrictions();
               this.canMoveToContainerRestrictions.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
         // The type test is inverted here, but the outcome matches the other bool cases: a BOOL
         // value is stored and slot 5 marked, and anything else is skipped.
         case 9:
            if (field.type != TType.BOOL) {
               TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
               break;
            }

            this.noUpdateDescription = iprot.readBool();
            this.setNoUpdateDescriptionIsSet(true);
            break;
         }
      }
   }

   /**
    * Emits each marked flag in ascending id order (1, 2, 3, then 6 to 16), then field 17 when the
    * nested struct is non-null, and finally one 0 byte. The binary protocol reads that byte back
    * as the STOP type that ends the read loop.
    */
   public void write(TProtocol oprot) throws TException {
      // oprot must be non-null. Because each flag byte and the closing stop byte go through a
      // TBinaryProtocol cast, it must also be a TBinaryProtocol or a subclass; any other protocol
      // fails with ClassCastException at the first marked flag, or at the end if no flag is
      // marked.
      Objects.requireNonNull(oprot);
      if (this.isSetNoUpdateName()) {
         // The value goes out as one byte right after the field header, 1 for true and 0 for
         // false. That is the same byte TBinaryProtocol writes for a bool, so read can take it
         // back with readBool.
         oprot.writeFieldBegin(noUpdateNameDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noUpdateName ? 1 : 0));
      }

      // Presence for id 2 comes straight from slot 13, so this is the one flag whose slot is out
      // of step with its position in the output.
      if (this.__isset_vector[13]) {
         oprot.writeFieldBegin(noCreateNotesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noCreateNotes ? 1 : 0));
      }

      if (this.isSetNoCreateNotebooks()) {
         oprot.writeFieldBegin(noCreateNotebooksDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noCreateNotebooks ? 1 : 0));
      }

      if (this.isSetNoManageShares()) {
         oprot.writeFieldBegin(noManageSharesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noManageShares ? 1 : 0));
      }

      if (this.isSetNoCanMoveNotebook()) {
         oprot.writeFieldBegin(noCanMoveNotebookDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noCanMoveNotebook ? 1 : 0));
      }

      if (this.isSetNoUpdateType()) {
         oprot.writeFieldBegin(noUpdateTypeDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noUpdateType ? 1 : 0));
      }

      if (this.isSetNoUpdateDescription()) {
         oprot.writeFieldBegin(noUpdateDescriptionDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noUpdateDescription ? 1 : 0));
      }

      if (this.isSetNoUpdateNotes()) {
         oprot.writeFieldBegin(noUpdateNotesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noUpdateNotes ? 1 : 0));
      }

      if (this.isSetNoShareNotes()) {
         oprot.writeFieldBegin(noShareNotesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noShareNotes ? 1 : 0));
      }

      if (this.isSetNoEmailNotes()) {
         oprot.writeFieldBegin(noEmailNotesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noEmailNotes ? 1 : 0));
      }

      if (this.isSetNoExpungeNotes()) {
         oprot.writeFieldBegin(noExpungeNotesDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noExpungeNotes ? 1 : 0));
      }

      if (this.isSetNoCreateSharedNotebooks()) {
         oprot.writeFieldBegin(noCreateSharedNotebooksDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noCreateSharedNotebooks ? 1 : 0));
      }

      if (this.isSetNoSetInMyList()) {
         oprot.writeFieldBegin(noSetInMyListDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noSetInMyList ? 1 : 0));
      }

      if (this.isSetNoShareNotesWithBusiness()) {
         oprot.writeFieldBegin(noShareNotesWithBusinessDesc);
         ((TBinaryProtocol) oprot).writeByte((byte)(this.noShareNotesWithBusiness ? 1 : 0));
      }

      if (this.canMoveToContainerRestrictions != null) {
         oprot.writeFieldBegin(canMoveToContainerRestrictionsDesc);
         // The nested struct writes its own fields through the same protocol, and the outer stop
         // byte follows them.
         this.canMoveToContainerRestrictions.write(oprot);
      }

      // field stop marker
      ((TBinaryProtocol) oprot).writeByte((byte)0);
   }

   
}
