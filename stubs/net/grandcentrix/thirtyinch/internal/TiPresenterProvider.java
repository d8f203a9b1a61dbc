// Stand-in for ThirtyInch (not served here): hands the delegate a new presenter.
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.NonNull;

import net.grandcentrix.thirtyinch.TiPresenter;

public interface TiPresenterProvider<P extends TiPresenter<?>> {
    @NonNull
    P providePresenter();
}
