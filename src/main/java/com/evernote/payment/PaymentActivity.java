/*
 * Chooses between the native payment screen and the older billing path, and hosts the native
 * screen. startPaymentFlow runs NativePaymentDataCallable on an io thread, then reads
 * isNewPaymentEnabled from the returned JSONObject on the main thread. When it is true, the
 * listener is told and this activity is launched with the service level, offer code and method
 * extras; otherwise oldPayment is called. Once launched, createFragment trims the offer code and
 * passes the three values to a PaymentFragment. initToolbar styles the toolbar from the service
 * level that createFragment stored.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.account.ServiceLevel;

import com.evernote.client.AccountInfo2;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PaymentActivity extends EvernoteFragmentActivity {

    static final Logger2 LOG = Logger2.create(PaymentActivity.class);

    /**
     * Told which payment flow startPaymentFlow picked: the native payment screen or the older billing path.
     */
    public interface PaymentFlowListener {
        void newPayment();

        void oldPayment();
    }

    private ServiceLevel serviceLevel;
    private String paymentOfferCode;
    private String paymentMethod;

    /**
     * Shortcut that always uses the "paymentIntentExtraYearly" payment method.
     */
    public static void startPayment(final WeakReference<Activity> activityRef, final ServiceLevel serviceLevel, final String paymentOfferCode, final AccountInfo2 accountInfo, final PaymentFlowListener paymentListener) {
        startPaymentFlow(activityRef, serviceLevel, paymentOfferCode, "paymentIntentExtraYearly", accountInfo, paymentListener);
    }

    public static void startPaymentFlow(final WeakReference<Activity> activityRef,
                                        final ServiceLevel serviceLevel,
                                        final String paymentOfferCode,
                                        final String paymentMethod,
                                        final AccountInfo2 accountInfo,
                                        final PaymentFlowListener paymentListener) {

        final NativePaymentDataCallable task = new NativePaymentDataCallable(activityRef, accountInfo);
        // The callable runs on the io scheduler and the result is delivered on the Android main
        // thread; errors go to RxJava's missing-error handler, so on failure neither listener
        // method is called.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(task)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        JSONObject object = (JSONObject) result;
                        // If the activity is gone, destroyed or finishing by the time data
                        // arrives, the result is dropped and neither listener method runs.
                        if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed() && !activityRef.get().isFinishing()) {
                            // A missing key, or any value that optBoolean does not read as true,
                            // selects the old path.
                            if (object.has("isNewPaymentEnabled") && object.optBoolean("isNewPaymentEnabled")) {
                                if (paymentListener != null) {
                                    paymentListener.newPayment();
                                }
                                // The reference is read again because the listener callback above
                                // runs between the check and the launch.
                                Activity activity = activityRef.get();
                                if (activity != null) {
                                    // These extra keys are the ones createFragment reads back when
                                    // this activity starts.
                                    Intent intent = new Intent(activity, PaymentActivity.class);
                                    intent.putExtra("servicelevel", serviceLevel);
                                    intent.putExtra("paymentOfferCode", paymentOfferCode);
                                    intent.putExtra("paymentMethod", paymentMethod);
                                    activity.startActivity(intent);
                                }
                            } else {
                                if (paymentListener != null) {
                                    paymentListener.oldPayment();
                                }
                            }
                        }
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        String offerCode = intent.getStringExtra("paymentOfferCode");
        // Same trim as the newer screen: "abc_2up" becomes "abc", any non-empty code without a
        // known suffix becomes "", and null stays null.
        if (!TextUtils.isEmpty(offerCode)) {
            if (offerCode.endsWith("2up")) {
                offerCode = offerCode.substring(0, offerCode.indexOf("2up") - 1);
            } else if (offerCode.endsWith("sequential_carousel")) {
                offerCode = offerCode.substring(0, offerCode.indexOf("sequential_carousel") - 1);
            } else {
                offerCode = "";
            }

        }
        paymentOfferCode = offerCode;
        paymentMethod = intent.getStringExtra("paymentMethod");

        // Unlike the newer screen, only the offer code, service level and method are passed to the
        // fragment.
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        TextView toolBarTitle = findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only PLUS and PREMIUM restyle the toolbar; other levels keep the layout defaults.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            toolBarTitle.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            toolBarTitle.setText(R.string.yx_premium_account_title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result for request 1006 still queries the order by pay type.
            if (requestCode == 1006) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderByPayType();
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_payment);
        initToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStart, so GnomeEngine sees the purchase screen as showing only between
        // onStart and onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }
}
