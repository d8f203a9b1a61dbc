/*
 * Base for task helpers that requests a class logger when loaded.
 */
package com.evernote.task.helper;

import logging.Logger2;

public class LoggedTaskHelper<T> extends BaseTaskHelper<T> {

    static {
        Logger2.getLogger(LoggedTaskHelper.class);
    }
}
