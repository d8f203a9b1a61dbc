package com.evernote.note.composer.richtext.jsexec;

/**
 * The note editor's menu drawer as tablets open it: the same drawer and items as on phones, under
 * the activity name that the tablet manifest entry gives it.
 */
public class TabletRightDrawerCeMenuActivity extends RightDrawerCeMenuActivity {
}
