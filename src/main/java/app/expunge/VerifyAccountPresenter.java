/*
 * Decides whether an entered account may go on to the password step. checkAccount stops early with
 * an error when the network is unreachable or the name's account type is not 1. Otherwise it gets
 * bootstrap info, cached or fetched, and runs SessionTokenMapper on an io thread. The resulting
 * UserStatus reaches LoginStatusHandler on the main thread, and any error reaches
 * AuthErrorHandler.
 */
package app.expunge;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;


import expungecontract.AccountPresenter;
import expungecontract.AccountVerifyView;

import io.reactivex.internal.operators.single.SingleJust;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;

public class VerifyAccountPresenter implements AccountPresenter {
    private Context context;
    /**
     * Package-private because LoginStatusHandler and AuthErrorHandler read it to show results,
     * each casting it to VerifyAccountFragment.
     */
    AccountVerifyView view;


    public VerifyAccountPresenter(Context mContext, AccountVerifyView view) {
        this.context = mContext;
        this.view = view;
    }

    public void checkAccount() {
        // Stays 0 unless the switch below accepts the account type.
        int status = 0;

        if (NetworkUtils.isNetworkUnreachable(context)) {
            ((VerifyAccountFragment) view).showError(R.string.network_is_unreachable, 5);
            return;
        }

        String userName = ((VerifyAccountFragment) view).getUserName();

        int userType = NetworkUtils.getAccountType(userName);

        // Only account type 1 is accepted; every other type is reported as an invalid account.
        switch (userType) {
            case 1:
                status = 1;
                break;
            default:
                break;
        }

        if (status == 0) {
            ((VerifyAccountFragment) view).showError(R.string.invalid_account, 5);
            return;
        }

        BootstrapSession.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();

        // A cached bootstrap result is wrapped so that both branches give the same Single type.
        // Only the fetch branch goes through FirstItemMapper, which turns a null result into an
        // error.
        Single<BootstrapSession.BootstrapResult> bootstrapSingle = bootstrapResult != null ?
                RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult)) :
                EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io()).flatMap(new FirstItemMapper(this));

        // subscribeOn moves the lookup to an io thread, and observeOn brings both handlers back to
        // the main thread, where they touch the fragment.
        bootstrapSingle.flatMap(new SessionTokenMapper(this, userName)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginStatusHandler(this, userName), new AuthErrorHandler(this));

    }

}
