/*
 * Singleton that decodes push message bundles one at a time on a background thread and hands their
 * sync data to MessageSyncService. enqueueMessage acquires a wake lock and queues the work.
 * processMessage finds the account from "u" and decodes the base64 payload, AES-decrypting it with
 * the account's shared secret when "e" is present. It then reads a Thrift RealTimeNotification. A
 * notification with sync data is parked in pendingNotifications under a local id, which the
 * service redeems through takePendingNotification. Other cases start a full sync or drop the
 * message. The wake lock is released once no further message is queued.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.ByteArrayInputTransport;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.Global2;

import android.util.Base64;
import logging.Logger2;
import notifications.RealTimeNotification;
import app.promo.SyncChunkRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Singleton that processes push messages on a single background thread, holding a wake lock
 * while messages are queued.
 */
public class PushMessageProcessor {

    protected static final Logger2 LOG = new Logger2(PushMessageProcessor.class.getSimpleName(), null);

    /**
     * Guards pendingNotifications, the wake lock and the queue-empty check, so enqueueing and the
     * wake-lock release cannot interleave.
     */
    private final Object lock = new Object();
    private static PushMessageProcessor instance;
    private Map<Integer, SyncChunkRequest> pendingNotifications = new HashMap<>();
    /**
     * Read and incremented only inside processMessage, outside the lock. The executor runs at most
     * one such task at a time.
     */
    private int nextNotificationId;
    private Context context;

    private ThreadPoolExecutor executor;

    private PowerManager.WakeLock wakeLock;

    private PushMessageProcessor() {
        context = Evernote.getAppContext();
        // The pool uses zero core threads, at most one thread, an unbounded queue and a 10 s
        // keep-alive. Messages therefore run one at a time in arrival order, and the thread exits
        // after 10 idle seconds.
        executor = new ThreadPoolExecutor(0, 1,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread t = new Thread(r);
                        // As a daemon thread it does not keep the process's JVM alive.
                        t.setDaemon(true);
                        t.setName("PushMessageProcessor");
                        return t;
                    }
                });
    }

    public static synchronized PushMessageProcessor getInstance() {
        if (instance == null) {
            instance = new PushMessageProcessor();
        }
        return instance;
    }

    /**
     * Removes the entry as it returns it, so each id is redeemed once. An unknown or already-taken
     * id yields null.
     */
    public SyncChunkRequest takePendingNotification(int id) {
        synchronized (lock) {
            return pendingNotifications.remove(id);
        }
    }

    protected void processMessage(Bundle data) {
        Account account;
        try {
            final int userId;
            try {
                // A missing or non-numeric "u" makes parseInt throw, and the message is dropped.
                userId = Integer.parseInt(data.getString("u"));
                account = Global2.accountManager().getAccountById(userId);
            } catch (final Exception e) {
                LOG.warn("Couldn't even parse user id for message, dropping [][][][][][][][][][][][][][][][][][][][][[][]", e);
                return;
            }

            if (account == null) {
                LOG.warn("Message received for an account not on device, dropping it [][][][][][][][][][][][][][][][][][][][][[][]", null);
                return;
            }

            // Pushes arrive, so the account need not poll for messages (MessageSyncService.setAutoSyncEnabled).
            account.getClientHelper().aggressiveMessagePolling.set(false);

            try {
                final byte[] byteArray;

                //The payload is either plain or encrypted, decode accordingly
                boolean encrypted = false;
                String messagePayload = data.getString("p");
                String encryptedPayload = data.getString("e");

                // A non-empty "e" field takes precedence over "p", and its presence alone marks
                // the payload as encrypted.
                if (!TextUtils.isEmpty(encryptedPayload)) {
                    encrypted = true;
                    messagePayload = encryptedPayload;
                }

                // A missing payload makes decoding throw, and the outer Throwable catch turns that
                // into a full sync.
                final byte[] raw = Base64.decode(messagePayload, Base64.DEFAULT);

                if (encrypted) {
                    byte[] key = null;
                    try {
                        key = account.info().getGcmSharedSecret();
                        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE,
                                new SecretKeySpec(key, "AES"),
                                new IvParameterSpec(new byte[16]));
                        byteArray = cipher.doFinal(raw);
                    } catch (final Exception e) {
                        // key is still null when the secret is missing or could not be read. That
                        // case falls back to a sync, while a failure with a key present drops the
                        // message.
                        if (key == null) { //If we don't have a key available, then just sync up
                            LOG.warn("Couldn't parse push message because of missing secret, just sync", e);
                            MessageSyncService.startSync(account);
                            return;
                        } else {
                            LOG.warn("Couldn't parse push message so dropping", e);
                            return;
                        }
                    }
                } else {
                    byteArray = raw;
                }

                // The decoded bytes are read as a Thrift binary-protocol RealTimeNotification.
                final ByteArrayInputTransport transport = new ByteArrayInputTransport(byteArray);
                final com.evernote.thrift.protocol.TBinaryProtocol.Factory protocolFactory = new com.evernote.thrift.protocol.TBinaryProtocol.Factory();
                final TProtocol protocol = protocolFactory.getProtocol(transport);

                final RealTimeNotification notification = new RealTimeNotification();
                notification.read(protocol);
                if (!notification.isSetMessageNotification()) {
                    LOG.warn("RealTimeNotification didn't have a message notification, dropping [][][][][][][][][][][][][][][][][][][][][[][]", null);
                    return;
                }
                final SyncChunkRequest pnotif = notification.getMessageNotification();
                // The notification is handed over only when it has a sync chunk or a previous
                // event id. Otherwise a plain sync is started.
                if (pnotif.isSetSyncChunk() || pnotif.isSetPreviousEventId()) {
                    final int notificationId = nextNotificationId;
                    nextNotificationId++;
                    synchronized (lock) {
                        pendingNotifications.put(notificationId, pnotif);
                    }

                    final Intent intent = new Intent();
                    Global2.accountManager().putAccountInIntent(intent, account);
                    intent.setAction("com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION");
                    intent.putExtra("EXTRA_LOCAL_NOTIFICATION_ID", notificationId);
                    // MessageSyncService takes the pending notification back by this id.
                    EvernoteJobIntentService.enqueue(MessageSyncService.class, intent);
                    LOG.info("Successfully processed message", null);
                } else {
                    LOG.debug("empty MessageNotification received, will just sync !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                    MessageSyncService.startSync(account);
                    return;
                }
            } catch (final Throwable e) {
                LOG.warn("Error Processing message so will sync messages [][][][][][][][][][][][][][][][][][][][][[][]", e);
                MessageSyncService.startSync(account);
                return;
            }
        } finally {
            // Runs on every exit path, including drops. The lock is released only if no other
            // message is waiting, because the running task has already left the queue.
            synchronized (lock) {
                if (executor.getQueue().isEmpty()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Queues a push message bundle for processing on the background thread.
     */
    public void enqueueMessage(final Bundle data) {
        synchronized (lock) {
            // The lock is created once and is not reference counted, so a single release frees it
            // however many acquires came before. The 30 s timeout bounds the hold if no release
            // happens.
            if (wakeLock == null) {
                PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake: pushMessageProcessor");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(30000L);
            } else if (!wakeLock.isHeld()) {
                wakeLock.acquire(30000L);
            }
            // Queuing under the same lock as the release check orders the two steps. If the check
            // runs first, the lock is re-acquired above. If this runs first, the queue is
            // non-empty and the lock stays held.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    processMessage(data);
                }
            });
        }
    }
}
