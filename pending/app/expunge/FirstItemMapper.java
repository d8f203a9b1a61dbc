package app.expunge;

import com.evernote.client.BootstrapSession;

import functions.ApplyFunction;

import io.reactivex.internal.operators.single.q;

import plugins.ObservableFactory;

import single.AccountSingle;

import tuple.MenuItemPair;

class FirstItemMapper implements ApplyFunction {
    /**
     * The presenter argument is ignored.
     */
    FirstItemMapper(VerifyAccountPresenter presenter) {
    }

    @Override
    public Object apply(Object obj) throws Exception {
        BootstrapSession.BootstrapResult bootstrapResult = (BootstrapSession.BootstrapResult) ((MenuItemPair) obj).getFirst();
        // An empty bootstrap result is turned into a NullPointerException error, which the
        // subscriber's error handler reports.
        return bootstrapResult != null ? ObservableFactory.onAssembly(new q<>(bootstrapResult)) : AccountSingle.error(new NullPointerException());
    }
}
