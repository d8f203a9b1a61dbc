/*
 * Click handler that stores an agree value of "2" for one message. It first resets the
 * WebSocketService badge count, then sets agree and read on the in-memory list entry and redraws
 * that row, then writes the same value to WebSocketDb and resets the badge count again once the
 * write succeeds.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;

class AgreeClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final int position;
    final WebSocketReceiveBean bean;

    AgreeClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter profileMyMessagesAdapter, int position_, WebSocketReceiveBean webSocketReceiveBean) {
        this.adapter = profileMyMessagesAdapter;
        this.position = position_;
        this.bean = webSocketReceiveBean;
    }

    /**
     * The list entry is found by the captured position, while the stored record is addressed by
     * the captured bean's id, so both must still refer to the same message when the click arrives.
     */
    @Override
    public void onClick(View view) {
        WebSocketService.resetBadgeCount();
        ((WebSocketReceiveBean) this.adapter.fragment.messages.get(this.position)).getData().setAgree("2");
        ((WebSocketReceiveBean) this.adapter.fragment.messages.get(this.position)).getData().setRead(true);
        this.adapter.notifyItemChanged(this.position);
        WebSocketDb.INSTANCE.markAgreed(this.bean.getId(), "2", new WebSocketDb.ResultCallback() {


            // A failed write leaves the in-memory change in place.
            @Override // com.obnevio.websocket.db.WebSocketDb.ResultCallback
            public void onFailure() {
            }

            @Override // com.obnevio.websocket.db.WebSocketDb.ResultCallback
            public void onSuccess() {
                WebSocketService.resetBadgeCount();
            }

        });
    }
}
