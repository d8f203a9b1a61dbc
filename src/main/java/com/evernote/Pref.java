package com.evernote;

import com.evernote.PreferenceRegistry.BooleanPref;
import com.evernote.PreferenceRegistry.IntPref;
import com.evernote.PreferenceRegistry.LongPref;
import com.evernote.PreferenceRegistry.StringPref;

/**
 * The app's preferences under the names that the Kotlin screens give them: the same entries as in
 * {@link PreferenceRegistry}, and the ones only these screens keep.
 */
public final class Pref {

    public static final BooleanPref USE_DARK_THEME = PreferenceRegistry.useDarkTheme;
    public static final BooleanPref USE_FOLLOW_SYSTEM = PreferenceRegistry.useFollowSystem;
    public static final IntPref HVA_CAROUSEL_POSITION = PreferenceRegistry.hvaCarouselPosition;
    public static final BooleanPref PIN_LOCK_FINGERPRINT_ENABLED = PreferenceRegistry.pinLockFingerprintEnabled;

    /** Whether the feed's pop-up on the main tabs is still to be shown, how often it was, and when it was closed. */
    public static final BooleanPref EVERHUB_POPUP_SHOW = new BooleanPref("everhubPopupShow", false);
    public static final IntPref EVERHUB_POPUP_SHOW_COUNT = new IntPref("everhubPopupShowCount", 0);
    public static final LongPref EVERHUB_POPUP_LAST_DISMISS_TIME = new LongPref("everhubPopupLastDismissTime", 0L);
    public static final StringPref EVERHUB_POPUP_ICON_URL = new StringPref("everhubPopupIconUrl", "");
    public static final StringPref EVERHUB_ENTRANCE_ICON_URL = new StringPref("everhubEntranceIconUrl", "");
    /** How often the feed tab's red point was shown in its current period, and that period as "start/end". */
    public static final IntPref EVERHUB_RED_POINT_SHOW_COUNT = new IntPref("everhubRedPointShowTimes", 0);
    public static final StringPref EVERHUB_RED_POINT_START_END = new StringPref("everhubRedPointStartEnd", "");

    /** The handwriting choice is offered once, on the first start on a device with a pen kit. */
    public static final BooleanPref HANDWRITING_FIRST_SHOW = new BooleanPref("handwritingFirstShow", true);
    public static final BooleanPref HUAWEI_PENKIT_ENABLE = new BooleanPref("huaweiPenkitEnable", false);

    /** The hint to create a first text note, until it has been shown. */
    public static final BooleanPref PROMPT_CREATE_FIRST_TEXT_NOTE = new BooleanPref("promptCreateFirstTextNote", true);
    /** Set once the task hint has been shown. */
    public static final BooleanPref SHOW_TASK_PROMPT = new BooleanPref("showTaskPrompt", false);

    /** How long the note screen's undo and redo buttons stay after an edit, in milliseconds. */
    public static final IntPref UNDO_REDO_HIDE_DELAY = new IntPref("undoRedoHideDelay", 3000);

    /** Switches of the test preferences screen that only these screens read. */
    public static final class Test {
        /** Shows the copy-link items of a space's menu. */
        public static final BooleanPref SHOW_WORKSPACE_LINKS = new PreferenceRegistry.TestBooleanPref("showWorkspaceLinks", false);
        /** Shows the note menu's item that crashes the editor's web view. */
        public static final BooleanPref SHOW_CRASH_WEB_VIEW = new PreferenceRegistry.TestBooleanPref("showCrashWebView", false);

        private Test() {
        }
    }

    /** Feature switches of the test preferences screen. */
    public static final class Flags {
        /** Invites open on the message landing screen, which stays open after a failed claim. */
        public static final BooleanPref useMessageLandingActivity = new PreferenceRegistry.TestBooleanPref("useMessageLandingActivity", false);

        private Flags() {
        }
    }

    private Pref() {
    }
}
