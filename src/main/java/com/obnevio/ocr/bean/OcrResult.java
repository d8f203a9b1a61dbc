/*
 * Wraps an OCR service reply as a return code, its message and a payload of type T. When parsed
 * with Gson, content takes type T only if the full generic type, such as one built with a
 * TypeToken, is passed in.
 */
package com.obnevio.ocr.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OcrResult<T> {

    @SerializedName("code")
    private int code;       // 返回码
    @SerializedName("message")
    private String message;         // 返回码说明
    @SerializedName("content")
    private T content;      // 返回的内容

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // content.toString() is called directly, so content must be non-null before this runs.
        return "OcrResult{" +
                "code=" + code +
                ",message=" + message +
                ",content'" + content.toString() + '\'' +
                '}';
    }
}
