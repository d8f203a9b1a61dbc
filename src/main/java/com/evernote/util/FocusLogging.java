/*
 * Holds a shared logger named FocusLogger for this package's classes.
 */
package com.evernote.util;

import logging.Logger2;

public class FocusLogging {
    protected static final Logger2 logger = new Logger2("FocusLogger", null);
}
