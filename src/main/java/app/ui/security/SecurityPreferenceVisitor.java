/*
 * Declares a single callback that receives a SecurityPreferenceFragment.
 */
package app.ui.security;

import com.evernote.ui.securitypreference.SecurityPreferenceFragment;

public interface SecurityPreferenceVisitor {
  void visitSecurityPreference(SecurityPreferenceFragment fragment);
}
