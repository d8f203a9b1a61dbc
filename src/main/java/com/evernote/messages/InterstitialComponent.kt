/*
 * Injects an InterstitialActivity, through a builder that is given the activity first.
 */
package com.evernote.messages

interface InterstitialComponent {
    fun inject(activity: InterstitialActivity)

    interface Builder {
        fun build(): InterstitialComponent

        fun activity(activity: InterstitialActivity?): Builder
    }
}
