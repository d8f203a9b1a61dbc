/*
 * Adds query filtering and result refreshing to a list adapter for recipient suggestions.
 */
package recipient.ui;

import android.widget.ListAdapter;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

public interface RecipientListAdapter extends ListAdapter {

  boolean filterRecipients(String query, boolean force, List<RecipientItem> recipients);

  void refreshResults(boolean force);
}
