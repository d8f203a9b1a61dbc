/*
 * Shows a grid of media files as square thumbnails, each with a check icon and a video mark. The
 * caller fills the list with setFiles and sets the click listener. Each bind sizes the cell from
 * itemSize, the column count and a margin resource. It then loads the thumbnail by display name
 * and attaches an ItemClickAction to the check icon. That action and its SelectResultCallback
 * reach back into itemClickListener and ItemViewHolder.checkBox, which is why those two members
 * have package visibility.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.EnumConverter;
import logging.Logger2;
import display.DisplayUtils;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.oldEverTask.R;

import album.callback2.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * SelectResultCallback uses this as its starting drawable value, before it picks the real
     * icon.
     */
    public static final int DEFAULT = 0;

    static {
        Logger2.getLogger(AlbumFileAdapter.class);
    }

    ItemClickListener itemClickListener;

    private Context context;

    private int columnCount;

    /**
     * Total pixel width shared by all columns of a row. It starts as the screen width in dp passed
     * through DisplayUtils.dpToPx, and setItemSize can replace it.
     */
    private float itemSize;

    private List<AlbumFile> albumFiles;


    public AlbumFileAdapter(Context context, int columnCount) {
        this.context = context;
        this.albumFiles = new ArrayList<>();
        this.columnCount = columnCount;
        itemSize = DisplayUtils.dpToPx(context, context.getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show here. It does not notify the adapter, so the caller must refresh the view afterwards. A
     * null argument throws.
     */
    public void setFiles(List<AlbumFile> files) {
        this.albumFiles.clear();
        this.albumFiles.addAll(files);
    }

    @Override
    public int getItemCount() {
        return albumFiles == null ? 0 : albumFiles.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The new size only applies when a cell is next bound. Cells already on screen keep their size
     * until they are rebound.
     */
    public void setItemSize(float segment) {
        itemSize = segment;
        Log.d("AlbumFileAdapter_set", itemSize + " ");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AlbumFile albumFile = albumFiles.get(position);
        // A null entry leaves the holder exactly as it was.
        if (albumFile == null) {
            return;
        }
        float segment = itemSize;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // 按列数平分宽度，item 为正方形
        ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
        // The cast applies to the difference, then integer division by columnCount follows. There
        // is one margin before each column and one after the last. With itemSize 1080, margin 8
        // and 4 columns: 1080 - 8*5 = 1040, and 1040 / 4 gives a 260 px square. A columnCount of 0
        // divides by zero.
        layoutParams.width = layoutParams.height = (int) (segment - (margin * (columnCount + 1))) / columnCount;
        holder.layout.setLayoutParams(layoutParams);
        EnumConverter.loadImage(holder.image, albumFile.getDisplayName());

        int checkedDrawable = albumFile.isChecked() ?
                R.drawable.vd_album_select :
                R.drawable.vd_album_unselect;
        holder.checkBox.setImageResource(checkedDrawable);
        // A new listener is made on each bind so that it captures this position's file and holder.
        holder.checkBox.setOnClickListener(
                new ItemClickAction(this, albumFile, viewHolder)
        );
        // Both branches set visibility because a reused holder may still show the mark from a
        // previous video.
        if (albumFile.isVideo()) {
            holder.videoMark.setVisibility(View.VISIBLE);
        } else {
            holder.videoMark.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.album_item_all_files, viewGroup, false);
        return new ItemViewHolder(view);
    }

    /**
     * checkBox has package visibility because SelectResultCallback redraws it after a selection
     * result.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView image;
        ImageView checkBox;
        private ImageView videoMark;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.album_item_layout);
            image = itemView.findViewById(R.id.album_item_imge);
            checkBox = itemView.findViewById(R.id.album_item_check_box);
            videoMark = itemView.findViewById(R.id.album_item_video_mark);
        }
    }
}
