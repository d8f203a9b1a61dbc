/*
 * Find-controller callbacks where find hands its query to reportValue, which builds a JSON object
 * with the query (null becomes an empty string), highlight "none" and limit "999". Compare mode
 * and the result listener are ignored.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.JsonBuilder;

import logging.Logger2;
import app.types.ResultCallback;

public class EmptyRichTextCallbacks implements FindController {

  static {
    new Logger2("RichTextComposerCe", null);
  }

  @Override
  public void find(String query) {
    reportValue(query, null, 0);
    throw null;
  }

  @Override
  public void clear() {
    throw null;
  }

  public void reportValue(String query, ResultCallback<Integer> onComplete, int emphasis) {
    String jsEnabledValue = query;
    if (query == null) {
      jsEnabledValue = "";
    }
    JsonBuilder builder = JsonBuilder.create();
    builder.put("value", jsEnabledValue);
    builder.put("highlight", "none");
    builder.put("limit", "999");
    throw null;
  }

  @Override
  public void setCompareMode(boolean isCompareMode) {

  }

  @Override
  public void setFindResultListener(FindResultListener er) {
  }
}
