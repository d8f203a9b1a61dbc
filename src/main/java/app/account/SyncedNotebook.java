/*
 * Holds one notebook record as a Thrift struct and converts it to and from the wire format. read
 * walks tagged fields from a TProtocol until the stop marker, filling fields and presence flags;
 * write emits each present field in ascending id order and then a zero byte that ends the struct.
 * Presence is tracked two ways: reference fields count as set when non-null, while the seven
 * primitive fields use bits in __isset_vector that their setters and read turn on. equals and
 * write both follow that presence rule, and the copy constructor carries the flags across so a
 * copy reports the same fields as set.
 */
package app.account;

import types.BusinessNotebook;
import app.model.NotebookRestrictions;
import types.Publishing;
import account.SharedNotebook;
import model.NotebookRecipientSettings;
import com.evernote.thrift.TException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * notebook that can be shared to other users
 *
 * 
 * <dl>
 * <dt>guid
 * <dd>guid for the notebook
 * </dl>
 *
 * <dl>
 * <dt>name
 * <dd>name for the notebook
 * </dl>
 *
 * <dl>
 * <dt>updateSequenceNum
 * <dd>update sequence number
 * </dl>
 *
 * <dl>
 * <dt>defaultNotebook
 * <dd>boolean indicating whether a notebook is the default notebook
 * </dl>
 *
 * <dl>
 * <dt>serviceCreated
 * <dd>date/time stamp of when the notebook was created
 * </dl>
 *
 * <dl>
 * <dt>serviceUpdated
 * <dd>date/time stamp of when the notebook was last updated
 * </dl>
 *
 * <dl>
 * <dt>publishing
 * <dd>publishing settings of the notebook, if set
 * </dl>
 *
 * <dl>
 * <dt>published
 * <dd>whether the notebook is published
 * </dl>
 *
 * <dl>
 * <dt>stack
 * <dd>name of the notebook stack that this notebook is a part of
 * </dl>
 *
 * <dl>
 * <dt>sharedNotebookIds
 * <dd>ids of the shared notebooks
 * </dl>
 *
 * <dl>
 * <dt>sharedNotebooks
 * <dd>shared notebooks
 * </dl>
 *
 * 
 * <dl>
 * <dt>businessNotebook
 * <dd>information related to the business that this corresponds to
 * </dl>
 *
 * <dl>
 * <dt>contact
 * <dd>contact for this notebook
 * </dl>
 *
 * <dl>
 * <dt>restrictions
 * <dd>define restrictions for this notebook
 * </dl>
 *
 * <dl>
 * <dt>recipientSettings
 * <dd>recipient-specific settings for this notebook
 * </dl>
 */
public class SyncedNotebook implements TBase<SyncedNotebook> {
    /**
     * Each descriptor pairs a field's wire name and type with its numeric id. write passes these
     * to writeFieldBegin, and read matches incoming ids against the same numbers in its switch.
     * Ids 3, 4 and 9 have no descriptor, so read handles them in its default branch.
     */
    private static final TField guidFieldDesc = new TField("guid", TType.STRING, (short) 1);
    private static final TField nameFieldDesc = new TField("name", TType.STRING, (short) 2);
    private static final TField updateSequenceNumFieldDesc = new TField("updateSequenceNum", TType.I32, (short) 5);
    private static final TField defaultNotebookFieldDesc = new TField("defaultNotebook", TType.BOOL, (short) 6);
    private static final TField serviceCreatedFieldDesc = new TField("serviceCreated", TType.I64, (short) 7);
    private static final TField serviceUpdatedFieldDesc = new TField("serviceUpdated", TType.I64, (short) 8);
    private static final TField publishingFieldDesc = new TField("publishing", TType.STRUCT, (short) 10);
    private static final TField publishedFieldDesc = new TField("published", TType.BOOL, (short) 11);
    private static final TField stackFieldDesc = new TField("stack", TType.STRING, (short) 12);
    private static final TField sharedNotebookIdsFieldDesc = new TField("sharedNotebookIds", TType.LIST, (short) 13);
    private static final TField sharedNotebooksFieldDesc = new TField("sharedNotebooks", TType.LIST, (short) 14);
    private static final TField businessNotebookFieldDesc = new TField("businessNotebook", TType.STRUCT, (short) 15);
    private static final TField contactFieldDesc = new TField("contact", TType.STRUCT, (short) 16);
    private static final TField restrictionsFieldDesc = new TField("restrictions", TType.STRUCT, (short) 17);
    private static final TField recipientSettingsFieldDesc = new TField("recipientSettings", TType.STRUCT, (short) 18);
    private static final TField workspaceGuidFieldDesc = new TField("workspaceGuid", TType.STRING, (short) 19);
    private static final TField inWorkspaceFieldDesc = new TField("inWorkspace", TType.BOOL, (short) 20);
    private static final TField isSpaceFieldDesc = new TField("isSpace", TType.BOOL, (short) 21);

    /**
     * Presence bits for the primitive fields, which have no null to mark absence: index 0
     * updateSequenceNum, 1 defaultNotebook, 2 serviceCreated, 3 serviceUpdated, 4 published, 5
     * inWorkspace, 6 isSpace. The length must match the number of such fields, and the copy
     * constructor copies the array as a whole.
     */
    private boolean[] __isset_vector = new boolean[7];

    /**
     * Starts with every field absent: references null and all seven bits false, so write on a
     * fresh object emits only the stop byte.
     */
    public SyncedNotebook() {}

    // region Fields
    // guid for the notebook
    private String guid;

    // name for the notebook
    private String name;


    // update sequence number
    private int updateSequenceNum;


    // boolean indicating whether a notebook is the default notebook
    private boolean defaultNotebook;


    // date/time stamp of when the notebook was created
    private long serviceCreated;


    // date/time stamp of when the notebook was last updated
    private long serviceUpdated;


    // publishing settings of the notebook, if set
    private Publishing publishing;


    // whether the notebook is published
    private boolean published;


    // name of the notebook stack that this notebook is a part of
    private String stack;


    // ids of the shared notebooks
    private List<Long> sharedNotebookIds;


    // shared notebooks
    private List<SharedNotebook> sharedNotebooks;


    // information related to the business that this corresponds to
    private BusinessNotebook businessNotebook;


    // contact for this notebook
    private User contact;


    // define restrictions for this notebook
    private NotebookRestrictions restrictions;


    // recipient-specific settings for this notebook
    private NotebookRecipientSettings recipientSettings;


    // GUID of the workspace of this notebook
    private String workspaceGuid;


    // whether this notebook is in a workspace
    private boolean inWorkspace;


    // whether this notebook is a space
    private boolean isSpace;
    // endregion

    public String getGuid() {
        return this.guid;
    }

    /**
     * Presence of guid is its non-null value, so passing null here also makes isSetGuid false and
     * drops field 1 from write and equals.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Only false has an effect, clearing guid to null; true changes nothing, because presence of a
     * reference field cannot exist without a value. The IsSet methods of the other reference
     * fields follow the same rule.
     */
    public void setGuidIsSet(boolean isSet) {
        if (!isSet) {
            this.guid = null;
        }
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getName() {
        return this.name;
    }

    /**
     * As with guid, a null name both clears the value and removes field 2 from output and
     * comparison.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNameIsSet(boolean isSet) {
        if (!isSet) {
            this.name = null;
        }
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Storing a value also turns on bit 0, so even a sequence number of 0 is written and compared;
     * a stored 0 and an unset field are therefore distinct.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    /**
     * Clearing the bit leaves the stored int in place, but write and equals then ignore it.
     */
    public void setUpdateSequenceNumIsSet(boolean isSet) {
        __isset_vector[0] = isSet;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    public boolean isDefaultNotebook() {
        return this.defaultNotebook;
    }

    /**
     * Sets bit 1 together with the value, so false counts as present and is serialized as a zero
     * byte.
     */
    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        setDefaultNotebookIsSet(true);
    }

    public void setDefaultNotebookIsSet(boolean isSet) {
        __isset_vector[1] = isSet;
    }

    public boolean isSetDefaultNotebook() {
        return __isset_vector[1];
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    /**
     * Bit 2 marks serviceCreated present, so a timestamp of 0 is still written once set.
     */
    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean isSet) {
        __isset_vector[2] = isSet;
    }

    public boolean isSetServiceCreated() {
        return __isset_vector[2];
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    /**
     * Bit 3 marks serviceUpdated present in the same way as serviceCreated.
     */
    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean isSet) {
        __isset_vector[3] = isSet;
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[3];
    }

    public Publishing getPublishing() {
        return this.publishing;
    }

    /**
     * Stores the reference itself, so later changes made through the passed Publishing show up
     * here and in write.
     */
    public void setPublishing(Publishing publishing) {
        this.publishing = publishing;
    }

    public void setPublishingIsSet(boolean isSet) {
        if (!isSet) {
            this.publishing = null;
        }
    }

    public boolean isSetPublishing() {
        return this.publishing != null;
    }

    public boolean isPublished() {
        return this.published;
    }

    /**
     * Turns on bit 4, making published present whether the value is true or false.
     */
    public void setPublished(boolean published) {
        this.published = published;
        setPublishedIsSet(true);
    }

    public void setPublishedIsSet(boolean isSet) {
        __isset_vector[4] = isSet;
    }

    public boolean isSetPublished() {
        return __isset_vector[4];
    }

    public String getStack() {
        return this.stack;
    }

    /**
     * A null stack clears field 12 the same way a null guid clears field 1.
     */
    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setStackIsSet(boolean isSet) {
        if (!isSet) {
            this.stack = null;
        }
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    public List<Long> getSharedNotebookIds() {
        return this.sharedNotebookIds;
    }

    /**
     * Keeps the caller's list rather than a copy; an empty list still counts as set and is written
     * with a count of zero.
     */
    public void setSharedNotebookIds(List<Long> sharedNotebookIds) {
        this.sharedNotebookIds = sharedNotebookIds;
    }

    /**
     * Clearing only drops this object's reference to the list; the list itself is left unchanged
     * for any other holder.
     */
    public void setSharedNotebookIdsIsSet(boolean isSet) {
        if (!isSet) {
            this.sharedNotebookIds = null;
        }
    }

    public boolean isSetSharedNotebookIds() {
        return this.sharedNotebookIds != null;
    }

    public List<SharedNotebook> getSharedNotebooks() {
        return this.sharedNotebooks;
    }

    /**
     * Same rule as the id list: the given list is kept as is, and an empty one still counts as
     * present.
     */
    public void setSharedNotebooks(List<SharedNotebook> sharedNotebooks) {
        this.sharedNotebooks = sharedNotebooks;
    }

    public void setSharedNotebooksIsSet(boolean isSet) {
        if (!isSet) {
            this.sharedNotebooks = null;
        }
    }

    public boolean isSetSharedNotebooks() {
        return this.sharedNotebooks != null;
    }

    public BusinessNotebook getBusinessNotebook() {
        return this.businessNotebook;
    }

    /**
     * The nested struct is stored by reference; null removes field 15 from write and equals.
     */
    public void setBusinessNotebook(BusinessNotebook businessNotebook) {
        this.businessNotebook = businessNotebook;
    }

    public void setBusinessNotebookIsSet(boolean isSet) {
        if (!isSet) {
            this.businessNotebook = null;
        }
    }

    public boolean isSetBusinessNotebook() {
        return this.businessNotebook != null;
    }

    public User getContact() {
        return this.contact;
    }

    /**
     * contact is kept by reference, and null marks field 16 absent.
     */
    public void setContact(User contact) {
        this.contact = contact;
    }

    public void setContactIsSet(boolean isSet) {
        if (!isSet) {
            this.contact = null;
        }
    }

    public boolean isSetContact() {
        return this.contact != null;
    }

    public NotebookRestrictions getRestrictions() {
        return this.restrictions;
    }

    /**
     * A null restrictions value removes field 17 from output and comparison.
     */
    public void setRestrictions(NotebookRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public void setRestrictionsIsSet(boolean isSet) {
        if (!isSet) {
            this.restrictions = null;
        }
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public NotebookRecipientSettings getRecipientSettings() {
        return this.recipientSettings;
    }

    /**
     * A null recipientSettings value removes field 18 from output and comparison.
     */
    public void setRecipientSettings(NotebookRecipientSettings recipientSettings) {
        this.recipientSettings = recipientSettings;
    }

    public void setRecipientSettingsIsSet(boolean isSet) {
        if (!isSet) {
            this.recipientSettings = null;
        }
    }

    public boolean isSetRecipientSettings() {
        return this.recipientSettings != null;
    }

    public String getWorkspaceGuid() {
        return this.workspaceGuid;
    }

    /**
     * Presence of field 19 follows the non-null rule, like the other strings.
     */
    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public void setWorkspaceGuidIsSet(boolean isSet) {
        if (!isSet) {
            this.workspaceGuid = null;
        }
    }

    public boolean isSetWorkspaceGuid() {
        return this.workspaceGuid != null;
    }

    public boolean isInWorkspace() {
        return this.inWorkspace;
    }

    /**
     * Turns on bit 5, so inWorkspace is written even when false.
     */
    public void setInWorkspace(boolean inWorkspace) {
        this.inWorkspace = inWorkspace;
        setInWorkspaceIsSet(true);
    }

    public void setInWorkspaceIsSet(boolean isSet) {
        __isset_vector[5] = isSet;
    }

    public boolean isSetInWorkspace() {
        return __isset_vector[5];
    }

    public boolean isIsSpace() {
        return this.isSpace;
    }

    /**
     * Turns on bit 6, so isSpace is written even when false.
     */
    public void setIsSpace(boolean isSpace) {
        this.isSpace = isSpace;
        setIsSpaceIsSet(true);
    }

    public void setIsSpaceIsSet(boolean isSet) {
        __isset_vector[6] = isSet;
    }

    public boolean isSetIsSpace() {
        return __isset_vector[6];
    }

    /**
     * Creates the list on first use, which also makes isSetSharedNotebookIds true; for example two
     * calls with 7 and then 9 on a fresh object give [7, 9]. The long is boxed to Long when added.
     */
    public void addToSharedNotebookIds(long elem) {
        if (this.sharedNotebookIds == null) {
            this.sharedNotebookIds = new ArrayList<>();
        }
        this.sharedNotebookIds.add(elem);
    }

    /**
     * Same lazy creation as addToSharedNotebookIds; elements keep the order in which they are
     * added, which is the order write emits them.
     */
    public void addToSharedNotebooks(SharedNotebook elem) {
        if (this.sharedNotebooks == null) {
            this.sharedNotebooks = new ArrayList<>();
        }
        this.sharedNotebooks.add(elem);
    }

    /**
     * Reads fields until the STOP type, assigning each recognised one and leaving absent fields
     * untouched, so reading into a reused object keeps values it already held. A field whose id is
     * known but whose wire type differs is skipped rather than rejected.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        // A null protocol fails here with NullPointerException before any input is consumed.
        Objects.requireNonNull(iprot);
        while (true) {
            // Each header carries a type and an id; a STOP header marks the end of the struct, so
            // the loop exits before dispatching it.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }

            switch (field.id) {
                case 1: // GUID
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        // Skipping consumes the whole value of the unexpected type so the next
                        // readFieldBegin starts at a field boundary; Integer.MAX_VALUE is the
                        // nesting depth limit passed to skip.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2: // NAME
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5: // UPDATE_SEQUENCE_NUM
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = iprot.readI32();
                        // Reference fields need no flag because assignment makes them non-null,
                        // but primitives must set their bit or write and equals would treat the
                        // value just read as absent.
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6: // DEFAULT_NOTEBOOK
                    if (field.type == TType.BOOL) {
                        this.defaultNotebook = iprot.readBool();
                        setDefaultNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7: // SERVICE_CREATED
                    if (field.type == TType.I64) {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8: // SERVICE_UPDATED
                    if (field.type == TType.I64) {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10: // PUBLISHING
                    if (field.type == TType.STRUCT) {
                        // A fresh Publishing replaces any earlier one and is filled by its own
                        // read from the same stream.
                        this.publishing = new Publishing();
                        this.publishing.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11: // PUBLISHED
                    if (field.type == TType.BOOL) {
                        this.published = iprot.readBool();
                        setPublishedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12: // STACK
                    if (field.type == TType.STRING) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13: // SHARED_NOTEBOOK_IDS
                    if (field.type == TType.LIST) {
                        {
                            // The list header supplies the element count, used both as the initial
                            // capacity and as the loop bound; each element is then read as an i64.
                            TList list = iprot.readListBegin();
                            // A new list replaces any existing one, so if field 13 appears twice
                            // only the last occurrence is kept.
                            this.sharedNotebookIds = new ArrayList<Long>(list.size);
                            for (int i = 0; i < list.size; ++i) {
                                long sharedNotebookId;
                                sharedNotebookId = iprot.readI64();
                                this.sharedNotebookIds.add(sharedNotebookId);
                            }
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14: // SHARED_NOTEBOOKS
                    if (field.type == TType.LIST) {
                        {
                            TList list = iprot.readListBegin();
                            // For a header with size 3, three SharedNotebook objects are created
                            // and each reads one nested struct in turn, so the list keeps wire
                            // order.
                            this.sharedNotebooks = new ArrayList<SharedNotebook>(list.size);
                            for (int i = 0; i < list.size; ++i) {
                                SharedNotebook sharedNotebook;
                                sharedNotebook = new SharedNotebook();
                                sharedNotebook.read(iprot);
                                this.sharedNotebooks.add(sharedNotebook);
                            }
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15: // BUSINESS_NOTEBOOK
                    if (field.type == TType.STRUCT) {
                        // The struct fields from here on follow the same pattern as publishing: a
                        // new instance replaces the old one and reads itself from the stream.
                        this.businessNotebook = new BusinessNotebook();
                        this.businessNotebook.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 16: // CONTACT
                    if (field.type == TType.STRUCT) {
                        this.contact = new User();
                        this.contact.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17: // RESTRICTIONS
                    if (field.type == TType.STRUCT) {
                        this.restrictions = new NotebookRestrictions();
                        this.restrictions.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 18: // RECIPIENT_SETTINGS
                    if (field.type == TType.STRUCT) {
                        this.recipientSettings = new NotebookRecipientSettings();
                        this.recipientSettings.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 19: // WORKSPACE_GUID
                    if (field.type == TType.STRING) {
                        this.workspaceGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 20: // IN_WORKSPACE
                    if (field.type == TType.BOOL) {
                        this.inWorkspace = iprot.readBool();
                        setInWorkspaceIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 21: // IS_SPACE
                    if (field.type == TType.BOOL) {
                        this.isSpace = iprot.readBool();
                        setIsSpaceIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids not handled above, such as 3, 4, 9 or anything above 21, are skipped so that
                // input carrying fields this class does not handle can still be read.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Writes only present fields, in ascending id order, and ends with a single zero byte that
     * read's STOP check stops on. Booleans, list headers and the stop byte are written through a
     * cast to TBinaryProtocol, so oprot must be that type or a subclass; otherwise
     * ClassCastException is thrown, at the latest when the stop byte is written.
     */
    public void write(TProtocol oprot) throws TException {
        // A null protocol fails here before any bytes are written.
        Objects.requireNonNull(oprot);

        // Reference fields are tested for non-null, so a null guid is left out entirely rather
        // than written as an empty string.
        if (isSetGuid()) {
            oprot.writeFieldBegin(guidFieldDesc);
            oprot.writeString(this.guid);
        }
        // Round trip example: with guid "a" and sequence number 3 set, the output is field 1
        // holding "a", field 5 holding 3, then the zero byte; reading that into a new object
        // restores guid and bit 0, so equals reports the two as equal.
        if (isSetName()) {
            oprot.writeFieldBegin(nameFieldDesc);
            oprot.writeString(this.name);
        }
        // Primitive fields go out only when their bit is set; for example, after
        // setUpdateSequenceNum(0) field 5 is written with value 0, while a fresh object writes
        // nothing for it.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(updateSequenceNumFieldDesc);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetDefaultNotebook()) {
            // The boolean is written as one byte, 1 for true and 0 for false, which read's
            // readBool decodes back into the same value.
            oprot.writeFieldBegin(defaultNotebookFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.defaultNotebook ? 1 : 0));
        }
        if (isSetServiceCreated()) {
            oprot.writeFieldBegin(serviceCreatedFieldDesc);
            oprot.writeI64(this.serviceCreated);
        }
        if (isSetServiceUpdated()) {
            oprot.writeFieldBegin(serviceUpdatedFieldDesc);
            oprot.writeI64(this.serviceUpdated);
        }
        if (isSetPublishing()) {
            oprot.writeFieldBegin(publishingFieldDesc);
            this.publishing.write(oprot);
        }
        if (isSetPublished()) {
            oprot.writeFieldBegin(publishedFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.published ? 1 : 0));
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(stackFieldDesc);
            oprot.writeString(this.stack);
        }
        if (isSetSharedNotebookIds()) {
            oprot.writeFieldBegin(sharedNotebookIdsFieldDesc);
            // The count is taken from the list at write time; with three ids the header is the I64
            // type byte followed by the i32 value 3, then three eight-byte values.
            int size = this.sharedNotebookIds.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // list header: element type, then element count
            binaryProtocol.writeByte(TType.I64);
            binaryProtocol.writeI32(size);
            // Each Long is unboxed for writeI64, so a null element throws NullPointerException
            // partway through the list.
            for (Long sharedNotebookId : this.sharedNotebookIds) {
                oprot.writeI64(sharedNotebookId);
            }
        }
        if (isSetSharedNotebooks()) {
            oprot.writeFieldBegin(sharedNotebooksFieldDesc);
            // Same header layout as the id list, with STRUCT as the element type.
            int size = this.sharedNotebooks.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // list header: element type, then element count
            binaryProtocol.writeByte(TType.STRUCT);
            binaryProtocol.writeI32(size);
            for (SharedNotebook notebook : this.sharedNotebooks) {
                // Each element serializes itself through its own write; the count written above
                // tells a reader how many nested structs follow.
                notebook.write(oprot);
            }
        }
        if (isSetBusinessNotebook()) {
            oprot.writeFieldBegin(businessNotebookFieldDesc);
            this.businessNotebook.write(oprot);
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(contactFieldDesc);
            this.contact.write(oprot);
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(restrictionsFieldDesc);
            this.restrictions.write(oprot);
        }
        if (isSetRecipientSettings()) {
            oprot.writeFieldBegin(recipientSettingsFieldDesc);
            this.recipientSettings.write(oprot);
        }
        if (isSetWorkspaceGuid()) {
            oprot.writeFieldBegin(workspaceGuidFieldDesc);
            oprot.writeString(this.workspaceGuid);
        }
        // inWorkspace and isSpace use the same one-byte boolean encoding as defaultNotebook.
        if (isSetInWorkspace()) {
            oprot.writeFieldBegin(inWorkspaceFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.inWorkspace ? 1 : 0));
        }
        // isSpace has the highest id and is written last; the zero byte after it equals the STOP
        // type, which ends read's loop on the receiving side.
        if (isSetIsSpace()) {
            oprot.writeFieldBegin(isSpaceFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.isSpace ? 1 : 0));
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Builds a copy whose presence flags match other. Strings are shared because they are
     * immutable, nested structs are rebuilt through their copy constructors, and lists are new
     * ArrayLists, so adding to or removing from a copied list does not affect other.
     */
    public SyncedNotebook(SyncedNotebook other) {
        boolean[] __this__isset_vector = other.__isset_vector;
        // this.__isset_vector already exists with length 7 from its initializer, which runs before
        // this body; arraycopy uses other's length, which is the same because both come from that
        // initializer.
        System.arraycopy(__this__isset_vector, 0, this.__isset_vector, 0, __this__isset_vector.length);
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        if (other.isSetName()) {
            this.name = other.name;
        }

        // Primitives are copied whether or not they are set; the flags copied above decide whether
        // write and equals use them.
        this.updateSequenceNum = other.updateSequenceNum;

        this.defaultNotebook = other.defaultNotebook;

        this.serviceCreated = other.serviceCreated;

        this.serviceUpdated = other.serviceUpdated;
        if (other.isSetPublishing()) {
            this.publishing = new Publishing(other.publishing);
        }

        this.published = other.published;
        if (other.isSetStack()) {
            this.stack = other.stack;
        }
        if (other.isSetSharedNotebookIds()) {
            // Long elements are immutable, so copying their references gives a list independent of
            // other's.
            List<Long> __this__sharedNotebookIds = new ArrayList<>();
            for (Long other_element : other.sharedNotebookIds) {
                __this__sharedNotebookIds.add(other_element);
            }
            this.sharedNotebookIds = __this__sharedNotebookIds;
        }
        if (other.isSetSharedNotebooks()) {
            List<SharedNotebook> __this__sharedNotebooks = new ArrayList<>();
            for (SharedNotebook other_element : other.sharedNotebooks) {
                // Each SharedNotebook is rebuilt through its copy constructor, so the copy holds
                // distinct element objects in the same order.
                __this__sharedNotebooks.add(new SharedNotebook(other_element));
            }
            this.sharedNotebooks = __this__sharedNotebooks;
        }
        if (other.isSetBusinessNotebook()) {
            this.businessNotebook = new BusinessNotebook(other.businessNotebook);
        }
        if (other.isSetContact()) {
            this.contact = new User(other.contact);
        }
        if (other.isSetRestrictions()) {
            this.restrictions = new NotebookRestrictions(other.restrictions);
        }
        if (other.isSetRecipientSettings()) {
            this.recipientSettings = new NotebookRecipientSettings(other.recipientSettings);
        }
        if (other.isSetWorkspaceGuid()) {
            this.workspaceGuid = other.workspaceGuid;
        }

        this.inWorkspace = other.inWorkspace;

        this.isSpace = other.isSpace;
    }

    /**
     * Every instance returns 0, which still gives equal objects equal hash codes as the equals
     * contract requires.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Two notebooks are equal when each field is either absent on both or present on both with
     * equal values; a field set on only one side makes them unequal.
     */
    @Override
    public boolean equals(Object that) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(that instanceof SyncedNotebook)) {
            return false;
        }
        if (this == that) {
            return true;
        }

        SyncedNotebook that1 = (SyncedNotebook) that;
        // guid, name, stack and workspaceGuid are compared with String.equals, so differences in
        // case or whitespace make objects unequal.
        boolean this_present_guid = true && this.isSetGuid();
        boolean that_present_guid = true && that1.isSetGuid();
        if (this_present_guid || that_present_guid) {
            if (!(this_present_guid && that_present_guid)) {
                return false;
            }
            if (!this.guid.equals(that1.guid)) {
                return false;
            }
        }

        boolean this_present_name = true && this.isSetName();
        boolean that_present_name = true && that1.isSetName();
        if (this_present_name || that_present_name) {
            if (!(this_present_name && that_present_name)) {
                return false;
            }
            if (!this.name.equals(that1.name)) {
                return false;
            }
        }

        // For primitives only the bits decide presence: two objects that both lack bit 0 compare
        // equal even if their stored sequence numbers are 5 and 7, while one with bit 0 set and
        // value 0 differs from one that is unset.
        boolean this_present_updateSequenceNum = true && this.isSetUpdateSequenceNum();
        boolean that_present_updateSequenceNum = true && that1.isSetUpdateSequenceNum();
        if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
            if (!(this_present_updateSequenceNum && that_present_updateSequenceNum)) {
                return false;
            }
            if (this.updateSequenceNum != that1.updateSequenceNum) {
                return false;
            }
        }

        boolean this_present_defaultNotebook = true && this.isSetDefaultNotebook();
        boolean that_present_defaultNotebook = true && that1.isSetDefaultNotebook();
        if (this_present_defaultNotebook || that_present_defaultNotebook) {
            if (!(this_present_defaultNotebook && that_present_defaultNotebook)) {
                return false;
            }
            if (this.defaultNotebook != that1.defaultNotebook) {
                return false;
            }
        }

        boolean this_present_serviceCreated = true && this.isSetServiceCreated();
        boolean that_present_serviceCreated = true && that1.isSetServiceCreated();
        if (this_present_serviceCreated || that_present_serviceCreated) {
            if (!(this_present_serviceCreated && that_present_serviceCreated)) {
                return false;
            }
            if (this.serviceCreated != that1.serviceCreated) {
                return false;
            }
        }

        boolean this_present_serviceUpdated = true && this.isSetServiceUpdated();
        boolean that_present_serviceUpdated = true && that1.isSetServiceUpdated();
        if (this_present_serviceUpdated || that_present_serviceUpdated) {
            if (!(this_present_serviceUpdated && that_present_serviceUpdated)) {
                return false;
            }
            if (this.serviceUpdated != that1.serviceUpdated) {
                return false;
            }
        }

        boolean this_present_publishing = true && this.isSetPublishing();
        boolean that_present_publishing = true && that1.isSetPublishing();
        if (this_present_publishing || that_present_publishing) {
            if (!(this_present_publishing && that_present_publishing)) {
                return false;
            }
            // Nested structs such as publishing are compared by their own equals.
            if (!this.publishing.equals(that1.publishing)) {
                return false;
            }
        }

        boolean this_present_published = true && this.isSetPublished();
        boolean that_present_published = true && that1.isSetPublished();
        if (this_present_published || that_present_published) {
            if (!(this_present_published && that_present_published)) {
                return false;
            }
            if (this.published != that1.published) {
                return false;
            }
        }

        boolean this_present_stack = true && this.isSetStack();
        boolean that_present_stack = true && that1.isSetStack();
        if (this_present_stack || that_present_stack) {
            if (!(this_present_stack && that_present_stack)) {
                return false;
            }
            if (!this.stack.equals(that1.stack)) {
                return false;
            }
        }

        boolean this_present_sharedNotebookIds = true && this.isSetSharedNotebookIds();
        boolean that_present_sharedNotebookIds = true && that1.isSetSharedNotebookIds();
        if (this_present_sharedNotebookIds || that_present_sharedNotebookIds) {
            if (!(this_present_sharedNotebookIds && that_present_sharedNotebookIds)) {
                return false;
            }
            // List.equals compares size and then elements in order, so [1, 2] and [2, 1] differ,
            // and an empty list differs from an absent one because presence checks for non-null.
            if (!this.sharedNotebookIds.equals(that1.sharedNotebookIds)) {
                return false;
            }
        }

        boolean this_present_sharedNotebooks = true && this.isSetSharedNotebooks();
        boolean that_present_sharedNotebooks = true && that1.isSetSharedNotebooks();
        if (this_present_sharedNotebooks || that_present_sharedNotebooks) {
            if (!(this_present_sharedNotebooks && that_present_sharedNotebooks)) {
                return false;
            }
            if (!this.sharedNotebooks.equals(that1.sharedNotebooks)) {
                return false;
            }
        }

        boolean this_present_businessNotebook = true && this.isSetBusinessNotebook();
        boolean that_present_businessNotebook = true && that1.isSetBusinessNotebook();
        if (this_present_businessNotebook || that_present_businessNotebook) {
            if (!(this_present_businessNotebook && that_present_businessNotebook)) {
                return false;
            }
            if (!this.businessNotebook.equals(that1.businessNotebook)) {
                return false;
            }
        }

        boolean this_present_contact = true && this.isSetContact();
        boolean that_present_contact = true && that1.isSetContact();
        if (this_present_contact || that_present_contact) {
            if (!(this_present_contact && that_present_contact)) {
                return false;
            }
            if (!this.contact.equals(that1.contact)) {
                return false;
            }
        }

        boolean this_present_restrictions = true && this.isSetRestrictions();
        boolean that_present_restrictions = true && that1.isSetRestrictions();
        if (this_present_restrictions || that_present_restrictions) {
            if (!(this_present_restrictions && that_present_restrictions)) {
                return false;
            }
            if (!this.restrictions.equals(that1.restrictions)) {
                return false;
            }
        }

        boolean this_present_recipientSettings = true && this.isSetRecipientSettings();
        boolean that_present_recipientSettings = true && that1.isSetRecipientSettings();
        if (this_present_recipientSettings || that_present_recipientSettings) {
            if (!(this_present_recipientSettings && that_present_recipientSettings)) {
                return false;
            }
            if (!this.recipientSettings.equals(that1.recipientSettings)) {
                return false;
            }
        }

        boolean this_present_workspaceGuid = true && this.isSetWorkspaceGuid();
        boolean that_present_workspaceGuid = true && that1.isSetWorkspaceGuid();
        if (this_present_workspaceGuid || that_present_workspaceGuid) {
            if (!(this_present_workspaceGuid && that_present_workspaceGuid)) {
                return false;
            }
            if (!this.workspaceGuid.equals(that1.workspaceGuid)) {
                return false;
            }
        }

        boolean this_present_inWorkspace = true && this.isSetInWorkspace();
        boolean that_present_inWorkspace = true && that1.isSetInWorkspace();
        if (this_present_inWorkspace || that_present_inWorkspace) {
            if (!(this_present_inWorkspace && that_present_inWorkspace)) {
                return false;
            }
            if (this.inWorkspace != that1.inWorkspace) {
                return false;
            }
        }

        boolean this_present_isSpace = true && this.isSetIsSpace();
        boolean that_present_isSpace = true && that1.isSetIsSpace();
        if (this_present_isSpace || that_present_isSpace) {
            if (!(this_present_isSpace && that_present_isSpace)) {
                return false;
            }
            if (this.isSpace != that1.isSpace) {
                return false;
            }
        }

        // Reached only when all eighteen fields have passed their presence and value checks.
        return true;
    }
}
