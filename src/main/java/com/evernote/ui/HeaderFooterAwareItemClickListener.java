package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Item click listener that ignores header and footer rows and reports adapter positions.
 *
 */

public abstract class HeaderFooterAwareItemClickListener implements AdapterView.OnItemClickListener{

    private ListView listView;

    public HeaderFooterAwareItemClickListener(ListView listView){
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        // For example, 10 rows with 2 headers and 1 footer give 7 real items at positions 2 to 8.
        int itemCount = listView.getCount() - footerCount - headerCount;
        // Header and footer clicks are dropped without calling the subclass.
        if(position < headerCount || position >= (itemCount+headerCount)) {
            //click on one of the list headers or footers
            return;
        } else {
            // Turns the list position into an adapter index that starts at 0 after the headers.
            final int adapterPos = position - headerCount;
            onValidItemClick(itemView, adapterPos, id);
        }
    }

    protected abstract void onValidItemClick(View view, int adapterViewPos, long id);
}
