package com.evernote;

import android.content.Context;

import app.ui.ThemeHelper;
import io.reactivex.functions.Consumer;

/**
 * Applies the theme setting again each time the dark-theme preference changes (and once for its value at start).
 */
public class DarkThemeObserver implements Consumer<Boolean> {

    private Boolean lastValue;

    /**
     * The context is the application's; the theme is applied process-wide.
     */
    public DarkThemeObserver(Context context) {
    }

    @Override
    public void accept(Boolean useDarkTheme) {
        if (useDarkTheme.equals(lastValue)) {
            return;
        }
        lastValue = useDarkTheme;
        ThemeHelper.applyThemeSetting();
    }
}
