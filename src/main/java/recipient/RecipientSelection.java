/*
 * Plain holder for a recipient list, a single recipient and a label.
 */
package recipient;

import com.evernote.messaging.ChatParticipant;

import java.util.List;

public class RecipientSelection {
  public List<ChatParticipant> recipients;
  public ChatParticipant recipient;
  public CharSequence label;
}
