/*
 * Keeps the service's foreground notification in step with the player's state. It prebuilds one
 * notification for playing and one for paused. Both have a stop action and a tap that returns to
 * the app, and they differ only in the pause or resume action. Each state push picks one, fills in
 * the title, time and progress, and posts it under a single id. A state without a track removes
 * the notification and makes this helper drop out of the service's listeners.
 */
package com.evernote.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.obnevio.oldEverTask.R;

class AudioNotificationHelper implements AudioPlayerService.PlayerStateListener {
   private final Service service;
   private final ENNotificationsBuilder playingNotification;
   private final ENNotificationsBuilder pausedNotification;

   public AudioNotificationHelper(Service service) {
      this.service = service;
      PendingIntent stopIntent = this.createServiceIntent("com.evernote.audio.STOP", R.id.notification_audio_stop);
      PendingIntent toggleIntent = this.createServiceIntent("com.evernote.audio.TOGGLE_PLAY", R.id.notification_audio_toggle);
      // Relaunches the home screen as from the launcher.
      PendingIntent appIntent = PendingIntent.getActivity(service, R.id.notification_audio_back_to_app, (new Intent(service, HomeActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), PendingIntent.FLAG_UPDATE_CURRENT);
      this.playingNotification = this.buildNotification(stopIntent, appIntent);
      this.playingNotification.addAction(R.drawable.btn_media_pause_notif, service.getText(R.string.notification_audio_pause), toggleIntent);
      this.pausedNotification = this.buildNotification(stopIntent, appIntent);
      this.pausedNotification.addAction(R.drawable.btn_media_play_notif, service.getText(R.string.notification_audio_resume), toggleIntent);
   }

   /**
    * Shared base for both notifications: not auto-cancelled, local only, no timestamp, green
    * accent, tap opens the app, and stop as the first action.
    */
   private ENNotificationsBuilder buildNotification(PendingIntent stopIntent, PendingIntent contentIntent) {
      int color = this.service.getResources().getColor(R.color.v6_green);
      ENNotificationsBuilder builder = new ENNotificationsBuilder(this.service);
      builder.setChannelId("audioId");
      builder.setAutoCancel(false).setLocalOnly(true).setSmallIcon(R.drawable.ic_notification_normal).setColor(color).setShowWhen(false).setContentIntent(contentIntent).addAction(R.drawable.btn_media_stop_notif, this.service.getText(R.string.notification_audio_stop), stopIntent);
      return builder;
   }

   /**
    * Builds a PendingIntent that delivers the action to the player service's onStartCommand, which
    * handles STOP and TOGGLE_PLAY; each action gets its own request code.
    */
   private PendingIntent createServiceIntent(String action, int requestCode) {
      Intent intent = (new Intent(this.service, AudioPlayerService.class)).setAction(action);
      return PendingIntent.getService(this.service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   @Override
   public boolean onStateChanged(AudioPlayerState state) {
      if(state.hasTrack) {
         ENNotificationsBuilder builder;
         if(state.playing) {
            builder = this.playingNotification;
         } else {
            builder = this.pausedNotification;
         }

         // Position and duration are in seconds, and the duration is the progress maximum, so
         // position 75 of 300 shows a quarter-full bar.
         builder.setContentTitle(state.title).setContentInfo(TimeFormat.of(state.duration).getTimeString(state.position)).setProgress(state.duration, state.position, false);
         // Posting under the same id replaces the earlier notification, so each one-second state
         // push updates it in place.
         this.service.startForeground(R.id.notification_audio, builder.build());
      } else {
         this.service.stopForeground(true);
      }

      // Returning false on a trackless state removes this helper from the listener set until the
      // next play adds it again.
      return state.hasTrack;
   }
}
