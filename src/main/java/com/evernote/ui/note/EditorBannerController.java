/*
 * Builds a banner with only its editor section visible, adds it to a container, and drives it with
 * show and hide. show fills in the updated-note text, reveals both refresh buttons and slides the
 * container in. Either refresh button runs its optional callback and then slides the banner out.
 * hide animates first and resets every view to GONE only when the animation ends, through hideAll,
 * which lets the next show pass its already-showing check.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import animation.AnimationEndListener;

/**
 * Manages the display state of the editor banner.
 */
public class EditorBannerController {

    private final ViewGroup container;
    private final TextView editingUserView;
    private final TextView noteUpdatedView;
    private final View refreshNowView;
    private final View refreshLaterView;

    /**
     * Optional callbacks set by subclasses or same-package code; while one is null, its button
     * only hides the banner.
     */
    protected Runnable onRefreshNow;
    protected Runnable onRefreshLater;

    public EditorBannerController(ViewGroup container) {
        this.container = container;

        final EvernoteBanner banner = new EvernoteBanner(container.getContext());
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        banner.setEditorBannerVisibility(View.VISIBLE);

        editingUserView = banner.findViewById(R.id.editing_user);
        noteUpdatedView = banner.findViewById(R.id.note_updated);
        refreshNowView = banner.findViewById(R.id.refresh_now);
        refreshNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshNow != null) {
                    onRefreshNow.run();
                }
                hide();
            }
        });
        refreshLaterView = banner.findViewById(R.id.refresh_later);
        refreshLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshLater != null) {
                    onRefreshLater.run();
                }
                hide();
            }
        });
        // FrameLayout parameters: full width, and a height that wraps the banner's content.
        container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show(CharSequence noteUpdated) {
        final Animation slideInBottom = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_in_bottom);

        // Runs on every call, even when the banner is already showing and the method returns
        // below.
        ViewUtils.addBanner(container, null);

        // A repeat call while showing keeps the first text and drops the new noteUpdated until
        // hideAll resets the view.
        if (noteUpdatedView.getVisibility() == View.VISIBLE) {
            // Already showing
            return;
        }

        editingUserView.setVisibility(View.GONE);
        noteUpdatedView.setText(noteUpdated);
        noteUpdatedView.setVisibility(View.VISIBLE);
        refreshNowView.setVisibility(View.VISIBLE);
        refreshLaterView.setVisibility(View.VISIBLE);

        container.startAnimation(slideInBottom);
    }

    public void hide() {
        // After hideAll the container is GONE, so further hide calls return without animating.
        if (container.getVisibility() == View.GONE) {
            return;
        }

        final Animation slideOutBottom = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_out_bottom);
        slideOutBottom.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hideAll();
            }
        });
        container.startAnimation(slideOutBottom);
    }

    /**
     * Resets at once with no animation; it can be called directly when no slide-out is wanted.
     */
    public void hideAll() {
        container.setVisibility(View.GONE);
        editingUserView.setVisibility(View.GONE);
        noteUpdatedView.setVisibility(View.GONE);
        refreshNowView.setVisibility(View.GONE);
        refreshLaterView.setVisibility(View.GONE);
    }
}
