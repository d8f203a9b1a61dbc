/*
 * Connects a playback screen to the bound audio player service. The first play binds the service
 * and starts playback once it connects; later plays go straight to it. Pause, resume, seek, toggle
 * and stop each check that a service is bound before acting on its media player, and most then
 * have it push a fresh state to listeners. The service, the connection and the context that bound
 * it are shared state that play sets and release clears.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import logging.Logger2;

public class AudioController {
    protected static final Logger2 LOG = new Logger2("AudioController", null);
    private final AudioPlayerUI ui;
    private final boolean registerState;
    protected AudioPlayerService service;
    /**
     * True when the last togglePlay paused the player; resume() then leaves it paused instead of
     * restarting it.
     */
    private boolean paused;
    /** The binding made by the first play, undone by release. */
    private Context boundContext;
    private ServiceConnection connection;

    public AudioController(AudioPlayerUI ui, boolean registerState) {
        this.ui = ui;
        this.registerState = registerState;
        // Lets the view's stop, seek and play/pause controls call back into this controller.
        ui.controller = this;
    }

    /**
     * Logs and returns false while no service is bound, so callers skip the action.
     */
    private boolean checkService(String caller) {
        if (this.service == null) {
            LOG.warn(caller + " called while service is null", null);
        }

        return this.service != null;
    }

    public void resume() {
        if (this.checkService("onUiResume()") && !this.paused) {
            AudioPlayerService playerService = this.service;
            if (playerService.checkPlayer("resume()")) {
                playerService.player.start();
            }

            playerService.notifyState();
        }

    }

    public void pause() {
        if (this.checkService("pause()")) {
            AudioPlayerService playerService = this.service;
            if (playerService.checkPlayer("pause()")) {
                playerService.player.pause();
            }

            playerService.notifyState();
        }

    }

    public void play(Context context, final Uri uri, final String title) {
        if (this.service != null) {
            this.startPlayback(uri, title);
        } else {
            // A connection can exist while the service is null, with the bind still pending or the
            // service disconnected; it is unbound before binding again so only one binding stays
            // open.
            if (this.connection != null) {
                this.boundContext.unbindService(this.connection);
            }
            LOG.debug("Starting service", null);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // Runs once the bind completes; the uri and title captured at the call are
                    // played then.
                    AudioController.this.service = ((AudioPlayerService.LocalBinder) binder).getService();
                    AudioController.this.startPlayback(uri, title);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    AudioController.this.service = null;
                }
            };
            Intent intent = new Intent(context, AudioPlayerService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            this.boundContext = context;
            this.connection = connection;
        }

    }

    protected void startPlayback(Uri uri, String title) {
        LOG.debug("Playing audio source: " + uri, null);
        this.service.addListener(this.ui);
        this.service.play(uri, title, this.registerState);
    }

    void seekTo(int seconds) {
        if (this.checkService("seekTo()")) {
            AudioPlayerService playerService = this.service;
            if (playerService.checkPlayer("seekTo()")) {
                // The seek bar counts seconds while the player takes milliseconds: 90 becomes
                // 90000.
                playerService.player.seekTo(seconds * 1000);
            }

            playerService.notifyState();
        }

    }

    public void stop() {
        if (this.checkService("stop()")) {
            this.service.stopPlayback();
        }

    }

    /** Stops playback and unbinds from the service, when the screen that plays goes away. */
    public void release() {
        stop();
        if (this.connection != null) {
            this.boundContext.unbindService(this.connection);
            this.connection = null;
            this.boundContext = null;
        }
        this.service = null;
    }

    void togglePlay() {
        if (this.checkService("togglePlay()")) {
            // The service returns whether it was playing, so true here means the toggle just
            // paused it.
            this.paused = this.service.togglePlay();
        }

    }
}
