/*
 * Toggles an album file's checked state when it is tapped and keeps the activity's selectedFiles
 * list in step with it, refusing new picks once maxCount is reached. After each accepted change it
 * refreshes the selected count and reports true to the caller's callback.
 */
package com.obnevio.album.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

class AlbumSelectListener implements album.callback2.ItemClickListener {

    final AlbumActivity activity;

    AlbumSelectListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumSelected(AlbumFile albumFile, album.callback2.ResultCallback resultCallback) {
        if (albumFile == null) {
            return;
        }
        if (albumFile.isChecked()) {
            // 状态:选中-->未选中
            // 1. 状态修改 选中--->不选中
            // 2. 数量变化
            if (activity.selectedFiles != null && activity.selectedFiles.size() > 0) {
                activity.selectedFiles.remove(albumFile);
            }
            albumFile.setChecked(false);

        } else {
            // 状态:未选中-->选中
            // 1. 状态修改 未选中--->选中
            // 2. 数量变化
            if (activity.selectedFiles != null && activity.selectedFiles.size() >= activity.maxCount) {
                ToastUtils.showResource(R.string.album_toast_max_9, android.widget.Toast.LENGTH_SHORT);
                return;
            }
            // Created lazily on the first pick.
            if (activity.selectedFiles == null) {
                activity.selectedFiles = new ArrayList<>();
            }

            albumFile.setChecked(true);
            activity.selectedFiles.add(albumFile);

        }
        // 更新数量显示
        AlbumActivity.updateSelectedCount(activity);

        resultCallback.onResult(true);
    }

}
