package com.evernote.thrift.protocol;

/**
 * Set header: element type code and element count.
 */
public final class TSet {
    public final byte elementType;
    public final int size;

    public TSet(byte elementType, int size) {
        this.elementType = elementType;
        this.size = size;
    }
}
