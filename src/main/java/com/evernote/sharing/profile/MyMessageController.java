/*
 * Loads all stored message beans from WebSocketDb and hands the resulting list to the owning
 * fragment's updateMessages, which replaces the displayed contents.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;

import java.util.ArrayList;

public class MyMessageController {

    ProfileMyMessageListFragment fragment;

    MyMessageController(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call starts a new load; the fragment's list changes only when the callback fires.
     */
    void loadMessages() {
        WebSocketDb.INSTANCE.loadBeans(new WebSocketDb.LoadCallback() {

            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> list) {
                MyMessageController.this.fragment.updateMessages(list);
            }
        });
    }
}
