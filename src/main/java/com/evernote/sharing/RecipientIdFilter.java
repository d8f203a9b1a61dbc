/*
 * Stream filter that drops recipient items whose recipientId is null or empty; the sender passed
 * to the constructor is not kept.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.messaging.recipient.RecipientItem;

class RecipientIdFilter implements io.reactivex.functions.Predicate
{
    RecipientIdFilter(MessageSender messageSender) {}

    @Override
    public boolean test(Object recipient) throws Exception {
        return !TextUtils.isEmpty(((RecipientItem)recipient).recipientId);
    }
}
