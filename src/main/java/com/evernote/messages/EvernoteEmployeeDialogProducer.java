/*
 * Message policy for the employee dialog. wantToShow asks for it on public builds when the account
 * is an employee, whatever the trigger. showDialog launches EvernoteEmployeeDialogActivity and
 * reports success. updateStatus does nothing, so no card state is kept for it.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.Account;

public class EvernoteEmployeeDialogProducer implements MessageCardPolicy {

  @Override public boolean showDialog(Context context, Account account,
      MessageCard2.CardId cardType) {
    // Starts the dialog activity from the given context and always reports that a dialog was
    // shown.
    context.startActivity(new Intent(context, EvernoteEmployeeDialogActivity.class));
    return true;
  }

  @Override public boolean wantToShow(Context context, Account account,
      MessageCardPolicy.MessageTrigger trigger) {
    // Same two checks as EvernoteEmployeeDialogActivity.showEmployeeDialog; the trigger argument
    // plays no part.
    if (!Evernote.isPublicBuild()) {
      return false;
    } else {
      return account.getInfo().isEmployee(); // ok to show dialog
    }
  }

  @Override public void updateStatus(MessageManager manager, Account account,
      MessageCard2.CardStatus status, Context context) {

  }
}
