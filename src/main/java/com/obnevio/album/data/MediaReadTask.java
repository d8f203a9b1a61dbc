/*
 * Reads images, videos or both from the media store on a background thread and turns each row that
 * passes the params' filters into an AlbumFile. doInBackground calls read once per table, sharing
 * one all-files folder and one bucket map, so each file object sits in the all folder and, when it
 * has a bucket, in that bucket's folder too. onPostExecute then runs on the main thread, collects
 * the checked files from the all folder and hands both lists to the callback.
 */
package com.obnevio.album.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger2;

/**
 * Reads the device's media off the main thread and hands the folders to its callback: one folder of all files,
 * newest first, followed by one folder per bucket. The function names what is read: 0 images, 1 videos, 2 both.
 * Each file's display name holds its content uri and its path the file path; the given checked files come back
 * checked.
 */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    protected static final Logger2 LOG = Logger2.getLogger(MediaReadTask.class);

    /**
     * Called once, from onPostExecute, on the main thread.
     */
    public interface Callback {
        void onMediaReady(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles);
    }

    private final int function;
    private final ArrayList<AlbumFile> checkedFiles;
    private final MediaReadParams params;
    private final Callback callback;

    public MediaReadTask(int function, ArrayList<AlbumFile> checkedFiles, MediaReadParams params, Callback callback) {
        this.function = function;
        // A null list becomes empty, so read can call contains on it without a check.
        this.checkedFiles = checkedFiles == null ? new ArrayList<>() : checkedFiles;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
        AlbumFolder all = new AlbumFolder();
        all.setName(params.context.getString(R.string.album_all_files));
        // Keyed by bucket name in first-seen order; images are read before videos, so an image and
        // a video of the same bucket share one folder, listed where the bucket first appeared.
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        // For example function 2 passes both tests and reads both tables; 0 skips the video read,
        // 1 skips this one.
        if (function != 1) {
            read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, all, buckets);
        }
        if (function != 0) {
            read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, all, buckets);
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(buckets.values());
        // Sorts by AlbumFile's natural order, folder by folder, after both tables are read so
        // images and videos mix.
        for (AlbumFolder folder : folders) {
            Collections.sort(folder.getFiles());
        }
        return folders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> folders) {
        ArrayList<AlbumFile> checked = new ArrayList<>();
        // The all folder holds every file read, so each checked file is found there once, with no
        // duplicates from the bucket folders.
        for (AlbumFile file : folders.get(0).getFiles()) {
            if (file.isChecked()) {
                checked.add(file);
            }
        }
        callback.onMediaReady(folders, checked);
    }

    private void read(Uri table, int mediaType, AlbumFolder all, Map<String, AlbumFolder> buckets) {
        // Only videos have a duration column on every version.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION};
        if (mediaType != 2) {
            // Keeps columns 0 to 7 and drops DURATION at index 8, so for images the duration is
            // never read and stays 0.
            projection = Arrays.copyOf(projection, 8);
        }
        // The query may return null, which the loop condition treats as no rows; the try closes
        // the cursor either way.
        try (Cursor cursor = params.context.getContentResolver().query(table, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long duration = mediaType == 2 ? cursor.getLong(8) : 0;
                // Columns 6 and 7 are size and mime type; a rejected row builds no file.
                if (!params.shows(cursor.getLong(6), cursor.getString(7), duration)) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setDisplayName(ContentUris.withAppendedId(table, cursor.getLong(0)).toString());
                file.setPath(cursor.getString(1));
                file.setDateAdded(cursor.getLong(2));
                file.setWidth(cursor.getFloat(4));
                file.setHeight(cursor.getFloat(5));
                file.setDuration(duration);
                file.setMediaType(mediaType);
                // Matches by AlbumFile's equals, so a file given as checked comes back checked
                // when it equals the new object.
                file.setChecked(checkedFiles.contains(file));
                all.addFile(file);
                String bucket = cursor.getString(3);
                // A file with no bucket name appears only in the all folder.
                if (bucket != null) {
                    AlbumFolder folder = buckets.get(bucket);
                    if (folder == null) {
                        folder = new AlbumFolder();
                        folder.setName(bucket);
                        buckets.put(bucket, folder);
                    }
                    folder.addFile(file);
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the album is shown empty.
            LOG.warn("read(): no access to media " + table, e);
        }
    }
}
