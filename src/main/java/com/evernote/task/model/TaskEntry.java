/*
 * Holds one key and value string pair as public fields.
 */
package com.evernote.task.model;

public class TaskEntry{
    public String value;
    public String key;
}
