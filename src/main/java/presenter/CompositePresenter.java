package presenter;

import androidx.annotation.NonNull;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One presenter made of several, kept in the order given: each step of the composite's lifecycle
 * (create, attach, detach, destroy) is handed on to every part with the same view.
 */
public class CompositePresenter<V extends TiView> extends TiPresenter<V> {

    private final List<TiPresenter> presenters;

    @SafeVarargs
    public CompositePresenter(TiPresenter<? extends TiView>... presenters) {
        this.presenters = Collections.unmodifiableList(Arrays.asList(presenters));
    }

    public List<TiPresenter> getPresenters() {
        return presenters;
    }

    @Override
    protected void onCreate() {
        for (TiPresenter presenter : presenters) {
            presenter.create();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onAttachView(@NonNull V view) {
        for (TiPresenter presenter : presenters) {
            presenter.attachView(view);
        }
    }

    @Override
    protected void onDetachView() {
        for (TiPresenter presenter : presenters) {
            presenter.detachView();
        }
    }

    @Override
    protected void onDestroy() {
        for (TiPresenter presenter : presenters) {
            presenter.destroy();
        }
    }
}
