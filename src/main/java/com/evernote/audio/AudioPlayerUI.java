/*
 * Player bar view that renders pushed player states and turns user input into controller calls.
 * Each push sets the visibility, the play/pause icon and the seek bar maximum, and sets the bar's
 * position unless the user is dragging. Every seek bar change then redraws the elapsed time and
 * the total or remaining time. Stop, play/pause and the end of a drag call the controller, which
 * AudioController's constructor sets. Tapping the total time flips a stored preference between
 * showing total and remaining time.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.widget.SvgImageView;
import com.obnevio.oldEverTask.R;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.PlayerStateListener {
   protected AudioController controller;
   /**
    * Cleared while the user drags the seek bar, so pushed positions don't move the thumb under the
    * finger.
    */
   protected boolean autoUpdate = true;
   private boolean showAnimation = true;
   private boolean showTotalTime;
   private TimeFormat timeFormatter;
   /**
    * Track length in seconds; -1 until the first state, so that state always sets up the formatter
    * and the bar's maximum.
    */
   private int duration;
   private TextView timerView;
   private TextView totalTimeView;
   private SeekBar progressBar;
   private SvgImageView playPauseButton;
   private final Animation slideInAnimation;
   private final Animation slideOutAnimation;

   public AudioPlayerUI(Context context) {
      this(context, (AttributeSet)null);
   }

   public AudioPlayerUI(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public AudioPlayerUI(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.timeFormatter = TimeFormat.of(0);
      this.duration = -1;
      this.slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
      this.slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
   }

   @Override
   public boolean onStateChanged(AudioPlayerState state) {
      if(!state.hasTrack) {
         this.setVisibility(View.GONE);
         // Hiding and returning false removes this view from the service's listeners;
         // AudioController adds it back on the next play.
         return false;
      } else {
         this.setVisibility(View.VISIBLE);
         // The formatter and maximum are rebuilt only when the length changes, not on each
         // one-second push.
         if(this.duration != state.duration) {
            this.duration = state.duration;
            this.timeFormatter = TimeFormat.of(this.duration);
            this.progressBar.setMax(this.duration);
         }

         boolean playing = state.playing;
         int iconRes;
         if(playing) {
            iconRes = R.raw.btn_media_pause;
         } else {
            iconRes = R.raw.btn_media_play;
         }

         this.playPauseButton.setRawResourceId(iconRes);
         if(this.autoUpdate) {
            // setProgress fires onProgressChanged, which redraws the time labels.
            this.progressBar.setProgress(state.position);
         }

         return true;
      }
   }

   protected void updateShowTotal() {
      if(!this.isInEditMode()) {
         // Skipped when the view is in edit mode, as in a layout preview.
         this.showTotalTime = PreferenceRegistry.mediaPlayerShowRemainingTime.get();
      }

   }

   protected void updateTime() {
      int progress = this.progressBar.getProgress();
      this.timerView.setText(this.timeFormatter.getTimeString(progress));
      if(this.showTotalTime) {
         // Remaining time is passed as a negative count: at 30 of 120 seconds the label gets -90.
         this.totalTimeView.setText(this.timeFormatter.getTimeString(progress - this.duration));
      } else {
         this.totalTimeView.setText(this.timeFormatter.getTimeString(this.duration));
      }

   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      if(!this.isInEditMode()) {
         this.showTotalTime = PreferenceRegistry.mediaPlayerShowRemainingTime.get();
      }

      // These ids must exist in the inflated layout; every handler below relies on the lookups
      // made here.
      this.timerView = (TextView)this.findViewById(R.id.timer);
      this.progressBar = (SeekBar)this.findViewById(R.id.progressbar);
      this.playPauseButton = (SvgImageView)this.findViewById(R.id.btn_play_pause);
      this.totalTimeView = (TextView)this.findViewById(R.id.timer_total);
      this.findViewById(R.id.stop_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AudioPlayerUI.this.controller.stop();
         }
      });
      this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioPlayerUI.this.updateTime();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            AudioPlayerUI.this.autoUpdate = false;
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            AudioPlayerUI.this.autoUpdate = true;
            // The seek happens only when the finger lifts, in seconds that the controller turns
            // into milliseconds.
            AudioPlayerUI.this.controller.seekTo(seekBar.getProgress());
         }
      });
      this.playPauseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Tracker2.trackEvent("internal_android_click", "AudioPlayer", "playPause", 0L);
            AudioPlayerUI.this.controller.togglePlay();
         }
      });
      this.totalTimeView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PreferenceRegistry.BooleanPref pref = PreferenceRegistry.mediaPlayerShowRemainingTime;
            pref.set(!pref.get());
            // Re-reads the flipped preference before redrawing so the label switches at once.
            AudioPlayerUI.this.updateShowTotal();
            AudioPlayerUI.this.updateTime();
         }
      });
   }

   public void setShowAnimation(boolean showAnimation) {
      this.showAnimation = showAnimation;
   }

   @Override
   public void setVisibility(int visibility) {
      int oldVisibility = this.getVisibility();
      // 8 and 0 are View.GONE and View.VISIBLE; the slide animations run only on a real change, so
      // repeated one-second pushes don't replay them.
      if(visibility == 8 && oldVisibility != 8 && this.showAnimation) {
         this.startAnimation(this.slideOutAnimation);
      }

      super.setVisibility(visibility);
      if(visibility == 0 && oldVisibility != 0 && this.showAnimation) {
         this.startAnimation(this.slideInAnimation);
      }

   }
}
