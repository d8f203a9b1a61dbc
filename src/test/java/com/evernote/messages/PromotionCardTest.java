package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.account2.PageCard;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.PromotionListActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import promotion.PromotionManager;

/** The marketing promotions: the service's card and its list of promotions. */
@RunWith(AppTestRunner.class)
public class PromotionCardTest {

    @Test
    public void promotionsAreTheOnesTheServiceOffers() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The service gives no marketing card: nothing to show, and no crash of the thread that asks.
        assertFalse(PromotionManager.refreshMarketingCard(account));

        // The note list shows the card it would without the promotion, not an empty promotion card.
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.note_list_listview);
        SignedIn.runUntil(() -> MessageCardTest.shownCard(list) != null);
        assertEquals(MessageCard2.CardType.TUTORIAL_PIN_LOCK, MessageCardTest.shownCard(list).getTag());

        // A promotion that the service offers is the marketing card, and the promotions page lists it.
        PageCard promotion = new PageCard();
        promotion.setPid(7);
        promotion.setDueDate("Until Sunday");
        promotion.setUrl(service.getUrl() + "/promotions/7");
        service.addPromotionCard(promotion);
        assertTrue(PromotionManager.refreshMarketingCard(account));
        PromotionListActivity promotions = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        RecyclerView rows = promotions.findViewById(R.id.promotion_recycler);
        SignedIn.runUntil(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
