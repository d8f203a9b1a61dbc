package display;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

/**
 * Told when a feed note has been on screen, so that its show event is reported once.
 */
public interface NoteDisplayListener {

    void onNoteDisplayed(NoteFeedsItem item);
}
