package com.evernote.ui;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen with its own toolbar: the toolbar, whether it casts a shadow, and what its menu items do.
 */
public interface ActionBarInterface extends Toolbar.OnMenuItemClickListener {

    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();
}
