/*
 * Request handler that builds its request data as the cashier/main action through buildAction.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierMainConfig extends request.CardHandler {

    @Override
    protected final JSONObject buildRequestData() throws JSONException {
        return buildAction("cashier", "main");
    }
}
