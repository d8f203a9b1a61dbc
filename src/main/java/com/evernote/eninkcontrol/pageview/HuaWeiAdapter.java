/*
 * Binds a list of Document2 pages to RecyclerView rows, each inflated from the item_huawei layout
 * and holding one HuaWeiView. addItem appends one page and notifies only that insertion, while
 * setItems swaps the whole list and redraws every row. onBindViewHolder sets up the row's view and
 * attaches a PagePaintListener built from the adapter, the position and the holder.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.model.Document2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiAdapter extends RecyclerView.Adapter {

  /**
   * setItems replaces this with the caller's own list, not a copy, so later changes to that list
   * show up here without any notification.
   */
  List<Document2> items = new ArrayList<>();
  private Context context;

  @Override
  public int getItemCount() {
    return items.size();
  }

  public HuaWeiAdapter(Context context, StepCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  StepCallback callback;

  interface StepCallback {

  }

  public void addItem(Document2 item) {
    items.add(item);
    // After the add, the new item's index is size minus one; for example, a fourth item lands at
    // 3.
    notifyItemInserted(items.size() - 1);
  }

  public void setItems(List<Document2> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ViewHolder viewHolder = (ViewHolder) holder;
    // Finger support is set per view, so every bound holder gets it.
    viewHolder.huaWeiView.setSupportFinger(true);
    viewHolder.huaWeiView.setBackgroundColor(0xfff3ece2);
    viewHolder.huaWeiView.setPaintViewListener(new PagePaintListener(this, position, viewHolder));
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_huawei, parent, false);
    return new ViewHolder(view);
  }


  public static class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
      super(itemView);
      huaWeiView = itemView.findViewById(R.id.huaWeiView);
    }

    HuaWeiView huaWeiView;

  }

}
