/*
 * Toggles the file on the current preview page in and out of the preview selection list, then
 * refreshes the select icon and the title, whose done button shows the selection size.
 */
package com.obnevio.album.ui;

import android.view.View;

import com.obnevio.album.bean.AlbumFile;

class PreviewSelectClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewSelectClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 选择
        AlbumFile imageFile =
                activity.previewFile.getAlbumFiles().get(activity.previewFile.getPosition());
        // A null entry at the current position is ignored and nothing is redrawn.
        if (imageFile != null) {
            if (imageFile.isChecked()) {
                // 选中--->未选中
                activity.previewFile.getPreviewFiles().remove(imageFile);
                imageFile.setChecked(false);
            } else {
                // 未选中--->选中
                imageFile.setChecked(true);
                activity.previewFile.getPreviewFiles().add(imageFile);

            }
            activity.updateSelectIcon(imageFile);
            activity.updateTitle();
        }
    }
}
