/*
 * Holds up to four optional nested structs for one search event and moves them to and from a
 * Thrift protocol. A field counts as set when it is non-null. write emits the set fields in id
 * order 1 to 4 and then a stop byte. read fills fields by id until it meets a stop field, skipping
 * unknown ids and mismatched types. equals compares the set/unset state and the contents of all
 * four fields.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class SearchEventLog
  implements TBase<SearchEventLog>
{
  /**
   * These ids must match the case labels in read: 1 is searchRecord, 2 selectInfo, 3 exitInfo and
   * 4 logRequestEvent.
   */
  private static final TField EXIT_INFO_FIELD = new TField("exitInfo", TType.STRUCT, (short)3);
  private static final TField LOG_REQUEST_EVENT_FIELD = new TField("logRequestEvent", TType.STRUCT, (short)4);
  private static final TField SEARCH_RECORD_FIELD = new TField("searchRecord", TType.STRUCT, (short)1);
  private static final TField SELECT_INFO_FIELD = new TField("selectInfo", TType.STRUCT, (short)2);
  /**
   * A null value means the field is unset, so it is omitted by write and ignored by equals when
   * null on both sides.
   */
  private ExitInfo exitInfo;
  private MarkupTool logRequestEvent;
  private SearchRecord searchRecord;
  private SelectInfo selectInfo;
  
  /**
   * Each field must be unset in both objects, or set in both and equal by its own equals; for
   * example, an object with only searchRecord differs from one with searchRecord and selectInfo at
   * the selectInfo check.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof SearchEventLog)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    SearchEventLog other = (SearchEventLog)obj;
    boolean thisSet = isSetSearchRecord();
    boolean otherSet = other.isSetSearchRecord();
    if (thisSet || otherSet)
    {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!this.searchRecord.equals(other.searchRecord)) {
        return false;
      }
    }
    thisSet = isSetSelectInfo();
    otherSet = other.isSetSelectInfo();
    if (thisSet || otherSet)
    {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!this.selectInfo.equals(other.selectInfo)) {
        return false;
      }
    }
    thisSet = isSetExitInfo();
    otherSet = other.isSetExitInfo();
    if (thisSet || otherSet)
    {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!this.exitInfo.equals(other.exitInfo)) {
        return false;
      }
    }
    thisSet = isSetLogRequestEvent();
    otherSet = other.isSetLogRequestEvent();
    if (thisSet || otherSet)
    {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!this.logRequestEvent.equals(other.logRequestEvent)) {
        return false;
      }
    }
    return true;
  }
  
  public ExitInfo getExitInfo()
  {
    return this.exitInfo;
  }
  
  public MarkupTool getLogRequestEvent()
  {
    return this.logRequestEvent;
  }
  
  public SearchRecord getSearchRecord()
  {
    return this.searchRecord;
  }
  
  public SelectInfo getSelectInfo()
  {
    return this.selectInfo;
  }
  
  /**
   * The hash code is a constant, so equal instances always get equal hashes no matter which fields
   * are set.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetExitInfo()
  {
    return this.exitInfo != null;
  }
  
  public boolean isSetLogRequestEvent()
  {
    return this.logRequestEvent != null;
  }
  
  public boolean isSetSearchRecord()
  {
    return this.searchRecord != null;
  }
  
  public boolean isSetSelectInfo()
  {
    return this.selectInfo != null;
  }
  
  /**
   * Fields missing from the stream keep whatever value they held before the call, because read
   * only assigns the ids it meets.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    while (true)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      // type 0 marks the end of the struct
      if (type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      default: 
        // An unknown id is skipped together with all its nested content, with no depth cap, so the
        // next readFieldBegin starts at a real field header.
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        break;
      case 4: 
        // A known id with a non-struct type is consumed and dropped, and the current value is left
        // as it was.
        if (type != TType.STRUCT) {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        } else {
          // A new instance is created on every match, so if an id repeats in the stream, the last
          // occurrence wins.
          this.logRequestEvent = new MarkupTool();
          this.logRequestEvent.read(protocol);
        }
        break;
      case 3: 
        if (type != TType.STRUCT) {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        } else {
          this.exitInfo = new ExitInfo();
          this.exitInfo.read(protocol);
        }
        break;
      case 1: 
        if (type != TType.STRUCT) {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        } else {
          this.searchRecord = new SearchRecord();
          this.searchRecord.read(protocol);
        }
        break;
      case 2: 
        if (type != TType.STRUCT) {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        } else {
          this.selectInfo = new SelectInfo();
          this.selectInfo.read(protocol);
        }
      }
    }
  }
  
  public void setExitInfo(ExitInfo exitInfo)
  {
    this.exitInfo = exitInfo;
  }
  
  /**
   * Passing true changes nothing; only false clears the field, and this matches how the isSet
   * methods test for null.
   */
  public void setExitInfoIsSet(boolean isSet)
  {
    if (!isSet) {
      this.exitInfo = null;
    }
  }
  
  public void setLogRequestEvent(MarkupTool logRequestEvent)
  {
    this.logRequestEvent = logRequestEvent;
  }
  
  public void setLogRequestEventIsSet(boolean isSet)
  {
    if (!isSet) {
      this.logRequestEvent = null;
    }
  }
  
  public void setSearchRecord(SearchRecord searchRecord)
  {
    this.searchRecord = searchRecord;
  }
  
  public void setSearchRecordIsSet(boolean isSet)
  {
    if (!isSet) {
      this.searchRecord = null;
    }
  }
  
  public void setSelectInfo(SelectInfo selectInfo)
  {
    this.selectInfo = selectInfo;
  }
  
  public void setSelectInfoIsSet(boolean isSet)
  {
    if (!isSet) {
      this.selectInfo = null;
    }
  }
  
  /**
   * Fields are written in id order 1, 2, 3, 4, not in declaration order. The closing stop byte
   * goes through a cast, so the protocol passed in must be a TBinaryProtocol or the call throws
   * ClassCastException.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    if (isSetSearchRecord())
    {
      protocol.writeFieldBegin(SEARCH_RECORD_FIELD);
      // The nested struct writes its own fields and stop marker straight after the field header.
      this.searchRecord.write(protocol);
    }
    if (isSetSelectInfo())
    {
      protocol.writeFieldBegin(SELECT_INFO_FIELD);
      this.selectInfo.write(protocol);
    }
    if (isSetExitInfo())
    {
      protocol.writeFieldBegin(EXIT_INFO_FIELD);
      this.exitInfo.write(protocol);
    }
    if (isSetLogRequestEvent())
    {
      protocol.writeFieldBegin(LOG_REQUEST_EVENT_FIELD);
      this.logRequestEvent.write(protocol);
    }
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
