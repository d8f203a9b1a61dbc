package com.evernote.thrift.protocol;

/**
 * Map header: key and value type codes and entry count.
 */
public final class TMap {
    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
