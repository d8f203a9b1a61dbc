/*
 * A Thrift struct with one optional string, suggestionText, as field id 1, where null means unset.
 * read stops at the stop field and skips everything else, write omits the field when null, and
 * equals compares presence before value.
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

public class Suggestion implements TBase<Suggestion> {
  @SuppressWarnings({"unused", "FieldCanBeLocal"})
  private static final TField SUGGESTION_TEXT_DESC = new TField("suggestionText", TType.STRING, (short) 1);
  private String suggestionText;

  @SuppressWarnings({"unused", "WeakerAccess"})
  public Suggestion() {
  }

  @SuppressWarnings({"unused", "WeakerAccess"})
  public Suggestion(String suggestionText) {
    // Delegates to the no-argument constructor; passing null yields an unset suggestion.
    this();
    this.suggestionText = suggestionText;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Suggestion)) return false;

    if (this == o) return true;

    Suggestion other = (Suggestion)o;
    boolean setSuggestionText = isSetSuggestionText();
    boolean setSuggestionText1 = other.isSetSuggestionText();

    // Two unset texts are equal, one set and one unset are not; otherwise String.equals decides,
    // so comparison is case-sensitive.
    if (setSuggestionText || setSuggestionText1) {
      if (!setSuggestionText || !setSuggestionText1) {
        return false;
      }

      if (!suggestionText.equals(other.suggestionText)) {
        return false;
      }
    }

    return true;
  }

  @SuppressWarnings("unused")
  public String getSuggestionText() {
    return suggestionText;
  }

  @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
  public boolean isSetSuggestionText() {
    return suggestionText != null;
  }

  @Override
  public void read(TProtocol iProtocol) throws TException {
    Objects.requireNonNull(iProtocol);

    while (true) {
      TField schemeField = iProtocol.readFieldBegin();
      byte ttype = schemeField.type;

      if (ttype == TType.STOP) {
        return;
      }

      switch(schemeField.id) {
        case 1:
          // A field 1 of any other type falls through into default and is skipped; the break only
          // leaves the switch, and the loop reads the next field.
          if (ttype == TType.STRING) {
            this.suggestionText = iProtocol.readString();
            break;
          }

        default:
          TProtocolUtil.skip(iProtocol, ttype, 2147483647);
          break;
      }
    }
  }

  @SuppressWarnings("unused")
  public void setSuggestionText(String suggestionText) {
    this.suggestionText = suggestionText;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public void setSuggestionTextIsSet(boolean value) {
    // true has no effect because presence is derived from the text being non-null.
    if (!value) {
      this.suggestionText = null;
    }

  }

  @Override
  public void write(TProtocol oProtocol) throws TException {
    Objects.requireNonNull(oProtocol);

    if (suggestionText != null) {
      oProtocol.writeFieldBegin(SUGGESTION_TEXT_DESC);
      oProtocol.writeString(suggestionText);
    }

    ((TBinaryProtocol) oProtocol).writeByte((byte) 0); // Write stop field
  }

  @Override
  public int hashCode() {
    // Same value for all instances, which keeps it consistent with equals.
    return 0;
  }
}
