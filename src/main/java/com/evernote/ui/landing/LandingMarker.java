/*
 * An empty marker interface; implementing types gain only the type tag itself.
 */
package com.evernote.ui.landing;

public interface LandingMarker {
}
