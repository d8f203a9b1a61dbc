/*
 * Describes a change to one thread's membership: a long thread id, contacts to add and ids to
 * remove, serialized as Thrift fields 1 to 3. The thread id is a primitive whose presence lives in
 * a one-slot boolean array, while both lists count as present whenever they are non-null. read
 * rebuilds each list from the wire, and write emits present fields in id order followed by a stop
 * marker. The addTo helpers create a list on first use, so callers can build an update one element
 * at a time.
 */
package app.message;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThreadParticipantsUpdate implements TBase<ThreadParticipantsUpdate> {
   private long threadId;
   private List<Contact2> participantsToAdd;
   private List<Long> participantsToRemove;
   private static final TField THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short)1);
   private static final TField PARTICIPANTS_TO_ADD_FIELD_DESC = new TField("participantsToAdd", TType.LIST, (short)2);
   private static final TField PARTICIPANTS_TO_REMOVE_FIELD_DESC = new TField("participantsToRemove", TType.LIST, (short)3);
   /**
    * Slot 0 is the thread id's presence flag; the lists need no slot because null marks them
    * absent.
    */
   private boolean[] __isset_vector = new boolean[1];

   public long getThreadId() {
      // A fresh instance returns 0 here without the id being set; isSetThreadId is how to tell the
      // difference.
      return this.threadId;
   }

   public void setThreadId(long threadId) {
      this.threadId = threadId;
      // Flagging presence means an explicit id of 0 is still written and compared.
      this.setThreadIdIsSet(true);
   }

   public void setThreadIdIsSet(boolean value) {
      // Clearing the flag leaves the stored id in place; only write and equals stop seeing it.
      this.__isset_vector[0] = value;
   }

   public List<Contact2> getParticipantsToAdd() {
      // Returns the live list, so a caller's edits change what the next write sends.
      return this.participantsToAdd;
   }

   public void addToParticipantsToAdd(Contact2 elem) {
      if(this.participantsToAdd == null) {
         // Creating the list on the first add also marks the field present; duplicates are kept,
         // since lists allow them.
         this.participantsToAdd = new ArrayList();
      }

      this.participantsToAdd.add(elem);
   }

   public void setParticipantsToAdd(List<Contact2> participantsToAdd) {
      this.participantsToAdd = participantsToAdd;
   }

   public void setParticipantsToAddIsSet(boolean value) {
      // Passing true does nothing; only a non-null list makes the field present.
      if(!value) {
         this.participantsToAdd = null;
      }

   }

   public List<Long> getParticipantsToRemove() {
      return this.participantsToRemove;
   }

   public void addToParticipantsToRemove(long elem) {
      if(this.participantsToRemove == null) {
         this.participantsToRemove = new ArrayList();
      }

      this.participantsToRemove.add(Long.valueOf(elem));
   }

   public void setParticipantsToRemove(List<Long> participantsToRemove) {
      this.participantsToRemove = participantsToRemove;
   }

   public void setParticipantsToRemoveIsSet(boolean value) {
      if(!value) {
         this.participantsToRemove = null;
      }

   }

   public boolean isSetThreadId() {
      return this.__isset_vector[0];
   }

   public boolean isSetParticipantsToAdd() {
      return this.participantsToAdd != null;
   }

   public boolean isSetParticipantsToRemove() {
      return this.participantsToRemove != null;
   }

   @Override
   public void read(TProtocol iprot) throws TException {
      while(true) {
         TField __field = iprot.readFieldBegin();
         if(__field.type == TType.STOP) {
            return;
         }

         switch(__field.id) {
         case 1:
            if(__field.type == TType.I64) {
               this.threadId = iprot.readI64();
               this.setThreadIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if(__field.type == TType.LIST) {
               TList list = iprot.readListBegin();
               // Replaces any earlier list rather than appending to it, sized to the announced
               // count; each element is read as a full Contact2 struct in wire order.
               this.participantsToAdd = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  Contact2 contact = new Contact2();
                  contact.read(iprot);
                  this.participantsToAdd.add(contact);
               }
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         case 3:
            if(__field.type == TType.LIST) {
               TList list = iprot.readListBegin();
               // Ids are boxed into the list in the order received, duplicates included.
               this.participantsToRemove = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  long participantId = iprot.readI64();
                  this.participantsToRemove.add(Long.valueOf(participantId));
               }
            } else {
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            // Ids other than 1 to 3 are skipped whole, so the loop stays aligned with the stream.
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
         }
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      // Written from the flag alone, so once set, a thread id of 0 is sent.
      if(this.isSetThreadId()) {
         oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
         oprot.writeI64(this.threadId);
      }

      if(this.participantsToAdd != null && this.isSetParticipantsToAdd()) {
         oprot.writeFieldBegin(PARTICIPANTS_TO_ADD_FIELD_DESC);
         // The list header carries the element count; each contact then writes itself in list
         // order, matching how read rebuilds the list.
         oprot.writeListBegin(new TList((byte)12, this.participantsToAdd.size()));
         Iterator iterator = this.participantsToAdd.iterator();

         while(iterator.hasNext()) {
            Contact2 contact = (Contact2)iterator.next();
            contact.write(oprot);
         }
      }

      if(this.participantsToRemove != null && this.isSetParticipantsToRemove()) {
         oprot.writeFieldBegin(PARTICIPANTS_TO_REMOVE_FIELD_DESC);
         // Each id follows the header as a bare i64, the same shape read expects for field 3.
         oprot.writeListBegin(new TList((byte)10, this.participantsToRemove.size()));
         Iterator iterator = this.participantsToRemove.iterator();

         while(iterator.hasNext()) {
            long participantId = ((Long)iterator.next()).longValue();
            oprot.writeI64(participantId);
         }
      }

      // Always emitted, even for an empty update, so the reader's loop terminates.
      oprot.writeFieldStop();
   }

   @Override
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else if(!(that instanceof ThreadParticipantsUpdate)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         ThreadParticipantsUpdate otherStruct = (ThreadParticipantsUpdate)that;
         boolean __this_present_threadId = this.isSetThreadId();
         boolean __that_present_threadId = otherStruct.isSetThreadId();
         // Presence must match first; the values are compared only when both sides hold an id.
         if(__this_present_threadId || __that_present_threadId) {
            if(!__this_present_threadId || !__that_present_threadId) {
               return false;
            }

            if(this.threadId != otherStruct.threadId) {
               return false;
            }
         }

         boolean __this_present_participantsToAdd = this.isSetParticipantsToAdd();
         boolean __that_present_participantsToAdd = otherStruct.isSetParticipantsToAdd();
         if(__this_present_participantsToAdd || __that_present_participantsToAdd) {
            if(!__this_present_participantsToAdd || !__that_present_participantsToAdd) {
               return false;
            }

            // List equality depends on order, so the same contacts in a different order make two
            // updates unequal.
            if(!this.participantsToAdd.equals(otherStruct.participantsToAdd)) {
               return false;
            }
         }

         boolean __this_present_participantsToRemove = this.isSetParticipantsToRemove();
         boolean __that_present_participantsToRemove = otherStruct.isSetParticipantsToRemove();
         if(__this_present_participantsToRemove || __that_present_participantsToRemove) {
            if(!__this_present_participantsToRemove || !__that_present_participantsToRemove) {
               return false;
            }

            if(!this.participantsToRemove.equals(otherStruct.participantsToRemove)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      // A constant keeps equal updates hashing alike.
      return 0;
   }
}
