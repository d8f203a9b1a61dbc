/*
 * Routes a PreferenceActivity's content, menu, title, configuration and lifecycle calls through
 * one AppCompatDelegate, made lazily. This lets AppCompat toolbars, widgets and theming work in a
 * class that already extends PreferenceActivity. Every override reaches the delegate only through
 * getDelegate(), so the first call of any of them creates it.
 */
package com.evernote.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * A PreferenceActivity that runs through an AppCompatDelegate, so its layouts get the AppCompat
 * widgets and theme (the settings screens put their own Toolbar in the layout).
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate() and kept for the activity's lifetime; the code never
     * reads this field directly.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before the delegate's onCreate and the platform's
        // onCreate run. Views inflated after that are then replaced by their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The delegate's onPostCreate runs after the platform's, once the content view exists.
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Content goes into the delegate's own decor view rather than straight into the window, so
        // the AppCompat layout wraps it.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The platform callback runs first, then the delegate's.
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes title changes to the delegate so the support action bar shows them too.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The delegate is stopped after the platform, and destroyed after it below in the same
        // order.
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Menu invalidation goes only to the delegate, which owns the support action bar's menu;
        // the platform's version is not called.
        getDelegate().invalidateOptionsMenu();
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // Makes a toolbar from the screen's own layout act as the support action bar.
        getDelegate().setSupportActionBar(toolbar);
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null second argument means no AppCompatCallback is passed to the delegate.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
