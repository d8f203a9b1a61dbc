package com.evernote.thirtyinch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.BackstackReader;

import ck.b_2;

import com.evernote.ui.EvernoteFragment;

import java.util.concurrent.Executor;

import wj.TiPresenter;
import wj.TiView;

import zj.c;
import zj.e_2;
import zj.k_2;
import zj.l_2;
import zj.m_2;

/**
 * Base fragment that forwards its lifecycle to a TiPresenter through presenterDelegate. Unless X0
 * is overridden, the fragment itself is the view.
 */
public abstract class TiEvernoteFragment<P extends TiPresenter<V>, V extends TiView> extends EvernoteFragment
        implements c, m_2<P>, l_2, zj.o<V> {
    /**
     * Built once from class name and identity hash, for example "NoteFragment:TiFragment@1a2b3c".
     */
    private final String tag = getClass().getSimpleName() + ":TiFragment@" + Integer
            .toHexString(hashCode());

    private final k_2<P, V>
            presenterDelegate = new k_2<>(this, this, this, this, e_2.b());
    private final zj.p
            executor = new zj.p();

    @Override
    public final Executor L() {
        return executor;
    }

    @Override
    public final Object N0() {
        return getHost();
    }

    @Override
    public boolean O() {
        return isRemoving();
    }

    @Override
    public final boolean x() {
        return isAdded();
    }

    @Override
    public final boolean q1() {
        return isDetached();
    }

    @Override
    public String I() {
        return tag;
    }

    /**
     * May return null; toString checks for that case.
     */
    public final P getPresenter() {
        return presenterDelegate.f();
    }

    /**
     * Default view lookup. The subclass must implement an interface that extends TiView. It throws
     * if none is found or if the one found is TiView itself. The cast to V is unchecked.
     */
    @Override
    @NonNull
    public V X0() {
        Class viewInterface = b_2.a(getClass(), TiView.class);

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
        presenterDelegate.j(savedInstanceState);
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The delegate is called before super builds the view.
        presenterDelegate.i();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onStart() {
        // The delegate runs after super on start and before super on stop. This keeps its
        // callbacks inside the started period.
        super.onStart();
        presenterDelegate.n();
    }

    @CallSuper
    @Override
    public void onStop() {
        presenterDelegate.o();
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenterDelegate.l();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // On view teardown the delegate runs before super. On destroy it runs after super.
        presenterDelegate.k();
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate writes its state into outState after super has written the fragment's own
        // state.
        super.onSaveInstanceState(outState);
        presenterDelegate.m(outState);
    }

    @Override
    public void setRetainInstance(boolean retain) {
        // Retaining throws; only false is passed on to the framework.
        if (retain)
            throw new IllegalStateException(
                    "Retaining TiFragment is not allowed. setRetainInstance(true) should only be " + "used for headless" +
                            " Fragments. Move your state into the TiPresenter which survives recreation of TiFragment");
        else
            super.setRetainInstance(retain);
    }

    @Override
    public String toString() {
        String presenter = (getPresenter() == null) ? "null" : getPresenter().getClass().getSimpleName() + "@" + Integer
                .toHexString(getPresenter().hashCode());
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{" + "presenter=" + presenter + '}';
    }

    @Override
    public boolean S0() {
        try {
            // If the back stack read throws IllegalAccessError, the fragment is treated as not in
            // the back stack.
            return BackstackReader.isInBackStack(this);
        } catch (IllegalAccessError x) {
            return false;
        }
    }
}
