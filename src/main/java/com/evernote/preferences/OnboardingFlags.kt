/*
 * Holds the onboarding test toggles once for the whole process, both defaulting to false, and
 * hands out only the delay toggle.
 */
package com.evernote.preferences

import com.evernote.PreferenceRegistry.TestBooleanPref

object OnboardingFlags : OnboardingFlagSource {
  private val shortOnboardingDelayEnabled = TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)
  private val collectDisableReleaseTypeCheck = TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)

  override fun onboardingDelayFlag(): TestBooleanPref {
    return shortOnboardingDelayEnabled
  }
}
