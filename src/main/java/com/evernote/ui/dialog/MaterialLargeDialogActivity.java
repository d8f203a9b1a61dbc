/*
 * Large variant of the material dialog that uses a layout with a cover area above the content.
 * After the parent inflates that layout, onCreate inflates the cover stub once and keeps its frame
 * and SVG image. The setters then recolour the frame, fill the image from a raw resource or resize
 * it, so they rely on onCreate having found the stub.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {
    protected static final Logger2 LOGGER = Logger2.forClass(MaterialLargeDialogActivity.class);
    protected FrameLayout coverFrame;
    protected SvgImageView coverImage;
    protected ViewStub coverStub;

    @Override
    protected int getLayoutId() {
        return R.layout.material_large_dialog_layout;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The parent's onCreate inflates the layout from the overridden getLayoutId, so the stub
        // can be looked up right after.
        super.onCreate(bundle);
        ViewStub viewStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
        this.coverStub = viewStub;
        if (viewStub != null) {
            this.coverFrame = (FrameLayout) viewStub.inflate();
            this.coverImage = (SvgImageView) this.coverFrame.findViewById(R.id.dialog_cover_image);
            ImageView imageView = (ImageView) this.coverFrame.findViewById(R.id.dialog_cover_image_iv);
            // A ViewStub inflates only once and is replaced in the hierarchy, so the reference is
            // dropped after use.
            this.coverStub = null;
        }
    }

    protected void setCoverColor(int color) {
        this.coverFrame.setBackgroundColor(color);
        // A plain colour is set first, then the same colour and dpToPx(4.0f) are handed to
        // ViewUtils.setRoundedBackground.
        ViewUtils.setRoundedBackground(this.coverFrame, color, NetworkUtils.dpToPx(4.0f));
    }

    protected void setCoverResource(int resId) {
        this.coverImage.setVisibility(View.VISIBLE);
        this.coverImage.setRawResourceId(resId);
    }

    protected void setCoverWidth(int width) {
        ViewGroup.LayoutParams layoutParams = this.coverImage.getLayoutParams();
        if (layoutParams != null) {
            // The existing params are edited in place; when there are none, an error is logged and
            // the width is left unchanged.
            layoutParams.width = width;
        } else {
            LOGGER.error("Unable to set dialog cover image width as layout param is null", null);
        }
    }
}
