/*
 * Declares how callers obtain the test toggle for the short onboarding delay.
 */
package com.evernote.preferences

import com.evernote.PreferenceRegistry.TestBooleanPref

interface OnboardingFlagSource {
  fun onboardingDelayFlag(): TestBooleanPref
}
