/*
 * Request handler that builds an sdkConfig/obtain action and overrides the reported API version
 * with 5.0.0.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig extends request.CardHandler {
    @Override
    protected final JSONObject buildRequestData() throws JSONException {
        return buildAction("sdkConfig", "obtain");
    }

    @Override
    protected final String getApiVersion() {
        return "5.0.0";
    }
}
