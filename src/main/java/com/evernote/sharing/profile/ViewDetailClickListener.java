/*
 * Click handler for the view-detail button on type 15 rows. It logs the tap, resets the badge
 * count and marks the captured message read in WebSocketDb with a ProfileMessageActionCallback
 * built from the adapter, position and bean, taking the same steps ContainerClickListener takes
 * for a container tap.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;

import java.util.Objects;

import logging.Logger2;

class ViewDetailClickListener implements View.OnClickListener {

    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean bean;
    final int position;
    
    ViewDetailClickListener( final ProfileMyMessageListFragment.ProfileMyMessagesAdapter profileMyMessagesAdapter, final WebSocketReceiveBean webSocketReceiveBean, final int position2) {
        this.adapter = profileMyMessagesAdapter;
        this.bean = webSocketReceiveBean;
        this.position = position2;
    }

    @Override
    public void onClick( final View view) {
        Logger2.log("ProfileMyMessageListFragment tvViewDetail");
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter = this.adapter;
        WebSocketReceiveBean bean = this.bean;
        int i = this.position;
        // A null adapter throws NullPointerException here, before the badge reset or the database
        // call.
        Objects.requireNonNull(adapter);
        WebSocketService.resetBadgeCount();
        WebSocketDb.INSTANCE.markRead(bean.getId(), new ProfileMessageActionCallback(adapter, i, bean));
    }
}
