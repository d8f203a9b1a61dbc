/*
 * Dagger factory that builds a new EditorManager from four providers. Each get() call asks every
 * provider for a value and constructs a new instance. Nothing is cached here, so any scoping comes
 * from the providers themselves.
 */
package ce.dispatch;

import android.content.Context;

import com.evernote.android.ce.webview.WebViewVersionProvider;

import privinix.PriviNixData;
import javax.inject.Provider;
import release.ReleaseType;

public final class HostFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;
    private final Provider<WebViewVersionProvider> webViewProvider;
    private final Provider<ReleaseType> settingsProvider;
    private final Provider<PriviNixData> storageProvider;

    public HostFactory(Provider<Context> contextProvider, Provider<WebViewVersionProvider> webViewProvider, Provider<ReleaseType> settingsProvider, Provider<PriviNixData> storageProvider)
    {
        this.contextProvider = contextProvider;
        this.webViewProvider = webViewProvider;
        this.settingsProvider = settingsProvider;
        this.storageProvider = storageProvider;
    }

    @Override public Object get()
    {
        Provider<Context> localProvider1 = this.contextProvider;
        Provider<WebViewVersionProvider> localProvider2 = this.webViewProvider;
        Provider<ReleaseType> localProvider3 = this.settingsProvider;
        Provider<PriviNixData> localProvider4 = this.storageProvider;
        // Arguments must follow the EditorManager constructor order, which is Context,
        // WebViewVersionProvider, ReleaseType and then PriviNixData, whatever the field names
        // suggest.
        return new EditorManager(localProvider1.get(), localProvider2.get(), localProvider3.get(), localProvider4.get());
    }
}
