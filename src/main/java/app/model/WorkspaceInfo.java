/*
 * Carries one workspace's details: the workspace record, invitations with their contact
 * identities, memberships, two restriction structs, notebook guids, access info, stats and a
 * member flag. It serializes these over a Thrift protocol. Object and collection fields count as
 * present when non-null, while the primitive member flag uses a one-slot presence array. The same
 * presence tests drive write, which emits only present fields, and equals, which compares only
 * present fields. read walks field headers until the stop type, creating each nested struct or
 * collection and delegating to that element's own read, so each nested type must consume exactly
 * its own bytes. Collections can also be built one element at a time through the addTo and putTo
 * methods, which create the backing list or map on first use.
 */
package app.model;

import app.account.ContactConnection;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WorkspaceInfo implements TBase<WorkspaceInfo> {

  /**
   * Headers used by write. Ids run 1 to 4 and 6 to 11, and the type in each header tells a reader
   * how to parse the body that follows.
   */
  private static final TField WORKSPACE_FIELD = new TField("workspace", TType.STRUCT, (short) 1);
  private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 2);
  private static final TField IDENTITY_BY_INVITATIONS_GUID_FIELD = new TField("identityByInvitationsGuid", TType.MAP, (short) 3);
  private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 4);
  private static final TField WORKSPACE_RESTRICTIONS_FIELD = new TField("workspaceRestrictions", TType.STRUCT, (short) 6);
  private static final TField NOTEBOOK_GUIDS_FIELD = new TField("notebookGuids", TType.LIST, (short) 7);
  private static final TField ACCESS_INFO_FIELD = new TField("accessInfo", TType.STRUCT, (short) 8);
  private static final TField NOTEBOOK_RESTRICTIONS_FIELD = new TField("notebookRestrictions", TType.STRUCT, (short) 9);
  private static final TField AGGREGATIONS_FIELD = new TField("aggregations", TType.STRUCT, (short) 10);
  private static final TField MEMBER_FIELD = new TField("member", TType.BOOL, (short) 11);

  private WorkspaceRecord workspace;
  private List<WorkspaceContactSettings> invitations;
  /**
   * Keyed by invitation guid. A later entry with the same key, whether it comes from read or from
   * putTo, replaces the earlier one.
   */
  private Map<String, ContactConnection> identityByInvitationsGuid;
  private List<WorkspaceSharingSettings> memberships;
  /**
   * Same class as notebookRestrictions, since both resolve to app.model.NotebookRestrictions. This
   * one travels as field 6 and the other as field 9.
   */
  private app.model.NotebookRestrictions workspaceRestrictions;
  private List<String> notebookGuids;
  private AccessInfo accessInfo;
  private NotebookRestrictions notebookRestrictions;
  private NotebookStats aggregations;
  private boolean member;
  /**
   * Presence slot for member only. Every other field signals presence by being non-null.
   */
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Creates the list on first use, which also makes the field present for write and equals.
   * Elements are appended in order, and duplicates are kept.
   */
  public void addToInvitations(WorkspaceContactSettings elem) {
    if (invitations == null) {
      invitations = new ArrayList<WorkspaceContactSettings>();
    }
    invitations.add(elem);
  }

  public void addToMemberships(WorkspaceSharingSettings elem) {
    if (memberships == null) {
      memberships = new ArrayList<WorkspaceSharingSettings>();
    }
    memberships.add(elem);
  }

  public void addToNotebookGuids(String elem) {
    if (notebookGuids == null) {
      notebookGuids = new ArrayList<String>();
    }
    notebookGuids.add(elem);
  }

  public AccessInfo getAccessInfo() {
    return this.accessInfo;
  }

  public NotebookStats getAggregations() {
    return this.aggregations;
  }

  /**
   * Getters return the stored references themselves, not copies. Changes made to a returned list
   * or map show up in this object and in its next write.
   */
  public Map<String, ContactConnection> getIdentityByInvitationsGuid() {
    return this.identityByInvitationsGuid;
  }

  public List<WorkspaceContactSettings> getInvitations() {
    return this.invitations;
  }

  public List<WorkspaceSharingSettings> getMemberships() {
    return this.memberships;
  }

  public List<String> getNotebookGuids() {
    return this.notebookGuids;
  }

  public NotebookRestrictions getNotebookRestrictions() {
    return this.notebookRestrictions;
  }

  public WorkspaceRecord getWorkspace() {
    return this.workspace;
  }

  public app.model.NotebookRestrictions getWorkspaceRestrictions() {
    return this.workspaceRestrictions;
  }

  public boolean isMember() {
    return this.member;
  }

  /**
   * Presence here means non-null, so passing null to a setter also unsets the field.
   */
  public boolean isSetAccessInfo() {
    return this.accessInfo != null;
  }

  public boolean isSetAggregations() {
    return this.aggregations != null;
  }

  public boolean isSetIdentityByInvitationsGuid() {
    return this.identityByInvitationsGuid != null;
  }

  public boolean isSetInvitations() {
    return this.invitations != null;
  }

  /**
   * member is a primitive, so its presence comes from the flag slot rather than a null check. A
   * false value with the slot set is still written.
   */
  public boolean isSetMember() {
    return __isset_vector[0];
  }

  public boolean isSetMemberships() {
    return this.memberships != null;
  }

  public boolean isSetNotebookGuids() {
    return this.notebookGuids != null;
  }

  public boolean isSetNotebookRestrictions() {
    return this.notebookRestrictions != null;
  }

  public boolean isSetWorkspace() {
    return this.workspace != null;
  }

  public boolean isSetWorkspaceRestrictions() {
    return this.workspaceRestrictions != null;
  }

  /**
   * Creates the map on first use. A repeated key overwrites the previous connection.
   */
  public void putToIdentityByInvitationsGuid(String key, ContactConnection val) {
    if (identityByInvitationsGuid == null) {
      identityByInvitationsGuid = new HashMap<String, ContactConnection>();
    }
    identityByInvitationsGuid.put(key, val);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);
    // Loops over field headers until a header of type 0 arrives. Fields may come in any order, and
    // a field that appears twice replaces the earlier value.
    while (true)
    {
      TField field = iprot.readFieldBegin();
      byte type = field.type;
      if (type == (byte) 0) {
        return;
      }
      // Ids without a case, such as 5, and known ids arriving with an unexpected type code are
      // skipped with TProtocolUtil.skip, which keeps the stream aligned.
      switch (field.id)
      {
        case (short) 1:
          // 12 is the Thrift struct type. The nested WorkspaceRecord reads its own fields up to
          // its own stop marker before control returns here.
          if (type == (byte) 12) {
            this.workspace = new WorkspaceRecord();
            this.workspace.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 2:
          // 15 is the list type. The list header gives a count, and exactly that many
          // WorkspaceContactSettings structs are read in sequence.
          if (type == (byte) 15)
          {
            TList invitationList = iprot.readListBegin();
            // A list held before the read is replaced, not appended to.
            this.invitations = new ArrayList<WorkspaceContactSettings>(invitationList.size);
            for (int i = 0; i < invitationList.size; i++)
            {
              WorkspaceContactSettings invitation = new WorkspaceContactSettings();
              invitation.read(iprot);
              this.invitations.add(invitation);
            }
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 3:
          // 13 is the map type. Each entry is read as a string key followed by a ContactConnection
          // struct.
          if (type == (byte) 13)
          {
            TMap identityMap = iprot.readMapBegin();
            // Twice the entry count keeps the map under HashMap's default 0.75 load factor while
            // filling. For example, 10 entries request 20, which rounds up to 32 buckets with a
            // resize threshold of 24, so no resize occurs.
            this.identityByInvitationsGuid = new HashMap<String, ContactConnection>(2 * identityMap.size);
            for (int i = 0; i < identityMap.size; i++)
            {
              String invitationGuid = iprot.readString();
              ContactConnection identity = new ContactConnection();
              identity.read(iprot);
              this.identityByInvitationsGuid.put(invitationGuid, identity);
            }
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 4:
          if (type == (byte) 15)
          {
            TList membershipList = iprot.readListBegin();
            this.memberships = new ArrayList<WorkspaceSharingSettings>(membershipList.size);
            for (int i = 0; i < membershipList.size; i++)
            {
              WorkspaceSharingSettings membership = new WorkspaceSharingSettings();
              membership.read(iprot);
              this.memberships.add(membership);
            }
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 6:
          if (type == (byte) 12)
          {
            this.workspaceRestrictions = new app.model.NotebookRestrictions();
            this.workspaceRestrictions.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 7:
          if (type == (byte) 15)
          {
            // A list of strings: each element is read directly with readString, with no nested
            // struct.
            TList notebookGuidList = iprot.readListBegin();
            this.notebookGuids = new ArrayList<String>(notebookGuidList.size);
            for (int i = 0; i < notebookGuidList.size; i++) {
              String notebookGuid = iprot.readString();
              this.notebookGuids.add(notebookGuid);
            }
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 8:
          if (type == (byte) 12)
          {
            this.accessInfo = new AccessInfo();
            this.accessInfo.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 9:
          if (type == (byte) 12)
          {
            this.notebookRestrictions = new NotebookRestrictions();
            this.notebookRestrictions.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 10:
          if (type == (byte) 12)
          {
            this.aggregations = new NotebookStats();
            this.aggregations.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 11:
          // 2 is the bool type. Unlike the object fields, member needs its slot set explicitly,
          // because false is also a real value.
          if (type == (byte) 2)
          {
            this.member = iprot.readBool();
            setMemberIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
      }
    }
  }

  /**
   * Plain setters store the given reference without copying. Passing null makes the field absent.
   */
  public void setAccessInfo(AccessInfo accessInfo) {
    this.accessInfo = accessInfo;
  }

  /**
   * Only false has an effect, nulling the field. True does nothing, because presence of an object
   * field follows from a non-null value.
   */
  public void setAccessInfoIsSet(boolean value) {
    if (!value) {
      this.accessInfo = null;
    }
  }

  public void setAggregations(NotebookStats aggregations) {
    this.aggregations = aggregations;
  }

  public void setAggregationsIsSet(boolean value) {
    if (!value) {
      this.aggregations = null;
    }
  }

  public void setIdentityByInvitationsGuid(Map<String, ContactConnection> identityByInvitationsGuid) {
    this.identityByInvitationsGuid = identityByInvitationsGuid;
  }

  public void setIdentityByInvitationsGuidIsSet(boolean value) {
    if (!value) {
      this.identityByInvitationsGuid = null;
    }
  }

  public void setInvitations(List<WorkspaceContactSettings> invitations) {
    this.invitations = invitations;
  }

  public void setInvitationsIsSet(boolean value) {
    if (!value) {
      this.invitations = null;
    }
  }

  /**
   * Assigning member also marks it present. setMemberIsSet(false) is the opposite case: it keeps
   * the value but stops it being written or compared.
   */
  public void setMember(boolean member) {
    this.member = member;
    setMemberIsSet(true);
  }

  public void setMemberIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public void setMemberships(List<WorkspaceSharingSettings> memberships) {
    this.memberships = memberships;
  }

  public void setMembershipsIsSet(boolean value) {
    if (!value) {
      this.memberships = null;
    }
  }

  public void setNotebookGuids(List<String> notebookGuids) {
    this.notebookGuids = notebookGuids;
  }

  public void setNotebookGuidsIsSet(boolean value) {
    if (!value) {
      this.notebookGuids = null;
    }
  }

  public void setNotebookRestrictions(NotebookRestrictions notebookRestrictions) {
    this.notebookRestrictions = notebookRestrictions;
  }

  public void setNotebookRestrictionsIsSet(boolean value) {
    if (!value) {
      this.notebookRestrictions = null;
    }
  }

  public void setWorkspace(WorkspaceRecord workspace) {
    this.workspace = workspace;
  }

  public void setWorkspaceIsSet(boolean value) {
    if (!value) {
      this.workspace = null;
    }
  }

  public void setWorkspaceRestrictions(app.model.NotebookRestrictions workspaceRestrictions) {
    this.workspaceRestrictions = workspaceRestrictions;
  }

  public void setWorkspaceRestrictionsIsSet(boolean value) {
    if (!value) {
      this.workspaceRestrictions = null;
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    Objects.requireNonNull(oprot);
    // Fields go out in id order, each only when present. Each nested struct writes its own body,
    // ending in its own stop byte, right after the header.
    if (isSetWorkspace())
    {
      oprot.writeFieldBegin(WORKSPACE_FIELD);
      this.workspace.write(oprot);
    }
    if (isSetInvitations())
    {
      // List header written by hand: element type byte 12 for struct, then a 32-bit size, then
      // each element's body. For example, two invitations produce the byte 12, the int 2 and two
      // struct bodies.
      oprot.writeFieldBegin(INVITATIONS_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) 12);
      ((TBinaryProtocol) oprot).writeI32(this.invitations.size());
      for (WorkspaceContactSettings invitation : this.invitations) {
        invitation.write(oprot);
      }
    }
    if (isSetIdentityByInvitationsGuid()) {
      // Map header: key type 11 for string, value type 12 for struct, then the entry count.
      // Entries follow in HashMap iteration order, which does not matter to read, since read
      // rebuilds a map.
      oprot.writeFieldBegin(IDENTITY_BY_INVITATIONS_GUID_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) 11);
      ((TBinaryProtocol) oprot).writeByte((byte) 12);
      ((TBinaryProtocol) oprot).writeI32(this.identityByInvitationsGuid.size());
      for (Map.Entry<String, ContactConnection> entry : this.identityByInvitationsGuid.entrySet())
      {
        oprot.writeString(entry.getKey());
        ContactConnection thriftifiedEntry = entry.getValue();
        thriftifiedEntry.write(oprot);
      }
    }
    if (isSetMemberships())
    {
      oprot.writeFieldBegin(MEMBERSHIPS_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) 12);
      ((TBinaryProtocol) oprot).writeI32(this.memberships.size());
      for (WorkspaceSharingSettings membership : this.memberships) {
        membership.write(oprot);
      }
    }
    if (isSetWorkspaceRestrictions())
    {
      oprot.writeFieldBegin(WORKSPACE_RESTRICTIONS_FIELD);
      this.workspaceRestrictions.write(oprot);
    }
    if (isSetNotebookGuids())
    {
      // List header with element type 11, so each guid is written as a plain string.
      oprot.writeFieldBegin(NOTEBOOK_GUIDS_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) 11);
      ((TBinaryProtocol) oprot).writeI32(this.notebookGuids.size());
      for (String notebookGuid : this.notebookGuids) {
        oprot.writeString(notebookGuid);
      }
    }
    if (isSetAccessInfo())
    {
      oprot.writeFieldBegin(ACCESS_INFO_FIELD);
      this.accessInfo.write(oprot);
    }
    if (isSetNotebookRestrictions())
    {
      oprot.writeFieldBegin(NOTEBOOK_RESTRICTIONS_FIELD);
      this.notebookRestrictions.write(oprot);
    }
    if (isSetAggregations())
    {
      oprot.writeFieldBegin(AGGREGATIONS_FIELD);
      this.aggregations.write(oprot);
    }
    // member is written last. After it a zero byte closes the struct, matching the stop check in
    // read.
    if (isSetMember())
    {
      oprot.writeFieldBegin(MEMBER_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) (this.member ? 1 : 0));
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public int hashCode()
  {
    // Every instance returns the same value, so equal objects always share a hash code, and
    // hash-based lookups rely on equals.
    return 0;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof WorkspaceInfo)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    WorkspaceInfo other = (WorkspaceInfo)that;
    
    // Every field follows the same rule. A field present on one side only is unequal, absent on
    // both sides is equal, and present on both sides is compared with that value's equals. Lists
    // compare element by element in order, and the map compares its entries regardless of order.
    boolean this_present_workspace = isSetWorkspace();
    boolean that_present_workspace = other.isSetWorkspace();
    if ((this_present_workspace) || (that_present_workspace)) {
      if ((!this_present_workspace) || (!that_present_workspace)) {
        return false;
      }
      if (!this.workspace.equals(other.workspace)) {
        return false;
      }
    }
    boolean this_present_invitations = isSetInvitations();
    boolean that_present_invitations = other.isSetInvitations();
    if ((this_present_invitations) || (that_present_invitations)) {
      if ((!this_present_invitations) || (!that_present_invitations)) {
        return false;
      }
      if (!this.invitations.equals(other.invitations)) {
        return false;
      }
    }
    boolean this_present_identityByInvitationsGuid = isSetIdentityByInvitationsGuid();
    boolean that_present_identityByInvitationsGuid = other.isSetIdentityByInvitationsGuid();
    if ((this_present_identityByInvitationsGuid) || (that_present_identityByInvitationsGuid)) {
      if ((!this_present_identityByInvitationsGuid) || (!that_present_identityByInvitationsGuid)) {
        return false;
      }
      if (!this.identityByInvitationsGuid.equals(other.identityByInvitationsGuid)) {
        return false;
      }
    }
    boolean this_present_memberships = isSetMemberships();
    boolean that_present_memberships = other.isSetMemberships();
    if ((this_present_memberships) || (that_present_memberships)) {
      if ((!this_present_memberships) || (!that_present_memberships)) {
        return false;
      }
      if (!this.memberships.equals(other.memberships)) {
        return false;
      }
    }
    boolean this_present_workspaceRestrictions = isSetWorkspaceRestrictions();
    boolean that_present_workspaceRestrictions = other.isSetWorkspaceRestrictions();
    if ((this_present_workspaceRestrictions) || (that_present_workspaceRestrictions)) {
      if ((!this_present_workspaceRestrictions) || (!that_present_workspaceRestrictions)) {
        return false;
      }
      if (!this.workspaceRestrictions.equals(other.workspaceRestrictions)) {
        return false;
      }
    }
    boolean this_present_notebookGuids = isSetNotebookGuids();
    boolean that_present_notebookGuids = other.isSetNotebookGuids();
    if ((this_present_notebookGuids) || (that_present_notebookGuids)) {
      if ((!this_present_notebookGuids) || (!that_present_notebookGuids)) {
        return false;
      }
      if (!this.notebookGuids.equals(other.notebookGuids)) {
        return false;
      }
    }
    boolean this_present_accessInfo = isSetAccessInfo();
    boolean that_present_accessInfo = other.isSetAccessInfo();
    if ((this_present_accessInfo) || (that_present_accessInfo)) {
      if ((!this_present_accessInfo) || (!that_present_accessInfo)) {
        return false;
      }
      if (!this.accessInfo.equals(other.accessInfo)) {
        return false;
      }
    }
    boolean this_present_notebookRestrictions = isSetNotebookRestrictions();
    boolean that_present_notebookRestrictions = other.isSetNotebookRestrictions();
    if ((this_present_notebookRestrictions) || (that_present_notebookRestrictions)) {
      if ((!this_present_notebookRestrictions) || (!that_present_notebookRestrictions)) {
        return false;
      }
      if (!this.notebookRestrictions.equals(other.notebookRestrictions)) {
        return false;
      }
    }
    boolean this_present_aggregations = isSetAggregations();
    boolean that_present_aggregations = other.isSetAggregations();
    if ((this_present_aggregations) || (that_present_aggregations)) {
      if ((!this_present_aggregations) || (!that_present_aggregations)) {
        return false;
      }
      if (!this.aggregations.equals(other.aggregations)) {
        return false;
      }
    }
    boolean this_present_member = isSetMember();
    boolean that_present_member = other.isSetMember();
    if ((this_present_member) || (that_present_member)) {
      if ((!this_present_member) || (!that_present_member)) {
        return false;
      }
      // With member unset on both sides, differing stored values are ignored.
      if (this.member != other.member) {
        return false;
      }
    }
    return true;
  }
}
