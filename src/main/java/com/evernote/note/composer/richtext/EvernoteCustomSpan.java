/*
 * Parcelable span that also reports an integer code naming its kind.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcelable;

public interface EvernoteCustomSpan extends Parcelable {
  int getSpanType();
}
