/*
 * Cursor with exactly one row over the preference columns, built from fixed values. Column 0 of
 * getInt gives the type and every other column gives intValue, while getLong and getString return
 * the same value for any column. fillWindow copies that row into a CursorWindow, with the type
 * choosing which value fills each column.
 */
package com.evernote.provider;

import android.database.CursorWindow;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderUris;

import cursors.BaseCursor;

class SingleRowCursor extends BaseCursor {
   final int type;
   final int intValue;
   final long longValue;
   final String stringValue;

   SingleRowCursor(final int type, final int intValue, final long longValue, final String stringValue) {
      super();
      this.type = type;
      this.intValue = intValue;
      this.longValue = longValue;
      this.stringValue = stringValue;
   }

   @Override
   public void fillWindow(int position, @NonNull CursorWindow window) {
      // Only position 0 is valid, since the count is 1; any other position leaves the window
      // untouched.
      if(position >= 0 && position < this.getCount()) {
         window.acquireReference();

         try {
            int oldPos = this.mPos;
            // Set one before the target so that the first moveToNext lands on it; the old position
            // is restored afterwards.
            this.mPos = position - 1;
            window.clear();
            window.setStartPosition(position);
            int columnNum = this.getColumnCount();
            window.setNumColumns(columnNum);

            while(this.moveToNext() && window.allocRow()) {
               // The stored type decides which value fills every column
               columns:
               for(int i = 0; i < columnNum; ++i) {
                  // Types 1 and 2 write getInt(i), giving the type in column 0 and intValue
                  // elsewhere. Type 3 writes longValue in every column, and any other type writes
                  // stringValue in every column.
                  switch(this.type) {
                  case 1:
                  case 2:
                     if(!window.putLong((long)this.getInt(i), this.mPos, i)) {
                        // A put that does not fit frees the partial row and stops filling this
                        // row's columns.
                        window.freeLastRow();
                        break columns;
                     }
                     break;
                  case 3:
                     if(!window.putLong(this.longValue, this.mPos, i)) {
                        window.freeLastRow();
                        break columns;
                     }
                     break;
                  default:
                     if(!window.putString(this.stringValue, this.mPos, i)) {
                        window.freeLastRow();
                        break columns;
                     }
                  }
               }
            }

            this.mPos = oldPos;
         } catch (IllegalStateException e) {
            // An IllegalStateException ends the fill quietly, and the finally block still releases
            // the window reference.
            ;
         } finally {
            window.releaseReference();
         }
      }

   }

   @Override
   public String[] getColumnNames() {
      return ProviderUris.PreferenceUris.columns;
   }

   @Override
   public int getCount() {
      return 1;
   }

   @Override
   public int getInt(final int column) {
      if(column == 0) {
         return this.type;
      }

      return this.intValue;
   }

   @Override
   public long getLong(final int column) {
      return this.longValue;
   }

   @Override
   public String getString(final int column) {
      return this.stringValue;
   }
}
