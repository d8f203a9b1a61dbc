/*
 * Holds an immutable pair: a list's element type byte and its element count. writeListBegin
 * consumes it and readListBegin returns it.
 */
package com.evernote.thrift.protocol;

public final class TList {
    public final byte elementType;
    public final int size;

    public TList(byte elementType, int size) {
        this.elementType = elementType;
        this.size = size;
    }
}
