/*
 * A Dagger factory that builds a new SharedWithMeFilterViewModel on every get call, fetching a
 * MessageUtil from the injected provider each time.
 */
package app.quavavio;

import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SharedWithMeFilterViewModelProvider implements Factory {

    private final Provider<MessageUtil> messageUtilProvider;

    public SharedWithMeFilterViewModelProvider(Provider<MessageUtil> provider) {
        messageUtilProvider = provider;
    }

    @Override
    public Object get() {
        return new SharedWithMeFilterViewModel(messageUtilProvider.get());
    }
}
