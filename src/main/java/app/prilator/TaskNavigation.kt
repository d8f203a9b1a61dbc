/*
 * Builds intents for TaskHomeActivity and picks the activity classes used to open notes and
 * message threads. The three intent builders each add CLEAR_TOP and NO_ANIMATION. If the activity
 * is already in the task, the activities above it are finished and it comes forward without a
 * transition. NoteRouter picks its class from isCeAccount, which reads the current editor from the
 * application component.
 */
package app.prilator

import android.content.Context
import android.content.Intent
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NewNoteAloneNoPopupActivity
import com.evernote.note.composer.NoteActivity
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.phone.DrawerNoteViewAloneActivity
import com.evernote.util.TabletDetector
import component.ComponentLocator

/**
 * Intents and activity classes for task and note screens.
 */
object TaskNavigation {

    /**
     * The only difference between this builder and the other two is the FRAGMENT_ID value.
     */
    fun taskListIntent(context: Context): Intent =
        Intent(context, TaskHomeActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            .putExtra("FRAGMENT_ID", 2100)

    fun taskSearchIntent(context: Context): Intent =
        Intent(context, TaskHomeActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            .putExtra("FRAGMENT_ID", 3750)

    fun taskReminderIntent(context: Context): Intent =
        Intent(context, TaskHomeActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            .putExtra("FRAGMENT_ID", 75)

    /**
     * Looks up ApplicationComponent through ComponentLocator with the application context on every
     * call. The answer can therefore change between calls if the editor setting changes.
     */
    fun isCeAccount(): Boolean =
        ComponentLocator
            .find(Evernote.getAppContext(), ApplicationComponent::class.java)
            .editorConfig().currentEditor.isCe

    object MessageThreadRouter {
        /**
         * Gives MessageThreadActivity on tablets and phones alike.
         */
        fun messageThreadActivityClass(): Class<out EvernoteFragmentActivity> =
            if (TabletDetector.isTablet()) {
                MessageThreadActivity::class.java
            } else {
                MessageThreadActivity::class.java
            }
    }

    object NoteRouter {
        /**
         * Gives NoteActivity when isCeAccount is true and DrawerNoteViewActivity otherwise, on
         * both device types.
         */
        fun noteActivityClass(): Class<out EvernoteFragmentActivity> =
            if (TabletDetector.isTablet()) {
                if (isCeAccount()) NoteActivity::class.java
                else DrawerNoteViewActivity::class.java
            } else {
                if (isCeAccount()) NoteActivity::class.java
                else DrawerNoteViewActivity::class.java
            }

        /**
         * Follows the same rule as noteActivityClass, using the stand-alone variants
         * NewNoteAloneNoPopupActivity and DrawerNoteViewAloneActivity.
         */
        fun aloneNoteActivityClass(): Class<out EvernoteFragmentActivity> =
            if (TabletDetector.isTablet()) {
                if (isCeAccount()) NewNoteAloneNoPopupActivity::class.java
                else DrawerNoteViewAloneActivity::class.java
            } else {
                if (isCeAccount()) NewNoteAloneNoPopupActivity::class.java
                else DrawerNoteViewAloneActivity::class.java
            }
    }
}
