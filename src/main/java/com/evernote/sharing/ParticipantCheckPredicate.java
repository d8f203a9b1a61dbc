/*
 * Adapts validateParticipants to a reactive Predicate. Each emitted participant list is pruned in
 * place and checked against the stored recipients and attachment, with isGroup passed as the flag
 * that enables the external and blocked-contact checks. Failures are thrown rather than returned
 * as false.
 */
package com.evernote.sharing;

import app.message.Attachment2;

import java.util.List;

class ParticipantCheckPredicate implements io.reactivex.functions.Predicate
{
    final MessageSender messageSender;
    final List recipients;
    final Attachment2 thread;
    final boolean isGroup;

    ParticipantCheckPredicate(MessageSender messageSender, List recipients, Attachment2 thread, boolean isGroup)
    {
        this.messageSender = messageSender;
        this.recipients = recipients;
        this.thread = thread;
        this.isGroup = isGroup;
    }

    @Override
    public boolean test(Object threadObj) throws Exception {
        return MessageSender.validateParticipants(this.messageSender, (List)threadObj, this.recipients, this.thread, this.isGroup);
    }
}
