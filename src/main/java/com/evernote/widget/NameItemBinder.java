/*
 * Binds rows that show a name and a business name. createHolder finds the name, business name and
 * business badge views. bind writes the item's two strings into whichever text views exist.
 * canReuse accepts any row tagged with a holder of this kind, but only when the binder was built
 * with view type 0.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import binding.ViewBinder;
import com.obnevio.oldEverTask.R;

public class NameItemBinder extends ViewBinder {

    public static class NameItemHolder {
        public TextView nameView;
        public TextView businessNameView;
        public View businessBadge;
    }

    public static class NameItem {
        public String name;
        public String businessName;
    }

    int viewType = 0;

    public NameItemBinder(int type) {
        viewType = type;
    }

    @Override
    protected Object createHolder(View convertView) {
        final NameItemHolder holder = new NameItemHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.businessNameView = (TextView) convertView.findViewById(R.id.business_name);
        holder.businessBadge = convertView.findViewById(R.id.business_badge);

        return holder;
    }

    @Override
    public boolean canReuse(View currentView) {
        // The holder stores no type, so the check uses the binder's own type: a binder built with
        // any nonzero type never reuses a row.
        return currentView != null
                && currentView.getTag() instanceof NameItemHolder
                && viewType == 0;
    }

    @Override
    protected void bind(Object holder0, Object item0) {
        final NameItemHolder holder = (NameItemHolder) holder0;
        final NameItem item = (NameItem) item0;

        if (holder.nameView != null){
            holder.nameView.setText(item.name);
        }

        // Either text view may be missing from the layout, and a missing one is skipped.
        if (holder.businessNameView != null) {
            holder.businessNameView.setText(item.businessName);
        }
    }

    @Override
    protected int getViewType() {
        return viewType;
    }

}
