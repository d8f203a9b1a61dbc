package listener;

import android.view.View;

/**
 * Taps on a feed note row: the note itself, or its category label.
 */
public interface NoteClickListener {

    void onNoteClick(View view, String noteGuid);

    void onCategoryClick(View view, int categoryId, String categoryName);
}
