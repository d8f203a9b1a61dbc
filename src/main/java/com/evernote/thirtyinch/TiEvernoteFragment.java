/*
 * Connects an EvernoteFragment to ThirtyInch presenters. A TiFragmentDelegate gets this fragment
 * in all four of its provider roles, plus the PresenterSavior singleton, and is told about each
 * lifecycle step. Creation, start, destroy and state-save events reach the delegate after the
 * super call. View creation, stop and view destruction reach it before the super call. By default
 * provideView returns the fragment itself as the view, which requires the subclass to implement an
 * interface that extends TiView.
 */
package com.evernote.thirtyinch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BackstackReader;

import com.evernote.ui.EvernoteFragment;

import java.util.concurrent.Executor;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;
import net.grandcentrix.thirtyinch.internal.DelegatedTiFragment;
import net.grandcentrix.thirtyinch.internal.PresenterSavior;
import net.grandcentrix.thirtyinch.internal.TiFragmentDelegate;
import net.grandcentrix.thirtyinch.internal.TiLoggingTagProvider;
import net.grandcentrix.thirtyinch.internal.TiPresenterProvider;
import net.grandcentrix.thirtyinch.internal.TiViewProvider;
import net.grandcentrix.thirtyinch.internal.UiThreadExecutor;
import net.grandcentrix.thirtyinch.util.AnnotationUtil;

/**
 * Base fragment that forwards its lifecycle to a TiPresenter through presenterDelegate. Unless provideView
 * is overridden, the fragment itself is the view.
 */
public abstract class TiEvernoteFragment<P extends TiPresenter<V>, V extends TiView> extends EvernoteFragment
        implements DelegatedTiFragment, TiPresenterProvider<P>, TiLoggingTagProvider, TiViewProvider<V> {
    /**
     * Computed once during construction from the runtime class name and the identity hash, for
     * example "TaskFragment:TiFragment@1b6d3586". The delegate uses it as the logging tag.
     */
    private final String tag = getClass().getSimpleName() + ":TiFragment@" + Integer
            .toHexString(hashCode());

    /**
     * Created in a field initializer, so the delegate exists before onCreate and before any
     * lifecycle callback can reach it.
     */
    private final TiFragmentDelegate<P, V>
            presenterDelegate = new TiFragmentDelegate<>(this, this, this, this, PresenterSavior.getInstance());
    private final UiThreadExecutor
            executor = new UiThreadExecutor();

    @Override
    public final Executor getUiThreadExecutor() {
        return executor;
    }

    @Override
    public final Object getHostingContainer() {
        return getHost();
    }

    @Override
    public boolean isFragmentRemoving() {
        return isRemoving();
    }

    @Override
    public final boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public final boolean isFragmentDetached() {
        return isDetached();
    }

    @Override
    public String getLoggingTag() {
        return tag;
    }

    public final P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    @NonNull
    public V provideView() {
        // Looks for an interface on this class that extends TiView. No such interface, or finding
        // TiView itself, counts as a misconfiguration and throws. Otherwise the fragment is cast
        // unchecked to V.
        Class viewInterface = AnnotationUtil.getInterfaceOfClassExtendingGivenInterface(getClass(), TiView.class);

        if(viewInterface == null) {
            throw new IllegalArgumentException("This Fragment doesn't implement a TiView interface. This is the default behaviour. Override provideView() to explicitly change this.");
        }

        if(viewInterface.getSimpleName().equals("TiView")){
            throw new IllegalArgumentException("extending TiView doesn't make sense, it's an empty interface. This is the default behaviour. Override provideView() to explicitly change this.");
        }

        return (V) this;
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterDelegate.onCreate_afterSuper(savedInstanceState);
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The delegate is notified before the base class builds the view, so the presenter side is
        // prepared first.
        presenterDelegate.onCreateView_beforeSuper();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        presenterDelegate.onStart_afterSuper();
    }

    @CallSuper
    @Override
    public void onStop() {
        // The delegate is notified before super.onStop, so the presenter lets go of the view while
        // the fragment is still started.
        presenterDelegate.onStop_beforeSuper();
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenterDelegate.onDestroy_afterSuper();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // The presenter side is told the view is going away before the base class tears it down.
        presenterDelegate.onDestroyView_beforeSuper();
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate writes its state into outState after the base class has written its own.
        presenterDelegate.onSaveInstanceState_afterSuper(outState);
    }

    @Override
    public void setRetainInstance(boolean retain) {
        // Retaining the instance with true always throws, because presenter state is expected to
        // survive through the presenter instead. Passing false goes through to the base class.
        if (retain)
            throw new IllegalStateException(
                    "Retaining TiFragment is not allowed. setRetainInstance(true) should only be " + "used for headless" +
                            " Fragments. Move your state into the TiPresenter which survives recreation of TiFragment");
        else
            super.setRetainInstance(retain);
    }

    @Override
    public String toString() {
        // Gives output such as "TaskFragment@1b6d3586{presenter=TaskPresenter@4554617c}", or
        // presenter=null before a presenter exists.
        String presenter = (getPresenter() == null) ? "null" : getPresenter().getClass().getSimpleName() + "@" + Integer
                .toHexString(getPresenter().hashCode());
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{" + "presenter=" + presenter + '}';
    }

    @Override
    public boolean isFragmentInBackstack() {
        // An IllegalAccessError from BackstackReader is turned into false, so the fragment is then
        // treated as not being in the back stack.
        try {
            return BackstackReader.isInBackStack(this);
        } catch (IllegalAccessError x) {
            return false;
        }
    }
}
