/*
 * Supplies the rows of a page-thumbnail list for a PDF, where each row shows a thumbnail, a
 * one-based page number and a black background when it is the selected page. Rows cover pages 0 to
 * pageCount-1 directly or, when useList is set, map each row position through pageList to a page
 * index. setDataSource must run before rows are drawn, since it sets both pageCount and the source
 * thumbnails render from. None of the setters calls notifyDataSetChanged, so the caller does that
 * after changing them.
 */
package app.pdf.preview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cache2.BitmapCache;

import com.evernote.pdf.views.PDFThumbnailView;
import com.obnevio.oldEverTask.R;

import producer.CanvasPaint;

import java.util.List;

import producer.FileBacked;

public class PdfPageAdapter extends BaseAdapter {
    /**
     * Taken from the data source in setDataSource; it is the row count only when useList is false.
     */
    private int pageCount;
    /**
     * A page index, not a row position, so in list mode it is compared after mapping.
     */
    private int selectedPage;
    private final Context context;
    private CanvasPaint dataSource;
    private boolean useList;
    private boolean thumbnailsEnabled;
    private List<Integer> pageList;
    private BitmapCache thumbnailCache;

    public PdfPageAdapter(Context context) {
        this.context = context;
        // One cache is created per adapter and handed to every thumbnail view it binds.
        this.thumbnailCache = new BitmapCache(context);
        this.thumbnailsEnabled = true;
    }

    public Context getContext() {
        return this.context;
    }

    public List<Integer> getPageList() {
        return this.pageList;
    }

    public CanvasPaint getDataSource() {
        return this.dataSource;
    }

    public int getSelectedPage() {
        return this.selectedPage;
    }

    public boolean getUseList() {
        return this.useList;
    }

    @Override
    public int getCount() {
        // In list mode the count follows pageList, and a null list gives zero rows.
        if (this.useList) {
            return this.pageList == null ? 0 : this.pageList.size();
        }

        return this.pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given, clears its old thumbnail, binds the new one, then
     * labels and highlights the row by its page index.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View container;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.skchk_pdf_page_preview, parent, false);
        }

        PDFThumbnailView background = (PDFThumbnailView) convertView.findViewById(android.R.id.background);

        if (background != null) {
            Drawable existingDrawable = background.getDrawable();

            if (existingDrawable != null) {
                // drop the recycled image but keep the view at its size
                background.setImageDrawable(null);
                // The emptied view takes the old drawable's width and height, so a 120x160
                // drawable leaves a 120x160 view.
                Rect bounds = existingDrawable.getBounds();

                background.setLayoutParams(new FrameLayout.LayoutParams(bounds.width(), bounds.height()));
            }
        }

        if (this.thumbnailsEnabled) {
            // Gets the row position, because bindThumbnail maps it through pageList itself;
            // mapping before this call would map it twice.
            bindThumbnail(convertView, position);
        }

        if (this.useList) {
            position = this.pageList.get(position);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(position + 1));
        container = convertView.findViewById(android.R.id.content);

        // With pageList [4, 9], row 1 shows label 10 and is highlighted when selectedPage is 9.
        if (position == this.selectedPage) {
            container.setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
        } else {
            container.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
        }

        convertView.setTag(container);

        return convertView;
    }

    public boolean isThumbnailsEnabled() {
        return this.thumbnailsEnabled;
    }

    public void bindThumbnail(View container, int position) {
        if (this.useList) {
            position = this.pageList.get(position);
        }

        PDFThumbnailView background = (PDFThumbnailView) container.findViewById(android.R.id.background);

        if (background == null) {
            return;
        }

        background.setCache(this.thumbnailCache);
        background.displayPage(this.dataSource, position);
    }

    public void setUseList(boolean useList) {
        this.useList = useList;
    }

    public void setPageList(List<Integer> pageList) {
        this.pageList = pageList;
    }

    public void setThumbnailsEnabled(boolean enabled) {
        this.thumbnailsEnabled = enabled;
    }

    /**
     * A source that is not FileBacked throws ClassCastException after dataSource is already
     * replaced, leaving pageCount at its old value.
     */
    public void setDataSource(CanvasPaint dataSource) throws Exception {
        this.dataSource = dataSource;
        this.pageCount = ((FileBacked) dataSource).getPageCount();
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }
}
