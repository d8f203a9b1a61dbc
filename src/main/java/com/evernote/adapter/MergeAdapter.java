/*
 * Merges several ListAdapters into one list, optionally putting a header row before each piece.
 * Pieces are kept sorted by position hint and are matched by tag. Each lookup walks the pieces in
 * order and subtracts each piece's size from the position until the position falls inside one. The
 * piece then gets that local index, shifted by one when its header is shown. Piece sizes and the
 * total count are cached until a child change or a local notify clears them.
 */
package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * an adapter that allows you to take an unlimited number of ListAdapters, and
 * present it as a single ListAdapter.
 */
public class MergeAdapter extends BaseAdapter
{
  protected final static Logger2      LOG = Logger2.forClass(MergeAdapter.class);

  /**
   * A single observer is registered on every child adapter, so any child change clears the caches
   * here.
   */
  private        DataObserver         observer;
  private        ArrayList<AdapterEntry> pieces;
  private        LayoutInflater          inflater;
  private        WeakReference<CountListener> countListener;

  protected boolean showHeaders;

  /**
   * -1 means the total has not been computed since the last invalidation.
   */
  private int cachedCount = -1;

  public MergeAdapter(Context ctx)
  {
    pieces = new ArrayList<AdapterEntry>();
    observer = new DataObserver();
    inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public static class SectionHeader {
    String headerText;
    boolean sticky;

    public SectionHeader(String header) {
      headerText = header;
      sticky = false;
    }

    public SectionHeader(String header, boolean sticky) {
      headerText = header;
      this.sticky = sticky;
    }
  }

  /**
   * Entries are equal by tag, so re-adding a tag replaces the old entry rather than adding a
   * second one. The list is copied, sorted by positionHint and swapped in whole, so loops over the
   * old list aren't disturbed. The replaced adapter is unregistered from the observer.
   */
  public void addAdapter(int positionHint, String tag, ListAdapter a)
  {
    a.registerDataSetObserver(observer);

    AdapterEntry newEntry = new AdapterEntry(positionHint, tag, a);

    ArrayList<AdapterEntry> newPieces = new ArrayList<AdapterEntry>(pieces);

    // indexOf uses AdapterEntry.equals, which compares only tags, so the hint and header of the
    // new entry replace the old ones.
    int index = newPieces.indexOf(newEntry);
    if (index != -1) {
      ListAdapter old = newPieces.get(index).adapter;
      if (old != a) {
        old.unregisterDataSetObserver(observer);
      }
      newPieces.set(index, newEntry);
    }
    else {
      newPieces.add(newEntry);
    }

    Collections.sort(newPieces);
    pieces = newPieces;

    notifyDataSetChanged();

    LOG.debug("addAdapter=" + a + " count=" + pieces.size(), null);

  }

  /**
   * Works like addAdapter, but the entry carries a header that is drawn only while showHeaders is
   * on.
   */
  public void addAdapterWithHeader(int positionHint, String tag, SectionHeader header, ListAdapter a)
  {
    a.registerDataSetObserver(observer);

    AdapterEntry newEntry = new AdapterEntry(positionHint, tag, header, a);

    ArrayList<AdapterEntry> newPieces = new ArrayList<AdapterEntry>(pieces);

    int index = newPieces.indexOf(newEntry);
    if (index != -1) {
      ListAdapter old = newPieces.get(index).adapter;
      if (old != a) {
        old.unregisterDataSetObserver(observer);
      }
      newPieces.set(index, newEntry);
    }
    else {
      newPieces.add(newEntry);
    }

    Collections.sort(newPieces);
    pieces = newPieces;

    notifyDataSetChanged();
    LOG.debug("addAdapter=" + a + " count=" + pieces.size(), null);

  }

  protected void invalidateCache()
  {
    for (AdapterEntry p : pieces) {
      p.cachedSize = -1;
      // headerShown is cleared too, because a sticky header depends on the sizes of earlier
      // pieces, which may have changed.
      p.headerShown = null;
    }
    cachedCount = -1;
  }

  public ListAdapter findAdapterByTag(String tag)
  {
    for (AdapterEntry entry : pieces) {
      // The tag must not be null, since equals is called on it.
      if (tag.equals(entry.tag)) {
        return entry.adapter;
      }
    }

    return null;
  }

  public int getCount()
  {
    // return the cached count if there is one
    if (cachedCount != -1) {
      return cachedCount;
    }

    int result = 0;

    for (AdapterEntry p : pieces) {
      result += p.getSize();
    }

    cachedCount = result;

    // The listener is told only when the total is recomputed, not on cached calls.
    if (countListener != null) {
      CountListener cl = countListener.get();
      if (cl != null) {
        cl.onCountChanged(result);
      }
    }

    return result;
  }

  public Object getItem(int position)
  {
    Object result = null;

    for (AdapterEntry p : pieces) {
      int size = p.getSize();
      if (position < size) {
        // The header row has no backing item, so local position 0 gives null and later rows shift
        // down by one. Example: a shown header over items A and B maps local positions 0, 1 and 2
        // to null, A and B.
        if (showHeaders && p.isHeaderShown()) {
          if (position == 0) {
            result = null;
          }
          else {
            result = p.adapter.getItem(position - 1);
          }
        }
        else {
          result = p.adapter.getItem(position);
        }
        break; // found it
      }
      else {
        // Moves into the next piece's local coordinates. A position past the last piece returns
        // null.
        position -= size;
      }
    }

    return (result);
  }

  /**
   * As in getItem, a shown header shifts rows by one; a header row or a position past the end
   * gives 0.
   */
  public long getItemId(int position)
  {
    long result = 0;

    for (AdapterEntry p : pieces) {
      int size = p.getSize();

      if (position < size) {
        if (showHeaders && p.isHeaderShown()) {
          if (position > 0) {
            result = p.adapter.getItemId(position - 1);
          }
        }
        else {
          result = p.adapter.getItemId(position);
        }
        break;
      }
      else {
        position -= size;
      }
    }

    return (result);
  }

  /**
   * Type 0 is reserved for headers when showHeaders is on; each earlier piece shifts the base by
   * its type count. Example: showHeaders on, the first piece has 2 types; an item in the second
   * piece gets 1 + 2 + its own type within that piece.
   */
  public int getItemViewType(int position)
  {
    int result = (showHeaders ? 1 : 0);

    for (AdapterEntry p : pieces) {
      int pieceSize = p.getSize();

      if (position < pieceSize) {
        if (showHeaders && p.isHeaderShown()) {
          if (position == 0) {
            result = 0;
            break;
          }
          else {
            result += p.adapter.getItemViewType(position - 1);
            break;
          }
        }
        else {
          result += p.adapter.getItemViewType(position);
          break;
        }
      }
      else {
        position -= pieceSize;
        result += p.adapter.getViewTypeCount();
      }
    }

    return (result);
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The merged position is stored on the parent before it is reduced to a local one.
    parent.setTag(R.id.tag_merge_adapter_position, position);
    View result = null;

    for (AdapterEntry p : pieces) {
      int pSize = p.getSize();

      if (position < pSize) {
        if (showHeaders && p.isHeaderShown()) {
          if (position == 0) {
            // A header view can be reused here because getItemViewType returns 0 for every header
            // row, so the list offers only header views as convertView for them.
            if (convertView == null) {
              convertView = inflater.inflate(R.layout.merge_adapter_header, parent, false);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText((p.header != null) ? p.header.headerText : null);

            result = convertView;
          }
          else {
            result = p.adapter.getView(position - 1, convertView, parent);
          }
        }
        else {
          result = p.adapter.getView(position, convertView, parent);
        }
        break;
      }
      else {
        position -= pSize;
      }
    }

    return (result);
  }

  public int getViewTypeCount()
  {
    // ListView needs at least one view type, so report 1 when there are no adapters.
    if (pieces.size() == 0)
      return 1;

    // add one for the header
    int result = (showHeaders ? 1 : 0);

    for (AdapterEntry piece : pieces) {
      result += piece.adapter.getViewTypeCount();
    }

    return (result);
  }

  /**
   * Returns the tag associated with the entry for the given position, or null
   * if the position is invalid.
   */

  public String getTagForPosition(int position)
  {
    String result = null;

    for (AdapterEntry p : pieces) {
      int pSize = p.getSize();

      if (position < pSize) {
        // Header rows count as part of their piece, so they return that piece's tag too.
        result = p.tag;
        break;
      }
      else {
        position -= pSize;
      }
    }

    return (result);
  }

  /**
   * Sums the sizes of the pieces before the given entry. If the entry is not in the list, this is
   * the total of all pieces.
   */
  protected int getPieceOffset(AdapterEntry adapterEntry)
  {
    int result = 0;

    for (AdapterEntry piece : pieces) {
      if (piece == adapterEntry)
        break;
      else {
        result += piece.getSize();
      }
    }

    return (result);
  }

  public void setCountListener(CountListener countListener)
  {
    // Held weakly so the adapter does not keep the listener alive.
    this.countListener = new WeakReference<CountListener>(countListener);
  }

  private class DataObserver extends DataSetObserver
  {
    public void onChanged()
    {
      invalidateCache();
      // Calls the BaseAdapter version, not the override. The override notifies every child
      // BaseAdapter, whose observers include this one, so it would recurse.
      MergeAdapter.super.notifyDataSetChanged();
    }

    public void onInvalidated()
    {
      MergeAdapter.this.notifyDataSetInvalidated();
    }
  }

  /**
   * Ordered by position hint but equal by tag, so sorting and the tag lookup in addAdapter use
   * different keys.
   */
  protected class AdapterEntry implements Comparable {
    int position;
    String tag;
    ListAdapter adapter;
    SectionHeader header;
    int cachedSize;
    Boolean headerShown = null;

    public AdapterEntry(int pos, String t, ListAdapter a) {
      position = pos;
      tag = t;
      adapter = a;
      header = null;
    }

    public AdapterEntry(int pos, String t, SectionHeader h, ListAdapter a) {
      position = pos;
      tag = t;
      adapter = a;
      header = h;
    }

    public int getSize() {
      if (cachedSize == -1) {
        // The header adds a row only when the piece has items, so an empty piece takes no rows.
        // Example: 3 items with a shown header give a size of 4, and 0 items give 0.
        if (showHeaders && isHeaderShown()) {
          cachedSize = adapter.getCount() + (adapter.getCount() > 0 ? 1 : 0);
        }
        else {
          cachedSize = adapter.getCount();
        }
      }

      return cachedSize;
    }

    public boolean isHeaderShown() {
      boolean result = true;

      if (header == null)
        result = false;
      else if (!header.sticky) {
        result = true;
      }
      else if (headerShown != null) {
        result = headerShown;
      }
      else {
        headerShown = (getPieceOffset(this) > 0);
        result = headerShown;
      }

      return (result);
    }

    @Override
    public int compareTo(@NonNull Object another)
    {
      // Subtraction can overflow for hints far apart in sign. Collections.sort is stable, so equal
      // hints keep their order in the list.
      return (position - ((AdapterEntry) another).position);
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
        return (true);
      else if (o == null || getClass() != o.getClass())
        return (false);

      AdapterEntry that = (AdapterEntry) o;

      return (tag != null ? tag.equals(that.tag) : that.tag == null);


    }

    @Override
    public int hashCode()
    {
      return (tag != null ? tag.hashCode() : 0);
    }


    @Override
    public String toString()
    {
      StringBuilder buf = new StringBuilder("ATM: ");

      buf.append("pos=").append(position)
          .append(" tag=").append(tag)
          .append(" headerText=").append(header != null ? header.headerText : null)
          .append(" adapterCount=").append(adapter != null ? adapter.getCount() : null);

      return (buf.toString());
    }
  }

  public void setShowHeaders(boolean show) {
    showHeaders = show;
    // Headers change piece sizes and view types, so the caches must be rebuilt.
    notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetChanged()
  {
    invalidateCache();
    super.notifyDataSetChanged();

    // A child's notify runs this adapter's DataObserver, which clears the caches again and
    // notifies this adapter's own observers.
    for (AdapterEntry p: pieces) {
      if (p.adapter != null && p.adapter instanceof BaseAdapter) {
        ((BaseAdapter)p.adapter).notifyDataSetChanged();
      }
    }

    // Cleared again because observers notified above may have called getCount and cached sizes
    // from before the children were refreshed.
    invalidateCache();
  }

  public interface CountListener {
    void onCountChanged(int count);
  }
}
