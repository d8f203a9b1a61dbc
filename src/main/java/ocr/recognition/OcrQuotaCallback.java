/*
 * Receives a loaded quota bean or an error status code.
 */
package ocr.recognition;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface OcrQuotaCallback {
    void onLimitLoaded(final OcrLimitResultBean bean);

    void onLimitError(int statusCode);
}
