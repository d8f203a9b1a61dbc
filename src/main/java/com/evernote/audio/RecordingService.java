/*
 * Bound service that runs one AudioRecorder and reports to its listeners through a main-thread
 * handler. Message 1 sends a state snapshot to the state listeners. Message 2 reads the amplitude
 * for the amplitude listener and reposts itself every 50 ms. startRecording and resume start the
 * amplitude loop, pause and stopRecording cancel it, and each of them queues a state update. The
 * same controls also arrive as STOP and TOGGLE_PLAY intents.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.recording.RecordingController;

import com.evernote.util.DiagnosticsReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import logging.Logger2;

public class RecordingService extends Service {
    protected static final Logger2 LOG = new Logger2("AudioPlayerService", null);
    private final Set<RecorderStateListener> stateListeners = new HashSet();
    private final LocalBinder binder = new LocalBinder();
    private AmplitudeListener amplitudeListener;
    private AudioRecorder recorder;
    // message 1 pushes the recorder state, message 2 polls the amplitude
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 1) {
                RecordingService.notifyStateListeners(RecordingService.this, RecordingService.getPlaybackState(RecordingService.this));
                // Clears state messages queued while this one waited, so a burst of notifyState
                // calls yields one push.
                RecordingService.this.handler.removeMessages(1);
            } else if (message.what == 2) {
                RecordingService.notifyAmplitude(RecordingService.this);
            }

            return true;
        }
    });

    /**
     * Maps the recorder onto the player's state type: playing only while the code is 2, with a
     * fixed title and a fixed position of 0 out of 100; no recorder gives EMPTY.
     */
    static AudioPlayerState getPlaybackState(RecordingService service) {
        AudioPlayerState state;
        if (service.recorder == null) {
            state = AudioPlayerState.EMPTY;
        } else {
            state = new AudioPlayerState("标题", service.recorder.getState() == 2, 0, 100);
        }

        return state;
    }

    static void notifyStateListeners(RecordingService service, AudioPlayerState state) {
        synchronized (service.stateListeners) {
            Iterator<RecorderStateListener> iterator = service.stateListeners.iterator();
            while (iterator.hasNext()) {
                // Listeners returning false leave the set, as in the player service.
                if (!iterator.next().onStateChanged(state)) {
                    iterator.remove();
                }
            }
        }
    }

    static void notifyAmplitude(RecordingService service) {
        // Needs a recorder, which is why only startRecording and resume start this loop.
        double amplitude = service.recorder.getAmplitude();
        AmplitudeListener listener = service.amplitudeListener;
        if (listener != null) {
            ((RecordingController) listener).updateVolume(amplitude);
        }
        // Reposts itself: 50 ms apart gives about 20 readings a second until removeMessages(2).
        service.handler.sendEmptyMessageDelayed(2, 50L);
    }

    public int getRecorderState() {
        // Gives 1 without a recorder, matching a fresh recorder's code.
        return this.recorder == null ? 1 : this.recorder.getState();
    }

    /**
     * Requires startRecording first, as do resume and stopRecording; pausing also halts the
     * amplitude loop.
     */
    public void pause() {
        this.recorder.pause();
        this.notifyState();
        this.handler.removeMessages(2);
    }

    public void resume() {
        this.recorder.resume();
        this.notifyState();
        this.handler.sendEmptyMessage(2);
    }

    public void setAmplitudeListener(AmplitudeListener listener) {
        this.amplitudeListener = listener;
    }

    public void startRecording(String path, Runnable onError, Runnable onLimitReached, long maxFileSize) throws IOException {
        // Each recording gets a new AudioRecorder; a failed start is swallowed inside it, so the
        // state push and amplitude loop below still run.
        this.recorder = new AudioRecorder(onError, onLimitReached, maxFileSize);
        this.recorder.start(path);
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The level written is the stream's current one, so the volume stays the same.
            audioManager.setStreamVolume(3, audioManager.getStreamVolume(3), 4);
        } else {
            LOG.error("setStreamVolume - audioManager is null", null);
        }

        this.notifyState();
        this.handler.sendEmptyMessage(2);
    }

    public File stopRecording() {
        // The recorder object is kept after stop, so getRecorderState then reports 4.
        File file = this.recorder.stop();
        this.notifyState();
        this.handler.removeMessages(2);
        return file;
    }

    protected void notifyState() {
        this.handler.sendEmptyMessage(1);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Both loops are cancelled so no message reaches the destroyed service.
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }
        // Codes 2 and 3 mean recording or paused; only then is the recorder stopped and released.
        if (this.recorder != null && (this.recorder.getState() == 2 || this.recorder.getState() == 3)) {
            this.recorder.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Objects.requireNonNull(action);
            if (!action.equals("com.evernote.audio.STOP")) {
                if (!action.equals("com.evernote.audio.TOGGLE_PLAY")) {
                    LOG.warn("Unsupported action " + DiagnosticsReporter.intentToString(intent), null);
                } else if (this.recorder != null) {
                    // TOGGLE_PLAY flips between paused and recording; other codes, such as the one
                    // after stop, are ignored.
                    if (this.recorder.getState() == 3) {
                        this.recorder.resume();
                        this.notifyState();
                        this.handler.sendEmptyMessage(2);
                    } else if (this.recorder.getState() == 2) {
                        this.recorder.pause();
                        this.notifyState();
                        this.handler.removeMessages(2);
                    }
                }
            } else if (this.recorder != null) {
                // Stops as stopRecording does but discards the returned file.
                this.recorder.stop();
                this.notifyState();
                this.handler.removeMessages(2);
            }
        } else {
            LOG.warn("onStartCommand()::Null intent received", null);
        }

        return result;
    }

    /**
     * Has no methods; notifyAmplitude casts the listener to RecordingController to deliver
     * readings.
     */
    public interface AmplitudeListener {
    }

    public interface RecorderStateListener {
        /**
         * Return false to be removed from the listener set after this call.
         */
        boolean onStateChanged(AudioPlayerState state);
    }

    /**
     * In-process binder that returns the service itself.
     */
    public class LocalBinder extends Binder {
        public RecordingService getService() {
            return RecordingService.this;
        }
    }
}
