/*
 * Turns the HTTP reply of a quota request into an OcrQuotaCallback call: onLimitLoaded with the
 * parsed bean, or onLimitError with a status code. OcrQuotaChecker.requestLimit creates it and
 * hands it to the request, so both network success and network failure end in a callback.
 */
package ocr.recognition;

import httpcallback.HttpCallback2;
import app.reflect.TypeToken;

import com.google.gson.Gson;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;

import java.lang.reflect.Type;

class OcrLimitResponseHandler extends HttpCallback2 {

    final OcrQuotaCallback callback;

    OcrLimitResponseHandler(OcrQuotaChecker checker, OcrQuotaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        OcrQuotaChecker.LOGGER.debug("getQuotaSuccess response=" + response, null);
        try {
            // A non-200 HTTP status is reported as it is, without parsing the body.
            if (statusCode != 200) {
                callback.onLimitError(statusCode);
                return;
            }
            Type type = new TypeToken<OcrResult<OcrLimitResultBean>>() {
            }.getType();
            OcrResult<OcrLimitResultBean> result = new Gson().fromJson(response, type);

            // The body carries its own code. Only code 200 with content counts as loaded;
            // otherwise the body's code, not the HTTP status, is reported.
            if (result.getCode() == 200 && result.getContent() != null) {
                callback.onLimitLoaded(result.getContent());
            } else {
                callback.onLimitError(result.getCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure falls back to the HTTP status, including a null result from an
            // empty body.
            callback.onLimitError(statusCode);
        }
    }

    @Override
    public void onFailure(int statusCode, String error) {
        OcrQuotaChecker.LOGGER.debug(Thread.currentThread().getName() + "onFailure ;error=" + error, null);
        callback.onLimitError(statusCode);
    }
}
