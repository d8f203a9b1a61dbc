package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct holding the fields of a workspace record.
 * <dl>
 * <dt>guid</dt>
 * <dd>Identifies the workspace record.</dd>
 * <dt>contactId</dt>
 * <dd>Identifies the contact of the workspace.</dd>
 * <dt>name</dt>
 * <dd>Name of the workspace.</dd>
 * <dt>backingNotebookGuid</dt>
 * <dd>GUID of the notebook backing the workspace.</dd>
 * <dt>serviceCreated</dt>
 * <dd>Creation timestamp.</dd>
 * <dt>serviceUpdated</dt>
 * <dd>Last update timestamp.</dd>
 * <dt>userId</dt>
 * <dd>Identifies a user of the workspace.</dd>
 * <dt>updateSequenceNum</dt>
 * <dd>Update sequence number of the workspace.</dd>
 * <dt>sharingUpdateCounter</dt>
 * <dd>Sharing-related update counter for this workspace.</dd>
 * <dt>descriptionText</dt>
 * <dd>A description for the workspace.</dd>
 * <dt>workspaceType</dt>
 * <dd>A policy for how users can join the workspace.</dd>
 * <dt>defaultPrivilegeLevel</dt>
 * <dd>The default privilege level of the workspace.</dd>
 * <dt>sample</dt>
 * <dd>Whether this workspace is a sample workspace.</dd>
 * </dl>
 */
public class WorkspaceRecord implements TBase<WorkspaceRecord> {

	/**
	 * Each descriptor pairs a Thrift wire type with a field id. The type codes used here are 2
	 * bool, 8 i32, 10 i64 and 11 string. The ids must match the case labels in read(), or a
	 * written field will be skipped when read back.
	 */
	private static final TField BACKING_NOTEBOOK_GUID_FIELD =
			new TField("backingNotebookGuid", TType.STRING, (short)5);
	private static final TField CONTACT_ID_FIELD =
			new TField("contactId", TType.I32, (short)2);
	private static final TField DEFAULT_PRIVILEGE_LEVEL_FIELD =
			new TField("defaultPrivilegeLevel", TType.I32, (short)13);
	private static final TField DESCRIPTION_TEXT_FIELD =
			new TField("descriptionText", TType.STRING, (short)11);
	private static final TField GUID_FIELD =
			new TField("guid", TType.STRING, (short)1);
	private static final TField NAME_FIELD =
			new TField("name", TType.STRING, (short)3);
	private static final TField SAMPLE_FIELD =
			new TField("sample", TType.BOOL, (short)14);
	private static final TField SERVICE_CREATED_FIELD =
			new TField("serviceCreated", TType.I64, (short)6);
	private static final TField SERVICE_UPDATED_FIELD =
			new TField("serviceUpdated", TType.I64, (short)7);
	private static final TField SHARING_UPDATE_COUNTER_FIELD =
			new TField("sharingUpdateCounter", TType.I32, (short)10);
	private static final TField UPDATE_SEQUENCE_NUM_FIELD =
			new TField("updateSequenceNum", TType.I32, (short)9);
	private static final TField USER_ID_FIELD =
			new TField("userId", TType.I32, (short)8);
	private static final TField WORKSPACE_TYPE_FIELD =
			new TField("workspaceType", TType.I32, (short)12);

	private String backingNotebookGuid;

	private int contactId;

	private MembershipPrivilege defaultPrivilegeLevel;

	private String descriptionText;

	private String guid;

	private String name;

	private boolean sample;

	private long serviceCreated;

	private long serviceUpdated;

	private int sharingUpdateCounter;

	private int updateSequenceNum;

	private int userId;

	private WorkspaceJoinPolicy workspaceType;

	/**
	 * Primitive fields have no null to mark them absent, so each keeps a flag here. The slots are
	 * contactId 0, serviceCreated 1, serviceUpdated 2, userId 3, updateSequenceNum 4,
	 * sharingUpdateCounter 5, sample 6. A new primitive field needs a new slot and a larger array.
	 */
	private boolean[] __isset_vector = new boolean[7];

	/**
	 * Tests if this object is equal to the other object.
	 *
	 * @return True if this object is equal to the other object, otherwise false.
	 */
	@Override
	public boolean equals(Object other) {
		// check the type.
		if(other instanceof WorkspaceRecord == false) {
			return false;
		}
		if(this == other) {
			return true;
		}
		WorkspaceRecord that = (WorkspaceRecord) other;
		// compare guid
		boolean thisPresentGuid = this.isSetGuid();
		boolean thatPresentGuid = that.isSetGuid();
		// Two records are equal on a field when both leave it unset, or when both set it to the
		// same value. A field set on only one side makes them unequal, even if its stored value is
		// the default.
		if (thisPresentGuid || thatPresentGuid) {
			if (!thisPresentGuid || !thatPresentGuid) return false;
			if (!this.guid.equals(that.guid)) return false;
		}
		// compare contactId
		boolean thisPresentContactId = this.isSetContactId();
		boolean thatPresentContactId = that.isSetContactId();
		if (thisPresentContactId || thatPresentContactId) {
			if (!thisPresentContactId || !thatPresentContactId) return false;
			if (this.contactId != that.contactId) return false;
		}
		// compare name
		boolean thisPresentName = this.isSetName();
		boolean thatPresentName = that.isSetName();
		if (thisPresentName || thatPresentName) {
			if (!thisPresentName || !thatPresentName) return false;
			if (!this.name.equals(that.name)) return false;
		}
		// compare backingNotebookGuid
		boolean thisPresentBackingNotebookGuid = this.isSetBackingNotebookGuid();
		boolean thatPresentBackingNotebookGuid = that.isSetBackingNotebookGuid();
		if (thisPresentBackingNotebookGuid || thatPresentBackingNotebookGuid) {
			if (!thisPresentBackingNotebookGuid || !thatPresentBackingNotebookGuid) return false;
			if (!this.backingNotebookGuid.equals(that.backingNotebookGuid)) return false;
		}
		// compare serviceCreated
		boolean thisPresentServiceCreated = this.isSetServiceCreated();
		boolean thatPresentServiceCreated = that.isSetServiceCreated();
		if (thisPresentServiceCreated || thatPresentServiceCreated) {
			if (!thisPresentServiceCreated || !thatPresentServiceCreated) return false;
			if (this.serviceCreated != that.serviceCreated) return false;
		}
		// compare serviceUpdated
		boolean thisPresentServiceUpdated = this.isSetServiceUpdated();
		boolean thatPresentServiceUpdated = that.isSetServiceUpdated();
		if (thisPresentServiceUpdated || thatPresentServiceUpdated) {
			if (!thisPresentServiceUpdated || !thatPresentServiceUpdated) return false;
			if (this.serviceUpdated != that.serviceUpdated) return false;
		}
		// compare userId
		boolean thisPresentUserId = this.isSetUserId();
		boolean thatPresentUserId = that.isSetUserId();
		if (thisPresentUserId || thatPresentUserId) {
			if (!thisPresentUserId || !thatPresentUserId) return false;
			if (this.userId != that.userId) return false;
		}
		// compare updateSequenceNum
		boolean thisPresentUpdateSequenceNum = this.isSetUpdateSequenceNum();
		boolean thatPresentUpdateSequenceNum = that.isSetUpdateSequenceNum();
		if (thisPresentUpdateSequenceNum || thatPresentUpdateSequenceNum) {
			if (!thisPresentUpdateSequenceNum || !thatPresentUpdateSequenceNum) return false;
			if (this.updateSequenceNum != that.updateSequenceNum) return false;
		}
		// compare sharingUpdateCounter
		boolean thisPresentSharingUpdateCounter = this.isSetSharingUpdateCounter();
		boolean thatPresentSharingUpdateCounter = that.isSetSharingUpdateCounter();
		if (thisPresentSharingUpdateCounter || thatPresentSharingUpdateCounter) {
			if (!thisPresentSharingUpdateCounter || !thatPresentSharingUpdateCounter) return false;
			if (this.sharingUpdateCounter != that.sharingUpdateCounter) return false;
		}
		// compare descriptionText
		boolean thisPresentDescriptionText = this.isSetDescriptionText();
		boolean thatPresentDescriptionText = that.isSetDescriptionText();
		if (thisPresentDescriptionText || thatPresentDescriptionText) {
			if (!thisPresentDescriptionText || !thatPresentDescriptionText) return false;
			if (!this.descriptionText.equals(that.descriptionText)) return false;
		}
		// compare workspaceType
		boolean thisPresentWorkspaceType = this.isSetWorkspaceType();
		boolean thatPresentWorkspaceType = that.isSetWorkspaceType();
		if (thisPresentWorkspaceType || thatPresentWorkspaceType) {
			if (!thisPresentWorkspaceType || !thatPresentWorkspaceType) return false;
			if (!this.workspaceType.equals(that.workspaceType)) return false;
		}
		// compare defaultPrivilegeLevel
		boolean thisPresentDefaultPrivilegeLevel = this.isSetDefaultPrivilegeLevel();
		boolean thatPresentDefaultPrivilegeLevel = that.isSetDefaultPrivilegeLevel();
		if (thisPresentDefaultPrivilegeLevel || thatPresentDefaultPrivilegeLevel) {
			if (!thisPresentDefaultPrivilegeLevel || !thatPresentDefaultPrivilegeLevel) return false;
			if (!this.defaultPrivilegeLevel.equals(that.defaultPrivilegeLevel)) return false;
		}
		// compare sample
		boolean thisPresentSample = this.isSetSample();
		boolean thatPresentSample = that.isSetSample();
		if (thisPresentSample || thatPresentSample) {
			if (!thisPresentSample || !thatPresentSample) return false;
			if (this.sample != that.sample) return false;
		}
		return true;
	}

	/**
	 * Returns the GUID of the notebook backing the workspace.
	 */
	public String getBackingNotebookGuid() {
		return this.backingNotebookGuid;
	}

	/**
	 * Returns the contact id of the workspace.
	 */
	public int getContactId() {
		return this.contactId;
	}

	/**
	 * Returns the default privilege level of the workspace.
	 */
	public MembershipPrivilege getDefaultPrivilegeLevel() {
		return this.defaultPrivilegeLevel;
	}

	/**
	 * Returns the workspace description text.
	 */
	public String getDescriptionText() {
		return this.descriptionText;
	}

	/**
	 * Returns the GUID of the workspace record.
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Returns the name of the workspace.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the creation timestamp of the workspace.
	 */
	public long getServiceCreated() {
		return this.serviceCreated;
	}

	/**
	 * Returns the last update timestamp of the workspace.
	 */
	public long getServiceUpdated() {
		return this.serviceUpdated;
	}

	/**
	 * Returns the sharing-related update counter of this workspace.
	 */
	public int getSharingUpdateCounter() {
		return this.sharingUpdateCounter;
	}

	/**
	 * Returns the update sequence number of this workspace record.
	 */
	public int getUpdateSequenceNum() {
		return this.updateSequenceNum;
	}

	/**
	 * Returns the user id stored in this workspace record.
	 */
	public int getUserId() {
		return this.userId;
	}

	/**
	 * Returns the policy for workspace joining.
	 */
	public WorkspaceJoinPolicy getWorkspaceType() {
		return this.workspaceType;
	}

	/**
	 * Returns whether this is a sample workspace.
	 */
	public boolean isSample() {
		return this.sample;
	}

	/**
	 * Returns true if field backingNotebookGuid is set.
	 */
	public boolean isSetBackingNotebookGuid() {
		return this.backingNotebookGuid != null;
	}

	/**
	 * Returns true if field contactId is set.
	 */
	public boolean isSetContactId() {
		return this.__isset_vector[0];
	}

	/**
	 * Returns true if field defaultPrivilegeLevel is set.
	 */
	public boolean isSetDefaultPrivilegeLevel() {
		return this.defaultPrivilegeLevel != null;
	}

	/**
	 * Returns true if field descriptionText is set.
	 */
	public boolean isSetDescriptionText() {
		return this.descriptionText != null;
	}

	/**
	 * Returns true if field guid is set.
	 */
	public boolean isSetGuid() {
		return this.guid != null;
	}

	/**
	 * Returns true if field name is set.
	 */
	public boolean isSetName() {
		return this.name != null;
	}

	/**
	 * Returns true if field sample is set.
	 */
	public boolean isSetSample() {
		return this.__isset_vector[6];
	}

	/**
	 * Returns true if field serviceCreated is set.
	 */
	public boolean isSetServiceCreated() {
		return this.__isset_vector[1];
	}

	/**
	 * Returns true if field serviceUpdated is set.
	 */
	public boolean isSetServiceUpdated() {
		return this.__isset_vector[2];
	}

	/**
	 * Returns true if field sharingUpdateCounter is set.
	 */
	public boolean isSetSharingUpdateCounter() {
		return this.__isset_vector[5];
	}

	/**
	 * Returns true if field updateSequenceNum is set.
	 */
	public boolean isSetUpdateSequenceNum() {
		return this.__isset_vector[4];
	}

	/**
	 * Returns true if field userId is set.
	 */
	public boolean isSetUserId() {
		return this.__isset_vector[3];
	}

	/**
	 * Returns true if field workspaceType is set.
	 */
	public boolean isSetWorkspaceType() {
		return this.workspaceType != null;
	}

	/**
	 * Reads serialized Thrift representation of the object from the protocol.
	 *
	 * @param iprot Input protocol.
	 */
	@Override
	public void read(TProtocol iprot) throws TException {
		if(iprot == null) throw new NullPointerException();
		// Fields arrive in any order and are matched by id, not position. Id 4 has no case and is
		// skipped like any unknown id.
		TField curField;
		while (true) {
			curField = iprot.readFieldBegin();
			// Type 0 is the stop marker written by writeFieldStop(). It ends the struct.
			if (curField.type == (byte) 0) {
				break;
			}
			switch (curField.id) {
				case 1://GUID
					// A field whose id is known but whose wire type differs is skipped rather than
					// read. The field then stays as it was before read() was called.
					if (curField.type == (byte) 11) {
						this.guid = iprot.readString();
					} else {
						// Skipping with the maximum depth consumes any nested value whole, so the
						// next readFieldBegin starts at a field boundary.
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 2://CONTACT_ID
					if (curField.type == (byte) 8) {
						this.contactId = iprot.readI32();
						// The value alone cannot show presence, because 0 is a legal contactId.
						// Without this flag the field would be dropped on write and ignored by
						// equals().
						this.setContactIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 3://NAME
					if (curField.type == (byte) 11) {
						this.name = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 5://BACKING_NOTEBOOK_GUID
					if (curField.type == (byte) 11) {
						this.backingNotebookGuid = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 6://SERVICE_CREATED
					if (curField.type == (byte) 10) {
						this.serviceCreated = iprot.readI64();
						this.setServiceCreatedIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 7://SERVICE_UPDATED
					if (curField.type == (byte) 10) {
						this.serviceUpdated = iprot.readI64();
						this.setServiceUpdatedIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 8://USER_ID
					if (curField.type == (byte) 8) {
						this.userId = iprot.readI32();
						this.setUserIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 9://UPDATE_SEQUENCE_NUM
					if (curField.type == (byte) 8) {
						this.updateSequenceNum = iprot.readI32();
						this.setUpdateSequenceNumIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 10://SHARING_UPDATE_COUNTER
					if (curField.type == (byte) 8) {
						this.sharingUpdateCounter = iprot.readI32();
						this.setSharingUpdateCounterIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 11://DESCRIPTION_TEXT
					if (curField.type == (byte) 11) {
						this.descriptionText = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 12://WORKSPACE_TYPE
					if (curField.type == (byte) 8) {
						// findByValue may return null for a number it does not know. That leaves
						// workspaceType reading as unset, and write() will then omit it.
						this.workspaceType = WorkspaceJoinPolicy.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 13://DEFAULT_PRIVILEGE_LEVEL
					if (curField.type == (byte) 8) {
						// Same as workspaceType: an unrecognized number can leave this field
						// reading as unset.
						this.defaultPrivilegeLevel = MembershipPrivilege.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				case 14://SAMPLE
					if (curField.type == (byte) 2) {
						this.sample = iprot.readBool();
						this.setSampleIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
					break;
			}
		}
	}

	/**
	 * Clears backingNotebookGuid when value is false.
	 */
	public void setBackingNotebookGuidIsSet(boolean value) {
		// Passing true has no effect. Presence of an object field comes only from a non-null
		// value, so use the setter to mark it present.
		if (!value) {
			this.backingNotebookGuid = null;
		}
	}

	/**
	 * Sets the GUID of the notebook backing the workspace.
	 */
	public void setBackingNotebookGuid(String backingNotebookGuid) {
		this.backingNotebookGuid = backingNotebookGuid;
	}

	/**
	 * Records whether contactId has been set.
	 */
	public void setContactIdIsSet(boolean value) {
		this.__isset_vector[0] = value;
	}

	/**
	 * Sets the contact id of the workspace.
	 */
	public void setContactId(int contactId) {
		this.contactId = contactId;
		// Setting a primitive field through its setter also marks it present, so write() and
		// equals() include it.
		this.setContactIdIsSet(true);
	}

	/**
	 * Clears defaultPrivilegeLevel when value is false.
	 */
	public void setDefaultPrivilegeLevelIsSet(boolean value) {
		if (!value) {
			this.defaultPrivilegeLevel = null;
		}
	}

	/**
	 * Sets the default privilege level of the workspace.
	 */
	public void setDefaultPrivilegeLevel(MembershipPrivilege defaultPrivilegeLevel) {
		this.defaultPrivilegeLevel = defaultPrivilegeLevel;
	}

	/**
	 * Clears descriptionText when value is false.
	 */
	public void setDescriptionTextIsSet(boolean value) {
		if (!value) {
			this.descriptionText = null;
		}
	}

	/**
	 * Sets the workspace description text.
	 */
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	/**
	 * Clears guid when value is false.
	 */
	public void setGuidIsSet(boolean value) {
		if (!value) {
			this.guid = null;
		}
	}

	/**
	 * Sets the GUID of the workspace record.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Clears name when value is false.
	 */
	public void setNameIsSet(boolean value) {
		if (!value) {
			this.name = null;
		}
	}

	/**
	 * Sets the name of the workspace.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Records whether sample has been set.
	 */
	public void setSampleIsSet(boolean value) {
		this.__isset_vector[6] = value;
	}

	/**
	 * Sets whether this is a sample workspace.
	 */
	public void setSample(boolean sample) {
		this.sample = sample;
		this.setSampleIsSet(true);
	}

	/**
	 * Records whether serviceCreated has been set.
	 */
	public void setServiceCreatedIsSet(boolean value) {
		this.__isset_vector[1] = value;
	}

	/**
	 * Sets the creation timestamp of the workspace.
	 */
	public void setServiceCreated(long serviceCreated) {
		this.serviceCreated = serviceCreated;
		this.setServiceCreatedIsSet(true);
	}

	/**
	 * Records whether serviceUpdated has been set.
	 */
	public void setServiceUpdatedIsSet(boolean value) {
		this.__isset_vector[2] = value;
	}

	/**
	 * Sets the last update timestamp of the workspace.
	 */
	public void setServiceUpdated(long serviceUpdated) {
		this.serviceUpdated = serviceUpdated;
		this.setServiceUpdatedIsSet(true);
	}

	/**
	 * Records whether sharingUpdateCounter has been set.
	 */
	public void setSharingUpdateCounterIsSet(boolean value) {
		this.__isset_vector[5] = value;
	}

	/**
	 * Sets the sharing-related update counter of this workspace.
	 */
	public void setSharingUpdateCounter(int sharingUpdateCounter) {
		this.sharingUpdateCounter = sharingUpdateCounter;
		this.setSharingUpdateCounterIsSet(true);
	}

	/**
	 * Records whether updateSequenceNum has been set.
	 */
	public void setUpdateSequenceNumIsSet(boolean value) {
		this.__isset_vector[4] = value;
	}

	/**
	 * Sets the update sequence number of this workspace record.
	 */
	public void setUpdateSequenceNum(int updateSequenceNum) {
		this.updateSequenceNum = updateSequenceNum;
		this.setUpdateSequenceNumIsSet(true);
	}

	/**
	 * Records whether userId has been set.
	 */
	public void setUserIdIsSet(boolean value) {
		this.__isset_vector[3] = value;
	}

	/**
	 * Sets the user id stored in this workspace record.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
		this.setUserIdIsSet(true);
	}

	/**
	 * Clears workspaceType when value is false.
	 */
	public void setWorkspaceTypeIsSet(boolean value) {
		if (!value) {
			this.workspaceType = null;
		}
	}

	/**
	 * Sets the workspaceType which defines the policy for workspace joining.
	 */
	public void setWorkspaceType(WorkspaceJoinPolicy workspaceType) {
		this.workspaceType = workspaceType;
	}

	/**
	 * Writes a serialized Thrift representation of this object to the protocol.
	 *
	 * @param oprot Output protocol.
	 */
	@Override
	public void write(TProtocol oprot) throws TException {
		if(oprot == null) throw new NullPointerException();
		// Only fields that are set are written. Object fields are present when non-null. Primitive
		// fields are present when their flag is set, whatever their value.
		if (this.isSetGuid()) {
			oprot.writeFieldBegin(GUID_FIELD);
			oprot.writeString(this.guid);
		}
		if (this.isSetContactId()) {
			oprot.writeFieldBegin(CONTACT_ID_FIELD);
			oprot.writeI32(this.contactId);
		}
		if (this.isSetName()) {
			oprot.writeFieldBegin(NAME_FIELD);
			oprot.writeString(this.name);
		}
		if (this.isSetBackingNotebookGuid()) {
			oprot.writeFieldBegin(BACKING_NOTEBOOK_GUID_FIELD);
			oprot.writeString(this.backingNotebookGuid);
		}
		if (this.isSetServiceCreated()) {
			oprot.writeFieldBegin(SERVICE_CREATED_FIELD);
			oprot.writeI64(this.serviceCreated);
		}
		if (this.isSetServiceUpdated()) {
			oprot.writeFieldBegin(SERVICE_UPDATED_FIELD);
			oprot.writeI64(this.serviceUpdated);
		}
		if (this.isSetUserId()) {
			oprot.writeFieldBegin(USER_ID_FIELD);
			oprot.writeI32(this.userId);
		}
		if (this.isSetUpdateSequenceNum()) {
			oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
			oprot.writeI32(this.updateSequenceNum);
		}
		if (this.isSetSharingUpdateCounter()) {
			oprot.writeFieldBegin(SHARING_UPDATE_COUNTER_FIELD);
			oprot.writeI32(this.sharingUpdateCounter);
		}
		if (this.isSetDescriptionText()) {
			oprot.writeFieldBegin(DESCRIPTION_TEXT_FIELD);
			oprot.writeString(this.descriptionText);
		}
		if (this.isSetWorkspaceType()) {
			oprot.writeFieldBegin(WORKSPACE_TYPE_FIELD);
			// The enum goes over the wire as its integer value, which read() maps back through
			// findByValue.
			oprot.writeI32(this.workspaceType.getValue());
		}
		if (this.isSetDefaultPrivilegeLevel()) {
			oprot.writeFieldBegin(DEFAULT_PRIVILEGE_LEVEL_FIELD);
			oprot.writeI32(this.defaultPrivilegeLevel.getValue());
		}
		if (this.isSetSample()) {
			oprot.writeFieldBegin(SAMPLE_FIELD);
			oprot.writeBool(this.sample);
		}
		// The stop marker is always written, even when no field is set, so the reader's loop can
		// end.
		oprot.writeFieldStop();
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which agrees with equals(). Hash-based collections still
		// work, but all records fall into one bucket.
		return 0;
	}

}
