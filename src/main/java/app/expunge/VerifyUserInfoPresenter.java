/*
 * Shows the two platform bindings of the signed-in account and expunges the account. checkBindings
 * shows a name already stored in the account settings without a network call; otherwise it asks
 * the server through fetchBinding. The reply, on the main thread, updates both the view and the
 * stored setting. expungeAccount sends the view's expunge parameters with the current auth token
 * on an io thread, then shows a success or failure dialog on the main thread.
 */
package app.expunge;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;
import com.evernote.util.AppServices;
import com.google.gson.Gson;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.functions.Functions;

import expungecontract.ExpungePresenter;
import expungecontract.ExpungeUserView;

import expungemodel.BindStatusInfo;

import io.reactivex.functions.Consumer;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class VerifyUserInfoPresenter implements ExpungePresenter {

    private ExpungeUserView view;
    /**
     * Taken once when the presenter is built and used for the binding settings; expungeAccount
     * reads the current account again on each call.
     */
    private Account account = AppServices.accountManager().getAccount();
    private Gson gson = new Gson();

    public VerifyUserInfoPresenter(Context context, ExpungeUserView view) {
        this.view = view;
    }

    private void updateBindingDisplay(String name, String bindingTarget, boolean updateAccount) {

        // Only a bindingTarget equal to the literal tested here goes to the first setter and
        // setting; every other value, including null, goes to the second pair. With updateAccount
        // false, a name is shown without being written back.
        if (TextUtils.equals(bindingTarget, "apple")) {
            ((VerifyUserInfoFragment) view).setAppleId(name);
            if (updateAccount) account.getSettings().appleId.setValue(name);
        } else {
            ((VerifyUserInfoFragment) view).setWechatName(name);
            if (updateAccount) account.getSettings().wechatName.setValue(name);
        }

    }

    /**
     * Asks the server for the binding state of one platform. A bound platform (code 200) shows and
     * stores its name; otherwise, and on failure, the name is cleared and the cleared value stored.
     */
    private void fetchBinding(String accountId, String bindingTarget) {

        try {
            // A failed request becomes an empty JSONObject, whose code reads as 0. The name is
            // then cleared and the cleared value stored, just as for an unbound platform.
            WechatLoginHandler.checkBindStatusOnPlatform(accountId, bindingTarget).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {

                            BindStatusInfo verificationResult = null;

                            if (jsonObject != null) {
                                // The parsed result is never read; the binding is read from the
                                // JSON below.
                                verificationResult = gson.fromJson(jsonObject.toString(), BindStatusInfo.class);
                            }

                            // A bound platform's name is content.nickname; an unbound one clears it.
                            JSONObject content = jsonObject != null && jsonObject.optInt("code") == 200 ? jsonObject.optJSONObject("content") : null;
                            updateBindingDisplay(content != null ? content.optString("nickname") : null, bindingTarget, true);
                        }
                    }, Functions.ON_ERROR_MISSING);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions thrown while building the request also clear and store the name.
            updateBindingDisplay(null, bindingTarget, true);
        }

    }


    public void checkBindings(String accountId) {

        // check wechatName
        String storedWechatName = account.getSettings().wechatName.getValue();
        // An unbound platform or a failed fetch stores null, which isEmpty treats like an empty
        // name, so the next call asks the server again. Only a non-empty stored name skips the
        // request.
        if (!TextUtils.isEmpty(storedWechatName)) {
            updateBindingDisplay(storedWechatName, "weixin", false);
        } else {
            // The two targets are checked independently, so one call may start zero, one or two
            // requests.
            fetchBinding(accountId, "weixin");
        }

        // check appleId
        String storedAppleId = account.getSettings().appleId.getValue();
        if (!TextUtils.isEmpty(storedAppleId)) {
            updateBindingDisplay(storedAppleId, "apple", false);
        } else {
            fetchBinding(accountId, "apple");
        }

    }


    public void expungeAccount() {

        // Only exceptions thrown while building and subscribing are caught here; they show the
        // auth-issue dialog with 8.
        try {
            // Read again here rather than taken from the field, so the account that is current at
            // call time is the one expunged.
            final Account currentAccount = AppServices.accountManager().getAccount();
            SingleOnSubscribe<Boolean> singleSource = new SingleOnSubscribe<Boolean>() {


                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    Account sessionAccount = currentAccount;
                    Objects.requireNonNull(sessionAccount);

                    // The expunge parameters are read from the view inside subscribe, on the io
                    // thread, not when expungeAccount is called.
                    Boolean success =
                            EvernoteService.getSession(sessionAccount).getUserStoreClient().expungeUser(
                                    currentAccount.getAuthToken(),
                                    ((VerifyUserInfoFragment) view).getExpungeParam()
                            );
                    emitter.onSuccess(success);
                }
            };

            Single<Boolean> nxUserAccount = RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleCreate<>(singleSource));

            // Any error, including a missing account, becomes false, which gives 8 with the
            // failure message; true gives 7 with the success message.
            nxUserAccount.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.valueOf(false)).subscribe(new Consumer() {
                @Override
                public void accept(Object obj) throws Exception {
                    Boolean bool = (Boolean) obj;
                    ((VerifyUserInfoFragment) view).betterShowDialog(bool.booleanValue() ? 7 : 8, bool.booleanValue() ? R.string.expunge_user_success : R.string.expunge_user_failed);
                }
            }, Functions.ON_ERROR_MISSING);

        } catch (Exception e) {
            ((VerifyUserInfoFragment) view).betterShowDialog(8, R.string.expunge_user_auth_issue);
        }

    }

}
