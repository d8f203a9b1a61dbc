/*
 * Vertical list of page thumbnails backed by a PdfPageAdapter, which setPdfProducer creates around
 * the producer. Each constructor removes dividers and registers the view as its own click and
 * scroll listener. A click maps the row to a page number, passes it to the listener and moves the
 * highlight. Flinging turns thumbnail loading off, and when the fling ends the rows shown
 * meanwhile are bound. getAdapter unwraps the header wrapper so that callers can cast the result
 * to PdfPageAdapter.
 */
package com.evernote.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.ui.markup.MarkupPDFActivity;

import app.pdf.preview.PdfPageAdapter;

import producer.CanvasPaint;

public class PDFThumbnailListView extends ListView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    public interface ThumbnailListener
    {

    }

    /**
     * Must be a MarkupPDFActivity by click time, because onItemClick casts it to one.
     */
    private ThumbnailListener listener;

    public PDFThumbnailListView(Context context)
    {
        super(context);
        this.setDivider(null);
        this.setOnItemClickListener(this);
        this.setOnScrollListener(this);
    }

    private void highlightPage(int pageNumber, boolean highlight)
    {
        // Converts a page number to a child index among the visible rows: with one header and
        // first visible position 5, page 6 sits at child 2. Pages outside the visible rows have no
        // child and are left alone.
        int pos = pageNumber - (getFirstVisiblePosition() - getHeaderViewsCount());
        if (pos >= 0 && pos < getChildCount())
        {
            View p = getChildAt(pos);
            View content = p.findViewById(android.R.id.content);
            if (highlight)
                content.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            else
                content.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (this.listener != null)
        {
            // Row index without headers. When the adapter uses a page list, that row is mapped
            // through the list to the real page number.
            int pageNumber = position - getHeaderViewsCount();
            PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();

            if (adapter.getUseList())
                pageNumber = (Integer) adapter.getPageList().get(pageNumber);

            ((MarkupPDFActivity) this.listener).setPdfPage(pageNumber);

            setSelectedPage(pageNumber);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();

        if (adapter == null)
            return;

        //we are flinging!
        //if not, load the thumbnails
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
        {
            adapter.setThumbnailsEnabled(false);
        } else
        {
            // Only rows shown while thumbnails were disabled need binding. Header rows give a
            // negative index and are skipped.
            if (!adapter.isThumbnailsEnabled())
            {
                int start = getFirstVisiblePosition();
                int end = getLastVisiblePosition();
                for (; start <= end; start++)
                {
                    View v = getChildAt(start - getFirstVisiblePosition());
                    int index = start - getHeaderViewsCount();
                    if (index >= 0)
                        adapter.bindThumbnail(v, index);
                }
            }
            adapter.setThumbnailsEnabled(true);
        }
    }

    public void setListener(ThumbnailListener listener)
    {
        this.listener = listener;
    }

    public void setPdfProducer(CanvasPaint pdfProducer) throws Exception {
        PdfPageAdapter adapter = new PdfPageAdapter(this.getContext());
        adapter.setDataSource(pdfProducer);
        this.setAdapter(adapter);
    }

    public void setSelectedPage(int pageNumber)
    {
        PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
        if (adapter != null)
        {
            // The old page is read before the adapter is updated so its highlight can be cleared.
            // invalidateViews then redraws the rows from the adapter's new selection.
            int oldPage = adapter.getSelectedPage();
            adapter.setSelectedPage(pageNumber);
            highlightPage(oldPage, false);
            highlightPage(pageNumber, true);

            this.invalidateViews();
        }
    }

    @Override
    public ListAdapter getAdapter()
    {
        // A NullPointerException while unwrapping, as when no adapter is set, falls back to the
        // raw adapter.
        try
        {
            if (getHeaderViewsCount() == 0)
                return (PdfPageAdapter) super.getAdapter();
            else
                return (PdfPageAdapter) ((HeaderViewListAdapter) super.getAdapter()).getWrappedAdapter();
        } catch (NullPointerException e)
        {
            return super.getAdapter();
        }
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setDivider(null);
        this.setOnItemClickListener(this);
        this.setOnScrollListener(this);
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setDivider(null);
        this.setOnItemClickListener(this);
        this.setOnScrollListener(this);
    }

}
