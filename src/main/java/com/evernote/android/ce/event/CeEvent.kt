/*
 * Ties each CeEvent subclass to the message name the editor's JavaScript uses, through one private
 * map keyed by event class. subClasses exposes that map's keys so a parser can list every known
 * event type, and messageId looks a class up in the same map to get its name. Because the map is
 * keyed by class, each class has exactly one name; adding an event means adding one pair to
 * messageMapping, after which both lookups see it.
 */
package com.evernote.android.ce.event

/**
 * An event that the editor's JavaScript sends to the app (or the app's answer to it), named in
 * messageMapping.
 */
abstract class CeEvent {
    /**
     * subClasses is a getter that returns the map's live key set on each access; since mapOf with
     * several pairs keeps insertion order, iteration follows the order of the pairs above.
     */
    companion object {
        /** Every event class the parser knows: the keys of messageMapping. */
        val subClasses: Set<Class<out CeEvent>> get() = messageMapping.keys
    }
}

/**
 * Mapping between JavaScript message names and CeEvents.
 */
private val messageMapping: Map<Class<out CeEvent>, String> = mapOf(
    ActivateAppCeEvent::class.java to "activateapp",
    ContentChangedCeEvent::class.java to "contentChanged",
    SetupDoneCeEvent::class.java to "setupDone",
    ContentLoadedCeEvent::class.java to "contentLoaded",
    FormDialogRequest::class.java to "showFormDialog",
    CreateTemplateCeEvent::class.java to "createtemplate",
    CreateSummaryCeEvent::class.java to "summary",
    FormDialogResponse::class.java to "resolveFormDialog",
    ActionNotificationRequest::class.java to "showActionNotification",
    ActionNotificationResponse::class.java to "resolveActionNotification",
    ConfirmAlertRequest::class.java to "showConfirmAlert",
    ConfirmAlertResponse::class.java to "resolveConfirmAlert",
    OptionsPopupRequest::class.java to "showOptionsPopup",
    OptionsPopupResponse::class.java to "resolveOptionsPopup",
    ActionDeniedCeEvent::class.java to "actionDenied",
    MindMapModeChangedEvent::class.java to "modeChanged",
    MindMappingAnalyticsEvent::class.java to "mindMappingAnalytics",
    MindMapPayWallEvent::class.java to "paywallIfNeeded",
    MindMapToolbarStatusEvent::class.java to "toolbarStatus",
    EditorModeEvent::class.java to "editorMode",
    SuperNoteEvent::class.java to "supernote",
    Add2LibraryEvent::class.java to "addtolibrary",
    ResourceRenameEvent::class.java to "rename",
    BookmarkEvent::class.java to "bookmark",
    GetAudioWaveDataEvent::class.java to "getAudioWaveData",
    OpenTaskEvent::class.java to "opentask",
    ShowFullscreenBackgroundEvent::class.java to "showFullscreenBackground",
    HideFullscreenBackgroundEvent::class.java to "hideFullscreenBackground",
    EditTableColumnTitleEvent::class.java to "editTableColumnTitle",
    ShowLanguageSelectMenuEvent::class.java to "showLanguageSelectMenu",
    OpenAttachmentMenuEvent::class.java to "attachementMenu",
    LinkMenuEvent::class.java to "linkMenu",
    SelectTimeEvent::class.java to "selectTime",
    ShowEditTaskNameDialogEvent::class.java to "createTask",
    GetTaskInfoEvent::class.java to "taskinfo",
    CreateTaskSuccessEvent::class.java to "createTaskSuccess",
    SuperTemplatePayWallEvent::class.java to "templatePaywall",
    CloseSuperTemplateEvent::class.java to "closeTemplate",
    SuperTemplateAnalytic::class.java to "templateAnalytic",
    OpenSuperTemplateEvent::class.java to "openTemplate",
    ApplyPersonalTemplateEvent::class.java to "applyPersonalTemplate",
    UpdateTemplateFormDialogEvent::class.java to "updateTemplateFormDialog",
    DeleteTemplateConfirmAlertEvent::class.java to "deleteTemplateConfirmAlert",
    ShowBlockMenuEvent::class.java to "showBlockMenu",
    SmartTableActiveEvent::class.java to "smarttableActive",
    InsertAttachmentEvent::class.java to "insertAttachment",
    StartRecordAudioEvent::class.java to "startrecordaudio",
    InsertVideoEvent::class.java to "insertVideo",
    CopyEvent::class.java to "copy",
    CutEvent::class.java to "cut",
    SuperNoteBlockPaywallEvent::class.java to "superNoteBlockPaywall",
    ConvertRteFinishedEvent::class.java to "rteConvertFinished",
    AwarenessChangeEvent::class.java to "awarenessChange",
    FetchResourceStateEvent::class.java to "fetchResourceState",
    DownloadResourceEvent::class.java to "downloadResource",
    NodeClickEvent::class.java to "nodeClick",
    OpenNodeLinkEvent::class.java to "openNodeLink",
    ApplyRteDoneEvent::class.java to "applyrtedone"
)

/**
 * The lookup matches the exact class, not supertypes, so a class missing from messageMapping,
 * including a subclass of a listed class, throws NotImplementedError rather than returning null;
 * for example ContentChangedCeEvent::class.java.messageId() yields "contentChanged".
 */
fun <T : CeEvent> Class<T>.messageId(): String = messageMapping[this]
    ?: throw NotImplementedError()

/**
 * The reified form lets callers write messageId<SetupDoneCeEvent>() and get "setupDone", failing
 * the same way for an unmapped type.
 */
inline fun <reified T : CeEvent> messageId(): String = T::class.java.messageId()
