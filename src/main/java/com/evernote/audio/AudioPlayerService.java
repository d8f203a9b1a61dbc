/*
 * Bound Android service that owns one MediaPlayer and pushes its state to registered listeners.
 * play takes audio focus and, if asked, registers the notification helper. It then prepares the
 * player on a background thread under the service's lock. releasePlayer takes the same lock, so a
 * stop waits for a prepare in progress. State updates are queued as message 1 on a main-thread
 * handler, which builds a snapshot, hands it to the listeners and reposts itself each second while
 * playing. Audio focus changes, player completion and errors, and STOP or TOGGLE_PLAY intents from
 * the notification also pause, restart or stop playback.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import lazy.LazyValue;

import com.evernote.util.DiagnosticsReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import logging.Logger2;

public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener {
   protected static final Logger2 LOG = new Logger2("AudioPlayerService", null);
   protected String title;
   protected MediaPlayer player;
   /**
    * Main-looper handler, so listener callbacks and view updates run on the UI thread even when
    * the player thread calls notifyState.
    */
   private final Handler handler = new Handler(Looper.getMainLooper(), this);
   /**
    * Listeners stay registered while onStateChanged returns true; the set is guarded by its own
    * monitor, separate from the service lock.
    */
   private final Set<PlayerStateListener> listeners = new HashSet();
   private final LocalBinder binder = new LocalBinder();
   protected final PlayerCallbacks playerCallbacks = new PlayerCallbacks();
   /**
    * The notification helper, made on the first get(); it drops out of the listener set once it
    * returns false.
    */
   private final LazyValue<PlayerStateListener> listenerPool = new LazyValue<PlayerStateListener>() {
      @Override
      protected PlayerStateListener compute() {
         return new AudioNotificationHelper(AudioPlayerService.this);
      }
   };

   /**
    * Logs and returns false when no player exists, as between plays or while a new one is still
    * preparing.
    */
   boolean checkPlayer(String caller) {
      if(this.player == null) {
         LOG.warn(caller + " called with a null media player", null);
      }

      return this.player != null;
   }

   public void play(final Uri uri, final String title, boolean showNotification) {
      // Any current player is stopped and released before the new source, so only one track plays
      // at a time.
      this.releasePlayer();
      AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
      // Playback goes ahead only when the focus request is granted; otherwise no player is set up
      // and no state is pushed.
      if(audioManager.requestAudioFocus(this, 3, 1) != 1) {
         LOG.error("Failed to gain audio focus", null);
      } else {
         if(showNotification) {
            // The same lazily made helper is added on each play; the set ignores it if it is still
            // registered.
            PlayerStateListener notificationHelper = this.listenerPool.get();
            synchronized(this.listeners) {
               this.listeners.add(notificationHelper);
            }
         }

         (new Thread() {
            @Override
            public void run() {
               // The player is set up under the service's lock and stored in the field only once
               // it plays: main-thread calls meet no player or a playing one, and a stop meanwhile
               // waits in releasePlayer and then stops it.
               synchronized(AudioPlayerService.this) {
                  try {
                     AudioPlayerService service = AudioPlayerService.this;
                     MediaPlayer mediaPlayer = new MediaPlayer();
                     service = AudioPlayerService.this;
                     mediaPlayer.setWakeMode(service, 1);
                     service = AudioPlayerService.this;
                     mediaPlayer.setOnInfoListener(service.playerCallbacks);
                     service = AudioPlayerService.this;
                     mediaPlayer.setOnCompletionListener(service.playerCallbacks);
                     service = AudioPlayerService.this;
                     mediaPlayer.setOnErrorListener(service.playerCallbacks);
                     service = AudioPlayerService.this;
                     mediaPlayer.setDataSource(service, uri);
                     service = AudioPlayerService.this;
                     // prepare() blocks until the source is ready, which is why this runs off the
                     // main thread.
                     mediaPlayer.prepare();
                     service = AudioPlayerService.this;
                     mediaPlayer.start();
                     service.player = mediaPlayer;
                     service = AudioPlayerService.this;
                     service.title = title;
                     service.notifyState();
                  } catch (Exception e) {
                     // On failure the field stays null and no state is pushed from here.
                     AudioPlayerService.LOG.error("Failed to create player for " + uri, e);
                  }
               }

            }
         }).start();
      }
   }

   public void addListener(PlayerStateListener listener) {
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   /**
    * The player is released first so that the queued state reports no track, which hides the view
    * and removes the notification; then focus is given up and the service asks to stop.
    */
   public void stopPlayback() {
      this.releasePlayer();
      this.notifyState();
      AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
      audioManager.abandonAudioFocus(this);
      this.stopSelf();
   }

   /**
    * Synchronized on the service, so it waits for a player being prepared on the background
    * thread; errors from stop or release are logged and the field is cleared anyway.
    */
   public synchronized void releasePlayer() {
      if(this.player != null) {
         try {
            this.player.stop();
            this.player.release();
         } catch (Exception e) {
            LOG.error("Failed to stop playback", e);
         }
      }

      this.player = null;
   }

   /**
    * Returns whether the player was playing before the call, and false when there is no player.
    */
   public boolean togglePlay() {
      if(!this.checkPlayer("togglePlay()")) {
         return false;
      } else {
         boolean wasPlaying = this.player.isPlaying();
         if(wasPlaying) {
            this.player.pause();
         } else {
            this.player.start();
         }

         this.notifyState();
         return wasPlaying;
      }
   }

   protected void notifyState() {
      // Only posts a message; the state is read later on the main thread, and queued duplicates
      // collapse into one push.
      this.handler.sendEmptyMessage(1);
   }

   @Override
   public boolean handleMessage(Message message) {
      if(message.what != 1) {
         LOG.error("Unsupported msg", null);
         return false;
      } else {
         // Drops queued duplicates, including the pending one-second tick, so at most one update
         // chain runs.
         this.handler.removeMessages(1);
         AudioPlayerState state;
         if(this.player == null) {
            state = AudioPlayerState.EMPTY;
         } else {
            // Milliseconds from the player become whole seconds: 125400 ms gives position 125.
            state = new AudioPlayerState(this.title, this.player.isPlaying(), this.player.getCurrentPosition() / 1000, this.player.getDuration() / 1000);
         }

         LOG.debug("pushing state to callbacks: " + state, null);
         synchronized(this.listeners) {
            Iterator<PlayerStateListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
               // A listener that returns false, as the view and the notification helper do for a
               // trackless state, is removed here.
               if(!iterator.next().onStateChanged(state)) {
                  iterator.remove();
               }
            }
         }

         // keep pushing progress updates every second while playing
         if(this.player != null && this.player.isPlaying()) {
            this.handler.sendEmptyMessageDelayed(1, 1000L);
         }

         return true;
      }
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      // Ducking lowers the volume to a tenth, a transient loss pauses, a full loss stops and
      // releases everything, and a regain restores full volume and starts the player.
      if(focusChange != -3) {
         if(focusChange != -2) {
            if(focusChange != -1) {
               if(focusChange != 1) {
                  LOG.warn("Unhandled audio focus change: " + focusChange, null);
               } else {
                  LOG.debug("AUDIOFOCUS_GAIN", null);
                  if(this.player != null) {
                     this.player.setVolume(1.0F, 1.0F);
                  }

                  if(this.checkPlayer("resume()")) {
                     this.player.start();
                  }

                  this.notifyState();
               }
            } else {
               LOG.debug("AUDIOFOCUS_LOSS", null);
               this.stopPlayback();
            }
         } else {
            LOG.debug("AUDIOFOCUS_LOSS_TRANSIENT", null);
            if(this.checkPlayer("pause()")) {
               this.player.pause();
            }

            this.notifyState();
         }
      } else {
         LOG.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", null);
         if(this.player != null) {
            this.player.setVolume(0.1F, 0.1F);
         }
      }

   }

   @Override
   @Nullable
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   @Override
   public void onDestroy() {
      // When the service is destroyed, the player is stopped and released and focus is given up.
      this.stopPlayback();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      int result = super.onStartCommand(intent, flags, startId);
      // Intents from the notification's PendingIntents arrive here; a restart with a null intent
      // is only logged.
      if(intent != null && intent.getAction() != null) {
         String action = intent.getAction();
         Objects.requireNonNull(action);
         if(!action.equals("com.evernote.audio.STOP")) {
            if(!action.equals("com.evernote.audio.TOGGLE_PLAY")) {
               LOG.warn("Unsupported action " + DiagnosticsReporter.intentToString(intent), null);
            } else {
               this.togglePlay();
               return result;
            }
         } else {
            this.stopPlayback();
            return result;
         }
      } else {
         LOG.warn("onStartCommand()::Null intent received", null);
      }

      return result;
   }

   /**
    * Return false to be removed from the listener set after this call.
    */
   public interface PlayerStateListener {
      boolean onStateChanged(AudioPlayerState state);
   }

   /**
    * In-process binder: clients get the service object itself and call its methods directly.
    */
   public class LocalBinder extends Binder {
      public AudioPlayerService getService() {
         return AudioPlayerService.this;
      }
   }

   /**
    * Completion and error both end playback; onError returning false lets the player also report
    * completion, and onInfo only logs.
    */
   public class PlayerCallbacks implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
         AudioPlayerService.LOG.debug("mediaPlayer.onCompletion()", null);
         AudioPlayerService.this.stopPlayback();
      }

      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
         AudioPlayerService.LOG.debug("mediaPlayer.onError()::what" + what + ", extra=" + extra, null);
         AudioPlayerService.this.stopPlayback();
         return false;
      }

      @Override
      public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
         AudioPlayerService.LOG.debug("mediaPlayer.onInfo()::what=" + what + ", extra=" + extra, null);
         return false;
      }
   }
}
