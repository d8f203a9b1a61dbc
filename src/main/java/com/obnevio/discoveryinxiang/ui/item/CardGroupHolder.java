/*
 * Shows one group of cards as a titled horizontal strip inside an outer list. bind colors the row
 * by its position, then fills the strip from the group's own cards, from a card group cached by
 * CardGroupManager, or later through that manager's callback. boundInfo records which group the
 * holder currently shows, so a callback that finishes after the holder has been reused does not
 * redraw the strip with the wrong group. loadCards avoids resetting the inner adapter when the
 * strip already starts with the same card.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import display.DisplayUtils;

import com.obnevio.discoveryinxiang.CardGroupManager;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.adapter.CardGroupAdapter;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class CardGroupHolder extends RecyclerView.ViewHolder {

    public RecyclerView cardList;
    public CardGroupAdapter cardAdapter;
    public TextView titleView;
    public View rootView;
    /**
     * Compared by identity in the load callback to see whether this holder still shows the group
     * that asked for the cards.
     */
    private CardGroupInfo boundInfo;

    /**
     * Indexed by position modulo 3 and paired with titleColors, so rows cycle through three
     * matching background and title colors.
     */
    private static final int[] bgColors = new int[]{R.color.everhub_card_bg_color_light_blue, R.color.everhub_card_bg_color_light_purple, R.color.everhub_card_bg_color_light_cyan};
    private static final int[] titleColors = new int[]{R.color.everhub_card_title_color_light_blue, R.color.everhub_card_title_color_light_purple, R.color.everhub_card_title_color_light_cyan};

    public CardGroupHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.card_title);
        cardList = (RecyclerView) itemView.findViewById(R.id.card_group_rv);
        LinearLayoutManager lm = new LinearLayoutManager(itemView.getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardList.setLayoutManager(lm);
        cardAdapter = new CardGroupAdapter();
        cardList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first card gets a 10dp left inset; the other cards have no extra
                // spacing.
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.set(DisplayUtils.dpToPx(cardList.getContext(),10f),0,0,0);
                }
            }
        });
        cardList.setAdapter(cardAdapter);
    }

    private void loadCards(CardGroupInfo returnInfo) {
        // Null or empty groups change nothing, so the strip keeps what it shows.
        if (returnInfo != null && returnInfo.card != null && returnInfo.card.size() != 0) {
            CardGroupInfo localInfo = cardAdapter.getCardGroupInfo();
            if (localInfo != null
                    && localInfo.card != null
                    && localInfo.card.size() > 0
                    && localInfo.card.get(0).cardId == returnInfo.card.get(0).cardId) {
                // the same cards are already shown
            } else {
                cardAdapter.setCardGroupInfo(returnInfo);
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    public void bind(CardGroupInfo cardGroupInfo, int position) {
        boundInfo = cardGroupInfo;
        // For position 4, 4 % 3 = 1 picks the second background and the second title color.
        rootView.setBackgroundColor(rootView.getResources().getColor(bgColors[position % bgColors.length]));
        if (!TextUtils.isEmpty(cardGroupInfo.name)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(cardGroupInfo.name);
            titleView.setTextColor(rootView.getResources().getColor(titleColors[position % titleColors.length]));
        } else {
            titleView.setVisibility(View.GONE);
        }

        // without cards, use the cached group or wait for it to load
        if (cardGroupInfo.card == null || cardGroupInfo.card.size() == 0) {
            CardGroupInfo info = CardGroupManager.getInstance().getCardGroup(cardGroupInfo.CardHolderId, new CardGroupManager.CardGroupCallback() {
                @Override
                public void onLoaded(CardGroupInfo returnInfo) {
                    // The cards are written into the group object even if the holder has since
                    // been rebound, so a later bind of that group finds them.
                    cardGroupInfo.card = returnInfo.card;
                    if (boundInfo == cardGroupInfo) {
                        loadCards(cardGroupInfo);
                    }
                }
            });
            if (info == null) {
                // With nothing cached yet, bind stops here and leaves the strip to the callback.
                return;
            } else {
                cardGroupInfo.card = info.card;
            }
        }
        loadCards(cardGroupInfo);
    }
}
