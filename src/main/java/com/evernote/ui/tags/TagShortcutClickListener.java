package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.evernote.android.room.types.ItemType;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.Map;

class TagShortcutClickListener implements OnClickListener {
    final TagsListAdapter.TagItem item;  // reference to the tag item

    final ImageView shortcutIcon;        // reference to the icon image to toggle.

    final TagsListAdapter adapter;       // reference to the parent tag list adapter.

    TagShortcutClickListener(TagsListAdapter adapter, TagsListAdapter.TagItem item, ImageView icon) {
        this.adapter = adapter;
        this.item = item;
        this.shortcutIcon = icon;
    }

    /**
     * Click listener for the Tag shortcut button in the list item. It adds or removes the tag's shortcut
     * and tints the button to match.
     */
    @Override
    public void onClick(View v) {

        // The key has the form "<tag item type value>_<guid>"; presence of this key in the
        // shortcuts cache decides whether a click adds or removes.
        String filterString = ItemType.TAG.getValue() + "_" + this.item.getGuid();
        Map<String, Boolean> existingFilternames = Global2.accountManager()
                .getAccount()
                .getThumbnailHelper()
                .getShortcuts();

        TagsListFragment fragment = this.adapter.fragment;
        // A key that is absent means the tag has no shortcut yet, so this click adds one; the
        // map's Boolean values are never consulted.
        boolean addToShortcuts = !existingFilternames.containsKey(filterString);

        // The image is reset before tinting so the color filter below always applies to the
        // shortcut drawable.
        this.shortcutIcon.setImageResource(R.drawable.redesign_vd_action_shortcut);
        int color;

        if (addToShortcuts) {
            fragment.addShortcut(this.item);
            color = this.adapter.activity.getResources().getColor(R.color.redesign_color_green);
        } else {
            fragment.removeShortcut(this.item);
            color = this.adapter.activity
                    .getResources()
                    .getColor(R.color.transparent);
        }

        // SRC_ATOP paints over the drawable's opaque pixels only, so the transparent color on
        // removal leaves the icon looking untinted.
        this.shortcutIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
