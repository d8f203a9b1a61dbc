/*
 * List adapter that shows one row per AttachmentSender, with the contact name and an avatar loaded
 * from the photo URL. Rows are recycled through the ViewHolder pattern, and a null list behaves as
 * an empty one.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class SharedByAdapter extends BaseAdapter {

    private Context context;
    private List<AttachmentSender> items;

    public SharedByAdapter(Context context, List<AttachmentSender> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only the reference is swapped here, so the list shows the new items only after
     * notifyDataSetChanged is called on the adapter.
     */
    public void setItems(List<AttachmentSender> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position in it.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation, padding and holder creation happen only for a new row. A recycled row keeps
        // its padding and carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shared_by_filter_item, parent, false);
            // The same dimension pads the top and bottom, and the left and right padding are set
            // to zero.
            int topBottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.shared_with_me_top_margin);
            convertView.setPadding(0, topBottomPadding, 0, topBottomPadding);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AttachmentSender item = items != null ? items.get(position) : null;
        if (item != null) {
            holder.nameView.setText(item.getContactName());
            holder.avatarView.loadUrl(item.getPhotoUrl());
        }

        return convertView;
    }

    /**
     * Caches the two child views so that findViewById runs once per inflated row and not on every
     * bind.
     */
    private static class ViewHolder {
        protected final TextView nameView;
        protected final AvatarImageView avatarView;

        protected ViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.shared_by_name);
            this.avatarView = (AvatarImageView) view.findViewById(R.id.shared_by_avatar);
        }
    }
}
