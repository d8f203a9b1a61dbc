/*
 * Takes the first item of a kotlin Pair as a bootstrap result and wraps it in a one-value Single.
 * A null item gives an error Single with a NullPointerException, which sends the caller's flatMap
 * chain to its error consumer. The presenter argument is not kept.
 */
package app.expunge;

import com.evernote.client.BootstrapSession;

import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleJust;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Single;

import kotlin.Pair;

class FirstItemMapper implements Function {
    FirstItemMapper(VerifyAccountPresenter presenter) {
    }

    @Override
    public Object apply(Object obj) throws Exception {
        BootstrapSession.BootstrapResult bootstrapResult = (BootstrapSession.BootstrapResult) ((Pair) obj).getFirst();
        return bootstrapResult != null ? RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult)) : Single.error(new NullPointerException());
    }
}
