// Stand-in for the payment SDK's request packet (not served): the base of its config requests, which name an action
// and its method in the request data. No payment service is reached here, so nothing is ever paid.
package request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardHandler {

    /** The request data that this packet sends. */
    protected abstract JSONObject buildRequestData() throws JSONException;

    /** The API version that the request names; none unless a request names its own. */
    protected String getApiVersion() {
        return null;
    }

    /** Request data that names the action's type and its method. */
    protected JSONObject buildAction(String type, String method) throws JSONException {
        JSONObject action = new JSONObject();
        action.put("type", type);
        action.put("method", method);
        JSONObject data = new JSONObject();
        data.put("action", action);
        return data;
    }
}
