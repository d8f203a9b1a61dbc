/*
 * Builds a two-button dialog for starting a real-time note. The positive button opens a new
 * super-note editor, tagged with the default account, whose title extra joins a fixed prefix with
 * the current date and time. The negative button posts a task-list intent on the badge event bus
 * and opens the main activity. Both buttons record a tracking event and dismiss the dialog.
 */
package com.evernote.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.skittles.NoteType
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import eventbus.BadgeNotifier
import app.ui.NoteLauncher
import app.prilator.TaskNavigation
import java.text.SimpleDateFormat
import java.util.Date

object RealTimeNoteDialog {
    @JvmStatic
    fun createRealTimeNoteDialog(context: Context?): AlertDialog {
        return ENAlertDialogBuilder(context)
            .setTitle(R.string.real_time_note_sync_start)
            .setMessage(R.string.real_time_note_desc)
            .setPositiveButton(R.string.real_time_note_new) { di: DialogInterface?, _: Int ->
                val intent = Intent()
                // context must be non-null by the time a button is tapped, because both handlers
                // assert it with !!.
                val enNoteIntent:Intent? =
                    NoteLauncher.buildNewNoteIntent(context!!, intent, NoteType.SUPER_NOTE, true, "", "")
                Tracker2.trackEvent("EverSCAN", "note_sync_pro", "create_note", 0L)
                // No locale is given, so the formatter uses the device default. The time is taken
                // at the tap, not when the dialog was created.
                val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                val dateString: String = sdf.format(Date())
                enNoteIntent?.putExtra(
                    "EXTRA_TITLE_FROM_REAL_TIME",
                    "实时笔记  $dateString"
                )
                NoteLauncher.applyNotebookGuid(enNoteIntent)
                Global.accountManager().putAccountInIntent(enNoteIntent!!, Global.defaultAccount())
                ActivityUtils.startActivityWithTransition(context, enNoteIntent, null)
                di?.dismiss()
            }
            .setNegativeButton(R.string.real_time_note_choose) { di: DialogInterface?, _: Int ->
                Tracker2.trackEvent("EverSCAN", "note_sync_pro", "select_note", 0L)
                val bean = HomeRxBusBean()
                // The bean carries the task-list intent with type 0 to whoever listens on the bus.
                // The main activity is started after the post.
                bean.intent = TaskNavigation.taskListIntent(context!!)
                bean.type = 0
                BadgeNotifier.getInstance().post(bean)
                val startintent = Intent(context, MainActivity::class.java)
                context?.startActivity(startintent)
                di?.dismiss()
            }.create()
    }



}
