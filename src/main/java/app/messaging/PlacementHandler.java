/*
 * Contract for views that render engine messages; each method returns true when it handled the
 * placement.
 */
package app.messaging;

import api.types.MessageCallback;
import api.types.Placement;
import app.deeplink.EngineBase;

public interface PlacementHandler extends EngineBase.Callback {

    boolean show(Placement placement, String url, MessageCallback externalCloseController);

    boolean dismissMessage(Placement placement);

}
