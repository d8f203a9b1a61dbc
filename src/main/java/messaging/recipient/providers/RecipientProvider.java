/*
 * Contract for every recipient source: load fetches suggestions for a query and hands them to a
 * FilterTarget, getName names the source, and isSelectable and filter give per-item answers.
 */
package messaging.recipient.providers;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import recipient.FilterTarget;

public interface RecipientProvider {

    /**
     * The providers shown return at once and deliver results later on a background task.
     */
    public void load(Context context, Account a, String query, FilterTarget target);

    public String getName();

    public boolean isSelectable(RecipientItem item);

    public boolean filter(RecipientItem item, RecipientField.ActivityCallback ac);
}
