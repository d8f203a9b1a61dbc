/*
 * Edits an integer setting through a text field by converting between text and int, so the value
 * is stored with persistInt and read with getPersistedInt rather than kept as a string.
 * getPersistedString and persistString do that conversion through strToInt and intToStr, while the
 * other overrides only log and hand on to EditTextPreference.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

import logging.Logger2;

public class IntegerPreference extends EditTextPreference {

  public IntegerPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public IntegerPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IntegerPreference(Context context) {
    super(context);
  }

  @Override
  public EditText getEditText() {
    Logger2.log("+++ getEditText() super.getEditText()=" + super.getEditText());
    return super.getEditText();
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    Logger2.log("+++ getPersistedString() getKey()=" + getKey() + " defaultReturnValue=" + defaultReturnValue);
    // Without a key nothing is persisted, so the caller's default is returned unparsed.
    if (!hasKey()) {
      return defaultReturnValue;
    }
    // An absent or non-numeric default falls back to 0; for example "12" reads the stored int with
    // default 12, while "abc" uses 0.
    int retDefault = 0;
    if (defaultReturnValue != null) {
        Integer retDefInt = this.strToInt(defaultReturnValue);

        if (retDefInt != null)
          retDefault = retDefInt.intValue();
      }

    return this.intToStr(getPersistedInt(retDefault));
  }

  @Override
  public String getText() {
    Logger2.log("+++ getText() getKey()=" + getKey());
    return super.getText();
  }

  String intToStr(int value) {
    return "" + value;
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    Logger2.log("+++ onSetInitialValue() restoreValue=" + restoreValue + " defaultValue=" + defaultValue +" getText()=" + getText());
    super.onSetInitialValue(restoreValue, defaultValue);
  }

  @Override
  protected boolean persistString(String value) {
    Logger2.log("+++ persistString value=" + value);

    // Text that does not parse, such as "12a", stores nothing and returns false, leaving the
    // previous int in place.
    if (value != null) {
      Integer valInt = this.strToInt(value);
      if (valInt != null) {
        // success
        return persistInt(valInt.intValue());
      }
    }
    return false;
  }

  @Override
  public void setDefaultValue(Object defaultValue) {
    Logger2.log("+++ setDefaultValue() defaultValue=" + defaultValue);
    super.setDefaultValue(defaultValue);
  }

  @Override
  public void setText(String text) {
    Logger2.log("+++ setText() getKey()=" + getKey() + " text=" + text + " getText()=" + getText());
    super.setText(text);
  }

  Integer strToInt(String value) {
    Integer valInt;
    // parseInt accepts an optional sign but no spaces; out-of-range text such as "3000000000" also
    // throws and yields null.
    try {
      valInt = Integer.valueOf(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      valInt = null;
    }
    return valInt;
  }
}
