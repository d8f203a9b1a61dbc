/*
 * Request handler whose request body is the cashier/main action built by the inherited
 * buildAction.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierConfig extends request.CardHandler {

    @Override
    protected final JSONObject buildRequestData() throws JSONException {
        return buildAction("cashier", "main");
    }
}
