/*
 * Declares a single callback fired once a LandingActivity is ready.
 */
package com.evernote.ui.landing

/**
 * 当[LandingActivity]对象准备完毕并暴露给当前callback持有对象时，调用
 */
interface LandingCallback {
    fun onLandingActivityReady(landingActivity: LandingActivity)
}
