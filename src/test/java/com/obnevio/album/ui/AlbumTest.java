/*
 * Checks that the album screen lists media read from the device's media store and returns the file
 * the user picks. A nested content provider answers the images query with one camera photo and
 * every other query with an empty cursor. The test registers it under the media store authority
 * before the album opens, polls until files load, counts files and folders, and ticks the first
 * file. Finishing should then give an OK result whose checked-images list holds that photo's path.
 */
package com.obnevio.album.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The album reads the device's media (AlbumReadCallback, MediaReadTask) and hands back the picked one. */
@RunWith(AppTestRunner.class)
public class AlbumTest {

    /** The device's media store, holding one photo of the camera's bucket and no video. */
    public static class MediaStoreWithOnePhoto extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver will route queries to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for;
            // MatrixCursor.addRow throws if the row's eight values do not match that column count,
            // and the values land in projection order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the images URI gets a row, so a video query returns an empty cursor with the
            // same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{7, "/sdcard/DCIM/Camera/sea.jpg", 1700000000, "Camera", 640, 480, 2048,
                        "image/jpeg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing, because the album only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void showsTheDevicesPhotoAndHandsItBack() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Creating it with this ProviderInfo attaches it to the media store authority, so the
        // album's resolver queries reach this class.
        Robolectric.buildContentProvider(MediaStoreWithOnePhoto.class).create(media);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("EXTRA_MAX_COUNT", 1)).setup().get();
        RecyclerView files = album.findViewById(R.id.album_file_list);
        RecyclerView folders = album.findViewById(R.id.album_folder_list);
        // Media is read asynchronously, so the test polls until the file list has at least one
        // item.
        SignedIn.runUntil(() -> files.getAdapter().getItemCount() > 0);

        // all files, then the camera's bucket
        assertEquals(1, files.getAdapter().getItemCount());
        // Two folders: one that holds all files and one for the "Camera" bucket of the single
        // photo.
        assertEquals(2, folders.getAdapter().getItemCount());
        files.measure(0, 0);
        // Measuring and laying out make the RecyclerView create its child views; without this,
        // getChildAt(0) returns null.
        files.layout(0, 0, 1000, 1000);
        files.getChildAt(0).findViewById(R.id.album_item_check_box).performClick();
        album.findViewById(R.id.album_toolbar_btn_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<AlbumFile> picked = shadowOf(album).getResultIntent().getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
        // The picked file keeps the path the provider returned for it.
        assertEquals("/sdcard/DCIM/Camera/sea.jpg", picked.get(0).getPath());
    }
}
