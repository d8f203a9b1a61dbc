/*
 * Thread that confirms the email of the activity's account through an Evernote session and then
 * refreshes the user; any failure is only logged, and a failed confirmation skips the refresh.
 */
package com.evernote.messages;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

class EmailConfirmThread extends Thread {

    final EmailConfirmActivity activity;

    EmailConfirmThread(EmailConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), activity.getAccount().getInfo());
            session.confirmEmail();
            session.refreshUser();
        } catch (Exception e) {
            EmailConfirmActivity.LOGGER.warn("error confirming email", e);
        }
    }
}
