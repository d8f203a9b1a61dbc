/*
 * Builds the SAVE_NOTE_DONE broadcast intent fluently: every with-method writes extras into the
 * one Intent made in the constructor and returns this. build returns that same Intent, so later
 * calls still change it. Several setters skip null, empty, zero or false values, leaving the extra
 * absent.
 */
package notes;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.util.Global2;

import app.content.ContentClass;

public class SaveNoteDoneIntentBuilder{
    private Intent intent;


    public SaveNoteDoneIntentBuilder() {
        this.intent = new Intent("com.obnevio.action.SAVE_NOTE_DONE");
    }

    public SaveNoteDoneIntentBuilder withAppData(String appData){
        if(appData != null){
            intent.putExtra("NOTEAPPDATA_VALUE", appData);
        }
        return this;
    }
    public Intent build(){
        return intent;
    }
    /**
     * Null or EMPTY classes add nothing; otherwise the class is added only when
     * includeContentClass is true. A false flag throws IllegalArgumentException on debug builds
     * and is ignored on others.
     */
    public SaveNoteDoneIntentBuilder withContentClass(boolean includeContentClass, ContentClass contentClass) {
        if (contentClass == null || contentClass.equals(ContentClass.EMPTY))
            ;
        else if (includeContentClass)
            contentClass.putIntoIntent(intent);
        else if(Global2.features().isDebugBuild())
            throw new IllegalArgumentException("Do not pass in content class as an extra to SAVE_NOTE_DONE. Otherwise third party apps will incorrectly listen to this broadcast.");

        return this;
    }
    public SaveNoteDoneIntentBuilder withErrorCode(int errorCode) {
        // Zero means no error, so the extra exists only for a nonzero code.
        if (errorCode != 0)
            intent.putExtra("error_code", errorCode);

        return this;
    }
    public SaveNoteDoneIntentBuilder withNoteGuid(String noteGuid) {
        if(!TextUtils.isEmpty(noteGuid)) {
            // The guid goes under both note_guid and guid, so receivers reading either key find
            // it.
            intent.putExtra("note_guid", noteGuid);
            intent.putExtra("guid", noteGuid);
        }
        return this;
    }
    public SaveNoteDoneIntentBuilder withLinked(boolean b){
        intent.putExtra("is_linked_flag",b);
        return this;
    }

    public SaveNoteDoneIntentBuilder withReminderChanged(boolean reminderChanged) {
        // Only true is written; for false, receivers see no extra rather than a false value.
        if (reminderChanged)
            intent.putExtra("reminder_changed", true);

        return this;
    }
    public SaveNoteDoneIntentBuilder withTagsChanged(boolean tagsChanged) {
        // Unlike the reminder flag, the tag and title flags are always written, false included.
        intent.putExtra("EXTRA_TAGS_CHANGED", tagsChanged);
        return this;
    }
    public SaveNoteDoneIntentBuilder withTitleChanged(boolean titleChanged) {
        intent.putExtra("EXTRA_TITLE_CHANGED", titleChanged);
        return this;
    }
    public SaveNoteDoneIntentBuilder withLinkedNotebookGuid(String linkedNotebookGuid) {
        // Null is skipped but an empty string is still written, unlike the guid setters, which
        // also skip empty values.
        if (linkedNotebookGuid != null)
            intent.putExtra("linked_notebook_guid", linkedNotebookGuid);

        return this;
    }

    public SaveNoteDoneIntentBuilder withNoteType(int noteType) {
        intent.putExtra("note_type",noteType);
        return this;
    }

    public SaveNoteDoneIntentBuilder withOldGuid(String oldGuid) {
        if (!TextUtils.isEmpty(oldGuid)) {
            intent.putExtra("old_guid", oldGuid);
        }
        return this;
    }
    public SaveNoteDoneIntentBuilder withUpdatedMs(long updatedMs) {
        intent.putExtra("updated_ms", updatedMs);
        return this;
    }
    public SaveNoteDoneIntentBuilder withAccount(@Nullable Account account) {
        if (account != null) {
            // The account manager adds the account's details to the intent; a null account leaves
            // it unchanged.
            Global2.accountManager().putAccountInfo(this.intent, account);
        }
        return this;
    }
}
