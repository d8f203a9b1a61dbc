/*
 * Backs WorkspaceFlagSource with one shared set of preference objects, so every caller receives
 * the same instances; test() returns the OnboardingFlags singleton.
 */
package com.evernote.preferences

import com.evernote.PreferenceRegistry.BooleanPref
import com.evernote.PreferenceRegistry.StringPref

object WorkspaceFlags : WorkspaceFlagSource {
  private val hasNewWorkspacesFlag = BooleanPref("HAS_NEW_WORKSPACES", false)
  /**
   * Defaults to true, so the tooltip counts as due until the preference is stored as false.
   */
  private val shouldShowWorkspacesTooltipFlag = BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)
  private val searchContextBytesInfo = StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

  override fun hasNewWorkspaces(): BooleanPref {
    return hasNewWorkspacesFlag
  }

  override fun shouldShowWorkspacesTooltip(): BooleanPref {
    return shouldShowWorkspacesTooltipFlag
  }

  override fun test(): OnboardingFlagSource {
    return OnboardingFlags
  }
}
