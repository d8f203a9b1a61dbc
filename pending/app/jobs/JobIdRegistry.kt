package app.jobs

import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.task.sync.TaskSyncService
import maps.toMap
import tuples.MenuItemPair

/**
 * Stores the jobIds for JobIntentService classes
 */
val jobIds: Map<Class<out EvernoteJobIntentService>, Int> = arrayOf(
        MenuItemPair(EvernoteService::class.java, 2147000001),
        MenuItemPair(SyncService::class.java, 2147000002),
        MenuItemPair(MessageSyncService::class.java, 2147000003),
        MenuItemPair(ReminderService::class.java, 2147000004),
        MenuItemPair(TaskSyncService::class.java, 2147000009)).toMap()
