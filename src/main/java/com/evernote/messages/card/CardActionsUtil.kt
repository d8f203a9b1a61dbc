/*
 * Performs the effects that accepting a carousel card triggers, for one activity and account.
 * showSkittleTutorial finds a skittle owned by one of the activity's fragments, may start the
 * first-launch skittle tutorial, and shows a delayed prompt that a touch dismisses through
 * SkittleDismissListener. showEmailConfirmationToast shows a snackbar naming the account's email.
 */
package com.evernote.messages.card

import android.app.Activity
import androidx.annotation.StringRes
import com.evernote.PreferenceRegistry
import com.evernote.client.Account
import com.evernote.help.TutorialManager
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.ActivityUtil
import com.evernote.util.SnackbarUtils
import com.obnevio.oldEverTask.R

class CardActionsUtil(
        private val activity: Activity,
        private val account: Account
) {

    /**
     * Does nothing unless the activity is both a SkittlesHost and an EvernoteFragmentActivity and
     * some fragment owns a skittle.
     */
    fun showSkittleTutorial(noteType: NoteType, @StringRes description: Int) {
        val skittleHost = activity as? SkittlesHost
        val fragmentActivity = activity as? EvernoteFragmentActivity
        val skittle = if (skittleHost != null && fragmentActivity != null) {
            // The main fragment's skittle wins; the visible fragments are only searched when it
            // has none.
            var skittleToActivate: Skittle? = skittleHost.getSkittle(fragmentActivity.mainFragment)

            if (skittleToActivate == null) {
                // skittle menu belongs to fragment that isn't the main fragment
                skittleToActivate = fragmentActivity.visibleFragments
                        .mapNotNull { skittleHost.getSkittle(it) }
                        .firstOrNull()
            }
            skittleToActivate
        } else {
            // This is running outside of a SkittlesHost
            null
        }

        skittle?.let {
            // The first-launch tutorial is only started while the completion preference reads
            // false; the prompt below is shown either way.
            if (!PreferenceRegistry.skittleFleCompleted.get()) {
                TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE)
                        ?.start(account)
            }

            // The skittle is made visible before the prompt appears, and SkittleDismissListener
            // hides it again on the first touch of the prompt.
            it.isVisible = true

            val prompt = SkittleTutorialPrompt.showDelayed(activity as BetterFragmentActivity, noteType, 0, 0,
                    false, description, 30L, true)
            prompt.setOnTouchListener(SkittleDismissListener(it, prompt))
        }
    }

    fun showEmailConfirmationToast() {
        // [HVA_CAROUSEL_DESKTOP_CARD] ACCEPTED: show toast about email confirmation
        ActivityUtil.ensureAccount(activity, account, true)
        // The message is the email confirmation string, formatted with the current email from
        // account.info().
        SnackbarUtils.showSnackbar(null,
                activity.getString(R.string.email_confirmation_toast,
                        account.info().email),
                null, null, 0)
    }

}
