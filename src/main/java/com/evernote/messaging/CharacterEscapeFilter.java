package com.evernote.messaging;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;


import logging.Logger2;

/**
 * Caps a message at maxLength UTF-8 bytes, counted after each character is expanded by the escape
 * mapper. Returns null to accept input as typed, "" to reject it, or a clipped prefix.
 */
public class CharacterEscapeFilter implements InputFilter {

  protected static final Logger2 LOG = new Logger2("MessageThreadFragment", null);

  public static interface EscapeMapper {
    /** The escaped form of c (nextChar follows it, 0 at the end), or null when c stays as is. */
    char[] escape(char c, char nextChar);
  }

  private int           maxLength;
  private EscapeMapper charExpander = null;

  public CharacterEscapeFilter(int length, boolean stripQuotes, EscapeMapper expander) {
    maxLength = length;
    charExpander = expander;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    int inputLen = dest.length();
    int sourceLen = source.length();

    // to avoid breaking performance, don't do more work if we don't need to
    // (e.g., sending a short message)
    if ((inputLen + sourceLen) < maxLength / 3) {
      return null;
    }

    // compute the actual input string length (in UTF-8 bytes) in the buffer
    int mappedInputLen = 0;

    if (charExpander == null) {
      // Fast path: no escaping, no extra work needed to deal with compositions between dest chars
      for (int i = 0; i < inputLen; ++i) {
        if (i < dstart || i >= dend) {
          char c = dest.charAt(i);
          mappedInputLen += (c < 128 ? 1 : c < 2048 ? 2 : 3);
        }
      }
    } else {
      // Slow path: some escaping with extra work needed to compute escaped lengths of 1+ dest chars.
      for (int i = 0; i < inputLen; ++i) {
        if (i < dstart || i >= dend) {
          char c = dest.charAt(i);
          char nch = dest.length() == i + 1 ? ((char) 0x00) : dest.charAt(i + 1);
          char[] mapped = charExpander.escape(c, nch);
          if (mapped == null) {
            mappedInputLen += (c < 128 ? 1 : c < 2048 ? 2 : 3);
          } else {
            for (char nc : mapped) {
              mappedInputLen += (nc < 128 ? 1 : nc < 2048 ? 2 : 3);
            }
          }
        }
      }
    }

    // Bytes still free; zero or less means nothing more can be added.
    int maxLen = maxLength - mappedInputLen;
    if (maxLen <= 0) {
      // message input is full - discard this input.
      LOG.warn("User reached max input!!!!!!", null);
      LOG.warn("User reached max input!!!!!!", null);
      ToastUtils.showResourceAtGravity(R.string.message_too_long, Toast.LENGTH_SHORT, 0);
      return "";
    }

    int mappedSourceLen = 0;
    for (int i = start; i < end; ++i) {
      char c = source.charAt(i);
      char nch = source.length() == i + 1 ? ((char) 0x00) : source.charAt(i + 1);
      char[] mapped = charExpander == null ? null : charExpander.escape(c, nch);
      if (mapped == null) {
        mappedSourceLen += (c < 128 ? 1 : c < 2048 ? 2 : 3);
      } else {
        for (char nc : mapped) {
          mappedSourceLen += (nc < 128 ? 1 : nc < 2048 ? 2 : 3);
        }
      }
    }

    if (maxLen >= mappedSourceLen) {
      // message fits - allow
      return null;
    }

    // message does not fit, clip it
    for (int i = start; i < end; ++i) {
      char c = source.charAt(i);
      char nch = source.length() == i + 1 ? ((char) 0x00) : source.charAt(i + 1);
      char[] mapped = charExpander == null ? null : charExpander.escape(c, nch);
      if (mapped == null) {
        maxLen -= (c < 128 ? 1 : c < 2048 ? 2 : 3);
      } else {
        for (char nc : mapped) {
          maxLen -= (nc < 128 ? 1 : nc < 2048 ? 2 : 3);
        }
      }
      if (maxLen < 0) {
        // stop here
        LOG.warn("User reached max input!!!!!!", null);
        ToastUtils.showResourceAtGravity(R.string.message_too_long, Toast.LENGTH_SHORT, 0);
        return source.subSequence(start, i);
      }
    }

    // never reached
    return null;
  }
}
