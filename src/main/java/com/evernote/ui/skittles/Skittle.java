package com.evernote.ui.skittles;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * The new-note button bar ("skittles") that a host activity attaches and a fragment drives: its
 * menu opens and collapses, the bar shows, hides and slides, and a pick is handed to the item
 * click listener.
 */
public interface Skittle {

    /**
     * Receives the picks of the skittle menu.
     */
    interface ItemClickListener {
        void onItemClick(View view, NoteType noteType);

        void onLongClick();
    }

    /**
     * Hands a pick to {@link #onSkittleClicked}; a long press does nothing.
     */
    abstract class SimpleItemClickListener implements ItemClickListener {
        public abstract void onSkittleClicked(View view, NoteType noteType);

        @Override
        public void onItemClick(View view, NoteType noteType) {
            onSkittleClicked(view, noteType);
        }

        @Override
        public void onLongClick() {
        }
    }

    void setItemClickListener(ItemClickListener listener);

    boolean isOpen();

    void setOpen(boolean open);

    void open(boolean animate);

    void collapse(boolean animate);

    void setExpanded(boolean expanded);

    boolean isVisible();

    void setVisible(boolean visible);

    void setVisible(boolean visible, boolean animate);

    void setVisibility(int visibility);

    void show();

    void hide();

    void slideIn();

    void slideOut();

    void restoreAndSlideIn();

    void setEnabled(boolean enabled);

    void setTutorialActive(boolean active);

    /** Whether the bar creates notes for the business account. */
    void setBusinessMode(boolean business);

    void refresh();

    int getMainButtonId();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    void saveState(Bundle outState);

    void restoreState(Bundle savedState);

    void restoreInstanceState(Bundle savedState);

    void onDestroy();
}
