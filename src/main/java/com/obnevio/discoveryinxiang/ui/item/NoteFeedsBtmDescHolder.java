/*
 * Drives the footer row at the end of a note feed, switching its text and spinner between a
 * loading state and an end-of-list state. Callers pick the two strings through the three-argument
 * constructor, or use the one-argument constructor to get the built-in defaults. They then call
 * setLoading whenever paging state changes. The rotation animator is created on the first loading
 * call and reused afterwards.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
   public TextView descView;
   public ImageView loadingSpinner;
   /**
    * Null means the default loading string is used; the boxed type lets the one-argument
    * constructor mark the value as not given.
    */
   @Nullable
   private Integer loadingStringRes;
   @Nullable
   private Integer noMoreStringRes;
   private ObjectAnimator rotationAnimator;

   public NoteFeedsBtmDescHolder(@NonNull View itemView) {
      this(null, null, itemView);
   }

   /**
    * The view comes last so that the int overload's call resolves here by boxing rather than back
    * to itself.
    */
   private NoteFeedsBtmDescHolder(@Nullable Integer loadingStringRes, @Nullable Integer noMoreStringRes, @NonNull View itemView) {
      super(itemView);
      this.loadingStringRes = loadingStringRes;
      this.noMoreStringRes = noMoreStringRes;
      this.descView = itemView.findViewById(R.id.desc);
      this.loadingSpinner = itemView.findViewById(R.id.loading_spinner);
   }

   public NoteFeedsBtmDescHolder(@NonNull View itemView, @StringRes int loadingStringRes, @StringRes int noMoreStringRes) {
      this(loadingStringRes, noMoreStringRes, itemView);
   }

   public void setLoading(boolean loading) {
      TextView textView = this.descView;
      int textRes;
      if (loading) {
         Integer loadingRes = this.loadingStringRes;
         if (loadingRes == null) {
            textRes = R.string.ever_hub_loading;
         } else {
            textRes = loadingRes;
         }
      } else {
         Integer noMoreRes = this.noMoreStringRes;
         if (noMoreRes == null) {
            textRes = R.string.ever_hub_no_more;
         } else {
            textRes = noMoreRes;
         }
      }

      textView.setText(textRes);
      this.loadingSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
      // Each loading call restarts the same animator, one full turn per second repeating until
      // cancelled.
      if (loading) {
         if (this.rotationAnimator == null) {
            this.rotationAnimator = ObjectAnimator.ofFloat(this.loadingSpinner, View.ROTATION, new float[]{0.0F, 360.0F});
            this.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.rotationAnimator.setDuration(1000L);
         }

         this.rotationAnimator.start();
      } else {
         // Null when loading was never shown, so there is nothing to cancel.
         ObjectAnimator animator = this.rotationAnimator;
         if (animator != null) {
            animator.cancel();
         }
      }

   }
}
