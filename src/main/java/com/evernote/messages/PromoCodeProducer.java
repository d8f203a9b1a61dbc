/*
 * Launches the first unused promotion for an account as a message. wantToShow accepts only
 * BEFORE_FLE or an immediate trigger, and only when PromoManager reports an unused verified promo;
 * showDialog then launches the first of getUnusedPromos and returns true, or false when the list
 * is empty.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.util.PromoManager;
import com.evernote.util.PromoUtil;

import java.util.ArrayList;

public class PromoCodeProducer implements MessageCardPolicy {

  @Override
  public boolean showDialog(Context context, Account account, MessageCard2.CardId kind) {
    PromoManager promoManager = PromoManager.getInstance(context);
    // The cast requires the returned list to be an ArrayList, otherwise a ClassCastException is
    // thrown.
    ArrayList<PromoManager.PromoInfo> promos = (ArrayList<PromoManager.PromoInfo>) promoManager.getUnusedPromos(account);
    if (promos.size() == 0) {
      //There are no unused promotions
      return false;
    }

    PromoUtil.launchPromo(context, promos.get(0));
    return true;
  }

  @Override
  public boolean wantToShow(Context context, Account account, MessageTrigger trigger) {
    if (!MessageTrigger.BEFORE_FLE.equals(trigger) && !immediateTriggers.contains(trigger)) {
      return false;
    }

    // Is there a valid promo code we can redeem for this user?
    PromoManager promoManager = PromoManager.getInstance(context);
    return promoManager.hasUnusedVerifiedPromo(account);
  }

  @Override
  public void updateStatus(MessageManager mgr, Account account, MessageCard2.CardStatus status, Context ctx) {
    // Nothing to do here
  }
}
