/*
 * Holds a set of sync-chunk filter options as a Thrift struct and moves it to and from the binary
 * wire form. Each of the 25 fields has a fixed field id and wire type. Presence is tracked in two
 * ways: the 22 primitive fields use slots in a boolean array, and the string and the two GUID sets
 * count as present when non-null. The value setters and read() set the presence slot, and write()
 * and equals() look only at present fields. read() dispatches on field id until the stop marker,
 * and write() emits the present fields in ascending id order, so the two must agree on ids and
 * types.
 */
package app.search;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.TException;
import com.evernote.thrift.TBase;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Instances are mutable and are filled in place. read() assigns only the fields it finds in the
 * stream and never clears anything first, so reading into a reused instance keeps earlier values
 * and presence flags for any field the new stream leaves out.
 */
public class SyncChunkFilter
  implements TBase<SyncChunkFilter>
{
  /**
   * Each descriptor pairs a field name, a wire type and a field id, and write() emits it as the
   * field header. The id and type here must match the case label and type test in read(), or a
   * written field will be skipped when read back.
   */
  private static final TField includeNotesDesc = new TField("includeNotes", TType.BOOL, (short)1);
  private static final TField includeNoteResourcesDesc = new TField("includeNoteResources", TType.BOOL, (short)2);
  private static final TField includeNoteAttributesDesc = new TField("includeNoteAttributes", TType.BOOL, (short)3);
  private static final TField includeNotebooksDesc = new TField("includeNotebooks", TType.BOOL, (short)4);
  private static final TField includeTagsDesc = new TField("includeTags", TType.BOOL, (short)5);
  private static final TField includeSearchesDesc = new TField("includeSearches", TType.BOOL, (short)6);
  private static final TField includeResourcesDesc = new TField("includeResources", TType.BOOL, (short)7);
  private static final TField includeLinkedNotebooksDesc = new TField("includeLinkedNotebooks", TType.BOOL, (short)8);
  private static final TField includeExpungedDesc = new TField("includeExpunged", TType.BOOL, (short)9);
  private static final TField includeNoteApplicationDataFullMapDesc = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short)10);
  /**
   * The only STRING field; its presence follows from requireNoteContentClass being non-null rather
   * than from a flag slot.
   */
  private static final TField requireNoteContentClassDesc = new TField("requireNoteContentClass", TType.STRING, (short)11);
  private static final TField includeResourceApplicationDataFullMapDesc = new TField("includeResourceApplicationDataFullMap", TType.BOOL, (short)12);
  private static final TField includeNoteResourceApplicationDataFullMapDesc = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short)13);
  private static final TField includePreferencesDesc = new TField("includePreferences", TType.BOOL, (short)14);
  /**
   * One of two SET fields (ids 15 and 23); write() emits their elements as strings, and read()
   * reads them back with readString.
   */
  private static final TField notebookGuidsDesc = new TField("notebookGuids", TType.SET, (short)15);
  private static final TField omitSharedNotebooksDesc = new TField("omitSharedNotebooks", TType.BOOL, (short)16);
  private static final TField includeSharedNotesDesc = new TField("includeSharedNotes", TType.BOOL, (short)17);
  private static final TField includeNotesSharedWithMeDesc = new TField("includeNotesSharedWithMe", TType.BOOL, (short)18);
  /**
   * The only I32 field; every other primitive field is a BOOL.
   */
  private static final TField inAccountUserIdDesc = new TField("inAccountUserId", TType.I32, (short)19);
  private static final TField includeLinkedAccountsDesc = new TField("includeLinkedAccounts", TType.BOOL, (short)20);
  private static final TField includeWorkspacesContentDesc = new TField("includeWorkspacesContent", TType.BOOL, (short)21);
  private static final TField includeWorkspacesDesc = new TField("includeWorkspaces", TType.BOOL, (short)22);
  private static final TField workspaceGuidsDesc = new TField("workspaceGuids", TType.SET, (short)23);
  private static final TField includeWorkspacesWithoutMembershipDesc = new TField("includeWorkspacesWithoutMembership", TType.BOOL, (short)24);
  private static final TField includeCoSpaceNotebookDesc = new TField("includeCoSpaceNotebook", TType.BOOL, (short)25);
  /**
   * Any int is accepted, including 0 and negatives, so presence comes from flag slot 17 and not
   * from the value.
   */
  private int inAccountUserId;
  private boolean includeCoSpaceNotebook;
  private boolean includeExpunged;
  private boolean includeLinkedAccounts;
  private boolean includeLinkedNotebooks;
  private boolean includeNoteApplicationDataFullMap;
  private boolean includeNoteAttributes;
  private boolean includeNoteResourceApplicationDataFullMap;
  private boolean includeNoteResources;
  private boolean includeNotebooks;
  private boolean includeNotes;
  private boolean includeNotesSharedWithMe;
  private boolean includePreferences;
  private boolean includeResourceApplicationDataFullMap;
  private boolean includeResources;
  private boolean includeSearches;
  private boolean includeSharedNotes;
  private boolean includeTags;
  private boolean includeWorkspaces;
  private boolean includeWorkspacesContent;
  private boolean includeWorkspacesWithoutMembership;
  /**
   * Null means absent. An empty set is present, so write() sends it with an element count of 0 and
   * equals() tells it apart from null.
   */
  private Set<String> notebookGuids;
  private boolean omitSharedNotebooks;
  /**
   * Null means absent; setRequireNoteContentClass(null) and setRequireNoteContentClassIsSet(false)
   * both clear it.
   */
  private String requireNoteContentClass;
  private Set<String> workspaceGuids;
  /**
   * Holds one presence flag per primitive field: 21 booleans plus inAccountUserId make 22 slots.
   * Slots are hard-coded in each isSet and IsSet pair and do not follow field ids. For example
   * includeWorkspacesContent has id 21 but slot 19, and includeWorkspaces has id 22 but slot 18. A
   * new primitive field needs an unused slot and a larger array, or its accessors would share or
   * overrun a slot.
   */
  private boolean[] __isset_vector = new boolean[22];
  
  /**
   * Creates the set on first use, which also makes the field present for isSetNotebookGuids().
   * Adding a GUID already present leaves the set unchanged, so adding "a" twice gives size 1.
   */
  public void addToNotebookGuids(String guid)
  {
    if (notebookGuids == null) {
      notebookGuids = new HashSet<>();
    }
    // If the set was handed in through setNotebookGuids, this adds to the caller's own object, and
    // an unmodifiable set makes add throw UnsupportedOperationException.
    notebookGuids.add(guid);
  }
  
  /**
   * Same lazy creation and duplicate collapsing as addToNotebookGuids, applied to the workspace
   * GUID set.
   */
  public void addToWorkspaceGuids(String guid)
  {
    if (workspaceGuids == null) {
      workspaceGuids = new HashSet<>();
    }
    workspaceGuids.add(guid);
  }
  
  /**
   * Two filters are equal when every field has the same presence and, where both are present, the
   * same value. An absent field's stored value is ignored. Fields are compared one by one, and the
   * method returns false at the first difference.
   */
  @Override
  public boolean equals(Object object)
  {
    // The instanceof test is false for null, so equals(null) returns false before the identity
    // check or the cast runs.
    if (!(object instanceof SyncChunkFilter)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    SyncChunkFilter other = (SyncChunkFilter)object;
    // Each block first requires matching presence and then compares values. For example, if one
    // filter has includeNotes set to false and the other never set it, both fields hold false, yet
    // the objects are not equal because only one is present.
    boolean thisSet = isSetIncludeNotes();
    boolean otherSet = other.isSetIncludeNotes();
    // The block runs only when at least one side is present, so two absent fields pass without
    // their values being looked at.
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNotes != other.includeNotes) {
        return false;
      }
    }
    thisSet = isSetIncludeNoteResources();
    otherSet = other.isSetIncludeNoteResources();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNoteResources != other.includeNoteResources) {
        return false;
      }
    }
    thisSet = isSetIncludeNoteAttributes();
    otherSet = other.isSetIncludeNoteAttributes();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNoteAttributes != other.includeNoteAttributes) {
        return false;
      }
    }
    thisSet = isSetIncludeNotebooks();
    otherSet = other.isSetIncludeNotebooks();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNotebooks != other.includeNotebooks) {
        return false;
      }
    }
    thisSet = isSetIncludeTags();
    otherSet = other.isSetIncludeTags();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeTags != other.includeTags) {
        return false;
      }
    }
    thisSet = isSetIncludeSearches();
    otherSet = other.isSetIncludeSearches();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeSearches != other.includeSearches) {
        return false;
      }
    }
    thisSet = isSetIncludeResources();
    otherSet = other.isSetIncludeResources();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeResources != other.includeResources) {
        return false;
      }
    }
    thisSet = isSetIncludeLinkedNotebooks();
    otherSet = other.isSetIncludeLinkedNotebooks();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeLinkedNotebooks != other.includeLinkedNotebooks) {
        return false;
      }
    }
    thisSet = isSetIncludeExpunged();
    otherSet = other.isSetIncludeExpunged();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeExpunged != other.includeExpunged) {
        return false;
      }
    }
    thisSet = isSetIncludeNoteApplicationDataFullMap();
    otherSet = other.isSetIncludeNoteApplicationDataFullMap();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNoteApplicationDataFullMap != other.includeNoteApplicationDataFullMap) {
        return false;
      }
    }
    thisSet = isSetIncludeResourceApplicationDataFullMap();
    otherSet = other.isSetIncludeResourceApplicationDataFullMap();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeResourceApplicationDataFullMap != other.includeResourceApplicationDataFullMap) {
        return false;
      }
    }
    thisSet = isSetIncludeNoteResourceApplicationDataFullMap();
    otherSet = other.isSetIncludeNoteResourceApplicationDataFullMap();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNoteResourceApplicationDataFullMap != other.includeNoteResourceApplicationDataFullMap) {
        return false;
      }
    }
    thisSet = isSetIncludePreferences();
    otherSet = other.isSetIncludePreferences();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includePreferences != other.includePreferences) {
        return false;
      }
    }
    thisSet = isSetIncludeSharedNotes();
    otherSet = other.isSetIncludeSharedNotes();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeSharedNotes != other.includeSharedNotes) {
        return false;
      }
    }
    thisSet = isSetIncludeNotesSharedWithMe();
    otherSet = other.isSetIncludeNotesSharedWithMe();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeNotesSharedWithMe != other.includeNotesSharedWithMe) {
        return false;
      }
    }
    thisSet = isSetIncludeLinkedAccounts();
    otherSet = other.isSetIncludeLinkedAccounts();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeLinkedAccounts != other.includeLinkedAccounts) {
        return false;
      }
    }
    thisSet = isSetOmitSharedNotebooks();
    otherSet = other.isSetOmitSharedNotebooks();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (omitSharedNotebooks != other.omitSharedNotebooks) {
        return false;
      }
    }
    // For the string and set fields, presence means non-null, so once both sides pass the presence
    // test the equals call below cannot meet a null receiver.
    thisSet = isSetRequireNoteContentClass();
    otherSet = other.isSetRequireNoteContentClass();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      // String.equals is exact and case-sensitive, so content classes differing only in letter
      // case make the filters unequal.
      if (!requireNoteContentClass.equals(other.requireNoteContentClass)) {
        return false;
      }
    }
    thisSet = isSetNotebookGuids();
    otherSet = other.isSetNotebookGuids();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      // Set.equals compares elements only, ignoring order and implementation, so a HashSet and
      // another Set holding the same GUIDs compare equal.
      if (!notebookGuids.equals(other.notebookGuids)) {
        return false;
      }
    }
    // Presence is compared separately from the number: a filter with inAccountUserId explicitly
    // set to 0 differs from one where it was never set, although both fields hold 0.
    thisSet = isSetInAccountUserId();
    otherSet = other.isSetInAccountUserId();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (inAccountUserId != other.inAccountUserId) {
        return false;
      }
    }
    thisSet = isSetIncludeWorkspaces();
    otherSet = other.isSetIncludeWorkspaces();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeWorkspaces != other.includeWorkspaces) {
        return false;
      }
    }
    thisSet = isSetIncludeWorkspacesContent();
    otherSet = other.isSetIncludeWorkspacesContent();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeWorkspacesContent != other.includeWorkspacesContent) {
        return false;
      }
    }
    thisSet = isSetIncludeWorkspacesWithoutMembership();
    otherSet = other.isSetIncludeWorkspacesWithoutMembership();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeWorkspacesWithoutMembership != other.includeWorkspacesWithoutMembership) {
        return false;
      }
    }
    // An empty workspace set is present, so it is unequal to an absent (null) one even though
    // neither holds any GUID.
    thisSet = isSetWorkspaceGuids();
    otherSet = other.isSetWorkspaceGuids();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!workspaceGuids.equals(other.workspaceGuids)) {
        return false;
      }
    }
    thisSet = isSetIncludeCoSpaceNotebook();
    otherSet = other.isSetIncludeCoSpaceNotebook();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (includeCoSpaceNotebook != other.includeCoSpaceNotebook) {
        return false;
      }
    }
    // Reached only when all 25 fields passed their checks.
    return true;
  }
  
  /**
   * Returns the stored number whether or not it is present, so an unset value reads as 0; check
   * isSetInAccountUserId() to tell the cases apart.
   */
  public int getInAccountUserId()
  {
    return inAccountUserId;
  }
  
  /**
   * Returns the field itself, not a copy, so changes made through the returned set alter this
   * filter, and null means the field is absent.
   */
  public Set<String> getNotebookGuids()
  {
    return notebookGuids;
  }
  
  public String getRequireNoteContentClass()
  {
    return requireNoteContentClass;
  }
  
  /**
   * Like getNotebookGuids, returns the live set or null.
   */
  public Set<String> getWorkspaceGuids()
  {
    return workspaceGuids;
  }
  
  /**
   * Returns the same value for every instance. That keeps the equals and hashCode contract, since
   * equal filters always share a hash code, but hashing never tells two filters apart.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
  
  /**
   * The boolean getters return the raw field, which is false both when set to false and when never
   * set; presence is only visible through the matching isSet method.
   */
  public boolean isIncludeCoSpaceNotebook()
  {
    return includeCoSpaceNotebook;
  }
  
  public boolean isIncludeExpunged()
  {
    return includeExpunged;
  }
  
  public boolean isIncludeLinkedAccounts()
  {
    return includeLinkedAccounts;
  }
  
  public boolean isIncludeLinkedNotebooks()
  {
    return includeLinkedNotebooks;
  }
  
  public boolean isIncludeNoteApplicationDataFullMap()
  {
    return includeNoteApplicationDataFullMap;
  }
  
  public boolean isIncludeNoteAttributes()
  {
    return includeNoteAttributes;
  }
  
  public boolean isIncludeNoteResourceApplicationDataFullMap()
  {
    return includeNoteResourceApplicationDataFullMap;
  }
  
  public boolean isIncludeNoteResources()
  {
    return includeNoteResources;
  }
  
  public boolean isIncludeNotebooks()
  {
    return includeNotebooks;
  }
  
  public boolean isIncludeNotes()
  {
    return includeNotes;
  }
  
  public boolean isIncludeNotesSharedWithMe()
  {
    return includeNotesSharedWithMe;
  }
  
  public boolean isIncludePreferences()
  {
    return includePreferences;
  }
  
  public boolean isIncludeResourceApplicationDataFullMap()
  {
    return includeResourceApplicationDataFullMap;
  }
  
  public boolean isIncludeResources()
  {
    return includeResources;
  }
  
  public boolean isIncludeSearches()
  {
    return includeSearches;
  }
  
  public boolean isIncludeSharedNotes()
  {
    return includeSharedNotes;
  }
  
  public boolean isIncludeTags()
  {
    return includeTags;
  }
  
  public boolean isIncludeWorkspaces()
  {
    return includeWorkspaces;
  }
  
  public boolean isIncludeWorkspacesContent()
  {
    return includeWorkspacesContent;
  }
  
  public boolean isIncludeWorkspacesWithoutMembership()
  {
    return includeWorkspacesWithoutMembership;
  }
  
  public boolean isOmitSharedNotebooks()
  {
    return omitSharedNotebooks;
  }
  
  /**
   * Each isSet method for a primitive field reads that field's fixed slot in __isset_vector, which
   * is set by the value setter or by read().
   */
  public boolean isSetInAccountUserId()
  {
    return __isset_vector[17];
  }
  
  public boolean isSetIncludeCoSpaceNotebook()
  {
    return __isset_vector[21];
  }
  
  public boolean isSetIncludeExpunged()
  {
    return __isset_vector[8];
  }
  
  public boolean isSetIncludeLinkedAccounts()
  {
    return __isset_vector[15];
  }
  
  public boolean isSetIncludeLinkedNotebooks()
  {
    return __isset_vector[7];
  }
  
  public boolean isSetIncludeNoteApplicationDataFullMap()
  {
    return __isset_vector[9];
  }
  
  public boolean isSetIncludeNoteAttributes()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetIncludeNoteResourceApplicationDataFullMap()
  {
    return __isset_vector[11];
  }
  
  public boolean isSetIncludeNoteResources()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetIncludeNotebooks()
  {
    return __isset_vector[3];
  }
  
  public boolean isSetIncludeNotes()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetIncludeNotesSharedWithMe()
  {
    return __isset_vector[14];
  }
  
  public boolean isSetIncludePreferences()
  {
    return __isset_vector[12];
  }
  
  public boolean isSetIncludeResourceApplicationDataFullMap()
  {
    return __isset_vector[10];
  }
  
  public boolean isSetIncludeResources()
  {
    return __isset_vector[6];
  }
  
  public boolean isSetIncludeSearches()
  {
    return __isset_vector[5];
  }
  
  public boolean isSetIncludeSharedNotes()
  {
    return __isset_vector[13];
  }
  
  public boolean isSetIncludeTags()
  {
    return __isset_vector[4];
  }
  
  public boolean isSetIncludeWorkspaces()
  {
    return __isset_vector[18];
  }
  
  public boolean isSetIncludeWorkspacesContent()
  {
    return __isset_vector[19];
  }
  
  public boolean isSetIncludeWorkspacesWithoutMembership()
  {
    return __isset_vector[20];
  }
  
  /**
   * Presence for the set and string fields is simply non-null, so an empty set or an empty string
   * still counts as present.
   */
  public boolean isSetNotebookGuids()
  {
    return notebookGuids != null;
  }
  
  public boolean isSetOmitSharedNotebooks()
  {
    return __isset_vector[16];
  }
  
  public boolean isSetRequireNoteContentClass()
  {
    return requireNoteContentClass != null;
  }
  
  public boolean isSetWorkspaceGuids()
  {
    return workspaceGuids != null;
  }
  
  /**
   * Reads fields until the stop marker and assigns each recognised one. Fields may arrive in any
   * order and may repeat, with the last occurrence winning. A field whose wire type does not match
   * the expected type, or whose id is unknown, is skipped, and the current value and presence flag
   * stay as they were.
   */
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    // Fails fast with NullPointerException before any state is touched.
    Objects.requireNonNull(protocol);
    // Each pass consumes one field header and its value; the only normal exit is the stop check
    // below, and protocol errors surface as TException.
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      // type 0 marks the end of the struct
      if (type == TType.STOP) {
        return;
      }
      // field.id is the field id. A case label that does not match its descriptor id in write()
      // would make read and write disagree.
      switch (field.id)
      {
      // Each case tests the wire type before reading. A BOOL is read and then flagged, so a
      // failure inside readBool leaves the presence flag unchanged.
      case 1: 
        if (type == TType.BOOL)
        {
          includeNotes = protocol.readBool();
          setIncludeNotesIsSet(true);
        }
        else
        {
          // Skipping consumes the mismatched value so that the next readFieldBegin starts on a
          // field header instead of in the middle of data.
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (type == TType.BOOL)
        {
          includeNoteResources = protocol.readBool();
          setIncludeNoteResourcesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (type == TType.BOOL)
        {
          includeNoteAttributes = protocol.readBool();
          setIncludeNoteAttributesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 4: 
        if (type == TType.BOOL)
        {
          includeNotebooks = protocol.readBool();
          setIncludeNotebooksIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 5: 
        if (type == TType.BOOL)
        {
          includeTags = protocol.readBool();
          setIncludeTagsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 6: 
        if (type == TType.BOOL)
        {
          includeSearches = protocol.readBool();
          setIncludeSearchesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 7: 
        if (type == TType.BOOL)
        {
          includeResources = protocol.readBool();
          setIncludeResourcesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 8: 
        if (type == TType.BOOL)
        {
          includeLinkedNotebooks = protocol.readBool();
          setIncludeLinkedNotebooksIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 9: 
        if (type == TType.BOOL)
        {
          includeExpunged = protocol.readBool();
          setIncludeExpungedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 10: 
        if (type == TType.BOOL)
        {
          includeNoteApplicationDataFullMap = protocol.readBool();
          setIncludeNoteApplicationDataFullMapIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      // Unlike the BOOL cases, no flag is set here, because assigning a non-null string is itself
      // what makes the field present.
      case 11: 
        if (type == TType.STRING)
        {
          requireNoteContentClass = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 12: 
        if (type == TType.BOOL)
        {
          includeResourceApplicationDataFullMap = protocol.readBool();
          setIncludeResourceApplicationDataFullMapIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 13: 
        if (type == TType.BOOL)
        {
          includeNoteResourceApplicationDataFullMap = protocol.readBool();
          setIncludeNoteResourceApplicationDataFullMapIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 14: 
        if (type == TType.BOOL)
        {
          includePreferences = protocol.readBool();
          setIncludePreferencesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 15: 
        if (type == TType.SET)
        {
          // The header gives the element count used below. The type byte it carries is not
          // checked, and every element is read as a string.
          TSet set = protocol.readSetBegin();
          // The capacity is twice the declared count, for example 8 for 4 GUIDs. A negative count,
          // or one above about 1.07 billion whose doubling overflows, makes the HashSet
          // constructor throw IllegalArgumentException.
          notebookGuids = new HashSet<>(set.size * 2);
          // set.size serves as the element count. A repeated field 15 replaces the earlier set
          // instead of merging with it, and duplicate GUIDs collapse.
          for (int i = 0; i < set.size; i++)
          {
            String guid = protocol.readString();
            notebookGuids.add(guid);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 16: 
        if (type == TType.BOOL)
        {
          omitSharedNotebooks = protocol.readBool();
          setOmitSharedNotebooksIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 17: 
        if (type == TType.BOOL)
        {
          includeSharedNotes = protocol.readBool();
          setIncludeSharedNotesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 18: 
        if (type == TType.BOOL)
        {
          includeNotesSharedWithMe = protocol.readBool();
          setIncludeNotesSharedWithMeIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      // The only I32 case; the value is stored as read, with no range check.
      case 19: 
        if (type == TType.I32)
        {
          inAccountUserId = protocol.readI32();
          setInAccountUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 20: 
        if (type == TType.BOOL)
        {
          includeLinkedAccounts = protocol.readBool();
          setIncludeLinkedAccountsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      // Id 21 maps to includeWorkspacesContent (slot 19) and id 22 to includeWorkspaces (slot 18),
      // matching their descriptors.
      case 21: 
        if (type == TType.BOOL)
        {
          includeWorkspacesContent = protocol.readBool();
          setIncludeWorkspacesContentIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 22: 
        if (type == TType.BOOL)
        {
          includeWorkspaces = protocol.readBool();
          setIncludeWorkspacesIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      // Handled the same way as id 15: a fresh set replaces any earlier one, with capacity twice
      // the declared count.
      case 23: 
        if (type == TType.SET)
        {
          TSet set = protocol.readSetBegin();
          workspaceGuids = new HashSet<>(set.size * 2);
          for (int i = 0; i < set.size; i++)
          {
            String guid = protocol.readString();
            workspaceGuids.add(guid);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 24: 
        if (type == TType.BOOL)
        {
          includeWorkspacesWithoutMembership = protocol.readBool();
          setIncludeWorkspacesWithoutMembershipIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 25: 
        if (type == TType.BOOL)
        {
          includeCoSpaceNotebook = protocol.readBool();
          setIncludeCoSpaceNotebookIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      // Unknown ids are consumed and dropped, so a stream carrying extra fields still reads, and
      // those fields are not kept for a later write().
      default: 
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        break;
      }
    }
  }
  
  /**
   * Each value setter stores the value and then marks the field present, so write() will emit it
   * and equals() will compare it.
   */
  public void setInAccountUserId(int value)
  {
    inAccountUserId = value;
    setInAccountUserIdIsSet(true);
  }
  
  /**
   * Each IsSet setter only flips the slot. Passing false hides the stored value from write() and
   * equals() without resetting it, and passing true makes the current value, default false or 0,
   * count as present.
   */
  public void setInAccountUserIdIsSet(boolean value)
  {
    __isset_vector[17] = value;
  }
  
  public void setIncludeCoSpaceNotebook(boolean value)
  {
    includeCoSpaceNotebook = value;
    setIncludeCoSpaceNotebookIsSet(true);
  }
  
  public void setIncludeCoSpaceNotebookIsSet(boolean value)
  {
    __isset_vector[21] = value;
  }
  
  public void setIncludeExpunged(boolean value)
  {
    includeExpunged = value;
    setIncludeExpungedIsSet(true);
  }
  
  public void setIncludeExpungedIsSet(boolean value)
  {
    __isset_vector[8] = value;
  }
  
  public void setIncludeLinkedAccounts(boolean value)
  {
    includeLinkedAccounts = value;
    setIncludeLinkedAccountsIsSet(true);
  }
  
  public void setIncludeLinkedAccountsIsSet(boolean value)
  {
    __isset_vector[15] = value;
  }
  
  public void setIncludeLinkedNotebooks(boolean value)
  {
    includeLinkedNotebooks = value;
    setIncludeLinkedNotebooksIsSet(true);
  }
  
  public void setIncludeLinkedNotebooksIsSet(boolean value)
  {
    __isset_vector[7] = value;
  }
  
  public void setIncludeNoteApplicationDataFullMap(boolean value)
  {
    includeNoteApplicationDataFullMap = value;
    setIncludeNoteApplicationDataFullMapIsSet(true);
  }
  
  public void setIncludeNoteApplicationDataFullMapIsSet(boolean value)
  {
    __isset_vector[9] = value;
  }
  
  public void setIncludeNoteAttributes(boolean value)
  {
    includeNoteAttributes = value;
    setIncludeNoteAttributesIsSet(true);
  }
  
  public void setIncludeNoteAttributesIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setIncludeNoteResourceApplicationDataFullMap(boolean value)
  {
    includeNoteResourceApplicationDataFullMap = value;
    setIncludeNoteResourceApplicationDataFullMapIsSet(true);
  }
  
  public void setIncludeNoteResourceApplicationDataFullMapIsSet(boolean value)
  {
    __isset_vector[11] = value;
  }
  
  public void setIncludeNoteResources(boolean value)
  {
    includeNoteResources = value;
    setIncludeNoteResourcesIsSet(true);
  }
  
  public void setIncludeNoteResourcesIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  public void setIncludeNotebooks(boolean value)
  {
    includeNotebooks = value;
    setIncludeNotebooksIsSet(true);
  }
  
  public void setIncludeNotebooksIsSet(boolean value)
  {
    __isset_vector[3] = value;
  }
  
  public void setIncludeNotes(boolean value)
  {
    includeNotes = value;
    setIncludeNotesIsSet(true);
  }
  
  public void setIncludeNotesIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  public void setIncludeNotesSharedWithMe(boolean value)
  {
    includeNotesSharedWithMe = value;
    setIncludeNotesSharedWithMeIsSet(true);
  }
  
  public void setIncludeNotesSharedWithMeIsSet(boolean value)
  {
    __isset_vector[14] = value;
  }
  
  public void setIncludePreferences(boolean value)
  {
    includePreferences = value;
    setIncludePreferencesIsSet(true);
  }
  
  public void setIncludePreferencesIsSet(boolean value)
  {
    __isset_vector[12] = value;
  }
  
  public void setIncludeResourceApplicationDataFullMap(boolean value)
  {
    includeResourceApplicationDataFullMap = value;
    setIncludeResourceApplicationDataFullMapIsSet(true);
  }
  
  public void setIncludeResourceApplicationDataFullMapIsSet(boolean value)
  {
    __isset_vector[10] = value;
  }
  
  public void setIncludeResources(boolean value)
  {
    includeResources = value;
    setIncludeResourcesIsSet(true);
  }
  
  public void setIncludeResourcesIsSet(boolean value)
  {
    __isset_vector[6] = value;
  }
  
  public void setIncludeSearches(boolean value)
  {
    includeSearches = value;
    setIncludeSearchesIsSet(true);
  }
  
  public void setIncludeSearchesIsSet(boolean value)
  {
    __isset_vector[5] = value;
  }
  
  public void setIncludeSharedNotes(boolean value)
  {
    includeSharedNotes = value;
    setIncludeSharedNotesIsSet(true);
  }
  
  public void setIncludeSharedNotesIsSet(boolean value)
  {
    __isset_vector[13] = value;
  }
  
  public void setIncludeTags(boolean value)
  {
    includeTags = value;
    setIncludeTagsIsSet(true);
  }
  
  public void setIncludeTagsIsSet(boolean value)
  {
    __isset_vector[4] = value;
  }
  
  public void setIncludeWorkspaces(boolean value)
  {
    includeWorkspaces = value;
    setIncludeWorkspacesIsSet(true);
  }
  
  public void setIncludeWorkspacesContent(boolean value)
  {
    includeWorkspacesContent = value;
    setIncludeWorkspacesContentIsSet(true);
  }
  
  public void setIncludeWorkspacesContentIsSet(boolean value)
  {
    __isset_vector[19] = value;
  }
  
  public void setIncludeWorkspacesIsSet(boolean value)
  {
    __isset_vector[18] = value;
  }
  
  public void setIncludeWorkspacesWithoutMembership(boolean value)
  {
    includeWorkspacesWithoutMembership = value;
    setIncludeWorkspacesWithoutMembershipIsSet(true);
  }
  
  public void setIncludeWorkspacesWithoutMembershipIsSet(boolean value)
  {
    __isset_vector[20] = value;
  }
  
  /**
   * Stores the caller's set without copying it; passing null makes the field absent.
   */
  public void setNotebookGuids(Set<String> guids)
  {
    notebookGuids = guids;
  }
  
  /**
   * Presence is derived from nullness, so passing true has no effect and leaves an absent field
   * absent until a set is assigned.
   */
  public void setNotebookGuidsIsSet(boolean value)
  {
    if (!value) {
      notebookGuids = null;
    }
  }
  
  public void setOmitSharedNotebooks(boolean value)
  {
    omitSharedNotebooks = value;
    setOmitSharedNotebooksIsSet(true);
  }
  
  public void setOmitSharedNotebooksIsSet(boolean value)
  {
    __isset_vector[16] = value;
  }
  
  /**
   * Passing null clears the field; any non-null string, including an empty one, makes it present.
   */
  public void setRequireNoteContentClass(String contentClass)
  {
    requireNoteContentClass = contentClass;
  }
  
  /**
   * As with the set fields, only false has an effect, and it nulls the string.
   */
  public void setRequireNoteContentClassIsSet(boolean value)
  {
    if (!value) {
      requireNoteContentClass = null;
    }
  }
  
  /**
   * Stores the caller's set as-is, and later addToWorkspaceGuids calls mutate that same object.
   */
  public void setWorkspaceGuids(Set<String> guids)
  {
    workspaceGuids = guids;
  }
  
  /**
   * Passing true does nothing, and false discards the set.
   */
  public void setWorkspaceGuidsIsSet(boolean value)
  {
    if (!value) {
      workspaceGuids = null;
    }
  }
  
  /**
   * Emits only the present fields, in ascending field id order, and ends with the stop byte. No
   * field-end or struct framing calls are made, and the protocol must be a TBinaryProtocol because
   * the boolean, set and stop writes cast to it.
   */
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // Fails with NullPointerException before any bytes are written.
    Objects.requireNonNull(protocol);
    // booleans are written as a single byte, 1 or 0
    if (isSetIncludeNotes())
    {
      // A protocol that is not a TBinaryProtocol makes this cast throw ClassCastException right
      // after the field header has been written, leaving a partial struct in the output.
      protocol.writeFieldBegin(includeNotesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNotes ? 1 : 0));
    }
    if (isSetIncludeNoteResources())
    {
      protocol.writeFieldBegin(includeNoteResourcesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNoteResources ? 1 : 0));
    }
    if (isSetIncludeNoteAttributes())
    {
      protocol.writeFieldBegin(includeNoteAttributesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNoteAttributes ? 1 : 0));
    }
    if (isSetIncludeNotebooks())
    {
      protocol.writeFieldBegin(includeNotebooksDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNotebooks ? 1 : 0));
    }
    if (isSetIncludeTags())
    {
      protocol.writeFieldBegin(includeTagsDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeTags ? 1 : 0));
    }
    if (isSetIncludeSearches())
    {
      protocol.writeFieldBegin(includeSearchesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeSearches ? 1 : 0));
    }
    if (isSetIncludeResources())
    {
      protocol.writeFieldBegin(includeResourcesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeResources ? 1 : 0));
    }
    if (isSetIncludeLinkedNotebooks())
    {
      protocol.writeFieldBegin(includeLinkedNotebooksDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeLinkedNotebooks ? 1 : 0));
    }
    if (isSetIncludeExpunged())
    {
      protocol.writeFieldBegin(includeExpungedDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeExpunged ? 1 : 0));
    }
    if (isSetIncludeNoteApplicationDataFullMap())
    {
      protocol.writeFieldBegin(includeNoteApplicationDataFullMapDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNoteApplicationDataFullMap ? 1 : 0));
    }
    if (isSetRequireNoteContentClass())
    {
      protocol.writeFieldBegin(requireNoteContentClassDesc);
      // Reached only when the string is non-null, so writeString always gets a value here.
      protocol.writeString(requireNoteContentClass);
    }
    if (isSetIncludeResourceApplicationDataFullMap())
    {
      protocol.writeFieldBegin(includeResourceApplicationDataFullMapDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeResourceApplicationDataFullMap ? 1 : 0));
    }
    if (isSetIncludeNoteResourceApplicationDataFullMap())
    {
      protocol.writeFieldBegin(includeNoteResourceApplicationDataFullMapDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNoteResourceApplicationDataFullMap ? 1 : 0));
    }
    if (isSetIncludePreferences())
    {
      protocol.writeFieldBegin(includePreferencesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includePreferences ? 1 : 0));
    }
    // A present but empty set still produces a header with count 0, which read() turns back into
    // an empty, present set.
    if (isSetNotebookGuids())
    {
      protocol.writeFieldBegin(notebookGuidsDesc);
      // The count is taken before iteration and must equal the number of strings written; changing
      // the set concurrently would make the two differ.
      int size = notebookGuids.size();
      TBinaryProtocol binary = (TBinaryProtocol)protocol;
      // set header: element type (string) followed by the element count
      binary.writeByte((byte)11);
      binary.writeI32(size);
      // HashSet iteration order is not fixed, so two filters that are equal can write their GUIDs
      // in different orders and produce different bytes.
      Iterator iterator = notebookGuids.iterator();
      while (iterator.hasNext()) {
        protocol.writeString((String)iterator.next());
      }
    }
    if (isSetOmitSharedNotebooks())
    {
      protocol.writeFieldBegin(omitSharedNotebooksDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(omitSharedNotebooks ? 1 : 0));
    }
    if (isSetIncludeSharedNotes())
    {
      protocol.writeFieldBegin(includeSharedNotesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeSharedNotes ? 1 : 0));
    }
    if (isSetIncludeNotesSharedWithMe())
    {
      protocol.writeFieldBegin(includeNotesSharedWithMeDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeNotesSharedWithMe ? 1 : 0));
    }
    // Written whenever flag slot 17 is set, including when the value is 0 or negative.
    if (isSetInAccountUserId())
    {
      protocol.writeFieldBegin(inAccountUserIdDesc);
      protocol.writeI32(inAccountUserId);
    }
    if (isSetIncludeLinkedAccounts())
    {
      protocol.writeFieldBegin(includeLinkedAccountsDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeLinkedAccounts ? 1 : 0));
    }
    // Id 21 is written before id 22, keeping ascending id order even though their flag slots (19
    // and 18) run the other way.
    if (isSetIncludeWorkspacesContent())
    {
      protocol.writeFieldBegin(includeWorkspacesContentDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeWorkspacesContent ? 1 : 0));
    }
    if (isSetIncludeWorkspaces())
    {
      protocol.writeFieldBegin(includeWorkspacesDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeWorkspaces ? 1 : 0));
    }
    // Encoded exactly like notebookGuids: string element type, count, then each GUID in iteration
    // order.
    if (isSetWorkspaceGuids())
    {
      protocol.writeFieldBegin(workspaceGuidsDesc);
      int size = workspaceGuids.size();
      TBinaryProtocol binary = (TBinaryProtocol)protocol;
      binary.writeByte((byte)11);
      binary.writeI32(size);
      Iterator iterator = workspaceGuids.iterator();
      while (iterator.hasNext()) {
        protocol.writeString((String)iterator.next());
      }
    }
    if (isSetIncludeWorkspacesWithoutMembership())
    {
      protocol.writeFieldBegin(includeWorkspacesWithoutMembershipDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeWorkspacesWithoutMembership ? 1 : 0));
    }
    // Last optional field, with id 25; the stop byte written after it ends the struct for read().
    if (isSetIncludeCoSpaceNotebook())
    {
      protocol.writeFieldBegin(includeCoSpaceNotebookDesc);
      ((TBinaryProtocol)protocol).writeByte((byte)(includeCoSpaceNotebook ? 1 : 0));
    }
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
