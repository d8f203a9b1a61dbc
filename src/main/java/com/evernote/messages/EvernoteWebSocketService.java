/*
 * Android service that keeps one real-time message client per account when Play services are
 * missing. The static helpers start or bind the service, call one method on each account's client
 * through LocalBinder, and unbind right away. The clients themselves come from
 * RealTimeMessageClient's per-user instances. The service only hands them its context in onCreate
 * and takes it back in onDestroy. When the app is in the foreground, the service is started as a
 * foreground service and posts its own notification in onStartCommand.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global2;

import java.util.ArrayList;
import java.util.Iterator;

import logging.Logger2;

/**
 * Keeps a real-time message client running for each account while Google Play services
 * are not available.
 *
 * @see RealTimeMessageClient
 */
public class EvernoteWebSocketService extends Service {

    public static final int NO_FLAGS = 0;

    protected static final Logger2 LOG = new Logger2("EvernoteWebSocketService", null);
    /**
     * Debug logging is on only in non-production builds.
     */
    static final boolean LOGGING_ENABLED = !Global2.features().isProduction();

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if needed, then disconnects the given
     * account's client and unbinds. Unlike startForAccounts, it neither checks Play services nor
     * starts the service.
     */
    public static void syncAccount(Context context, final Account account) {
        final Intent intent = new Intent(context, EvernoteWebSocketService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                EvernoteWebSocketService.LocalBinder localBinder = (EvernoteWebSocketService.LocalBinder) binder;
                localBinder.getService().getWebSocketClientById(account.getId()).disconnect();
                // The binding lasts only for the call. Since this path never starts the service, a
                // service created by this bind alone can be destroyed once it is unbound.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // connection from the service was unexpectedly lost
            }
        };

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Wraps the single account in a list so both entry points share the same start-and-bind path.
     */
    public static void startForAccount(Context context, Account account) {
        ArrayList<Account> accountList = new ArrayList<>(1);
        accountList.add(account);
        startForAccounts(context, accountList);
    }

    public static void startForAccounts(final Context context, final Iterable<Account> accounts) {
        // With Play services present, the method returns before starting or binding anything.
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            return; // no need to start service here
        }
        final Intent intent = new Intent(context, EvernoteWebSocketService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The instanceof check guards the cast to this service's own binder. Either way
                // the connection is released below.
                if (binder instanceof LocalBinder) {
                    // update the client for the given account registration
                    EvernoteWebSocketService.LocalBinder localBinder = (EvernoteWebSocketService.LocalBinder) binder;
                    for (Account account : accounts) {
                        // Each listed account's client re-registers.
                        localBinder.getService().getWebSocketClientById(account.getId()).refreshRegistration();
                    }
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // connection from the service was unexpectedly lost
            }
        };
        // startForegroundService is used only while the app is in the foreground. onStartCommand
        // checks the same flag to call startForeground, which Android requires soon after a
        // foreground-service start.
        if (Evernote.isInForeground()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // Binding after starting means the service stays alive once unbound, because it was also
        // started.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A single binder is returned to every caller; it only exposes this service instance.
     */
    private final IBinder binder = new LocalBinder();

    public EvernoteWebSocketService() {
    }

    /**
     * No clients are stored here; each lookup goes to RealTimeMessageClient.getInstance with the
     * account id.
     */
    public RealTimeMessageClient getWebSocketClientById(final int userId) {
        return RealTimeMessageClient.getInstance(userId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (LOGGING_ENABLED) {
            LOG.debug("onBind invoked", null);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        if (LOGGING_ENABLED) {
            LOG.debug("onCreate invoked", null);
        }
        // With Play services present, the service does not give its context to any client.
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            return; // service not needed
        }
        Iterator it = Global2.accountManager().getAccounts(true).iterator();
        while (it.hasNext()) {
            Account next = (Account) it.next();
            // Each client gets this service as its context. onDestroy passes null for the accounts
            // the account manager lists at that time.
            getWebSocketClientById(next.getId()).setContext(this);
        }
    }

    @Override
    public void onDestroy() {
        if (LOGGING_ENABLED) {
            LOG.debug("onDestroy invoked", null);
        }
        super.onDestroy();
        Iterator it = Global2.accountManager().getAccounts(true).iterator();
        while (it.hasNext()) {
            Account next = (Account) it.next();
            getWebSocketClientById(next.getId()).setContext(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Evernote.isInForeground()) {
            String NOTIFICATION_CHANNEL_ID = "ForeGroundServiceId";
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
            String channelName = "ForeGroundServiceName";
            // Low importance keeps the channel quiet. Creating a channel whose id already exists
            // is allowed, so this can run on every foreground start.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification =
                new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .build();
            // Promotes the service to the foreground with notification id 78, matching the
            // startForegroundService call in startForAccounts.
            startForeground(78, notification);
        }
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            return Service.START_NOT_STICKY; // service not needed, don't restart
        } else {
            // Touching each account's client through getWebSocketClientById before returning
            // START_STICKY.
            Iterator it = Global2.accountManager().getAccounts(true).iterator();
            while (it.hasNext()) {
                Account next = (Account) it.next();
                // makes sure a client exists for each account
                getWebSocketClientById(next.getId());
            }

            if (LOGGING_ENABLED) {
                LOG.debug("onStartCommand invoked", null);
            }
        }

        // If we get killed, after returning here, restart.
        return Service.START_STICKY;
    }

    /**
     * Binder returned by onBind; callers in the same process cast to it to reach the service
     * directly.
     */
    public class LocalBinder extends Binder {
        public EvernoteWebSocketService getService() {
            return EvernoteWebSocketService.this;
        }
    }
}
