/*
 * Stand-in for the web-socket client library that the real-time message client uses (Autobahn's
 * WebSocket API for Android; no registry serves it). WebSocketConnection speaks RFC 6455 itself.
 */
package de.tavendo.autobahn;

import java.net.URI;

public interface WebSocket {

    /** Hears the connection's events; every call comes on the connection's reader thread. */
    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);

        void onPong();
    }

    void connect(URI uri, WebSocketConnectionObserver observer);

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);

    void sendBinaryMessage(byte[] payload);

    void sendPing();
}
