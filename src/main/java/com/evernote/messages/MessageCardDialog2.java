/*
 * Shows a MessageCard4 inside a dialog styled MessageCardDialog. The constructor registers the
 * dialog on the card, so the card's dismiss control can close it when no other dismiss handling
 * applies; onCreate then builds the card view into the holder layout's root.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AccountInfo2;
import com.obnevio.oldEverTask.R;

public class MessageCardDialog2 extends Dialog {

    protected MessageCard4 card;
    protected ViewGroup cardHolder;
    protected Activity activity;
    protected AccountInfo2 account;

    public MessageCardDialog2(Activity activity, AccountInfo2 account, MessageCard4 card) {
        super(activity, R.style.MessageCardDialog);
        this.card = card;
        card.setDialog(this);
        this.activity = activity;
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msg_card_dialog_card_holder);

        cardHolder = (ViewGroup) findViewById(R.id.root);

        View instance = card.createView(activity, account, cardHolder);
        cardHolder.addView(instance);

        // Set after createView, so it replaces the message_card_bg background that the card
        // applied.
        instance.setBackgroundResource(R.drawable.dialog_material_background);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

}
