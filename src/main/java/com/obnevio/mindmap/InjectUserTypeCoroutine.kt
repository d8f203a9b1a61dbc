/*
 * Sends the account type to the editor's JavaScript in single quotes, so it arrives as a string;
 * nothing is sent when the bridge is null.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.jsexec.JavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.jsexec.exec

/** 注入用户账号类型*/
internal suspend fun injectUserType(fragment: MindMapFragment) {
    fragment.composer.bridge?.exec(
        CeCommand.MIND_MAP_ACCOUNT_TYPE,
        "'${fragment.account.accountType.toStringValue()}'"
    )
}
