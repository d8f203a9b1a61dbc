/*
 * Holds one recipient's settings for a shared notebook as four optional fields and moves them
 * through a Thrift protocol. Write emits only the fields that are set, in field-id order, followed
 * by a stop marker, and read consumes fields until it meets that marker. A field counts as unset
 * while it is null, which is why the enum and the two flags are reference types rather than
 * primitives. The copy constructor, equals and the isSet methods all rely on that null test. Read
 * never clears a field, so reading into a used object keeps any values the input does not mention.
 */
package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A recipient's settings for a shared notebook.
 */
public class NotebookRecipientSettings implements TBase<NotebookRecipientSettings> {
    /**
     * Name, wire type and field id of each field; these ids must match the case labels in read, or
     * written data is skipped when read back.
     */
    private static final TField RECIPIENT_STATUS_FIELD_DESC = new TField("recipientStatus", TType.I32, (short) 1);
    private static final TField REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("reminderNotifyEmail", TType.BOOL, (short) 2);
    private static final TField REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("reminderNotifyInApp", TType.BOOL, (short) 3);
    private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 4);

    /**
     * Null means unset. Read leaves it null when the wire value has no RecipientStatus constant,
     * for example 7, since findByValue returns null; write then omits the field.
     */
    private RecipientStatus recipientStatus;
    private Boolean reminderNotifyEmail;
    private Boolean reminderNotifyInApp;
    private String stack;

    public NotebookRecipientSettings() {
    }

    /**
     * Shares the other object's references, which is enough here because enum constants, Boolean
     * and String values cannot be changed.
     */
    public NotebookRecipientSettings(NotebookRecipientSettings other) {
        this.recipientStatus = other.recipientStatus;
        this.reminderNotifyEmail = other.reminderNotifyEmail;
        this.reminderNotifyInApp = other.reminderNotifyInApp;
        this.stack = other.stack;
    }

    public boolean isReminderNotifyEmail() {
        // Reads as false both when unset and when set to false; isSetReminderNotifyEmail tells
        // these two apart.
        return this.reminderNotifyEmail != null && this.reminderNotifyEmail;
    }

    public void setReminderNotifyEmail(boolean reminderNotifyEmail) {
        this.reminderNotifyEmail = reminderNotifyEmail;
    }

    public boolean isSetReminderNotifyEmail() {
        return this.reminderNotifyEmail != null;
    }

    public boolean isReminderNotifyInApp() {
        return this.reminderNotifyInApp != null && this.reminderNotifyInApp;
    }

    public void setReminderNotifyInApp(boolean reminderNotifyInApp) {
        this.reminderNotifyInApp = reminderNotifyInApp;
    }

    public boolean isSetReminderNotifyInApp() {
        return this.reminderNotifyInApp != null;
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public RecipientStatus getRecipientStatus() {
        return this.recipientStatus;
    }

    public void setRecipientStatus(RecipientStatus recipientStatus) {
        this.recipientStatus = recipientStatus;
    }

    public boolean isSetRecipientStatus() {
        return this.recipientStatus != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Unknown ids, and known ids with an unexpected wire type, are skipped rather than
        // failing, and a repeated id overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        // findByValue maps a wire value of 1 to NOT_IN_MY_LIST.
                        this.recipientStatus = RecipientStatus.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.reminderNotifyEmail = iprot.readBool();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.reminderNotifyInApp = iprot.readBool();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetRecipientStatus()) {
            oprot.writeFieldBegin(RECIPIENT_STATUS_FIELD_DESC);
            oprot.writeI32(this.recipientStatus.getValue());
        }
        if (isSetReminderNotifyEmail()) {
            oprot.writeFieldBegin(REMINDER_NOTIFY_EMAIL_FIELD_DESC);
            oprot.writeBool(this.reminderNotifyEmail);
        }
        if (isSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(REMINDER_NOTIFY_IN_APP_FIELD_DESC);
            oprot.writeBool(this.reminderNotifyInApp);
        }
        // stack has no isSet method, so write tests for null directly.
        if (this.stack != null) {
            oprot.writeFieldBegin(STACK_FIELD_DESC);
            oprot.writeString(this.stack);
        }
        // Ends the struct; the loop in read stops on the first field of type STOP.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NotebookRecipientSettings)) {
            return false;
        }
        NotebookRecipientSettings that = (NotebookRecipientSettings) other;
        // Two unset statuses count as equal, and a set status never equals an unset one.
        if (isSetRecipientStatus() != that.isSetRecipientStatus() || isSetRecipientStatus() && !this.recipientStatus.equals(that.recipientStatus)) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so the remaining fields follow the same rule
        // that unset equals unset.
        return java.util.Objects.equals(this.reminderNotifyEmail, that.reminderNotifyEmail)
                && java.util.Objects.equals(this.reminderNotifyInApp, that.reminderNotifyInApp)
                && java.util.Objects.equals(this.stack, that.stack);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
