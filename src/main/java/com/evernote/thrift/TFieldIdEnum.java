package com.evernote.thrift;

/**
 * The field enum of a generated struct: each constant knows its id and name.
 */
public interface TFieldIdEnum {

    short getThriftFieldId();

    String getFieldName();
}
