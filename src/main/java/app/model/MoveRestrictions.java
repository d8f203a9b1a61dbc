/*
 * Holds one optional privilege enum and maps it to and from Thrift field 1 as an i32, with null
 * standing for absent.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

/**
 * Thrift struct telling whether a notebook may be moved into a container.
 */
public class MoveRestrictions implements TBase<MoveRestrictions> {
   private static final TField canMoveToContainerDesc = new TField("canMoveToContainer", TType.I32, (short)1);
   private ContainerPrivilege canMoveToContainer;

   public MoveRestrictions() {
   }

   /**
    * Copies the enum reference; enum constants are shared singletons, so the copy needs nothing
    * deeper.
    */
   public MoveRestrictions(MoveRestrictions other) {
      this.canMoveToContainer = other.canMoveToContainer;
   }

   public ContainerPrivilege getCanMoveToContainer() {
      return this.canMoveToContainer;
   }

   public void setCanMoveToContainer(ContainerPrivilege canMoveToContainer) {
      this.canMoveToContainer = canMoveToContainer;
   }

   public void read(TProtocol iprot) throws TException {
      while (true) {
         TField field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            return;
         }
         if (field.id == 1 && field.type == TType.I32) {
            // An i32 with no matching constant makes findByValue return null, so the field ends up
            // absent and write then omits it; for example, 3 reads as null.
            this.canMoveToContainer = ContainerPrivilege.findByValue(iprot.readI32());
         } else {
            // Everything else, including field 1 with a non-i32 type, is skipped, with
            // Integer.MAX_VALUE passed as the depth bound.
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
         }
      }
   }

   public void write(TProtocol oprot) throws TException {
      if (this.canMoveToContainer != null) {
         oprot.writeFieldBegin(canMoveToContainerDesc);
         oprot.writeI32(this.canMoveToContainer.getValue());
      }
      oprot.writeFieldStop();
   }

   public boolean equals(Object that) {
      // Enum constants compare by identity, and two nulls are equal.
      return that instanceof MoveRestrictions && this.canMoveToContainer == ((MoveRestrictions) that).canMoveToContainer;
   }

   public int hashCode() {
      return Objects.hashCode(this.canMoveToContainer);
   }
}
