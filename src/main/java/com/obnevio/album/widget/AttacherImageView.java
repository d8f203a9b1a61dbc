/*
 * Image view that tells an attached PhotoViewAttacher to update whenever its drawable changes, so
 * zoom and pan state is recomputed for the new image; until setAttacher is called, drawable
 * changes behave as in a plain image view.
 */
package com.obnevio.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AttacherImageView extends AppCompatImageView {
    private PhotoViewAttacher attacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttacherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // PhotoView缩放和移动
        if (attacher != null) {
            attacher.update();
        }
    }
}
