/*
 * Reports an item count for the account, using an already open cursor from the base class when
 * there is one, and otherwise querying the notes provider under the path places/non_null.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PlacesCountCursor extends CursorListBase {
  protected static final Logger2 logger = Logger2.forClass(PlacesCountCursor.class);

  protected Uri baseUri;

  public PlacesCountCursor(@NonNull Account account) {
    super(account);

    List<Integer> listMobileMap = new ArrayList<Integer>();
    baseUri = ProviderUris.NoteUris.notesUri.buildUpon().appendPath("places").appendPath("non_null").build();
  }

  /**
   * Returns the open cursor's row count when possible; if there is no open cursor or getCount
   * throws, it queries baseUri/count and reads the first column of the first row. A failed query
   * or an empty result gives 0, and the query cursor is closed in finally.
   */
  public int countItems() {
    if (cursor != null && !cursor.isClosed()) {
      try {
        return cursor.getCount();
      } catch (Exception e) {
        logger.error("getCount() failed mCursor: ", e);
      }
    }

    Uri nbUri = baseUri.buildUpon().appendPath("count").build();
    Cursor cursor = null;
    try {
      cursor = account.provider().query(nbUri, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getInt(0);
      }
    } catch (Exception e) {
      logger.error("getCountBySql() : failed ", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return 0;
  }
}
