/*
 * Row click handler that logs the tap, resets the WebSocketService badge count and asks
 * WebSocketDb to mark the captured message read, passing a ProfileMessageActionCallback built from
 * the adapter, position and bean.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;

import java.util.Objects;

import logging.Logger2;

/**
 * onBindViewHolder attaches this listener to the row container only for view type 15, where it
 * replaces the AgreeClickListener set just before.
 */
class ContainerClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean bean;
    final int position;

    ContainerClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter profileMyMessagesAdapter, WebSocketReceiveBean webSocketReceiveBean, int position_) {
        this.adapter = profileMyMessagesAdapter;
        this.bean = webSocketReceiveBean;
        this.position = position_;
    }

    @Override
    public void onClick(View view) {
        Logger2.log("ProfileMyMessageListFragment container");
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter = this.adapter;
        WebSocketReceiveBean bean = this.bean;
        int i = this.position;
        // A null adapter throws NullPointerException here, before any badge or database work
        // starts.
        Objects.requireNonNull(adapter);
        WebSocketService.resetBadgeCount();
        WebSocketDb.INSTANCE.markRead(bean.getId(), new ProfileMessageActionCallback(adapter, i, bean));
    }
}
