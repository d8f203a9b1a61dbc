/*
 * Displays message cards in a RecyclerView, one row per card. Each row starts as an empty
 * full-width frame, and at bind time that frame is filled with the view the card builds from the
 * stored account info. setCards keeps the given list by reference and sends no change notice to
 * the RecyclerView.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AccountInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists message cards, one card view per row.
 */
public class MessageCardAdapter extends RecyclerView.Adapter<MessageCardAdapter.CardViewHolder> {

    private final Context context;
    private AccountInfo2 accountInfo;
    private List<MessageCard4> cards = new ArrayList<>();

    public MessageCardAdapter(Context context) {
        this.context = context;
    }

    public void setCards(AccountInfo2 accountInfo, List<MessageCard4> cards) {
        this.accountInfo = accountInfo;
        this.cards = cards;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Recycled holders still hold the previous card's view, so without clearing it, rows would
        // show stacked cards.
        holder.frame.removeAllViews();
        // The frame is passed to createView as the parent.
        holder.frame.addView(cards.get(position).createView(context, accountInfo, holder.frame));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        CardViewHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
