package com.evernote.android.ce.javascript.initializers

import com.google.gson.JsonObject

/**
 * Everything the common editor page is set up with (see CommonEditorSetupFactory); CEInitHelper
 * turns it into the page's init script.
 */
data class CommonEditorSetup(
    val debug: Boolean,
    val realTimeEditSettings: CommonEditorRealTimeEditSettings,
    val environment: CommonEditorEnvironment,
    val templateSettings: CommonEditorTemplateSettings,
    val userSettings: CommonEditorUserSettings,
    val noteSettings: CommonEditorNoteSettings,
    val readOnly: Boolean,
    val appName: String,
    val apps: List<String>,
    val appId: String,
    val isOffline: Boolean,
    val realTimeConfig: RealTimeConfig,
    val theme: String?
)

/** The client the page runs in, "<userId>:". */
data class CommonEditorEnvironment(val clientId: String)

/** How the page handles images; it takes the page's defaults. */
class CommonEditorImageConfig

/** The note that is edited; a note without metadata only tells whether it is the user's own. */
data class CommonEditorNoteSettings(
    val title: String = "",
    val author: String = "",
    val sourceUrl: String = "",
    val notebookGuid: String? = null,
    val contentClass: String = "",
    val noteGuid: String = "",
    val sourceApplication: String = "",
    val isOwnNote: Boolean
)

/** Editing settings: collaboration, the commands whose state the page reports, language, paywall. */
data class CommonEditorRealTimeEditSettings(
    val cursor: String?,
    val schema: JsonObject?,
    val collaborative: Boolean,
    val imageConfig: CommonEditorImageConfig,
    val isTemplateManager: Boolean,
    val trackStateCommands: List<String>,
    val trackValueCommands: List<String>,
    val trackEnabledCommands: List<String>,
    val useMutationObserver: Boolean,
    val language: String,
    val paywallInfo: SupernotePaywallInfo?,
    val mode: String
)

/** Templates: whether they are offered, where they come from and whether the page edits one. */
data class CommonEditorTemplateSettings(
    val templateEnabled: Boolean,
    val templateUrl: String,
    val isTemplateMode: Boolean
)

/** The signed-in user as the page sees it. */
data class CommonEditorUserSettings(
    val displayName: String?,
    val userId: Int,
    val username: String?,
    val businessAuthToken: String,
    val servicePlan: String,
    val shardId: String?,
    val serviceHost: String?,
    val businessId: Int?,
    val isBusinessAdmin: Boolean,
    val isPesoSupported: Boolean,
    val isBusinessUser: Boolean,
    val nickname: String?
)

/** The real-time session: whether it runs and connects, its web socket and the snapshot it starts from. */
data class RealTimeConfig(
    val realTime: Boolean,
    val connect: Boolean,
    val webSocketUrl: String,
    val sessionId: String?,
    val authToken: String?,
    val snapVersion: SnapVersion
)

/** The snapshot of the note the real-time session starts from, and its version. */
data class SnapVersion(val snapshot: String, val version: String)
