/*
 * Holds an option's type code, name and enabled flag, which starts true.
 */
package com.evernote.task.model;

public class TaskOption {
    public int type;
    public boolean enabled = true;
    public String name;
}
