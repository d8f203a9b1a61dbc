package dispatch;

import android.content.Context;

import app.billing.BillingRequests;
import billing.transaction.BillingTransaction;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.AppServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends a store receipt of a billing transaction to the purchase service, one at a time off the calling thread, and
 * reports to the callback on that worker: onSuccess with the service's response code, or onFailure with the
 * app.billing.BillingException that carries the service's error code, or any other failure.
 */
public class BillingDispatcher {

    public enum Operation {
        /** args: signed data, signature, transaction. */
        COMPLETE_GOOGLE_PURCHASE,
        /** args: Amazon user id, receipt JSON, transaction. */
        COMPLETE_AMAZON_PURCHASE
    }

    public interface ResultCallback {
        void onSuccess(Object[] result);

        void onFailure(Exception exception);
    }

    private static final BillingDispatcher INSTANCE = new BillingDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BillingDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(final Operation operation, final Object[] args, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = Evernote.getAppContext();
                    BillingTransaction transaction = (BillingTransaction) args[2];
                    Account account = AppServices.accountManager().getAccountById(transaction.getUserId());
                    if (account == null) {
                        throw new IllegalStateException("no account for billing transaction " + transaction.getTransactionId());
                    }
                    JSONObject result;
                    if (operation == Operation.COMPLETE_GOOGLE_PURCHASE) {
                        result = BillingRequests.processGoogleReceipt(context, account.info(), (String) args[0], (String) args[1]);
                    } else {
                        result = BillingRequests.processAmazonReceipt(context, account.info(), (String) args[1]);
                    }
                    callback.onSuccess(new Object[]{result.optString("responseCode")});
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
