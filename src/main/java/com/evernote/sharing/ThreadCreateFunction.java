/*
 * Final step of sending a share. For each validated participant list it first passes the stored
 * recipient exception to unblockContact, which acts only on a blocked-contact exception. It then
 * looks up the thread for these participants and builds and stores the message with the stored
 * body, attachment and privileges. The found thread id and linked thread id become buildMessage's
 * threadId and messageId, so a negative thread id starts a new thread and, with a non-negative
 * linked id, the message is loaded instead of saved.
 */
package com.evernote.sharing;

import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import app.message.Attachment2;

import com.evernote.messaging.FindThreadTask;

import java.util.List;

class ThreadCreateFunction implements io.reactivex.functions.Function
{
    final MessageSender messageSender;
    final MessageSender.RecipientException validator;
    final String messageBody;
    final Attachment2 thread;
    final SharePrivilege privilege;
    final NotebookPrivilegeLevel notebookPrivilege;

    ThreadCreateFunction(MessageSender messageSender, MessageSender.RecipientException validator, String messageBody, Attachment2 thread, SharePrivilege privilege, NotebookPrivilegeLevel notebookPrivilegeLevel)
    {
        this.messageSender = messageSender;
        this.validator = validator;
        this.messageBody = messageBody;
        this.thread = thread;
        this.privilege = privilege;
        this.notebookPrivilege = notebookPrivilegeLevel;
    }

    @Override
    public Object apply(Object threadObj) throws Exception
    {
        List participants = (List) threadObj;
        // Unblocking comes first, so its sync is requested before the thread lookup and the
        // message is built.
        MessageSender.unblockContact(messageSender, validator);
        FindThreadTask.FindResult findResult = messageSender.account.getMessageUtil().findThread(participants);
        return MessageSender.buildMessage(messageSender, participants, messageBody, findResult.threadId, findResult.linkedThreadId, thread, privilege, notebookPrivilege);
    }


}
