/*
 * Declares an empty utility class that has no members.
 */
package com.evernote.util;

public class PlaceholderUtils {
}
