/*
 * Declares access to the workspace preference flags and to the onboarding test flag source.
 */
package com.evernote.preferences

import com.evernote.PreferenceRegistry.BooleanPref

interface WorkspaceFlagSource {
  fun hasNewWorkspaces(): BooleanPref

  fun shouldShowWorkspacesTooltip(): BooleanPref

  fun test(): OnboardingFlagSource
}
