/*
 * List adapter that shows one row per RecipientEntry, with an avatar and a name. Row views are
 * recycled by keeping their child views in a ViewerHolder stored as the view's tag. Each bind
 * loads the avatar from the entry's address, sets the name, and turns the avatar overlay on or off
 * depending on whether the entry is a favorite.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.RecipientEntry;
import com.obnevio.oldEverTask.R;

import java.util.List;

/**
 * Adapter class for ListViews of user names (ie. the view count dialog)
 */
public class ViewerListAdapter extends BaseAdapter {
  private final Context context;
  /**
   * Held as the reference passed in, so later changes to that list show up on the next getCount or
   * getView.
   */
  List<RecipientEntry> viewers;

  public ViewerListAdapter(Context context, List<RecipientEntry> viewers) {
    this.context = context;
    this.viewers = viewers;
  }

  @Override
  public int getCount() {
    return viewers.size();
  }

  @Override
  public Object getItem(int arg0) {
    return viewers.get(arg0);
  }

  @Override
  public long getItemId(int arg0) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    ViewerHolder holder;
    // A row is inflated only when there is no recycled view, and its lookups are cached in the
    // tag. Recycled rows then skip findViewById.
    if (null == convertView) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.viewer_list_item, parent, false);

      holder = new ViewerHolder();

      holder.avatar = (AvatarImageView)convertView.findViewById(R.id.viewer_photo);
      holder.name = (TextView)convertView.findViewById(R.id.viewer_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewerHolder)convertView.getTag();
    }
    RecipientEntry entry = viewers.get(pos);
    holder.avatar.loadUrl(entry.address);
    holder.name.setText(entry.name);
    // Both branches are needed, because a recycled row may still carry the overlay state from the
    // entry it showed before.
    if (entry.favorite) {
      holder.avatar.startOverlay();
    } else {
      holder.avatar.stopOverlay();
    }

    return convertView;
  }

  private static class ViewerHolder {
    AvatarImageView avatar;
    TextView name;
  }

}
