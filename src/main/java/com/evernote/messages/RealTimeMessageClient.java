/*
 * Keeps one web-socket push connection per user id for devices where Play Services are
 * unavailable, moving each client through NOT_CONNECTED, CONNECTING, AUTHENTICATING and CONNECTED.
 * Callers get a client from getInstance and call setContext before calling refreshRegistration or
 * disconnect. Those two calls only post messages to one shared looper thread, which runs
 * internalRefreshRegistration, ping and disconnectConnection. The refresh opens the socket and
 * onOpen sends a Thrift auth request. onBinaryMessage reads the auth response, starts pinging and
 * a sync if the server is ahead, and then forwards later payloads to PushMessageProcessor. onClose
 * drops the state back to NOT_CONNECTED.
 */
package com.evernote.messages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import realtime.AuthenticationResult;
import app.promo.RealTimeAuthentication;
import app.promo.RealTimeRequest;
import realtime.RealTimeResponse;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.UsnStore;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.Global;

import app.crypto.Base64Codec;
import logging.Logger2;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealTimeMessageClient implements WebSocket.WebSocketConnectionObserver {

    protected static final Logger2 LOG = new Logger2(RealTimeMessageClient.class.getSimpleName(), null);

    protected static final boolean DEBUG = EvernoteWebSocketService.LOGGING_ENABLED;

    /**
     * Twelve hours (43,200,000 ms). Once ten connect attempts have built up, further attempts are
     * refused until this long has passed since the tenth.
     */
    private static final long CONNECTION_WINDOW_MS = TimeUnit.HOURS.toMillis(12);

    /**
     * One client per user id; getInstance, which is synchronized, creates and looks up entries
     * here.
     */
    protected static SparseArray<RealTimeMessageClient> sInstances = new SparseArray<>();

    /**
     * Created by the first getInstance call and shared by every client; work for every user is
     * posted to it with the user id.
     */
    private static volatile LooperThread sHandlerThread;
    protected int mUserId;
    private Context mContext;
    /**
     * Stores a State id. It is volatile because the public methods read it on the caller's thread
     * while the looper thread and the socket callbacks change it.
     */
    private volatile int mState = State.NOT_CONNECTED.getId();
    /**
     * Seconds between pings, taken from the authentication result; zero or less means no ping is
     * scheduled.
     */
    private short mPingFrequency;
    /**
     * Counted up by internalRefreshRegistration. This count and mLastAttemptTime both go back to 0
     * after a successful authentication or once the twelve-hour window has passed.
     */
    private int mConnectAttemptCount;
    private long mLastAttemptTime;

    private final WebSocketConnection mSocket = new WebSocketConnection();

    /**
     * @param userId id of the account this client serves
     */
    public RealTimeMessageClient(int userId) {
        this.mUserId = userId;
    }

    /**
     * Synchronized so that callers for the same user id get the same client and only one looper
     * thread is started. The thread's handler is only set later inside run, which is why
     * requestRefresh queues requests made before then.
     */
    public static synchronized RealTimeMessageClient getInstance(int userId) {
        if (sInstances.get(userId) == null) {
            sInstances.put(userId, new RealTimeMessageClient(userId));
        }

        if (sHandlerThread == null) {
            sHandlerThread = new LooperThread();
            sHandlerThread.start();
        }
        return sInstances.get(userId);
    }

    /**
     * Check to see if the user had a message in the last two days
     */
    private boolean haveRecentMessages() {
        if (mContext == null) {
            LOG.warn("haveRecentMessages mContext is null", null);
            return false;
        }
        Account account = Global.accountManager().getAccount(mUserId);
        if (account == null) {
            LOG.warn("haveRecentMessages account is null for user id: " + mUserId, null);
            return false;
        }
        // Asks for the newest sent_at of the account's messages and compares it with now minus two
        // days (172,800,000 ms). Example: with now at 1,000,000,000,000 the cutoff is
        // 999,827,200,000, so a newest message at 999,900,000,000 counts as recent. A missing
        // context, account or row gives false, and then internalRefreshRegistration does not
        // connect.
        String[] projection = new String[]{
                "max(sent_at)"
        };
        Cursor cursor = null;
        try {

            cursor = account.provider().query(ProviderUris.MessageUris.messagesUri, projection, null, null, null);
            if (!cursor.moveToNext()) {
                if (DEBUG) {
                    LOG.debug("recentMessages Cannot get max sentAt ...", null);
                }
                return false;
            }

            String sentAtStr = cursor.getString(0);
            if (DEBUG) {
                LOG.debug("recentMessages sentAt is:" + sentAtStr, null);
            }
            // The value is treated as milliseconds since the epoch, the same scale as
            // System.currentTimeMillis.
            long sentAt = Long.parseLong(sentAtStr);

            long cutoff = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS);
            if (DEBUG) {
                LOG.debug("recentMessages cutoff is:" + cutoff, null);
            }

            return sentAt > cutoff;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs when the socket opens and acts only in CONNECTING, which internalRefreshRegistration
     * sets before connecting. The state moves to AUTHENTICATING before sending, so the reply is
     * handled by the authentication branch of onBinaryMessage. The request carries the account's
     * auth token and is serialized with the Thrift binary protocol into bytes sent as one binary
     * frame. A missing account or a serialization failure sets the state back to NOT_CONNECTED.
     */
    @Override
    public void onOpen() {
        if (DEBUG) {
            LOG.debug("onOpen called", null);
        }
        // Authenticates with this client's own account (mUserId).
        Account openAccount = Global.accountManager().getAccount(mUserId);
        AccountInfo2 baseInfo = openAccount == null ? null : openAccount.getInfo();
        if (baseInfo == null) {
            LOG.warn("sendRealTimeAuth: Not logged in!", null);
            mState = State.NOT_CONNECTED.getId();
            return;
        }

        // An open in any other state is ignored and leaves the state unchanged.
        if (mState != State.CONNECTING.getId()) {
            LOG.warn("sendRealTimeAuth: state is " + State.fromId(mState), null);
            return;
        }

        mState = State.AUTHENTICATING.getId();

        RealTimeRequest request = new RealTimeRequest();
        RealTimeAuthentication auth = new RealTimeAuthentication();
        auth.setAuthenticationToken(baseInfo.getAuthToken());
        request.setRealTimeAuthentication(auth);
        ByteArrayOutputTransport transport = new ByteArrayOutputTransport();
        TProtocol protocol = (new TBinaryProtocol.Factory()).getProtocol(transport);

        try {
            request.write(protocol);
            byte[] writtenData = transport.output.toByteArray();
            if (DEBUG) {
                LOG.debug("Sending authentication", null);
            }
            mSocket.sendBinaryMessage(writtenData);
        } catch (TException e) {
            LOG.warn("Cannot send real time auth", e);
            mState = State.NOT_CONNECTED.getId();
        }

    }

    @Override
    public void onRawTextMessage(byte[] bytes) {
        LOG.warn("Received unexpected raw text message of length: " + bytes.length, null);
    }

    @Override
    public void onPong() {
        if (DEBUG) {
            LOG.debug("Pong received", null);
        }
    }

    /**
     * Every close returns the state to NOT_CONNECTED, so a later refreshRegistration posts a new
     * connect. It also sets the account's realTimeDisconnected flag, which a successful
     * authentication clears.
     */
    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {
        LOG.warn("onClose called with " + code + " / " + reason, null);
        mState = State.NOT_CONNECTED.getId();
        Account account = Global.accountManager().getAccount(mUserId);
        if (account != null) {
            account.getClientHelper().realTimeDisconnected.set(Boolean.TRUE);
        }
    }

    /**
     * What a frame means depends on the state. In CONNECTED it is a push payload; in
     * AUTHENTICATING it must be a RealTimeResponse with an authentication result; in any other
     * state it is logged and dropped.
     */
    @Override
    public void onBinaryMessage(byte[] bytes) {
        if (DEBUG) {
            LOG.debug("Received binary message of length " + bytes.length +
                    ", state is " + State.fromId(mState), null);
        }

        Account account = Global.accountManager().getAccount(mUserId);
        if (account == null) {
            LOG.warn("Received binary message, but not logged in", null);
            return;
        }

        if (mState == State.CONNECTED.getId()) {
            if (DEBUG) {
                LOG.debug("State is connected.  Passing the message to PushMessageProcessor", null);
            }
            // The raw bytes are Base64 encoded under "p" and the user id is stored as a string
            // under "u", so the whole payload travels as strings in the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("p", Base64Codec.encode(bytes));
            bundle.putString("u", "" + account.getUserId());
            PushMessageProcessor.getInstance().enqueueMessage(bundle);
        } else if (mState == State.AUTHENTICATING.getId()) {
            if (mContext == null) {
                LOG.warn("processAuthenticationResponse mContext is null", null);
                return;
            }

            if (DEBUG) {
                LOG.debug("Looking for an authentication response", null);
            }

            try {
                ByteArrayInputTransport transport = new ByteArrayInputTransport(bytes);
                TProtocol protocol = (new TBinaryProtocol.Factory()).getProtocol(transport);
                RealTimeResponse response = new RealTimeResponse();
                response.read(protocol);

                if (response.isSetAuthenticationResult()) {
                    if (DEBUG) {
                        LOG.debug("Received authentication result. Moving to Connected state", null);
                    }
                    // Success clears the attempt counter and the throttle time, so a later
                    // disconnect starts again with a full set of attempts.
                    mState = State.CONNECTED.getId();
                    account.getClientHelper().realTimeDisconnected.set(Boolean.FALSE);
                    mConnectAttemptCount = 0;
                    mLastAttemptTime = 0;

                    AuthenticationResult result = response.getAuthenticationResult();
                    if (result.isSetPingFrequency()) {
                        mPingFrequency = result.getPingFrequency();
                        if (RealTimeMessageClient.DEBUG) {
                            RealTimeMessageClient.LOG.debug("ping frequency is " + mPingFrequency, null);
                        }
                        // Starts the ping chain, since each successful ping schedules the next
                        // one; a frequency of 30 means a ping every 30,000 ms.
                        if (mState == State.CONNECTED.getId() &&
                                mPingFrequency > 0) {
                            sHandlerThread.schedulePing(mUserId, mPingFrequency);
                        }
                    }

                    if (result.isSetUserMaxMessageEventId()) {
                        long serverMax = result.getUserMaxMessageEventId();
                        long localMax = UsnStore.getMaxEventId(account);
                        if (DEBUG) {
                            LOG.debug("server maxMessageEventId is " + serverMax + " and local one is " + localMax, null);
                        }
                        // Example: a local max of 120 and a server max of 125 start a message
                        // sync, while a local max equal to or above the server's does nothing.
                        if (localMax < serverMax) {
                            if (DEBUG) {
                                LOG.debug("Initiating sync because we are behind", null);
                            }
                            MessageSyncService.startSync(account);
                        }
                    }

                    if (DEBUG) {
                        LOG.debug("Processed authentication response", null);
                    }
                } else {
                    LOG.warn("Got a notification that wasn't an authentication result, when that is what we were expecting", null);
                }
            } catch (TException e) {
                LOG.warn("Cannot decode real time notification.  Ignoring it", e);
            }
        } else {
            LOG.warn("Received a push message notification when one wasn't expected. State is " +
                    State.fromId(mState), null);
        }
    }

    @Override
    public void onTextMessage(String text) {
        LOG.warn("Received unexpected text message: " + text, null);
    }

    /**
     * Only acts when Play Services are unavailable and the state is not already NOT_CONNECTED; the
     * socket close then happens on the looper thread.
     */
    public void disconnect() {
        if (mContext == null) {
            LOG.warn("disconnect mContext is null", null);
            return;
        }

        if (DEBUG) {
            LOG.debug("disconnect invoked", null);
        }
        if (!EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            if (mState != State.NOT_CONNECTED.getId()) {
                sHandlerThread.disconnect(mUserId);
            }
        }
    }

    /**
     * Runs on the looper thread for message 3. The state is reset even when the socket is already
     * closed, so the next refresh can reconnect.
     */
    protected void disconnectConnection() {
        if (mSocket.isConnected()) {
            if (DEBUG) {
                LOG.debug("disconnect disconnecting connection", null);
            }
            mSocket.disconnect();
        }
        mState = State.NOT_CONNECTED.getId();
    }

    /**
     * Runs on the looper thread for message 1. Outside CONNECTED it tries to reconnect instead and
     * schedules no further ping. That ends the chain until the next authentication starts a new
     * one.
     */
    protected void ping() {
        if (DEBUG) {
            LOG.debug("Pinging", null);
        }
        if (mState != RealTimeMessageClient.State.CONNECTED.getId()) {
            LOG.warn("trying to ping but not connected", null);
            internalRefreshRegistration();
            return;
        }
        mSocket.sendPing();
        if (mState == RealTimeMessageClient.State.CONNECTED.getId()
                && mPingFrequency > 0) {
            sHandlerThread.schedulePing(mUserId, mPingFrequency);
        }
    }

    /**
     * Runs on the looper thread for message 2. It proceeds only when the state is NOT_CONNECTED,
     * Play Services are unavailable, the attempt throttle allows it and a message arrived in the
     * last two days. Any exception, including one from the URL refresh or the connect call,
     * returns the state to NOT_CONNECTED.
     */
    protected void internalRefreshRegistration() {
        if (mContext == null) {
            LOG.warn("internalRefreshRegistration mContext is null", null);
            return;
        }
        Account account = Global.accountManager().getAccount(mUserId);
        if (account == null) {
            LOG.warn("refreshRegistration: Not logged in!", null);
            return;
        }

        try {
            if (mState != State.NOT_CONNECTED.getId()) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because state is " + State.fromId(mState), null);
                }
                return;
            }

            if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because GCM is available", null);
                }
                return;
            }

            // Attempts one to nine go ahead. The tenth records the current time and is refused, as
            // is every later attempt until twelve hours after that time. The first attempt after
            // that resets the count to 0 and goes ahead. Example: with the tenth attempt at time
            // T, an attempt at T plus 11 hours is refused and one at T plus 13 hours connects.
            mConnectAttemptCount++;
            if (mConnectAttemptCount >= 10) {
                if (mLastAttemptTime == 0) {
                    mLastAttemptTime = System.currentTimeMillis();
                }

                if (mLastAttemptTime >= System.currentTimeMillis() - CONNECTION_WINDOW_MS) {
                    if (DEBUG) {
                        LOG.debug("refreshRegistration doing nothing because mConnectAttemptCount is " + mConnectAttemptCount, null);
                    }
                    return;
                } else {
                    mLastAttemptTime = 0;
                    mConnectAttemptCount = 0;
                    if (DEBUG) {
                        LOG.debug("refreshRegistration reset connection attempt count", null);
                    }
                }
            }

            if (!haveRecentMessages()) {
                if (DEBUG) {
                    LOG.debug("refreshRegistration doing nothing because no recent messages", null);
                }
                return;
            }

            // State is set before URL lookup; if the URL is still null the state goes back to
            // NOT_CONNECTED before returning.
            mState = State.CONNECTING.getId();

            String wsUri = account.getInfo().getWebSocketUrl();

            if (wsUri == null) {
                // The session's URLs are refreshed once to fill in a missing web socket URL.
                EvernoteSession session = EvernoteService.getSession2(mContext, account.getInfo());
                session.refreshUrls();
                wsUri = account.getInfo().getWebSocketUrl();
                if (wsUri == null) {
                    LOG.warn("No web socket uri!", null);
                    mState = State.NOT_CONNECTED.getId();
                    return;
                }
            }
            // The result of the connection comes back through onOpen or onClose, with this client
            // as the observer.
            mSocket.connect(URI.create(wsUri), this);
        } catch (Exception e) {
            LOG.error("Error initializing web sockets", e);
            mState = State.NOT_CONNECTED.getId();
        }
    }

    /**
     * Public entry point that only posts the work to the looper thread, where
     * internalRefreshRegistration checks the conditions again. A client in CONNECTING,
     * AUTHENTICATING or CONNECTED posts nothing.
     */
    public void refreshRegistration() {
        if (mContext == null) {
            LOG.warn("refreshRegistration mContext is null", null);
            return;
        }

        // The web socket is only used when Play Services are not available.
        if (!EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            if (mState == State.NOT_CONNECTED.getId()) {
                sHandlerThread.requestRefresh(mUserId);
            }
        }
    }

    /**
     * Must be called first: refreshRegistration, disconnect and internalRefreshRegistration all
     * return early while mContext is null, and an authentication reply is ignored then as well.
     */
    public void setContext(Context context) {
        if (DEBUG) {
            LOG.debug("Context set to " + context, null);
        }
        mContext = context;
    }

    /**
     * Ids start at 1. mState holds the id rather than the enum, and fromId turns it back into a
     * name for log lines, returning null for an unknown id.
     */
    private enum State {
        NOT_CONNECTED(1),
        CONNECTING(2),
        AUTHENTICATING(3),
        CONNECTED(4);

        private final int mId;

        State(int id) {
            mId = id;
        }

        public static String fromId(int id) {
            for (State state : State.values()) {
                if (state.getId() == id) {
                    return state.name();
                }
            }
            return null;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Single thread with its own Looper. Message what 1 pings, 2 refreshes the registration and 3
     * disconnects, each carrying the user id in arg1 and routed to that user's client through
     * getInstance. Messages for a user id with no account are dropped.
     */
    private static final class LooperThread extends Thread {

        private final Object lock = new Object();
        private final List<Integer> refreshPending = new ArrayList<>();
        /**
         * Set inside run once the Looper is prepared. Until then disconnect and schedulePing only
         * log, while requestRefresh queues the user id.
         */
        private volatile Handler handler;

        @Override
        public void run() {
            Looper.prepare();

            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (DEBUG) {
                        LOG.debug("LooperThread handleMessage of " + msg.what, null);
                    }

                    // arg1 is the user id of the client that sent the message.
                    int userId = msg.arg1;
                    Account account = Global.accountManager().getAccount(userId);
                    if (account == null) {
                        if (DEBUG) {
                            LOG.debug("LooperThread no account", null);
                        }
                        return;
                    }
                    switch (msg.what) {
                        case 1:
                            getInstance(account.getUserId()).ping();
                            break;
                        case 2:
                            getInstance(account.getUserId()).internalRefreshRegistration();
                            break;
                        case 3:
                            getInstance(account.getUserId()).disconnectConnection();
                            break;
                        default:
                            LOG.warn("Looper received an unexpected message: " + msg.what, null);
                            break;
                    }
                }
            };

            // Drains refresh requests made before the handler existed. The handler is assigned
            // before this lock is taken and requestRefresh checks it under the same lock, so each
            // request is either queued and drained here or sent directly. Messages posted here
            // wait in the queue until Looper.loop starts.
            synchronized (lock) {
                for (int userId : refreshPending) {
                    if (DEBUG) {
                        LOG.debug("Looper thread ready and requesting refresh registration", null);
                    }
                    requestRefresh(userId);
                }
                refreshPending.clear();
            }
            Looper.loop();
        }

        public void disconnect(int userId) {
            if (handler == null) {
                LOG.warn("Tried to disconnect, but no handler.  How did this happen?", null);
                return;
            }
            handler.sendMessage(handler.obtainMessage(3, userId, 0));
        }

        public void schedulePing(int userId, short delay) {
            if (handler == null) {
                LOG.warn("Tried to ping, but no handler.  How did this happen?", null);
                return;
            }
            // The delay is in seconds and is converted to milliseconds; the Short object is
            // attached to the message as obj.
            handler.sendMessageDelayed(handler.obtainMessage(1, userId, 0, Short.valueOf(delay)),
                    TimeUnit.SECONDS.toMillis(delay));
        }

        public void requestRefresh(int userId) {
            synchronized (lock) {
                if (handler == null) {
                    if (DEBUG) {
                        LOG.debug("Refresh registration ... handler not ready", null);
                    }
                    refreshPending.add(userId);
                    return;
                }
            }
            handler.sendMessage(handler.obtainMessage(2, userId, 0));
        }

    }
}
