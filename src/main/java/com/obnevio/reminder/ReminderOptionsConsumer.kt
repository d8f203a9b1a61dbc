/*
 * Passes each display-options value from the reminder popup to
 * ReminderListFragment.applyDisplayOptions for the fragment it holds.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions
import io.reactivex.functions.Consumer

internal class ReminderOptionsConsumer internal constructor(private val fragment: ReminderListFragment) : Consumer<ReminderDisplayOptions> {

    override fun accept(reminderDisplayOptions: ReminderDisplayOptions) {
        ReminderListFragment.applyDisplayOptions(fragment, reminderDisplayOptions)
    }

}
