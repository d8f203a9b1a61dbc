/*
 * Glide request listener that observes image loads without acting on them.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class NoOpImageListener implements RequestListener {
    /**
     * The adapter argument is accepted but not kept.
     */
    NoOpImageListener(PromotionAdapter promotionAdapter) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target target, boolean isFirstResource) {
        // Returning false from both callbacks leaves Glide to deliver the error or the image to
        // the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
            boolean isFirstResource) {
        return false;
    }
}
