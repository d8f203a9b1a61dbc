/*
 * Finds the note list's message card by walking the list's views for one tagged with a
 * MessageCard2.CardType; PromotionCardTest reuses shownCard. The test signs in, waits for a card,
 * checks that it is the passcode card with one visible action, and clicks it. It then expects
 * PinLockActivity to start, the card's state to become USER_DISMISSED, and the header to stop
 * showing that card.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.pinlock.PinLockActivity;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message card that MessageManager picks for the note list's card header. */
@RunWith(AppTestRunner.class)
public class MessageCardTest {

    /** The card view in the list's header frames: the one tagged with its card type. */
    public static View shownCard(ListView list) {
        // Only the list's current children are scanned, first match wins. The result is null until
        // the header has been laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = cardIn(list.getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    private static View cardIn(View view) {
        // The tag is checked before descending, so a tagged group is returned itself rather than a
        // tagged child inside it.
        if (view.getTag() instanceof MessageCard2.CardType) {
            return view;
        }
        // Nested ListView subtrees are skipped, so rows of another list are never taken as the
        // card.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = cardIn(((ViewGroup) view).getChildAt(i));
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    @Test
    public void noteListShowsThePasscodeCardUntilItsActionIsTaken() throws Exception {
        SignedIn.signedIn();
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.note_list_listview);
        // The card appears only after MessageManager has chosen one, so wait for it rather than
        // reading the list right away.
        SignedIn.runUntil(() -> shownCard(list) != null);

        // No passcode is set, so the passcode card outranks the rest (no update was offered, so no update card).
        View card = shownCard(list);
        assertNotNull("a card shows", card);
        assertEquals(MessageCard2.CardType.TUTORIAL_PIN_LOCK, card.getTag());
        assertEquals(activity.getString(R.string.card_pin_lock_title), ((TextView) card.findViewById(R.id.title)).getText().toString());

        // Its one action, alone on the card, opens the passcode screen and puts the card away.
        TextView action = card.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.card_pinlock_paying_user_action), action.getText().toString());
        assertTrue(action.isShown());
        // The two-button row must be hidden, because this card uses its single button.
        assertFalse(card.findViewById(R.id.button_0).isShown() || card.findViewById(R.id.button_1).isShown());
        action.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MessageCard2.CardState.USER_DISMISSED, MessageManager.getInstance().getCardState(MessageCard2.CardType.TUTORIAL_PIN_LOCK));
        // The wait compares view identity, so a rebuilt view of the same card type would also end
        // it. The tag check below covers that case.
        SignedIn.runUntil(() -> shownCard(list) != card);
        View next = shownCard(list);
        // Null is allowed, since no other card may need showing once the passcode card is
        // dismissed.
        assertTrue(next == null || next.getTag() != MessageCard2.CardType.TUTORIAL_PIN_LOCK);
    }
}
