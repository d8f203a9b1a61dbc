/*
 * Turns a view into a drop target. The installed listener accepts a drag only when its clip
 * description lists one of the given MIME types. On drop, it copies each clip item's text, URI and
 * matching MIME type into a DragItem list and passes that list to the DropCallback. The callback's
 * result becomes the drop's handled value.
 */
package app.support;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;

import logging.Logger2;

public class DragDropHelper {

    //---------------------------------------------
    //------------ static
    //---------------------------------------------

    protected static final Logger2 LOG = new Logger2(DragDropHelper.class.getSimpleName(), null);

    //---------------------------------------------
    //------------ public methods
    //---------------------------------------------

    public static void installDropHandler(View view, final DropCallback callback, final String[] mimeTypes) {
        view.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View view, DragEvent event) {
                if (event == null) {
                    LOG.info("event is null, ignoring", null);
                    return false;
                }

                // Actions other than DRAG_STARTED and DROP return false. Returning false at
                // DRAG_STARTED tells the platform this view wants no further events for that drag,
                // so non-matching drags never reach the drop branch.
                boolean handled = false;
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    if (event.getClipDescription() != null) {
                        for (String mimeType : mimeTypes) {
                            if (event.getClipDescription().hasMimeType(mimeType)) {
                                handled = true;
                                break;
                            }
                        }
                    }

                } else if (event.getAction() == DragEvent.ACTION_DROP) {

                    ClipData clipData = event.getClipData();
                    ClipDescription clipDescription = event.getClipDescription();
                    ArrayList<DragItem> items = new ArrayList<DragItem>();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        DragItem item = new DragItem();
                        ClipData.Item dragItem = clipData.getItemAt(i);
                        dragItem.getIntent();
                        item.text = dragItem.getText();
                        item.uri = dragItem.getUri();
                        // Item i takes the i-th MIME type only if the description has that many.
                        // For example, three items with one MIME type leave items 1 and 2 with a
                        // null mimeType.
                        if (i < clipDescription.getMimeTypeCount()) {
                            item.mimeType = clipDescription.getMimeType(i);
                        }
                        items.add(item);
                    }

                    handled = callback.onDrop(items);
                }
                return handled;
            }
        });

    }

    /**
     * Plain holder for one dropped clip item; any of its fields may be null.
     */
    public static class DragItem {
        public CharSequence text;
        public Uri uri;
        public String mimeType;
    }

}
