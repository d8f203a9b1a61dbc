// Stand-in for ThirtyInch (not served here): hands the delegate the view to attach.
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.NonNull;

import net.grandcentrix.thirtyinch.TiView;

public interface TiViewProvider<V extends TiView> {
    @NonNull
    V provideView();
}
