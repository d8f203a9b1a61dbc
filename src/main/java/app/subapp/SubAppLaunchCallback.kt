/*
 * Shows the router's account mismatch dialog on the activity that SubAppManager hands over once it
 * launches.
 */
package app.subapp

import android.app.Activity
import com.obnevio.subapp.SubAppManager.LaunchCallback
import com.obnevio.subapp.model.SubAppInfo

class SubAppLaunchCallback(private val router: SubAppRouter, private val info: SubAppInfo?) : LaunchCallback {

    override fun onLaunch(activity: Activity) {
        router.showAccountMismatch(activity, info)
    }
}
