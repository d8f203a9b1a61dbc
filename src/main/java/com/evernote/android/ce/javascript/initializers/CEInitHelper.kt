package com.evernote.android.ce.javascript.initializers

import com.google.gson.Gson

/**
 * Builds the script that sets the editor page up: the page's init function called with the setup
 * as JSON, on window.EN, or on window.<bridgeName> when one is given (such as "superTemplate").
 */
object CEInitHelper {

    private val gson = Gson()

    @JvmStatic
    @JvmOverloads
    fun getCEInitScript(setup: CommonEditorSetup, bridgeName: String? = null): String =
        "window.${bridgeName ?: "EN"}.init(${gson.toJson(setup)});"
}
