package com.evernote.thrift.meta_data;

/**
 * Describes a field whose value is an enum.
 */
public class EnumMetaData extends FieldValueMetaData {
    public final Class<?> enumClass;

    public EnumMetaData(byte type, Class<?> enumClass) {
        super(type);
        this.enumClass = enumClass;
    }
}
