/*
 * Cursor with one row over the snippet columns, giving two strings in columns 0 and 1 and an int
 * in column 2.
 */
package com.evernote.provider;

import com.evernote.publicinterface.ProviderUris;

import cursors.BaseCursor;

class TwoValueCursor extends BaseCursor {
   final int intValue;
   final String firstValue;
   final String secondValue;

   TwoValueCursor(ProviderQueryHelper.AccountQueryHelper accountQueryHelper, final int intValue, final String firstValue, final String secondValue) {
      super();
      this.intValue = intValue;
      this.firstValue = firstValue;
      this.secondValue = secondValue;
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
   public int getInt(final int field) {
      // Column 2 gives intValue and every other column gives 0.
      return field == 2?this.intValue:0;
   }

   @Override
   public String getString(final int field) {
      String value = null;
      // Columns other than 0 and 1 return null.
      switch(field) {
      case 0:
         value = this.firstValue;
         break;
      case 1:
         value = this.secondValue;
      }

      return value;
   }
}
