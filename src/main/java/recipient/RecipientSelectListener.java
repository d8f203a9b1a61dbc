/*
 * Callback given a chosen RecipientItem and a wasClicked flag.
 */
package recipient;

import com.evernote.messaging.recipient.RecipientItem;

public interface RecipientSelectListener {
  public void onRecipientSelected(RecipientItem item, boolean wasClicked);
}
