/*
 * Holds one optional map from a long id to a Contact2 and moves it to and from a Thrift protocol.
 * read fills the map entry by entry, and write emits it as one map field followed by a stop
 * marker. A non-null map is all that marks the field as present for write, equals and
 * isSetParticipantIdsToContact.
 */
package app.message;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AddParticipantsResult implements TBase<AddParticipantsResult> {
   /**
    * Null means absent; there is no separate flag, so every presence check here is a null test.
    */
   private Map<Long, Contact2> participantIdsToContact;
   private static final TField PARTICIPANT_IDS_TO_CONTACT_FIELD_DESC = new TField("participantIdsToContact", TType.MAP, (short)1);

   public Map<Long, Contact2> getParticipantIdsToContact() {
      // Returns the live map, so a caller's edits go straight into this struct and into the next
      // write.
      return this.participantIdsToContact;
   }

   public void putToParticipantIdsToContact(long key, Contact2 val) {
      // Creating the map on the first put also marks the field present; putting an existing key
      // replaces its contact.
      if(this.participantIdsToContact == null) {
         this.participantIdsToContact = new HashMap();
      }

      this.participantIdsToContact.put(Long.valueOf(key), val);
   }

   public void setParticipantIdsToContact(Map<Long, Contact2> participantIdsToContact) {
      this.participantIdsToContact = participantIdsToContact;
   }

   public void setParticipantIdsToContactIsSet(boolean value) {
      // Passing true does nothing, because only a non-null map makes the field present; set a map
      // first.
      if(!value) {
         this.participantIdsToContact = null;
      }

   }

   public boolean isSetParticipantIdsToContact() {
      return this.participantIdsToContact != null;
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
            if(__field.type == TType.MAP) {
               TMap map = iprot.readMapBegin();
               // Replaces any earlier map rather than merging, with a capacity twice the announced
               // count: 3 entries give an initial capacity of 6. A key repeated on the wire keeps
               // the last contact read.
               this.participantIdsToContact = new HashMap(2 * map.size);

               for(int i = 0; i < map.size; ++i) {
                  long key = iprot.readI64();
                  Contact2 contact = new Contact2();
                  contact.read(iprot);
                  this.participantIdsToContact.put(Long.valueOf(key), contact);
               }
            } else {
               // A field 1 with an unexpected wire type is skipped whole, and the existing map
               // stays as it was.
               TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
         }
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      if(this.participantIdsToContact != null && this.isSetParticipantIdsToContact()) {
         oprot.writeFieldBegin(PARTICIPANT_IDS_TO_CONTACT_FIELD_DESC);
         // The header carries the map's entry count; each entry then goes out as an i64 key
         // followed by the Contact2 struct, the order read consumes.
         oprot.writeMapBegin(new TMap((byte)10, (byte)12, this.participantIdsToContact.size()));
         Iterator iterator = this.participantIdsToContact.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            oprot.writeI64(((Long)entry.getKey()).longValue());
            ((Contact2)entry.getValue()).write(oprot);
         }
      }

      // Written even when there is no map, so an empty struct still ends the reader's field loop.
      oprot.writeFieldStop();
   }

   @Override
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else if(!(that instanceof AddParticipantsResult)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         AddParticipantsResult otherStruct = (AddParticipantsResult)that;
         boolean __this_present_participantIdsToContact = this.isSetParticipantIdsToContact();
         boolean __that_present_participantIdsToContact = otherStruct.isSetParticipantIdsToContact();
         // Both sides must agree on presence; only when both maps exist are they compared with
         // Map.equals, which relies on Contact2's equals.
         if(__this_present_participantIdsToContact || __that_present_participantIdsToContact) {
            if(!__this_present_participantIdsToContact || !__that_present_participantIdsToContact) {
               return false;
            }

            if(!this.participantIdsToContact.equals(otherStruct.participantIdsToContact)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      return 0;
   }
}
