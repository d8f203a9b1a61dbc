// Stand-in for Google Cloud Messaging's client (a push service, not served): the calls the app makes. There is no
// push service to register with, so registering fails as it does on a device without the service, and the app
// keeps to its web-socket push.
package gcm;

import android.content.Context;

import java.io.IOException;

public final class GcmClient {

    private static GcmClient instance;

    private GcmClient() {
    }

    public static synchronized GcmClient getInstance(Context context) {
        if (instance == null) {
            instance = new GcmClient();
        }
        return instance;
    }

    /** Never yields a registration id: throws as the service does when it can't be reached. */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void unregister() throws IOException {
    }
}
