/*
 * Holds one shared cursor that reports zero rows and no columns.
 */
package app.provider.uri;

import android.database.Cursor;

public class EmptyCursors {
    public static final Cursor EMPTY = new EmptyCursor(){

        @Override
        public int getCount() {
            return 0;
        }
    };
}
