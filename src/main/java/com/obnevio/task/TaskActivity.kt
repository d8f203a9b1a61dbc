/*
 * Activity that shows a TaskFragment in main_frame and forwards the toolbar home click and the
 * back press to it. startTaskList opens it with a task list's title and guid as extras.
 */
package com.obnevio.task

import android.content.Intent

import android.content.Context
import android.os.Bundle
import com.evernote.task.ui.fragment.TaskFragment
import com.obnevio.base.BaseActivity
import com.obnevio.oldEverTask.R

class TaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        showFragment(TaskFragment())
    }

    override fun onActionBarHomeIconClicked() {
        // The cast throws if main_frame holds no TaskFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment

        fragment.onNavigateUp()
    }

    /**
     * super is not called, so closing is left entirely to the fragment.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment

        fragment.onCloseTask()
    }

    companion object {
        fun startTaskList(context: Context?, taskListTitle: String?, taskListGuid: String?) {
            // A null context starts nothing.
            context?.apply {
                startActivity(
                    Intent(this, TaskActivity::class.java).putExtra("task_list_title_extra", taskListTitle).putExtra("task_list_guid_extra", taskListGuid)
                )
            }
        }
    }
}
