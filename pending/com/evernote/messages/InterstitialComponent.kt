package com.evernote.messages

interface InterstitialComponent {
    /**
     * Fills the lateinit fields of the activity; must run before they are used.
     */
    fun inject2(activity: InterstitialActivity)

    interface InterstitialComponentBuilder {
        fun build(): InterstitialComponent

        fun setActivity(activity: InterstitialActivity): InterstitialComponentBuilder
    }
}
