package com.evernote.ui.skittles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.NoteLauncher;
import com.obnevio.common.views.CreateNoteView;
import com.obnevio.oldEverTask.R;

import java.util.List;

/**
 * Attaches the create-note view to a host container and drives it as the {@link Skittle} of the
 * fragment on screen: the menu opens and collapses, the bar slides in and out, and picks go to the
 * fragment's listener, or start the new note themselves while no listener is set.
 */
public class SkittlesController implements Skittle {

    private static final String STATE_OPEN = "SkittlesController.OPEN";
    private static final String STATE_VISIBLE = "SkittlesController.VISIBLE";
    private static final long SLIDE_DURATION = 200L;

    /**
     * Button ids of the skittle slots, in menu order.
     */
    private static final int[] SKITTLE_IDS = {R.id.skittle_0, R.id.skittle_1, R.id.skittle_2, R.id.skittle_3, R.id.skittle_4};

    private CreateNoteView createNoteView;
    private ItemClickListener itemClickListener;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean tutorialActive;
    private boolean businessMode;

    /**
     * Picks go to the fragment's listener; without one the new note is started here, as the
     * create-note view would do.
     */
    private final ItemClickListener forwardingListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, NoteType noteType) {
            if (!enabled) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, noteType);
                return;
            }
            Context context = view.getContext();
            Intent intent = createIntent(context, new Intent(), noteType, true, false);
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        @Override
        public void onLongClick() {
            if (enabled && itemClickListener != null) {
                itemClickListener.onLongClick();
            }
        }
    };

    /**
     * Builds the launch intent for a new note of the given type; null when the type has none.
     */
    public static Intent createIntent(Context context, Intent intent, NoteType noteType, boolean fromSkittle, boolean interceptBack) {
        return NoteLauncher.INSTANCE.buildNewNoteIntent(context, intent, noteType, fromSkittle, null, null);
    }

    /**
     * How many skittles can be enabled at once.
     */
    public static int getSkittleCount() {
        return SKITTLE_IDS.length;
    }

    /**
     * The button id of the given type's skittle, or {@link View#NO_ID} when the type has no slot.
     */
    public static int getSkittleIdFor(NoteType noteType) {
        List<NoteType> types = NoteType.getNotetypeDefaultConfig();
        int index = types.indexOf(noteType);
        return index >= 0 && index < SKITTLE_IDS.length ? SKITTLE_IDS[index] : View.NO_ID;
    }

    /**
     * Puts the create-note view into the container, moving it out of an earlier one.
     */
    public void attach(Activity activity, ViewGroup container) {
        if (createNoteView == null) {
            createNoteView = new CreateNoteView(activity);
            createNoteView.setItemClickListener(forwardingListener);
            createNoteView.setIsBusiness(businessMode);
        } else if (createNoteView.getParent() instanceof ViewGroup) {
            ((ViewGroup) createNoteView.getParent()).removeView(createNoteView);
        }
        container.addView(createNoteView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createNoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CreateNoteView getCreateNoteView() {
        return createNoteView;
    }

    /**
     * The button that opens the menu, where tutorial prompts point.
     */
    public View getAnchorView() {
        return createNoteView == null ? null : createNoteView.findViewById(getMainButtonId());
    }

    @Override
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean isOpen() {
        if (createNoteView == null) {
            return false;
        }
        View menu = createNoteView.findViewById(R.id.bg_view_crate_note_parent);
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOpen(boolean open) {
        if (createNoteView == null || open == isOpen() || (open && !enabled)) {
            return;
        }
        if (open) {
            createNoteView.showMenu();
        } else {
            createNoteView.hideMenu();
        }
    }

    @Override
    public void open(boolean animate) {
        setOpen(true);
    }

    @Override
    public void collapse(boolean animate) {
        setOpen(false);
    }

    public void collapse() {
        collapse(true);
    }

    public boolean isCollapsed() {
        return !isOpen();
    }

    @Override
    public void setExpanded(boolean expanded) {
        setOpen(expanded);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisible(boolean visible, boolean animate) {
        if (!animate) {
            setVisible(visible);
        } else if (visible) {
            restoreAndSlideIn();
        } else {
            slideOut();
        }
    }

    public void updateVisibility(boolean visible, boolean animate) {
        setVisible(visible, animate);
    }

    @Override
    public void setVisibility(int visibility) {
        visible = visibility == View.VISIBLE;
        if (!visible) {
            collapse(false);
        }
        if (createNoteView != null) {
            stopAnimation();
            createNoteView.setTranslationY(0f);
            createNoteView.setVisibility(visibility);
        }
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    @Override
    public void slideIn() {
        if (createNoteView == null) {
            return;
        }
        visible = true;
        createNoteView.setVisibility(View.VISIBLE);
        createNoteView.animate().translationY(0f).setDuration(SLIDE_DURATION)
                .setListener(new AnimationCleanupListener(this, createNoteView, createNoteView));
    }

    /**
     * Moves the bar below its container; it stays laid out so that it can slide back.
     */
    @Override
    public void slideOut() {
        if (createNoteView == null) {
            return;
        }
        visible = false;
        collapse(false);
        createNoteView.animate().translationY(createNoteView.getHeight()).setDuration(SLIDE_DURATION)
                .setListener(new AnimationCleanupListener(this, createNoteView, createNoteView));
    }

    @Override
    public void restoreAndSlideIn() {
        if (createNoteView == null) {
            return;
        }
        if (createNoteView.getVisibility() != View.VISIBLE) {
            createNoteView.setTranslationY(createNoteView.getHeight());
        }
        slideIn();
    }

    public void stopAnimation() {
        if (createNoteView != null) {
            createNoteView.animate().cancel();
            createNoteView.clearAnimation();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            collapse(false);
        }
        if (createNoteView != null) {
            createNoteView.setEnabled(enabled);
            View button = createNoteView.findViewById(getMainButtonId());
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * A tutorial step points into the menu, so the menu is opened for it.
     */
    @Override
    public void setTutorialActive(boolean active) {
        tutorialActive = active;
        if (active) {
            setOpen(true);
        }
    }

    @Override
    public void setBusinessMode(boolean business) {
        businessMode = business;
        if (createNoteView != null) {
            createNoteView.setIsBusiness(business);
        }
    }

    /**
     * Applies the kept state to the view again, after the list or the host changed.
     */
    @Override
    public void refresh() {
        if (createNoteView == null) {
            return;
        }
        if (!enabled && !tutorialActive) {
            collapse(false);
        }
        createNoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getMainButtonId() {
        return R.id.ic_view_crate_note_arrow_menu;
    }

    /**
     * Back closes an open menu and is consumed; other keys pass on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpen()) {
            setOpen(false);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (createNoteView != null) {
            createNoteView.requestLayout();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean(STATE_OPEN, isOpen());
        outState.putBoolean(STATE_VISIBLE, visible);
    }

    @Override
    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        setVisible(savedState.getBoolean(STATE_VISIBLE, visible));
        setOpen(savedState.getBoolean(STATE_OPEN, false));
    }

    @Override
    public void restoreInstanceState(Bundle savedState) {
        restoreState(savedState);
    }

    @Override
    public void onDestroy() {
        itemClickListener = null;
        if (createNoteView != null) {
            stopAnimation();
            if (createNoteView.getParent() instanceof ViewGroup) {
                ((ViewGroup) createNoteView.getParent()).removeView(createNoteView);
            }
            createNoteView = null;
        }
    }
}
