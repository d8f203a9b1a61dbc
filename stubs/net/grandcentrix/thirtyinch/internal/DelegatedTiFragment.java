// Stand-in for ThirtyInch (not served here): what the fragment delegate asks of its fragment.
package net.grandcentrix.thirtyinch.internal;

import java.util.concurrent.Executor;

public interface DelegatedTiFragment {
    Executor getUiThreadExecutor();

    Object getHostingContainer();

    boolean isFragmentAdded();

    boolean isFragmentDetached();

    boolean isFragmentInBackstack();

    boolean isFragmentRemoving();
}
