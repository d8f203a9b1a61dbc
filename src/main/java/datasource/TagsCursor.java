package datasource;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.evernote.ui.helper.TagNoteCountList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The rows of the tags list: a tags query with note counts, read by column name, grouped into the
 * sections that the list draws headers for. In hierarchy mode (3) a group is the tags under one
 * parent; otherwise it is the tags whose names start with the same letter ("#" for a digit).
 */
public class TagsCursor extends CursorWrapper {

    public static final int TYPE_PERSONAL = 1;
    public static final int TYPE_SHARED = 2;

    private static final int VIEW_MODE_HIERARCHY = 3;

    private final int viewMode;
    private final Map<String, Integer> rowByGuid = new HashMap<>();
    private final Map<String, Integer> childCountByGuid = new HashMap<>();
    private final String[] groupKeys;

    public TagsCursor(Cursor cursor, int viewMode) {
        super(cursor);
        this.viewMode = viewMode;
        int count = cursor.getCount();
        groupKeys = new String[count];
        int start = cursor.getPosition();
        for (int row = 0; row < count && cursor.moveToPosition(row); row++) {
            String guid = getGuid();
            if (guid != null) {
                rowByGuid.put(guid, row);
            }
            String parentGuid = getParentGuid();
            if (parentGuid != null) {
                Integer children = childCountByGuid.get(parentGuid);
                childCountByGuid.put(parentGuid, children == null ? 1 : children + 1);
            }
            groupKeys[row] = viewMode == VIEW_MODE_HIERARCHY ? String.valueOf(parentGuid) : sectionOf(getName());
        }
        cursor.moveToPosition(start);
    }

    private static String sectionOf(String name) {
        if (name == null || name.isEmpty()) {
            return " ";
        }
        String first = name.substring(0, 1);
        return Character.isDigit(first.charAt(0)) ? "#" : first.toUpperCase(Locale.getDefault());
    }

    private String stringOf(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? null : getString(index);
    }

    public String getGuid() {
        return stringOf("guid");
    }

    public String getName() {
        return stringOf("name");
    }

    public String getParentGuid() {
        return stringOf("parent_guid");
    }

    public String getNotebookGuid() {
        return stringOf("linked_notebook_guid");
    }

    public int getNoteCount() {
        int index = getColumnIndex("note_count");
        return index < 0 || isNull(index) ? 0 : getInt(index);
    }

    /**
     * Personal tags have no linked notebook; a tag of a linked notebook is shared.
     */
    public int getType() {
        return getNotebookGuid() == null ? TYPE_PERSONAL : TYPE_SHARED;
    }

    /**
     * How many tags of this cursor have the current tag as parent.
     */
    public int getChildCount() {
        Integer children = childCountByGuid.get(getGuid());
        return children == null ? 0 : children;
    }

    public boolean isFirstInGroup() {
        int row = getPosition();
        return row <= 0 || !groupKeys[row].equals(groupKeys[row - 1]);
    }

    public boolean isLastInGroup() {
        int row = getPosition();
        return row >= groupKeys.length - 1 || !groupKeys[row].equals(groupKeys[row + 1]);
    }

    public boolean isAtEnd() {
        return getPosition() >= getCount() - 1;
    }

    /**
     * The title of the current row's group: the parent tag's name in hierarchy mode, else the
     * section letter; null when the parent is not in the cursor.
     */
    public String getHeaderTitle() {
        if (viewMode != VIEW_MODE_HIERARCHY) {
            return sectionOf(getName());
        }
        Integer parentRow = rowByGuid.get(getParentGuid());
        if (parentRow == null) {
            return null;
        }
        int row = getPosition();
        moveToPosition(parentRow);
        String title = getName();
        moveToPosition(row);
        return title;
    }

    /**
     * The tag with the given guid, or null when it is not in the cursor. The current row stays.
     */
    public TagNoteCountList.CountItem getItem(String guid) {
        Integer target = guid == null ? null : rowByGuid.get(guid);
        if (target == null) {
            return null;
        }
        int row = getPosition();
        moveToPosition(target);
        TagNoteCountList.CountItem item = new TagNoteCountList.CountItem(getName(), getGuid(), getNoteCount(), getParentGuid());
        moveToPosition(row);
        return item;
    }
}
