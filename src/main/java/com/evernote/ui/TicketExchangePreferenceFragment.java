/*
 * Opens the account's redeem web page, built from the service URL, in a web activity, tracks the
 * click and immediately finishes the host activity, so this preference screen only launches the
 * page.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;

public class TicketExchangePreferenceFragment extends EvernotePreferenceFragment {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Uri redeemUri = Uri.parse(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/embedded-web/redeem");
      this.startActivity(WebActivity.createActivateIntent(this.getActivity(), redeemUri));
      Tracker2.trackEventWithValue("activate", "click_activate_entry", "", (Long)null);
      this.getActivity().finish();
   }
}
