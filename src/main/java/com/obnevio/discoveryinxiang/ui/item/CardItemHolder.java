package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.oldEverTask.R;

import com.bumptech.glide.request.RequestOptions;
import com.obnevio.discoveryinxiang.util.CardImageTransformation;

/**
 * Binds one card in a card strip: its image through CardImageTransformation, its title, and either
 * a counter and author footer or a college tip, chosen by the strip type and the card's own type.
 */
public class CardItemHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView descView;
    TextView saveCounterView;
    TextView likeCounterView;
    TextView userDescView;
    TextView collegeTipView;
    Group bottomGroup;
    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.card_img);
        descView = (TextView) itemView.findViewById(R.id.card_desc);

        saveCounterView = (TextView) itemView.findViewById(R.id.save_counter);
        likeCounterView = (TextView) itemView.findViewById(R.id.like_counter);
        userDescView = (TextView) itemView.findViewById(R.id.user_desc);
        bottomGroup = (Group)itemView.findViewById(R.id.card_btm_view_group);
        collegeTipView = (TextView) itemView.findViewById(R.id.card_college_tip);

    }


    /**
     * Every view is given a value or a visibility on each call, so a recycled holder shows nothing
     * left over from its last card.
     */
    public void bindCard(int everhubCardType,EverhubCardItem item) {
        RequestOptions ro = new RequestOptions();
        ro.transform(new CardImageTransformation());
        Glide.with(imageView).load(item.imageUrlMobile).apply(ro).into(imageView);

        if (!TextUtils.isEmpty(item.title)) {
            descView.setText(item.title);
        } else {
            descView.setText("");
        }

        // In a type 1 strip, a cardType 2 card shows the college tip instead of the footer; any
        // other card shows the saved and liked counters and the author line.
        if(everhubCardType == 1) {
            if(item.cardType == 2){
                collegeTipView.setVisibility(View.VISIBLE);
                bottomGroup.setVisibility(View.GONE);
            }else {
                collegeTipView.setVisibility(View.GONE);
                bottomGroup.setVisibility(View.VISIBLE);

                // A count of zero or less leaves the text empty. A positive count picks the plural
                // form by its raw value, while the shown number comes from
                // EverHubNoteDetailWebActivity.formatCount.
                if (item.savedCounter <= 0) {
                    saveCounterView.setText("");
                } else {
                    saveCounterView.setText(saveCounterView.getResources().getQuantityString(R.plurals.everhub_save, item.savedCounter, EverHubNoteDetailWebActivity.formatCount(item.savedCounter)));
                }
                if (item.likedCounter <= 0) {
                    likeCounterView.setText("");
                } else {
                    likeCounterView.setText(likeCounterView.getResources().getQuantityString(R.plurals.everhub_like, item.likedCounter, EverHubNoteDetailWebActivity.formatCount(item.likedCounter)));
                }
                // The author line is the everhub_from string followed directly by the nickname.
                userDescView.setText(userDescView.getResources().getString(R.string.everhub_from) + item.userNickname);
            }
        } else {
            // In any other strip type the footer is always hidden, and only the college tip
            // depends on cardType.
            bottomGroup.setVisibility(View.GONE);
            if(item.cardType == 2){
                collegeTipView.setVisibility(View.VISIBLE);
            }else {
                collegeTipView.setVisibility(View.GONE);
            }
        }

    }
}
