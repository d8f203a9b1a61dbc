package com.evernote.thrift.meta_data;

/**
 * Describes the type of a struct field's value, and the typedef it was declared with, if any.
 */
public class FieldValueMetaData {
    public final byte type;
    public final String typedefName;

    public FieldValueMetaData(byte type) {
        this(type, null);
    }

    public FieldValueMetaData(byte type, String typedefName) {
        this.type = type;
        this.typedefName = typedefName;
    }
}
