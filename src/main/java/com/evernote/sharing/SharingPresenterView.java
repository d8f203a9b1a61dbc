/*
 * Contract for a view that sends share messages. On top of the message-send callbacks and the base
 * view, it exposes a recipient list that must not be null, the message count, the public-link
 * state and the permission display, and its setters accept exception objects.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;

import app.message.Attachment2;

import com.evernote.messaging.MessageSendListener;
import com.evernote.messaging.recipient.RecipientItem;

import presenter.BaseView;

import java.util.List;

public interface SharingPresenterView extends MessageSendListener, BaseView {

    void setMessageCount(int count);

    void setSelectionListener(MessageSender.ValidationException selectionListener);

    void showPermissions(Attachment2 attachment);

    @NonNull
    List<RecipientItem> getRecipients();

    void setCallback(MessageSender.RecipientException callback);

    boolean isPublicLinkEnabled();
}
