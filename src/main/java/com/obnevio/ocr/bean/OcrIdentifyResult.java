package com.obnevio.ocr.bean;

/**
 * The content of an OCR recognition response: the recognition result as a JSON string, read
 * again as {@link OcrIdentifyResultBean}.
 */
public class OcrIdentifyResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
