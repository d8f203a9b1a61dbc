/*
 * Backs a selectable list of note attachments in which each row shows a thumbnail or type icon,
 * the file name and a formatted size. Two parallel lists are read by the same position: the
 * attachments supply what is displayed, and the ResourceItem entries supply selection state, size
 * and the preview flag. Callers flip rows with toggleSelection and read the chosen rows back as
 * arrays; nothing here calls notifyDataSetChanged.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.MemoryUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

    /**
     * Indexed in step with selectionItems; getCount uses this list's size, so selectionItems must
     * hold at least as many entries or getView throws IndexOutOfBoundsException.
     */
    List<com.evernote.note.composer.Attachment> attachments;
    List<ResourceItem> selectionItems;
    Context context;

    public static final String[] RESOURCE_COLUMNS = new String[]{"guid", "filename",
            "mime", "length", "hash", "cached"};
    public static final String[] RESOURCE_COLUMN_NAMES = new String[]{"guid", "filename",
            "mime", "length", "hash", "cached"};

    public AttachmentAdapter(Context context, List<com.evernote.note.composer.Attachment> attachments, List<ResourceItem> selectionItems) {
        this.context = context;
        this.attachments = attachments;
        this.selectionItems = selectionItems;
    }

    /**
     * Works in two passes because the number of selected items is unknown until the scan ends:
     * matches go into a list, then into an int array of exactly that length, which is empty when
     * nothing is selected.
     */
    public int[] getSelectedPositions() {
        List<Integer> selected = new ArrayList<Integer>();
        for (int i=0; i<selectionItems.size(); i++) {
            if(selectionItems.get(i).selected) {
                selected.add(selectionItems.get(i).size);
            }
        }
        int[] positions = new int[selected.size()];
        for(int i=0; i < selected.size(); i++) {
            positions[i] = selected.get(i);
        }
        return positions;
    }

    /**
     * Names come back in list order; an empty selection gives a zero-length array, not null.
     */
    public String[] getSelectedFilenames() {
        List<String> selected = new ArrayList<String>();
        for (ResourceItem selectionItem : selectionItems) {
            if (selectionItem.selected) {
                selected.add(selectionItem.filename);
            }
        }
        String[] filenames = new String[selected.size()];
        return selected.toArray(filenames);
    }

    /**
     * Flips only the stored flag; a position outside selectionItems throws
     * IndexOutOfBoundsException.
     */
    public void toggleSelection(int position) {
        selectionItems.get(position).selected
                = !selectionItems.get(position).selected;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id points at a different row if the lists are
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        com.evernote.note.composer.Attachment attachment = attachments.get(position);
        ResourceItem resource = selectionItems.get(position);

        final ViewGroup layout;

        // Inflates only when there is no recycled row; a recycled row is assumed to be this same
        // layout and is refilled below.
        if (convertView == null) {
            layout = (ViewGroup)View.inflate(context, R.layout.export_resources_item, null);
        }
        else {
            layout = (ViewGroup) convertView;
        }

        ImageView thumbView = (ImageView) layout.findViewById(R.id.icon);
        TextView titleText = (TextView) layout.findViewById(R.id.title);
        TextView sizeText = (TextView) layout.findViewById(R.id.size);

        if (resource.hasPreview) {
            thumbView.setImageBitmap(attachment.getThumb());
        } else {
            Bitmap d = null;
            // Types 1, 4, 9 and 11 get the picture icon, 2 and 6 audio, 3 and 5 video; any other
            // value takes the file icon, since default applies only when no case matches, wherever
            // it sits in the switch.
            switch (attachment.type) {
                case 1:
                case 4:
                    d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
                case 2:
                case 6:
                    d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_audio);
                    break;
                case 3:
                case 5:
                    d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_video);
                    break;
                default:
                    d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_file);
                    break;
                case 9:
                case 11:
                    d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
            }
            thumbView.setImageBitmap(d);
        }
        titleText.setText(attachment.fileName);
        // The size shown comes from the ResourceItem, not from the attachment.
        sizeText.setText(MemoryUtils.formatBytes(selectionItems.get(position).size));
        return layout;
    }

    /**
     * Per-row state paired with one attachment; selected starts false, so every row begins
     * unselected.
     */
    public static class ResourceItem {
        boolean selected;
        String filename;
        int size;
        boolean hasPreview;

        public ResourceItem(String filename, int size, boolean hasPreview) {
            this.filename = filename;
            this.size = size;
            this.hasPreview = hasPreview;
        }
    }
}
