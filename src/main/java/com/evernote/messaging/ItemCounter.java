/*
 * Declares one method that reports a count as an integer.
 */
package com.evernote.messaging;

public interface ItemCounter {
    public int getCount();
}
