package app.reset;

import com.evernote.ui.helper.BootstrapManager;

import app.account2.UserStatus;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class IdentityLookup {
    public void lookupIdentity(String username, final IdentityCallback callback){
        // Lookup runs on the io scheduler and the result is delivered on the main thread; errors
        // are reported to the callback as a null status.
        BootstrapManager.getInstance().getBootstrapWrapper().checkEmailExists(username).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The stream is untyped, so the result is cast; anything but a UserStatus throws
                // inside the consumer.
                UserStatus userStatus = (UserStatus)o;
                callback.onIdentityResult(userStatus);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.onIdentityResult(null);
            }
        });
    }
}
