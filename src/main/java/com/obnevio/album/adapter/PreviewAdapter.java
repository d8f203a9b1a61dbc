/*
 * Builds each page on demand: it inflates a preview layout, loads the file's path into an
 * AttacherImageView, and wraps the view in a PhotoViewAttacher. The attacher sends tap and
 * long-press events back to this adapter, which forwards them to the registered listeners. The
 * page view itself is the key returned by instantiateItem, and isViewFromObject and destroyItem
 * both rely on that. Files are read by position from the caller's list.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.ui.EnumConverter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.widget.AttacherImageView;
import com.obnevio.oldEverTask.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager of full-size previews with zoom support. Taps come through the attacher callback onViewTap(), and
 * long presses through onLongClick.
 */
public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

    private List<AlbumFile> files;

    private Context context;
    private View.OnClickListener clickListener;

    /**
     * A long press calls this listener's onClick, since its type is a click listener.
     */
    private View.OnClickListener longClickListener;

    public PreviewAdapter(Context context, List<AlbumFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(View.OnClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without a parent and added to the container further down.
        View view = View.inflate(context, R.layout.layout_album_preview_item, null);
        AttacherImageView image = view.findViewById(R.id.album_preview_image);
        EnumConverter.loadImage(image, files.get(position).getPath());
        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
        attacher.setOnViewTapListener(this);
        attacher.setOnLongClickListener(this);
        image.setAttacher(attacher);
        ImageView videoMarker = view.findViewById(R.id.album_preview_video_mark);
        // The marker is only ever made visible. For other files it keeps the visibility set in the
        // layout, since every page is freshly inflated.
        if (files.get(position).isVideo()) {
            videoMarker.setVisibility(View.VISIBLE);
        }
        // The PagerAdapter contract requires the page to be added to the container before
        // instantiateItem returns.
        container.addView(view);
        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a listener handled the long press. Returning false lets the event
        // go on to other handlers.
        if (longClickListener != null) {
            longClickListener.onClick(v);
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A plain identity check is enough because instantiateItem returns the page view itself as
        // the key.
        return view == object;
    }

}
