/*
 * Holds a request made of optional fields and moves it to and from a Thrift protocol stream. The
 * fields are a guid string, lists of InAppMessageIdentifier, Placement and Event values, a locale,
 * two int versions, a ClientType2 and a UI language. A reference field counts as set when it is
 * non-null, while the two int fields record presence in a two-slot boolean vector. For that reason
 * equals, compareTo, toString and write all go through the isSet methods rather than the raw
 * values. The nested field enum and the static metadata map tie each field id to its name and
 * type, which lets generic callers use setFieldValue, getFieldValue and isSet. read fills fields
 * from tagged entries until a STOP marker, and write emits the set fields in id order followed by
 * STOP.
 */
package api.types;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageRequest implements TBase<MessageRequest>, Cloneable, Comparable<MessageRequest>{ 
  /**
   * Each descriptor pairs a field's wire name with its Thrift type and numeric id. write emits a
   * descriptor before each value, and read's switch dispatches on the same ids 1 through 9. An id
   * changed here must therefore change in read, in the field enum and in findByThriftId as well.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  private static final TField KNOWN_MESSAGES_FIELD_DESC = new TField("knownMessages", TType.LIST, (short)2);
  private static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", TType.LIST, (short)3);
  private static final TField EVENTS_FIELD_DESC = new TField("events", TType.LIST, (short)4);
  private static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short)5);
  private static final TField COMM_ENGINE_JS_VERSION_FIELD_DESC = new TField("commEngineJsVersion", TType.I32, (short)6);
  private static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", TType.I32, (short)7);
  private static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", TType.I32, (short)8);
  private static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", TType.STRING, (short)9);

  /**
   * Reference fields carry no separate flag: null means unset. Assigning null through any setter
   * therefore has the same effect as the matching unset method.
   */
  private String guid; // optional
  private List<InAppMessageIdentifier> knownMessages; // optional
  private List<Placement> supportedPlacements; // optional
  private List<Event> events; // optional
  private String locale; // optional
  /**
   * A primitive int can't be null, so presence of this field and the next is tracked in
   * __isset_vector instead. A value of 0 may be an explicit 0 or the default left by construction
   * or clear.
   */
  private int commEngineJsVersion; // optional
  private int nativeClientVersion; // optional
  private ClientType2 clientType; // optional
  private String uiLanguage; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum MessageRequestField implements TFieldIdEnum {
    GUID((short)1, "guid"),
    KNOWN_MESSAGES((short)2, "knownMessages"),
    SUPPORTED_PLACEMENTS((short)3, "supportedPlacements"),
    EVENTS((short)4, "events"),
    LOCALE((short)5, "locale"),
    COMM_ENGINE_JS_VERSION((short)6, "commEngineJsVersion"),
    NATIVE_CLIENT_VERSION((short)7, "nativeClientVersion"),
    CLIENT_TYPE((short)8, "clientType"),
    UI_LANGUAGE((short)9, "uiLanguage");

    /**
     * Filled once by the static block below from every constant's field name, so findByName is a
     * single map lookup. Keys are matched exactly: "locale" finds LOCALE, but "Locale" yields
     * null.
     */
    private static final Map<String, MessageRequestField> byName = new HashMap<String, MessageRequestField>();

    static {
      for (MessageRequestField field : EnumSet.allOf(MessageRequestField.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field constant that matches thriftId, or null if its not found.
     */
    public static MessageRequestField findByThriftId(int thriftId) {
      // Ids outside 1..9, including 0 and negatives, fall to the default and yield null. read does
      // not call this method; it switches on the raw id itself.
      switch(thriftId) {
        case 1: // GUID
          return GUID;
        case 2: // KNOWN_MESSAGES
          return KNOWN_MESSAGES;
        case 3: // SUPPORTED_PLACEMENTS
          return SUPPORTED_PLACEMENTS;
        case 4: // EVENTS
          return EVENTS;
        case 5: // LOCALE
          return LOCALE;
        case 6: // COMM_ENGINE_JS_VERSION
          return COMM_ENGINE_JS_VERSION;
        case 7: // NATIVE_CLIENT_VERSION
          return NATIVE_CLIENT_VERSION;
        case 8: // CLIENT_TYPE
          return CLIENT_TYPE;
        case 9: // UI_LANGUAGE
          return UI_LANGUAGE;
        default:
          return null;
      }
    }

    /**
     * Find the field constant that matches thriftId, throwing an exception
     * if it is not found.
     */
    public static MessageRequestField findByThriftIdOrThrow(int thriftId) {
      // Turns the null lookup into an error. For example, findByThriftIdOrThrow(10) throws
      // IllegalArgumentException with the message "Field 10 doesn't exist!".
      MessageRequestField field = findByThriftId(thriftId);
      if (field == null) throw new IllegalArgumentException("Field " + thriftId + " doesn't exist!");
      return field;
    }

    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static MessageRequestField findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    MessageRequestField(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __COMMENGINEJSVERSION_ISSET_ID = 0;
  /**
   * Slot 0 holds commEngineJsVersion's flag and slot 1 holds this field's flag. The vector below
   * is sized 2 to match, so another primitive field would need a new id and a larger array.
   */
  private static final int __NATIVECLIENTVERSION_ISSET_ID = 1;
  private boolean[] __isset_vector = new boolean[2];
  /**
   * Built as an EnumMap keyed by field constant, so iteration follows declaration order from GUID
   * to UI_LANGUAGE; it is then wrapped read-only. List entries record their element kind, struct
   * or enum, so generic code can walk nested values.
   */
  public static final Map<MessageRequestField, FieldMetaData> metaDataMap;

  static {
    Map<MessageRequestField, FieldMetaData> tmpMap = new EnumMap<MessageRequestField, FieldMetaData>(MessageRequestField.class);
    tmpMap.put(MessageRequestField.GUID, new FieldMetaData("guid", (byte) 2, 
        new FieldValueMetaData(TType.STRING, "MessageRequestGuid")));
    tmpMap.put(MessageRequestField.KNOWN_MESSAGES, new FieldMetaData("knownMessages", (byte) 2, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, InAppMessageIdentifier.class))));
    tmpMap.put(MessageRequestField.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte) 2, 
        new ListMetaData(TType.LIST, 
            new EnumMetaData(TType.ENUM, Placement.class))));
    tmpMap.put(MessageRequestField.EVENTS, new FieldMetaData("events", (byte) 2, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Event.class))));
    tmpMap.put(MessageRequestField.LOCALE, new FieldMetaData("locale", (byte) 2, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(MessageRequestField.COMM_ENGINE_JS_VERSION, new FieldMetaData("commEngineJsVersion", (byte) 2, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(MessageRequestField.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte) 2, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(MessageRequestField.CLIENT_TYPE, new FieldMetaData("clientType", (byte) 2, 
        new EnumMetaData(TType.ENUM, ClientType2.class)));
    tmpMap.put(MessageRequestField.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte) 2, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class's Class object, so library code can look up the field
    // metadata by struct type.
    FieldMetaData.addStructMetaDataMap(MessageRequest.class, metaDataMap);
  }

  /**
   * Starts with every field unset: references are null and both presence flags are false.
   */
  public MessageRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageRequest(MessageRequest other) {
    // Presence flags are copied first, and the two int values are then copied unconditionally. An
    // unset int in other therefore carries its leftover number here while still reading as unset.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetKnownMessages()) {
      // Each struct element is duplicated through its own copy constructor into a fresh list, so
      // later edits to the copy's messages or events don't reach other.
      List<InAppMessageIdentifier> copiedKnownMessages = new ArrayList<InAppMessageIdentifier>();
      for (InAppMessageIdentifier otherElement : other.knownMessages) {
        copiedKnownMessages.add(new InAppMessageIdentifier(otherElement));
      }
      this.knownMessages = copiedKnownMessages;
    }
    if (other.isSetSupportedPlacements()) {
      List<Placement> copiedSupportedPlacements = new ArrayList<Placement>();
      // Placement elements go into a new list as the same references, so only the list itself is
      // separate from other's.
      for (Placement otherElement : other.supportedPlacements) {
        copiedSupportedPlacements.add(otherElement);
      }
      this.supportedPlacements = copiedSupportedPlacements;
    }
    if (other.isSetEvents()) {
      List<Event> copiedEvents = new ArrayList<Event>();
      for (Event otherElement : other.events) {
        copiedEvents.add(new Event(otherElement));
      }
      this.events = copiedEvents;
    }
    if (other.isSetLocale()) {
      this.locale = other.locale;
    }
    this.commEngineJsVersion = other.commEngineJsVersion;
    this.nativeClientVersion = other.nativeClientVersion;
    if (other.isSetClientType()) {
      this.clientType = other.clientType;
    }
    if (other.isSetUiLanguage()) {
      this.uiLanguage = other.uiLanguage;
    }
  }

  /**
   * Delegates to the copy constructor, so the result shares no list object with this request.
   */
  public MessageRequest deepCopy() {
    return new MessageRequest(this);
  }

  /**
   * Returns every field to unset. References become null, both int flags are cleared, and the ints
   * are zeroed so their getters read 0 afterwards.
   */
  public void clear() {
    this.guid = null;
    this.knownMessages = null;
    this.supportedPlacements = null;
    this.events = null;
    this.locale = null;
    setCommEngineJsVersionIsSet(false);
    this.commEngineJsVersion = 0;
    setNativeClientVersionIsSet(false);
    this.nativeClientVersion = 0;
    this.clientType = null;
    this.uiLanguage = null;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Passing true does nothing, because a reference field becomes set only when a non-null value is
   * assigned. Passing false clears the value just like unsetGuid. The other reference fields'
   * IsSet methods follow the same rule.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  /**
   * Reports 0 both when the list is unset and when it is set but empty. Use isSetKnownMessages to
   * tell these two cases apart.
   */
  public int getKnownMessagesSize() {
    return (this.knownMessages == null) ? 0 : this.knownMessages.size();
  }

  public Iterator<InAppMessageIdentifier> getKnownMessagesIterator() {
    // Returns null rather than an empty iterator when the list is unset, so callers must check
    // before looping.
    return (this.knownMessages == null) ? null : this.knownMessages.iterator();
  }

  public void addToKnownMessages(InAppMessageIdentifier elem) {
    // Creates the list on the first add, which also makes the field count as set from then on.
    if (this.knownMessages == null) {
      this.knownMessages = new ArrayList<InAppMessageIdentifier>();
    }
    this.knownMessages.add(elem);
  }

  public List<InAppMessageIdentifier> getKnownMessages() {
    // Returns the stored list itself, so edits made by the caller change this request directly.
    return this.knownMessages;
  }

  public void setKnownMessages(List<InAppMessageIdentifier> knownMessages) {
    // Keeps the caller's list without copying it; passing null unsets the field.
    this.knownMessages = knownMessages;
  }

  public void unsetKnownMessages() {
    this.knownMessages = null;
  }

  /** Returns true if field knownMessages is set (has been assigned a value) and false otherwise */
  public boolean isSetKnownMessages() {
    return this.knownMessages != null;
  }

  public void setKnownMessagesIsSet(boolean value) {
    if (!value) {
      this.knownMessages = null;
    }
  }

  public int getSupportedPlacementsSize() {
    return (this.supportedPlacements == null) ? 0 : this.supportedPlacements.size();
  }

  public Iterator<Placement> getSupportedPlacementsIterator() {
    return (this.supportedPlacements == null) ? null : this.supportedPlacements.iterator();
  }

  public void addToSupportedPlacements(Placement elem) {
    if (this.supportedPlacements == null) {
      this.supportedPlacements = new ArrayList<Placement>();
    }
    this.supportedPlacements.add(elem);
  }

  public List<Placement> getSupportedPlacements() {
    return this.supportedPlacements;
  }

  public void setSupportedPlacements(List<Placement> supportedPlacements) {
    this.supportedPlacements = supportedPlacements;
  }

  public void unsetSupportedPlacements() {
    this.supportedPlacements = null;
  }

  /** Returns true if field supportedPlacements is set (has been assigned a value) and false otherwise */
  public boolean isSetSupportedPlacements() {
    return this.supportedPlacements != null;
  }

  public void setSupportedPlacementsIsSet(boolean value) {
    if (!value) {
      this.supportedPlacements = null;
    }
  }

  public int getEventsSize() {
    return (this.events == null) ? 0 : this.events.size();
  }

  public Iterator<Event> getEventsIterator() {
    return (this.events == null) ? null : this.events.iterator();
  }

  public void addToEvents(Event elem) {
    if (this.events == null) {
      this.events = new ArrayList<Event>();
    }
    this.events.add(elem);
  }

  public List<Event> getEvents() {
    return this.events;
  }

  public void setEvents(List<Event> events) {
    this.events = events;
  }

  public void unsetEvents() {
    this.events = null;
  }

  /** Returns true if field events is set (has been assigned a value) and false otherwise */
  public boolean isSetEvents() {
    return this.events != null;
  }

  public void setEventsIsSet(boolean value) {
    if (!value) {
      this.events = null;
    }
  }

  public String getLocale() {
    return this.locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void unsetLocale() {
    this.locale = null;
  }

  /** Returns true if field locale is set (has been assigned a value) and false otherwise */
  public boolean isSetLocale() {
    return this.locale != null;
  }

  public void setLocaleIsSet(boolean value) {
    if (!value) {
      this.locale = null;
    }
  }

  public int getCommEngineJsVersion() {
    return this.commEngineJsVersion;
  }

  /**
   * Storing the value and raising its flag together is what separates an explicit 0 from a field
   * never set. Assigning the field directly would leave it invisible to write, equals and
   * toString.
   */
  public void setCommEngineJsVersion(int commEngineJsVersion) {
    this.commEngineJsVersion = commEngineJsVersion;
    setCommEngineJsVersionIsSet(true);
  }

  public void unsetCommEngineJsVersion() {
    // Only the flag is cleared; the old number stays in the field, so getCommEngineJsVersion still
    // returns it after an unset.
    __isset_vector[__COMMENGINEJSVERSION_ISSET_ID] = false;
  }

  /** Returns true if field commEngineJsVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetCommEngineJsVersion() {
    return __isset_vector[__COMMENGINEJSVERSION_ISSET_ID];
  }

  public void setCommEngineJsVersionIsSet(boolean value) {
    __isset_vector[__COMMENGINEJSVERSION_ISSET_ID] = value;
  }

  public int getNativeClientVersion() {
    return this.nativeClientVersion;
  }

  /**
   * Like setCommEngineJsVersion, this raises the flag in slot 1, so a value of 0 is still sent by
   * write.
   */
  public void setNativeClientVersion(int nativeClientVersion) {
    this.nativeClientVersion = nativeClientVersion;
    setNativeClientVersionIsSet(true);
  }

  public void unsetNativeClientVersion() {
    __isset_vector[__NATIVECLIENTVERSION_ISSET_ID] = false;
  }

  /** Returns true if field nativeClientVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetNativeClientVersion() {
    return __isset_vector[__NATIVECLIENTVERSION_ISSET_ID];
  }

  public void setNativeClientVersionIsSet(boolean value) {
    __isset_vector[__NATIVECLIENTVERSION_ISSET_ID] = value;
  }

  /**
   * 
   * @see ClientType2
   */
  public ClientType2 getClientType() {
    return this.clientType;
  }

  /**
   * 
   * @see ClientType2
   */
  public void setClientType(ClientType2 clientType) {
    this.clientType = clientType;
  }

  public void unsetClientType() {
    this.clientType = null;
  }

  /** Returns true if field clientType is set (has been assigned a value) and false otherwise */
  public boolean isSetClientType() {
    return this.clientType != null;
  }

  public void setClientTypeIsSet(boolean value) {
    if (!value) {
      this.clientType = null;
    }
  }

  public String getUiLanguage() {
    return this.uiLanguage;
  }

  public void setUiLanguage(String uiLanguage) {
    this.uiLanguage = uiLanguage;
  }

  public void unsetUiLanguage() {
    this.uiLanguage = null;
  }

  /** Returns true if field uiLanguage is set (has been assigned a value) and false otherwise */
  public boolean isSetUiLanguage() {
    return this.uiLanguage != null;
  }

  public void setUiLanguageIsSet(boolean value) {
    if (!value) {
      this.uiLanguage = null;
    }
  }

  /**
   * Generic setter keyed by field constant. A null value routes to the matching unset method, and
   * any other value is cast to the field's type, so a wrong type throws ClassCastException. For
   * the two int fields, an Integer is unboxed and the field's flag is raised. List values are
   * stored by reference, as in the typed setters.
   */
  public void setFieldValue(MessageRequestField field, Object value) {
    switch (field) {
    case GUID:
      if (value == null) {
        unsetGuid();
      } else {
        setGuid((String)value);
      }
      break;

    case KNOWN_MESSAGES:
      if (value == null) {
        unsetKnownMessages();
      } else {
        setKnownMessages((List<InAppMessageIdentifier>)value);
      }
      break;

    case SUPPORTED_PLACEMENTS:
      if (value == null) {
        unsetSupportedPlacements();
      } else {
        setSupportedPlacements((List<Placement>)value);
      }
      break;

    case EVENTS:
      if (value == null) {
        unsetEvents();
      } else {
        setEvents((List<Event>)value);
      }
      break;

    case LOCALE:
      if (value == null) {
        unsetLocale();
      } else {
        setLocale((String)value);
      }
      break;

    case COMM_ENGINE_JS_VERSION:
      if (value == null) {
        unsetCommEngineJsVersion();
      } else {
        setCommEngineJsVersion((Integer)value);
      }
      break;

    case NATIVE_CLIENT_VERSION:
      if (value == null) {
        unsetNativeClientVersion();
      } else {
        setNativeClientVersion((Integer)value);
      }
      break;

    case CLIENT_TYPE:
      if (value == null) {
        unsetClientType();
      } else {
        setClientType((ClientType2)value);
      }
      break;

    case UI_LANGUAGE:
      if (value == null) {
        unsetUiLanguage();
      } else {
        setUiLanguage((String)value);
      }
      break;

    }
  }

  /**
   * The int fields are boxed and returned even when unset; for example, an unset
   * commEngineJsVersion after clear reads as 0, so check isSet to tell. A null field makes the
   * enum switch throw NullPointerException before any case runs.
   */
  public Object getFieldValue(MessageRequestField field) {
    switch (field) {
    case GUID:
      return getGuid();

    case KNOWN_MESSAGES:
      return getKnownMessages();

    case SUPPORTED_PLACEMENTS:
      return getSupportedPlacements();

    case EVENTS:
      return getEvents();

    case LOCALE:
      return getLocale();

    case COMM_ENGINE_JS_VERSION:
      return new Integer(getCommEngineJsVersion());

    case NATIVE_CLIENT_VERSION:
      return new Integer(getNativeClientVersion());

    case CLIENT_TYPE:
      return getClientType();

    case UI_LANGUAGE:
      return getUiLanguage();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(MessageRequestField field) {
    // Null is rejected up front with IllegalArgumentException, where the enum switch would
    // otherwise throw NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case GUID:
      return isSetGuid();
    case KNOWN_MESSAGES:
      return isSetKnownMessages();
    case SUPPORTED_PLACEMENTS:
      return isSetSupportedPlacements();
    case EVENTS:
      return isSetEvents();
    case LOCALE:
      return isSetLocale();
    case COMM_ENGINE_JS_VERSION:
      return isSetCommEngineJsVersion();
    case NATIVE_CLIENT_VERSION:
      return isSetNativeClientVersion();
    case CLIENT_TYPE:
      return isSetClientType();
    case UI_LANGUAGE:
      return isSetUiLanguage();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object object) {
    // Two requests are equal when each field is either unset in both or set in both with equal
    // values; the instanceof test also rejects null. For example, one request with
    // commEngineJsVersion set to 0 and one with it unset are not equal, because presence is
    // compared before value.
    if (!(object instanceof MessageRequest))
      return false;
    if (this == object)
      return true;
    MessageRequest that = (MessageRequest) object;

    boolean this_present_guid = true && this.isSetGuid();
    boolean that_present_guid = true && that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_knownMessages = true && this.isSetKnownMessages();
    boolean that_present_knownMessages = true && that.isSetKnownMessages();
    if (this_present_knownMessages || that_present_knownMessages) {
      if (!(this_present_knownMessages && that_present_knownMessages))
        return false;
      // List.equals compares elements pairwise in order, so the same messages in a different order
      // make two requests unequal.
      if (!this.knownMessages.equals(that.knownMessages))
        return false;
    }

    boolean this_present_supportedPlacements = true && this.isSetSupportedPlacements();
    boolean that_present_supportedPlacements = true && that.isSetSupportedPlacements();
    if (this_present_supportedPlacements || that_present_supportedPlacements) {
      if (!(this_present_supportedPlacements && that_present_supportedPlacements))
        return false;
      if (!this.supportedPlacements.equals(that.supportedPlacements))
        return false;
    }

    boolean this_present_events = true && this.isSetEvents();
    boolean that_present_events = true && that.isSetEvents();
    if (this_present_events || that_present_events) {
      if (!(this_present_events && that_present_events))
        return false;
      if (!this.events.equals(that.events))
        return false;
    }

    boolean this_present_locale = true && this.isSetLocale();
    boolean that_present_locale = true && that.isSetLocale();
    if (this_present_locale || that_present_locale) {
      if (!(this_present_locale && that_present_locale))
        return false;
      if (!this.locale.equals(that.locale))
        return false;
    }

    boolean this_present_commEngineJsVersion = true && this.isSetCommEngineJsVersion();
    boolean that_present_commEngineJsVersion = true && that.isSetCommEngineJsVersion();
    if (this_present_commEngineJsVersion || that_present_commEngineJsVersion) {
      if (!(this_present_commEngineJsVersion && that_present_commEngineJsVersion))
        return false;
      // The values are compared only after both flags were found set, so the leftover numbers of
      // unset ints never affect equality.
      if (this.commEngineJsVersion != that.commEngineJsVersion)
        return false;
    }

    boolean this_present_nativeClientVersion = true && this.isSetNativeClientVersion();
    boolean that_present_nativeClientVersion = true && that.isSetNativeClientVersion();
    if (this_present_nativeClientVersion || that_present_nativeClientVersion) {
      if (!(this_present_nativeClientVersion && that_present_nativeClientVersion))
        return false;
      if (this.nativeClientVersion != that.nativeClientVersion)
        return false;
    }

    boolean this_present_clientType = true && this.isSetClientType();
    boolean that_present_clientType = true && that.isSetClientType();
    if (this_present_clientType || that_present_clientType) {
      if (!(this_present_clientType && that_present_clientType))
        return false;
      if (!this.clientType.equals(that.clientType))
        return false;
    }

    boolean this_present_uiLanguage = true && this.isSetUiLanguage();
    boolean that_present_uiLanguage = true && that.isSetUiLanguage();
    if (this_present_uiLanguage || that_present_uiLanguage) {
      if (!(this_present_uiLanguage && that_present_uiLanguage))
        return false;
      if (!this.uiLanguage.equals(that.uiLanguage))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same value, so any two requests that equals finds equal also
    // share a hash code.
    return 0;
  }

  @Override
  public int compareTo(MessageRequest other) {
    // An object of a subclass is ordered by its class name. An argument of exactly this class
    // continues with the field comparison.
    if (!MessageRequest.class.equals(other.getClass())) {
      return MessageRequest.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are compared in id order, and for each field presence decides first.
    // Boolean.valueOf(true).compareTo(false) is 1, so a request with guid set sorts after one
    // without. Values are compared only when both requests have the field, and the first nonzero
    // result ends the comparison.
    lastComparison = Boolean.valueOf(isSetGuid()).compareTo(other.isSetGuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGuid()) {
      lastComparison = this.guid.compareTo(other.guid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKnownMessages()).compareTo(other.isSetKnownMessages());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKnownMessages()) {
      // Both lists are non-null here, because the presence comparison above already returned
      // unless both were set.
      lastComparison = TBaseHelper.compareTo(this.knownMessages, other.knownMessages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSupportedPlacements()).compareTo(other.isSetSupportedPlacements());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSupportedPlacements()) {
      lastComparison = TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEvents()).compareTo(other.isSetEvents());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEvents()) {
      lastComparison = TBaseHelper.compareTo(this.events, other.events);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLocale()).compareTo(other.isSetLocale());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLocale()) {
      lastComparison = this.locale.compareTo(other.locale);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCommEngineJsVersion()).compareTo(other.isSetCommEngineJsVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCommEngineJsVersion()) {
      // Because the int values are compared only when both flags are set, two unset versions with
      // different leftover numbers still compare as 0 at this step.
      lastComparison = TBaseHelper.compareTo(this.commEngineJsVersion, other.commEngineJsVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNativeClientVersion()).compareTo(other.isSetNativeClientVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNativeClientVersion()) {
      lastComparison = TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientType()).compareTo(other.isSetClientType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientType()) {
      lastComparison = this.clientType.compareTo(other.clientType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(other.isSetUiLanguage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUiLanguage()) {
      lastComparison = this.uiLanguage.compareTo(other.uiLanguage);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public MessageRequestField fieldForId(int fieldId) {
    return MessageRequestField.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // Reads tagged fields until a STOP marker. Fields absent from the stream keep whatever this
    // object held before, so call clear first to reuse an instance. An entry whose wire type
    // doesn't match its expected type is skipped and leaves the old value in place.
    TField field;
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // GUID
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 2: // KNOWN_MESSAGES
          if (field.type == TType.LIST) {
            {
              TList knownMessagesList = iprot.readListBegin();
              // The list is presized from the declared count and replaces any earlier list. Each
              // element is a fresh struct that reads itself from the same stream, consuming its
              // own fields before the loop moves on.
              this.knownMessages = new ArrayList<InAppMessageIdentifier>(knownMessagesList.size);
              for (int i = 0; i < knownMessagesList.size; ++i)
              {
                InAppMessageIdentifier element;
                element = new InAppMessageIdentifier();
                element.read(iprot);
                this.knownMessages.add(element);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 3: // SUPPORTED_PLACEMENTS
          if (field.type == TType.LIST) {
            {
              TList supportedPlacementsList = iprot.readListBegin();
              this.supportedPlacements = new ArrayList<Placement>(supportedPlacementsList.size);
              for (int i = 0; i < supportedPlacementsList.size; ++i)
              {
                Placement element;
                // Each element arrives as an i32 and is mapped through Placement.findByValue;
                // whatever that returns is added to the list as is.
                element = Placement.findByValue(iprot.readI32());
                this.supportedPlacements.add(element);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 4: // EVENTS
          if (field.type == TType.LIST) {
            {
              TList eventsList = iprot.readListBegin();
              this.events = new ArrayList<Event>(eventsList.size);
              for (int i = 0; i < eventsList.size; ++i)
              {
                Event element;
                element = new Event();
                element.read(iprot);
                this.events.add(element);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 5: // LOCALE
          if (field.type == TType.STRING) {
            this.locale = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 6: // COMM_ENGINE_JS_VERSION
          if (field.type == TType.I32) {
            this.commEngineJsVersion = iprot.readI32();
            // The flag is raised only when a value was actually read, so a skipped, mismatched
            // entry leaves presence unchanged.
            setCommEngineJsVersionIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 7: // NATIVE_CLIENT_VERSION
          if (field.type == TType.I32) {
            this.nativeClientVersion = iprot.readI32();
            setNativeClientVersionIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 8: // CLIENT_TYPE
          if (field.type == TType.I32) {
            // The wire carries the client type as an i32, which is turned back into a ClientType2
            // through findByValue, mirroring write's getValue.
            this.clientType = ClientType2.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        case 9: // UI_LANGUAGE
          if (field.type == TType.STRING) {
            this.uiLanguage = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); 
          }
          break;
        default:
          // Unknown ids are skipped whole, so input that carries extra fields still parses into
          // the fields this class knows.
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Fields go out in id order 1 to 9, each preceded by its descriptor and only when set, so
    // unset fields take no bytes. The list headers and the final STOP byte are written through a
    // cast to TBinaryProtocol. oprot must therefore be that class or a subclass, or a
    // ClassCastException follows.
    if (this.guid != null) {
      if (isSetGuid()) {
        oprot.writeFieldBegin(GUID_FIELD_DESC);
        oprot.writeString(this.guid);
      }
    }
    if (this.knownMessages != null) {
      if (isSetKnownMessages()) {
        oprot.writeFieldBegin(KNOWN_MESSAGES_FIELD_DESC);
        {
          // list header: element type, then size
          TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
          binaryProtocol.writeByte(TType.STRUCT);
          // The count is taken from the list at write time. Each element then writes its own
          // fields and its own STOP through the same protocol.
          binaryProtocol.writeI32(this.knownMessages.size());
          for (InAppMessageIdentifier element : this.knownMessages)
          {
            element.write(oprot);
          }
        }
      }
    }
    if (this.supportedPlacements != null) {
      if (isSetSupportedPlacements()) {
        oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
        {
          TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
          // Placements are written as their i32 values, matching read's readI32 followed by
          // findByValue.
          binaryProtocol.writeByte(TType.I32);
          binaryProtocol.writeI32(this.supportedPlacements.size());
          for (Placement element : this.supportedPlacements)
          {
            oprot.writeI32(element.getValue());
          }
        }
      }
    }
    if (this.events != null) {
      if (isSetEvents()) {
        oprot.writeFieldBegin(EVENTS_FIELD_DESC);
        {
          TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
          binaryProtocol.writeByte(TType.STRUCT);
          binaryProtocol.writeI32(this.events.size());
          for (Event element : this.events)
          {
            element.write(oprot);
          }
        }
      }
    }
    if (this.locale != null) {
      if (isSetLocale()) {
        oprot.writeFieldBegin(LOCALE_FIELD_DESC);
        oprot.writeString(this.locale);
      }
    }
    // The int fields are gated only by their flags, so an explicit 0 is sent while an unset field
    // is not.
    if (isSetCommEngineJsVersion()) {
      oprot.writeFieldBegin(COMM_ENGINE_JS_VERSION_FIELD_DESC);
      oprot.writeI32(this.commEngineJsVersion);
    }
    if (isSetNativeClientVersion()) {
      oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
      oprot.writeI32(this.nativeClientVersion);
    }
    if (this.clientType != null) {
      if (isSetClientType()) {
        oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
        // The enum is sent as its numeric value, which read turns back through
        // ClientType2.findByValue.
        oprot.writeI32(this.clientType.getValue());
      }
    }
    if (this.uiLanguage != null) {
      if (isSetUiLanguage()) {
        oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
        oprot.writeString(this.uiLanguage);
      }
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte(TType.STOP);
  }

  @Override
  public String toString() {
    // Only set fields are printed, joined by ", ". For example, a request with only locale "en"
    // and commEngineJsVersion 3 prints MessageRequest(locale:en, commEngineJsVersion:3). The first
    // flag suppresses the separator before the first field printed.
    StringBuilder sb = new StringBuilder("MessageRequest(");
    boolean first = true;

    if (isSetGuid()) {
      sb.append("guid:");
      if (this.guid == null) {
        sb.append("null");
      } else {
        sb.append(this.guid);
      }
      first = false;
    }
    if (isSetKnownMessages()) {
      if (!first) sb.append(", ");
      sb.append("knownMessages:");
      if (this.knownMessages == null) {
        sb.append("null");
      } else {
        // The list prints through its own toString, which renders each element with that element's
        // toString.
        sb.append(this.knownMessages);
      }
      first = false;
    }
    if (isSetSupportedPlacements()) {
      if (!first) sb.append(", ");
      sb.append("supportedPlacements:");
      if (this.supportedPlacements == null) {
        sb.append("null");
      } else {
        sb.append(this.supportedPlacements);
      }
      first = false;
    }
    if (isSetEvents()) {
      if (!first) sb.append(", ");
      sb.append("events:");
      if (this.events == null) {
        sb.append("null");
      } else {
        sb.append(this.events);
      }
      first = false;
    }
    if (isSetLocale()) {
      if (!first) sb.append(", ");
      sb.append("locale:");
      if (this.locale == null) {
        sb.append("null");
      } else {
        sb.append(this.locale);
      }
      first = false;
    }
    if (isSetCommEngineJsVersion()) {
      if (!first) sb.append(", ");
      sb.append("commEngineJsVersion:");
      sb.append(this.commEngineJsVersion);
      first = false;
    }
    if (isSetNativeClientVersion()) {
      if (!first) sb.append(", ");
      sb.append("nativeClientVersion:");
      sb.append(this.nativeClientVersion);
      first = false;
    }
    if (isSetClientType()) {
      if (!first) sb.append(", ");
      sb.append("clientType:");
      if (this.clientType == null) {
        sb.append("null");
      } else {
        sb.append(this.clientType);
      }
      first = false;
    }
    // As the last field, this branch does not update first, since no later field needs the
    // separator.
    if (isSetUiLanguage()) {
      if (!first) sb.append(", ");
      sb.append("uiLanguage:");
      if (this.uiLanguage == null) {
        sb.append("null");
      } else {
        sb.append(this.uiLanguage);
      }
    }
    sb.append(")");
    return sb.toString();
  }

}
