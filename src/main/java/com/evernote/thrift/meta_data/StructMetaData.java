package com.evernote.thrift.meta_data;

/**
 * Describes a field whose value is a struct.
 */
public class StructMetaData extends FieldValueMetaData {
    public final Class<?> structClass;

    public StructMetaData(byte type, Class<?> structClass) {
        super(type);
        this.structClass = structClass;
    }
}
