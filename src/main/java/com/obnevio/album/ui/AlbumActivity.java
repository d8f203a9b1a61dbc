/*
 * Shows a grid of the device's media with a folder picker, lets the user pick files, and returns
 * them. onCreate finds the views, wires the buttons and starts the media load; onMediaLoaded fills
 * the folder list and shows the all-files folder. selectedFiles is the shared selection: the
 * static helpers, used by the listener classes, read it, and a preview's result replaces it and
 * re-marks every file. The done button finishes with the selection, the toolbar's navigation
 * cancels.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import album.callback.AlbumReadCallback;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.album.adapter.AlbumFileAdapter;
import com.obnevio.album.adapter.AlbumFolderAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.bean.PreviewFile;
import com.obnevio.album.mvp.AlbumPresenter;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Picks up to EXTRA_MAX_COUNT images and videos from the device's media store, folder by folder, and
 * returns them as EXTRA_CHECKED_IMAGES. AlbumReadCallback reads them (see MediaReadTask).
 */
public class AlbumActivity extends EvernoteFragmentActivity implements AlbumPresenter {

    protected static final Logger2 LOG = Logger2.getLogger(AlbumActivity.class);
    /**
     * Used for both the grid's span count and the file adapter, so the two stay in step.
     */
    private static final int COLUMN_COUNT = 4;
    /**
     * Request code for the preview, checked in onActivityResult.
     */
    private static final int REQUEST_PREVIEW = 1;

    /**
     * Package visible so the listener classes of this package can read and change the selection.
     */
    ArrayList<AlbumFile> selectedFiles;
    /**
     * Upper bound of the selection, read from EXTRA_MAX_COUNT in onCreate.
     */
    int maxCount;
    private List<AlbumFolder> folders = new ArrayList<>();
    /**
     * The folder whose files the grid shows; onActivityResult redraws it after the preview.
     */
    private AlbumFolder currentFolder;
    private AlbumFileAdapter fileAdapter;
    private RecyclerView folderList;
    private TextView finishButton;
    private TextView folderButton;
    private TextView previewButton;

    /** Returns the selection, unless cancelled: then the given result code alone. */
    static void finishWithSelection(AlbumActivity activity, boolean cancelled, int cancelResult) {
        // Cancelling sets only the result code, with no data intent.
        if (cancelled) {
            activity.setResult(cancelResult);
        } else {
            Intent data = new Intent();
            // The result carries the selection list under EXTRA_CHECKED_IMAGES.
            data.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", activity.selectedFiles);
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    /** Shows the picked count on the done button; preview is offered only with a selection. */
    static void updateSelectedCount(AlbumActivity activity) {
        // Treats a null selection as 0 picked.
        int count = activity.selectedFiles == null ? 0 : activity.selectedFiles.size();
        // album_done takes the count and maxCount as its two format arguments.
        activity.finishButton.setText(activity.getString(R.string.album_done, count, activity.maxCount));
        activity.previewButton.setEnabled(count > 0);
    }

    /** Previews the picked files; the preview hands back its selection through onActivityResult. */
    static void openPreview(AlbumActivity activity) {
        // With nothing picked there is nothing to preview and no activity starts.
        if (activity.selectedFiles == null || activity.selectedFiles.isEmpty()) {
            return;
        }
        PreviewFile previewFile = new PreviewFile();
        previewFile.addAlbumFiles(new ArrayList<>(activity.selectedFiles));
        previewFile.addPreviewFiles(activity.selectedFiles);
        // Opens at the first picked file; setCount passes the cap on to the preview.
        previewFile.setPosition(0);
        previewFile.setCount(activity.maxCount);
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("EXTRA_PREVIEW_IMAGES", previewFile);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /** Shows the files of the folder at position and closes the folder list. */
    static void handleItemClick(AlbumActivity activity, int position) {
        // A position outside the folder list is ignored.
        if (position < 0 || position >= activity.folders.size()) {
            return;
        }
        activity.showFolder(activity.folders.get(position));
        activity.folderList.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        // Defaults to 9 when the caller sets no cap.
        maxCount = getIntent().getIntExtra("EXTRA_MAX_COUNT", 9);
        selectedFiles = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.album_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection(AlbumActivity.this, true, Activity.RESULT_CANCELED);
            }
        });
        // All views are found before updateSelectedCount and the load, since those use
        // finishButton, previewButton, folderList and fileAdapter.
        finishButton = findViewById(R.id.album_toolbar_btn_finish);
        finishButton.setOnClickListener(new AlbumDoneClickListener(this));
        previewButton = findViewById(R.id.album_footer_btn_preview);
        previewButton.setOnClickListener(new AlbumPreviewClickListener(this));
        folderButton = findViewById(R.id.album_footer_btn_folder);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap of the folder button toggles the folder list between shown and hidden.
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        RecyclerView fileList = findViewById(R.id.album_file_list);
        fileList.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        fileAdapter = new AlbumFileAdapter(this, COLUMN_COUNT);
        fileAdapter.setOnItemClickListener(new AlbumSelectListener(this));
        fileList.setAdapter(fileAdapter);

        folderList = findViewById(R.id.album_folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        updateSelectedCount(this);
        new AlbumReadCallback(this).loadMedia(this);
    }

    /** Shows the folders that the media read found, starting with the one of all files. */
    @Override
    public void onMediaLoaded(ArrayList<AlbumFolder> found, ArrayList<AlbumFile> checkedFiles) {
        folders = found;
        // Index 0 is the all-files folder; it is still shown below even when the folder list is
        // emptied.
        AlbumFolder all = folders.get(0);
        if (all.getFiles().isEmpty()) {
            // The folder list shows each folder's first file as its cover: an empty album lists none.
            folders = new ArrayList<>();
        }
        AlbumFolderAdapter folderAdapter = new AlbumFolderAdapter(this, folders);
        folderAdapter.setOnFolderClickListener(new AlbumItemClickListener(this));
        folderList.setAdapter(folderAdapter);

        // When the album is empty, all is no longer in folders, so no folder gets the selected
        // mark.
        showFolder(all);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of the preview request with data changes the selection.
        if (requestCode != REQUEST_PREVIEW || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PreviewFile previewFile = data.getParcelableExtra("EXTRA_PREVIEW_IMAGES");
        if (previewFile == null) {
            return;
        }
        // The preview may have unchecked files: the selection becomes what it kept.
        selectedFiles = new ArrayList<>(previewFile.getPreviewFiles());
        // contains matches by AlbumFile's equals, so a file kept in the preview is checked in
        // every folder that holds it and every other file is unchecked.
        for (AlbumFolder folder : folders) {
            for (AlbumFile file : folder.getFiles()) {
                file.setChecked(selectedFiles.contains(file));
            }
        }
        // Resets the grid's files so the new checked marks show.
        fileAdapter.setFiles(currentFolder.getFiles());
        updateSelectedCount(this);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    private void showFolder(AlbumFolder folder) {
        // Compares by identity, so only the given folder is marked selected.
        for (AlbumFolder each : folders) {
            each.setSelected(each == folder);
        }
        currentFolder = folder;
        folderButton.setText(folder.getName());
        fileAdapter.setFiles(folder.getFiles());
        // The folder list has no adapter until onMediaLoaded sets one; the redraw moves the
        // selection mark.
        if (folderList.getAdapter() != null) {
            folderList.getAdapter().notifyDataSetChanged();
        }
    }
}
