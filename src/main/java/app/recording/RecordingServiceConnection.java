/*
 * Holds the start arguments until the recording service connects. It then gives the service to the
 * owning controller and starts recording with those arguments.
 */
package app.recording;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evernote.audio.RecordingService;

class RecordingServiceConnection implements ServiceConnection {
    final RecordingController owner;

    final Runnable startRunnable;

    final Runnable stopRunnable;

    final long startTime;

    RecordingServiceConnection(RecordingController owner, Runnable startRunnable, Runnable stopRunnable, long startTime) {
        this.owner = owner;
        this.startRunnable = startRunnable;
        this.stopRunnable = stopRunnable;
        this.startTime = startTime;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the binder to be the service's LocalBinder.
        owner.service = ((RecordingService.LocalBinder) service).getService();
        owner.bindAndStart(startRunnable, stopRunnable, startTime);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears the reference. checkService then blocks service calls until a later start
        // binds again.
        owner.service = null;
    }
}
