// Stand-in for ThirtyInch's fragment delegate (not served here): makes or recovers the fragment's presenter, attaches
// the view while the fragment is started, and destroys the presenter unless the activity is being recreated.
package net.grandcentrix.thirtyinch.internal;

import android.app.Activity;
import android.os.Bundle;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

public class TiFragmentDelegate<P extends TiPresenter<V>, V extends TiView> {
    private static final String PRESENTER_ID = "presenter_id";

    private final DelegatedTiFragment fragment;
    private final TiViewProvider<V> viewProvider;
    private final TiPresenterProvider<P> presenterProvider;
    private final TiLoggingTagProvider logTag;
    private final PresenterSavior savior;

    private P presenter;
    private String presenterId;

    public TiFragmentDelegate(DelegatedTiFragment fragment, TiViewProvider<V> viewProvider,
            TiPresenterProvider<P> presenterProvider, TiLoggingTagProvider logTag, PresenterSavior savior) {
        this.fragment = fragment;
        this.viewProvider = viewProvider;
        this.presenterProvider = presenterProvider;
        this.logTag = logTag;
        this.savior = savior;
    }

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    public void onCreate_afterSuper(Bundle savedInstanceState) {
        if (presenter == null && savedInstanceState != null) {
            presenterId = savedInstanceState.getString(PRESENTER_ID);
            presenter = (P) savior.recover(presenterId);
        }
        if (presenter == null) {
            presenter = presenterProvider.providePresenter();
            presenterId = null;
        }
        // ProfileBaseFragment provides no presenter of this kind; such a fragment runs without one.
        if (presenter != null) {
            presenter.create();
        }
    }

    public void onCreateView_beforeSuper() {
    }

    public void onStart_afterSuper() {
        final V view = viewProvider.provideView();
        fragment.getUiThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (presenter != null && !presenter.isDestroyed() && fragment.isFragmentAdded()) {
                    presenter.attachView(view);
                }
            }
        });
    }

    public void onStop_beforeSuper() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public void onDestroyView_beforeSuper() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public void onSaveInstanceState_afterSuper(Bundle outState) {
        if (presenter != null && !presenter.isDestroyed()) {
            presenterId = savior.save(presenter);
            outState.putString(PRESENTER_ID, presenterId);
        }
    }

    public void onDestroy_afterSuper() {
        Object host = fragment.getHostingContainer();
        boolean recreating = host instanceof Activity && ((Activity) host).isChangingConfigurations()
                && !fragment.isFragmentRemoving();
        if (presenter != null && !recreating) {
            savior.free(presenterId);
            presenter.destroy();
        }
    }

    @Override
    public String toString() {
        return logTag.getLoggingTag() + "{presenter=" + presenter + "}";
    }
}
