package com.evernote.thrift.meta_data;

import com.evernote.thrift.TFieldIdEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a struct field: its name, whether it is required (1), optional (2) or default (3),
 * and its value type. Each generated struct registers the map of its fields here.
 */
public class FieldMetaData {
    private static final Map<Class<?>, Map<? extends TFieldIdEnum, FieldMetaData>> structMap = new HashMap<>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = fieldName;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    public static synchronized void addStructMetaDataMap(Class<?> sClass, Map<? extends TFieldIdEnum, FieldMetaData> map) {
        structMap.put(sClass, map);
    }
}
