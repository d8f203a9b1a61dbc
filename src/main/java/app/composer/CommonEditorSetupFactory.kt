/*
 * Builds the CommonEditorSetup that configures the common editor for one note. createSetup gathers
 * note metadata, the account's user and business details, template and paywall options, the editor
 * app to load and the real-time socket settings, then packs them into nested settings objects. The
 * three private command arrays feed the tracked-command lists, and nullToEmpty keeps missing
 * metadata strings out of the note settings. Each call reads account, preference and paywall state
 * afresh.
 */
package app.composer

import android.text.TextUtils

import app.account.BusinessRole
import app.account.ServiceLevel

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CommonEditorEnvironment
import com.evernote.android.ce.javascript.initializers.CommonEditorImageConfig
import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.CommonEditorTemplateSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.SupernotePaywallInfo
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand.CeCommand
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.AppServices
import com.google.gson.JsonObject
import com.obnevio.supernote.paywall.apiservice.PaywallApiService
import app.ui.EnumConverter
import app.ui.ThemeHelper
import app.intent.isSuperNote
import account3.ServicePlan

object CommonEditorSetupFactory {
	fun createSetup(
		isPeso: Boolean,
		isNewNote: Boolean,
		isRealTime: Boolean,
		isLocked: Boolean,
		account: Account,
		noteGuid: String,
		notebookGuid: String?,
		isOwnNote: Boolean,
		shardId: String,
		noteMeta: NoteMetaInfo?,
		templateEnabled: Boolean,
		templateUrl: String,
		checkBusiness: Boolean,
		readOnly: Boolean,
		cursor: String?,
		wsSessionId: String?,
		wsAuthToken: String?,
		app: CeApp?,
		templateMode: Boolean,
		forceCollab: Boolean,
		schema: JsonObject?,
		mode: String,
		snapShot: String,
		isOffline: Boolean
	): CommonEditorSetup {
		// Without metadata only the ownership flag is set, and the other note fields keep their
		// constructor defaults.
		val settings = if (noteMeta == null) {
			CommonEditorNoteSettings(isOwnNote = isOwnNote)
		} else {
			// Null title, author, source URL and source application become empty strings, while
			// notebookGuid is forwarded even when null.
			CommonEditorNoteSettings(
				nullToEmpty(noteMeta.title),
				nullToEmpty(noteMeta.author),
				nullToEmpty(noteMeta.sourceUrl),
				notebookGuid,
				noteMeta.contentClass.toString(),
				noteGuid,
				nullToEmpty(noteMeta.sourceApplication),
				isOwnNote
			)
		}
		val servicePlan = account.accountType.toStringValue()
		// Only a checkBusiness call whose default account is itself a business account yields
		// true, so the plan becomes BUSINESS; every other branch ends false and the account's own
		// plan is kept.
		val useBusinessPlan = if (checkBusiness) {
			val accountManager = AppServices.accountManager()
			val defaultAccount = accountManager.account
			val accountType = if (defaultAccount.isBusinessAccount()) {
				1
			} else if (AppServices.accountManager().accounts.any { it.isBusinessAccount() }) {
				2
			} else {
				val info = AppServices.accountManager().account.info()
				if (!info.isPesoSupported) 4 else 3
			}
			if (accountType == 1) {
				true
			} else {
				false
			}
		} else {
			false
		}
		val userServicePlan = if (useBusinessPlan) ServicePlan.BUSINESS.toStringValue() else servicePlan
		val authToken: String
		val businessId: Int?
		var isAdmin = false
		// Token, business id and admin flag are filled only for a business user on a business
		// account; otherwise the token is empty and the id null, and a missing business session
		// also leaves the token empty.
		if (account.info().isBusinessUser && account.isBusinessAccount()) {
			isAdmin = account.info().businessRole == BusinessRole.ADMIN.value
			val businessSession = EvernoteService.getSession(account).businessSession
			authToken = if (businessSession != null) businessSession.authenticationToken else ""
			businessId = account.info().businessId
		} else {
			authToken = ""
			businessId = null
		}
		val userSettings = CommonEditorUserSettings(account.info().displayUsername, account.info().userId, account.info().username, authToken, userServicePlan, shardId, account.info().serviceHost, businessId, isAdmin, account.info().isPesoSupported, account.info().isBusinessUser, AppPreferences.getDefaultPreferences().getString("pref_key_profile_verify_nickname", ""))
		val templateSettings = CommonEditorTemplateSettings(templateEnabled, templateUrl, isTemplateMode = templateMode)
		var ceApp = CeApp.CE
		// Starts from the requested app or the regular editor; PESO is forced for PESO callers and
		// for notes whose content class marks a super note.
		var proposedApp = app ?: ceApp
		if (isPeso) {
			proposedApp = CeApp.PESO
		} else if (noteMeta != null && noteMeta.contentClass.value.isSuperNote()) {
			proposedApp = CeApp.PESO
		}
		// Accounts without PESO support stay on the regular editor.
		if (account.info().isPesoSupported || proposedApp != CeApp.PESO) {
			// Any non-PESO choice, such as the template manager, is always kept; for example
			// isPeso on an account without PESO support leaves CE.
			ceApp = proposedApp
		}
		// Own notes use the account's level; shared notes use the note's highest level, with null
		// or 0 treated as PRO, so 0 becomes ServiceLevel.PRO.value while 3 stays 3.
		val userLevel = if (isOwnNote) {
			account.info().serviceLevel.value
		} else {
			val calculatedLevel = noteMeta?.highestServiceLevel
			if (calculatedLevel == null) {
				ServiceLevel.PRO.value
			} else {
				val intLevel = calculatedLevel.toInt()
				val resultLevel = if (intLevel == 0) {
					ServiceLevel.PRO.value
				} else {
					intLevel
				}
				resultLevel
			}
		}
		val userIdText = account.info().userId.toString()
		NetworkUtils.update()
		// Client id is the user id plus a trailing colon, so user 42 gives "42:".
		val accountId = "$userIdText:"
		val appId = ceApp.id
		val ceAppName = "ce"
		// The regular editor is sent under the name "uno", while every other app is sent under its
		// own id.
		val appValue: String = when (ceApp) {
			CeApp.CE -> "uno"
			else -> ceApp.id
		}
		// New notes open with an empty cursor; otherwise the caller's cursor, possibly null, is
		// forwarded.
		val editorCursor = if (isNewNote) "" else cursor
		val isTemplateManager = app == CeApp.TEMPLATE_MANAGER
		// The template manager gets no paywall info, and other apps get none when the paywall
		// service returns nothing.
		val paywallSetup = if (!isTemplateManager) {
			val paywallInfo = PaywallApiService.instance.getPaywallInfo()
			if (paywallInfo != null) {
				SupernotePaywallInfo(paywallInfo.paywallData, userLevel, paywallInfo.freeTrialStatus)
			} else {
				null
			}
		} else {
			null
		}

		val imageConfig = CommonEditorImageConfig()
		val useMutationObserver: Boolean = PreferenceRegistry.useCommonEditorMutationObserver.value
		val trackEnabledList = CeCommand.Convert2CommandList(trackEnabledCommands)
		val trackStateList = CeCommand.Convert2CommandList(trackStateCommands)
		val trackValueList = CeCommand.Convert2CommandList(trackValueCommands)
		val serviceHost: String? = account.info().serviceHost
		val webSocketUrl = "wss://" + (if (TextUtils.isEmpty(serviceHost)) "app.notes.example" else serviceHost) + "/third/rte/ws"
		// Collaboration is on for own notes or when forced; the language falls back to a fixed
		// default if locale resolution throws or yields null; the apps list pairs the template
		// manager with either PESO or the regular editor names; the real-time config's second flag
		// is true for new notes as well as real-time sessions.
		return CommonEditorSetup(isLocked, realTimeEditSettings = CommonEditorRealTimeEditSettings(cursor = editorCursor, schema = schema, collaborative = isOwnNote || forceCollab, imageConfig = imageConfig, isTemplateManager = isTemplateManager, trackStateCommands = trackStateList, trackValueCommands = trackValueList, trackEnabledCommands = trackEnabledList, useMutationObserver = useMutationObserver, language = runCatching { EnumConverter.resolveLocale(Evernote.getEvernoteApplicationContext().resources.configuration, null, 1).language }.getOrNull() ?: "zh_CN", paywallInfo = paywallSetup, mode = mode), environment = CommonEditorEnvironment(clientId = accountId), templateSettings = templateSettings, userSettings = userSettings, noteSettings = settings, readOnly = readOnly, appName = appValue, apps = when (ceApp) {
			CeApp.PESO -> arrayListOf("templatemanager", "peso")
			else -> arrayListOf(ceAppName, "templatemanager", "uno")
		}, appId = appId, isOffline = isOffline, realTimeConfig = RealTimeConfig(isRealTime, isNewNote || isRealTime, webSocketUrl, wsSessionId, wsAuthToken, SnapVersion(snapShot, "")), theme = ThemeHelper.getThemeName())
	}

	private fun nullToEmpty(str: String?): String {
		return str ?: ""
	}

	/**
	 * Commands whose on/off state the editor reports back, converted by
	 * CeCommand.Convert2CommandList in createSetup.
	 */
	private val trackStateCommands = arrayOf(
		CeCommand.BOLD,
		CeCommand.ITALIC,
		CeCommand.UNDERLINE,
		CeCommand.HIGHLIGHT,
		CeCommand.SUPERSCRIPT,
		CeCommand.SUBSCRIPT,
		CeCommand.STRIKETHROUGH,
		CeCommand.CODE,
		CeCommand.INSERT_ORDERED_LIST,
		CeCommand.INSERT_UNORDERED_LIST,
		CeCommand.INSERT_TODO,
		CeCommand.SUPERSCRIPT,
		CeCommand.SUBSCRIPT,
		CeCommand.JUSTIFY_LEFT,
		CeCommand.JUSTIFY_RIGHT,
		CeCommand.JUSTIFY_CENTER,
		CeCommand.JUSTIFY_CENTER,
		CeCommand.CODE_BLOCK,
		CeCommand.BLOCK_QUOTE,
		CeCommand.CALL_OUT,
		CeCommand.MERGE_CELLS
	)

	/**
	 * Commands whose current value, such as font, size, color or line height, the editor reports
	 * back.
	 */
	private val trackValueCommands = arrayOf(
		CeCommand.ANNOTATE,
		CeCommand.FONT_NAME,
		CeCommand.FONT_SIZE,
		CeCommand.FORE_COLOR,
		CeCommand.INSERT_UNORDERED_LIST,
		CeCommand.HIGHLIGHT,
		CeCommand.LINE_HEIGHT
	)

	/**
	 * Commands whose enabled or disabled state the editor reports back.
	 */
	private val trackEnabledCommands = arrayOf(
		CeCommand.ANNOTATE,
		CeCommand.HEADING,
		CeCommand.UNDO,
		CeCommand.REDO,
		CeCommand.INSERT_TODO,
		CeCommand.INSERT_UNORDERED_LIST,
		CeCommand.INSERT_ORDERED_LIST,
		CeCommand.INDENT,
		CeCommand.OUTDENT,
		CeCommand.INSERT_HORIZONTAL_RULE,
		CeCommand.CODE_BLOCK,
		CeCommand.BLOCK_QUOTE,
		CeCommand.CALL_OUT,
		CeCommand.CREATE_LINK,
		CeCommand.MERGE_CELLS)
}
