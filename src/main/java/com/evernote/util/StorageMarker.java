/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package com.evernote.util;

public interface StorageMarker {
}
