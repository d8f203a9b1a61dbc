package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import promotion.PromotionManager;

/** The marketing card that the service has none of. */
@RunWith(AppTestRunner.class)
public class PromotionCardTest {

    @Test
    public void noPromotionFromTheServiceLeavesTheOtherCards() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The service gives no marketing card: nothing to show, and no crash of the thread that asks.
        assertFalse(PromotionManager.refreshMarketingCard(account));

        // The note list shows the card it would without the promotion, not an empty promotion card.
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.note_list_listview);
        SignedIn.runUntil(() -> MessageCardTest.shownCard(list) != null);
        assertEquals(MessageCard2.CardType.TUTORIAL_PIN_LOCK, MessageCardTest.shownCard(list).getTag());
    }
}
