/*
 * Shows the order summary after a purchase and offers to bind a phone number. onCreateView fills
 * five text views from the arguments, picks the logo, accent colour and tracking category from
 * SERVICE_LEVEL, and shows or hides the binding prompt. Both buttons are wired to onClick: one
 * starts a sync and closes the screen, the other opens phone binding and closes it. Without
 * arguments, the plain layout is returned and no click listeners are set, so onClick is never
 * reached from these buttons.
 */
package com.evernote.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.StringUtils;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;

import app.draft.AccountFeatures;

public class PaymentFinishFragment extends EvernoteFragment {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.payment_begin_use_button) {
            // The tracking category is "upgrade_pro" for PRO and "upgrade_premium" for every other
            // level, PLUS included.
            Tracker2.trackEvent(getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PRO ? "upgrade_pro" : "upgrade_premium", "skip_adding_phone_number", "", null);
            int svgCrashCount = Evernote.svgCrashCount;
            // A sync with a user refresh picks up the new service level.
            SyncService.SyncOptions options = new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP);
            SyncService.startSync(mActivity, options, "payment finished");
            mActivity.finish();
        } else if (id == R.id.payment_finish_binding_mobile) {
            // This event always uses the premium category, whatever the level.
            Tracker2.trackEvent("upgrade_premium", "click_adding_phone_number", "", null);
            LoginHelper.startPhoneBinding(getHostActivity(), "");
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // The two arrays are parallel: value i is written to the view with id resIds[i], five
            // entries each.
            String[] textViewValues = {
                    args.getString("ORDER_NUMBER"),
                    args.getString("COMBO_NAME"),
                    args.getString("COMBO_PRICE"),
                    args.getString("TOTAL_PRICE"),
                    getResources().getString(args.getBoolean("RECURRING") ? R.string.yx_payment_yes : R.string.yx_payment_no)
            };
            int[] resIds = {
                    R.id.payment_order_number,
                    R.id.payment_combo_title,
                    R.id.payment_combo_price,
                    R.id.payment_total_price,
                    R.id.payment_recurring_value
            };
            for (int i = 0; i < resIds.length; i++) {
                TextView textView = rootView.findViewById(resIds[i]);
                textView.setText(textViewValues[i]);
            }
            ServiceLevel serviceLevel = (ServiceLevel) args.getSerializable("SERVICE_LEVEL");
            int color;
            String trackerValue;
            int image;
            // The else branch covers PRO and also any other or null level, so those get the pro
            // colour, image and tracking value.
            if (serviceLevel == ServiceLevel.PLUS) {
                color = getResources().getColor(R.color.payment_plus_title_color);
                image = R.drawable.plus_upgrade;
                trackerValue = "upgrade_plus";
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                color = getResources().getColor(R.color.payment_premium_title_color);
                image = R.drawable.premium_upgrade;
                trackerValue = "upgrade_premium";
            } else {
                color = getResources().getColor(R.color.payment_pro_text_color);
                image = R.drawable.pro_upgrade;
                trackerValue = "upgrade_pro";
            }
            ImageView logo = rootView.findViewById(R.id.payment_finish_logo);
            logo.setImageResource(image);
            TextView binding = rootView.findViewById(R.id.payment_finish_binding_mobile);
            binding.setTextColor(color);
            LinearLayout container1 = rootView.findViewById(R.id.payment_success_binding_container);
            container1.setBackgroundColor(color);
            // the phone binding prompt is shown only without a phone number and with binding enabled
            boolean hasPhoneNumber = !StringUtils.isEmpty(getAccount().getAccountInfo().getPhoneNumber()) || !AccountFeatures.isPhoneBindingEnabled();
            container1.setVisibility(hasPhoneNumber ? View.GONE : View.VISIBLE);
            Tracker2.trackEvent(trackerValue, "show_success_purchase_page", hasPhoneNumber ? "with_phone_number" : "without_phone_number", null);
            // The listeners are set only here, so clicks route to onClick only when arguments were
            // present.
            rootView.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);
            rootView.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);
        }
        return rootView;
    }


    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}
