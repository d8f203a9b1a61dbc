/*
 * Cursor with one row over the snippet columns that holds a single string, returned from column 0.
 */
package com.evernote.provider;

import com.evernote.publicinterface.ProviderUris;

import cursors.BaseCursor;

class SingleStringCursor extends BaseCursor {
   final String value;

   SingleStringCursor(ProviderQueryHelper.AccountQueryHelper accountQueryHelper, final String value) {
      super();
      this.value = value;
   }

   @Override
   public String[] getColumnNames() {
      return ProviderUris.SnippetColumns.columns;
   }

   @Override
   public int getCount() {
      return 1;
   }

   @Override
   public String getString(final int field) {
      String val = null;
      // Column 0 falls through to the default return with the value; any other column returns
      // null.
      switch(field) {
      case 0:
         val = this.value;
      default:
         return val;
      }
   }
}
