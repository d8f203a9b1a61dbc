/*
 * Debug screen that lists every card type showable for the current account, one below another, for
 * inspection. Setup runs in three steps: it styles the container for the theme, builds a
 * MessageCard4 for each type, then creates each view inside a vertical list. Cards that fail at
 * either step are logged and left out. Activity results go to DriveHelper before the base class.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import android.utils.ThemeUtilsKt;
import logging.Logger2;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.note.composer.DriveHelper;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An activity for testing and investing messages/cards
 */
public class TestCardsActivity extends EvernoteActivity {
	
    protected static final Logger2 LOGGER = Logger2.create(TestCardsActivity.class);

    private ViewGroup cardContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LOGGER.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
    	
		DriveHelper.onActivityResult2(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_cards);

        cardContainer = (ViewGroup) findViewById(R.id.scroll_view);

        // The light theme uses the divider drawable, while the dark theme resolves the bgPrimary
        // attribute to a colour.
        if (!PreferenceRegistry.useDarkTheme.value()) {
            cardContainer.setBackgroundResource(R.drawable.card_grey_divider);
        } else {
            cardContainer.setBackgroundColor(ContextCompat.getColor(this, ThemeUtilsKt.resolveResourceId(this, R.attr.bgPrimary)));
        }

        MessageManager manager = MessageManager.getInstance();
        Account account = getAccount();
        // Fails fast with a NullPointerException if no message manager exists.
        Objects.requireNonNull(manager);

        List<MessageCard4> cards = new ArrayList<>();
        for (MessageCard2.CardType showableCard : MessageCard2.CardType.getShowableCards(account)) {
            // A card type whose card cannot be constructed is logged and skipped, so one failure
            // does not stop the list.
            try {
                cards.add(new MessageCard4(this, account, showableCard));
            } catch (Exception e) {
                MessageManager.LOGGER.error("Couldn't create message card for " + showableCard.name(), e);
            }
        }

        LinearLayout cardList = new LinearLayout(this);
        cardList.setOrientation(LinearLayout.VERTICAL);
        cardContainer.addView(cardList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int topMargin = (int) this.getResources().getDimension(R.dimen.message_card_margin_top);
        int sideMargin = (int) this.getResources().getDimension(R.dimen.message_card_margin_sides);

        for(MessageCard4 card : cards) {
            // Cards are made non-dismissible so every test card stays on screen.
            card.setDismissible(false);
            try {
                View cardView = card.createView(this, getAccount().getInfo(), cardList);
                cardList.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Adding the view with width and height gives it LinearLayout parameters, so this
                // cast holds. The margins then leave side gaps and a top gap before each card,
                // with none at the bottom.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardView.getLayoutParams();

                lp.setMargins(sideMargin, topMargin, sideMargin, 0);
            } catch (Exception e) {
                // A card whose view cannot be created is logged by name and left out of the list.
                LOGGER.error("Couldn't build card: " + card.card.name(), null);
            }
        }
	}
}
