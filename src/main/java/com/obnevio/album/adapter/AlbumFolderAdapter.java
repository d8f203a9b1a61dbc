/*
 * Lists media folders. Each row shows the file count and name, a cover taken from the folder's
 * first file, and a radio button that reflects the folder's selected flag. Every holder gets a
 * FolderClickForwarder, which reads folderClickListener only at click time. So a listener set
 * after rows exist still receives clicks. Row clicks and radio-button clicks both report the
 * holder's adapter position.
 */
package com.obnevio.album.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.EnumConverter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import album.callback2.FolderClickListener;

public class AlbumFolderAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;

    /**
     * This is the caller's own list, held by reference. Changes to it show only after the caller
     * notifies the adapter.
     */
    private List<AlbumFolder> folders;


    FolderClickListener folderClickListener;

    public AlbumFolderAdapter(Context context, List<AlbumFolder> folders){
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    public void setOnFolderClickListener(FolderClickListener onFolderClickListener){
        this.folderClickListener = onFolderClickListener;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        int position = holder.getAdapterPosition();
        AlbumFolder folder = folders.get(position);
        holder.bind(folder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.album_dialog_folder_item, viewGroup, false);
        // Holders get the forwarder rather than the listener itself, so the listener can be set or
        // replaced at any time.
        FolderViewHolder holder = new FolderViewHolder(view, new FolderClickForwarder(this));
        return holder;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView cover;

        private TextView title;

        private AppCompatRadioButton checkBox;

        // item点击监听
        private FolderClickListener clickListener;

        FolderViewHolder(View itemView, FolderClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.cover = itemView.findViewById(R.id.iv_gallery_preview_image);
            this.title = itemView.findViewById(R.id.tv_gallery_preview_title);
            this.checkBox = itemView.findViewById(R.id.rb_gallery_preview_check);
            // The radio button and the whole row both route to the same onClick, so either one
            // reports the same position.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public void bind(AlbumFolder folder) {
            // The folder must hold at least one file: the cover comes from files.get(0), which
            // throws on an empty list.
            ArrayList<AlbumFile> files = folder.getFiles();
            // For a folder named Camera holding 3 files, the title reads "(3) Camera".
            title.setText(new StringBuilder()
                    .append("(")
                    .append(files.size())
                    .append(") ")
                    .append(folder.getName())
                    .toString());
            boolean checked = folder.isSelected();
            // The check state is set on every bind because holders are reused across folders.
            checkBox.setChecked(checked);
            EnumConverter.loadImage(
                    cover, files.get(0).getPath());
        }

        @Override
        public void onClick(View v) {
            // RecyclerView reports NO_POSITION here while the row's position is unknown, for
            // example during a removal, and that value is passed on unchanged.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
