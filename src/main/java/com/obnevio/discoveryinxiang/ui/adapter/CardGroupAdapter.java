/*
 * Shows the cards of one CardGroupInfo as rows, each bound through a CardItemHolder built from
 * card_item_layout. Binding a card logs a show event once, using the card's own hadTrack flag, and
 * sets a click listener whose action depends on the card type and the group type. The group must
 * be set through setCardGroupInfo before any row binds. The setter sends no change notice, so the
 * caller must refresh the adapter after calling it.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;
import com.obnevio.oldEverTask.R;
import tracking.event.CustomDimension;

import java.util.HashMap;

/**
 * 卡片组adapter
 */
public class CardGroupAdapter extends RecyclerView.Adapter {
    private CardGroupInfo cardGroupInfo;

    public CardGroupInfo getCardGroupInfo() {
        return cardGroupInfo;
    }

    @Override
    public int getItemCount() {
        // A null group or a null card list yields zero rows, so onBindViewHolder never runs
        // against a missing list.
        return (cardGroupInfo == null || cardGroupInfo.card == null) ? 0 : cardGroupInfo.card.size();
    }

    public void setCardGroupInfo(CardGroupInfo cardGroupInfo) {
        this.cardGroupInfo = cardGroupInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CardItemHolder holder = (CardItemHolder) viewHolder;
        final EverhubCardItem cardItem = cardGroupInfo.card.get(position);
        // hadTrack is stored on the model item, so the show event fires at most once per item
        // object, even when the row scrolls away and back. A new CardGroupInfo with fresh items
        // logs again.
        if (!cardItem.hadTrack) {//打点 展示了某个卡片
            HashMap map=new HashMap();
            // Card type 2 is reported by its jumpId under "coursesid". Every other card is
            // reported by its cardId under "noteid".
            if (cardItem.cardType ==2){
                map.put("type","courses");
                map.put("coursesid",String.valueOf(cardItem.jumpId));
            }else {
                map.put("noteid",String.valueOf(cardItem.cardId));
            }
            Tracker2.trackEventWithParams("discover",
                    "shitang",
                    "show_cardgroup_card", null,map);
            cardItem.hadTrack=true;
        }

        holder.bindCard(cardGroupInfo.type, cardItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {//卡片点击事件
            @Override
            public void onClick(View v) {
                // Card type 2 only logs the click and starts no screen.
                if (cardItem.cardType ==2){
                    HashMap map =new HashMap();
                    map.put("coursesid",String.valueOf(cardItem.jumpId));
                    map.put("type","courses");
                    Tracker2.trackEventWithParams("discover",
                            "shitang",
                            "click_cardgroup_note",null,map);
                }else {
                    // For other cards, group type 2 opens the topic list for jumpId, and group
                    // type 1 opens the web detail screen on the card's url. Any other group type
                    // opens nothing, but the click is still logged below.
                    if (cardGroupInfo.type == 2) {
                        v.getContext().startActivity(EverhubTopicListActivity.createTopicIntent(v.getContext(), cardItem.jumpId));
                    } else if (cardGroupInfo.type == 1) {
                        Context context = v.getContext();
                        Intent intent = new Intent(v.getContext(), EverHubNoteDetailWebActivity.class);
                        intent.putExtra("extra_data_type", 1);
                        intent.putExtra("extra_url", cardItem.url);
                        context.startActivity(intent);
                    }
                    HashMap<CustomDimension, String> extraParams = new HashMap<>();
                    extraParams.put(CustomDimension.NOTE_ID, String.valueOf(cardItem.cardId));
                    // The event name is "click_cardgroup_note" for group type 1 and
                    // "click_subject" for any other group type. The cardId is sent as the note
                    // dimension.
                    Tracker2.trackEventWithDimensions("discover", "shitang", cardGroupInfo.type == 1 ? "click_cardgroup_note" : "click_subject", extraParams);
                }

            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CardItemHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.card_item_layout, viewGroup, false));
    }
}
