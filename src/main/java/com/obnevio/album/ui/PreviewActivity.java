/*
 * Full-screen pager over the album files carried in a PreviewFile, letting the user flip pages and
 * toggle each file into the preview selection. onCreate reads the PreviewFile from the
 * "EXTRA_PREVIEW_IMAGES" extra, wires the toolbar, footer button and pager, and hands each event
 * to a small listener class that calls back into selectPage, updateSelectIcon and updateTitle.
 * previewFile is the shared state: its position tracks the visible page and its preview list holds
 * the current picks, which the done listener returns to the caller.
 */
package com.obnevio.album.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToolbarUtils;
import com.obnevio.album.adapter.PreviewAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.PreviewFile;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class PreviewActivity extends EvernoteFragmentActivity {
    
    protected static final Logger2 LOG = Logger2.getLogger(PreviewActivity.class);
    private Toolbar toolbar;
    private TextView finishButton;
    PreviewFile previewFile = null;
    private ViewPager viewPager;

    private TextView selectButton;

    /**
     * Called on every page change; the position is stored before the title is rebuilt so the
     * counter shows the new page, and position must index into getAlbumFiles().
     */
    static void selectPage(PreviewActivity activity, int position) {
        activity.previewFile.setPosition(position);
        AlbumFile imageFile = activity.previewFile.getAlbumFiles().get(position);
        activity.updateSelectIcon(imageFile);
        activity.updateTitle();
    }

    /**
     * Shows the checked or unchecked drawable at the start of the select button; a null file
     * leaves the icon unchanged.
     */
    final void updateSelectIcon(AlbumFile image) {
        if (image == null) {
            return;
        }
        Drawable drawable = getResources()
                .getDrawable(image.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect);
        selectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    final void updateTitle() {
        // Example: position 0 of 5 files gives the title "1/5"; the done button is formatted with
        // the preview list size and previewFile.getCount().
        toolbar.setTitle((previewFile.getPosition() + 1) + "/" + previewFile.getAlbumFiles().size());
        finishButton.setText(getString(R.string.album_done,
                previewFile.getPreviewFiles().size(),
                previewFile.getCount())
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_preview_activity);
        ToolbarUtils.applyWindowColors(this,
                getResources().getColor(R.color.album_bg_transparent_gray));
        previewFile = getIntent().getParcelableExtra("EXTRA_PREVIEW_IMAGES");
        if (previewFile == null) {
            previewFile = new PreviewFile();
        }
        toolbar = findViewById(R.id.preview_toolbar);
        finishButton = findViewById(R.id.preview_toolbar_btn_finish);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectButton = findViewById(R.id.preview_footer_btn_select);
        viewPager = findViewById(R.id.preview_view_pager);
        updateTitle();
        // 刚进来执行一次获取已选的图片
        AlbumFile image =
                previewFile.getAlbumFiles().get(previewFile.getPosition());
        updateSelectIcon(image);
        viewPager.addOnPageChangeListener(new PreviewPageChangeListener(this));
        toolbar.setNavigationOnClickListener(new PreviewBackClickListener(this));
        // 点击完毕
        finishButton.setOnClickListener(new PreviewDoneClickListener(this));
        // 选择按钮
        selectButton.setOnClickListener(new PreviewSelectClickListener(this));
        // 3.创建Adapter
        PreviewAdapter adapter = new PreviewAdapter(this, previewFile.getAlbumFiles());
        adapter.setOnItemClickListener(new PreviewItemClickListener(this));
        adapter.setOnItemLongClickListener(new PreviewItemLongClickListener(this));
        // 4.告诉ViewPager 多缓存几个界面
        if (adapter.getCount() > 3) {
            viewPager.setOffscreenPageLimit(3);
        } else if (adapter.getCount() > 2) {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(adapter);
        // 5.告诉ViewPager, 默认展示哪一页
        viewPager.setCurrentItem(previewFile.getPosition(), true);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

}
