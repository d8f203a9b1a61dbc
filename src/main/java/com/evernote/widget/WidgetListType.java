/*
 * Lists the widget list types, each pairing a display string resource with the integer id stored
 * in the widget settings. getNoteListType maps a stored id back to its constant, and toString
 * gives the localized label.
 */
package com.evernote.widget;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

public enum WidgetListType {
    LAST_VIEWED(R.string.widget_type_recently_viewed, 0),
    LAST_UPDATED(R.string.widget_type_recently_updated, 1),
    REMINDERS(R.string.widget_type_reminders, 2),
    NOTEBOOK(R.string.widget_type_notebook, 3),
    TAG(R.string.widget_type_tags, 4),
    SAVED_SEARCH(R.string.widget_type_saved_searches, 5),
    SHORTCUTS(R.string.widget_type_shortcuts, 6);


    int mStringId;
    int mId;

    /**
     * The first argument is the string resource and the second is the id stored in settings.
     */
    WidgetListType(int id, int identifier) {
        this.mStringId = id;
        this.mId = identifier;
    }
    
    public int getId() {
        return this.mId;
    }
    
    @Nullable
    public static WidgetListType getNoteListType(int id ) {
        for (WidgetListType widgetListType : WidgetListType.values()) {
            if (widgetListType.getId() == id) {
                return widgetListType;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        // Looks up the label through the application context on each call, so it follows the
        // current locale.
        return Evernote.getAppContext().getString(mStringId);
    }
}
