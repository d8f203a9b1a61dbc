package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

/**
 * Footer row of a note feed that shows either a spinning loading state or a no-more-items message.
 */
public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
   public TextView descView;
   public ImageView loadingSpinner;
   @Nullable
   private Integer loadingStringRes;
   @Nullable
   private Integer noMoreStringRes;
   private ObjectAnimator rotationAnimator;

   public NoteFeedsBtmDescHolder(@NonNull View var1) {
      this((Integer)null, (Integer)null, var1);
   }

   /**
    * Null string ids mean the holder falls back to the shared loading and no-more strings in
    * setLoading.
    */
   private NoteFeedsBtmDescHolder(@Nullable Integer var1, @Nullable Integer var2, @NonNull View var3) {
      super(var3);
      this.loadingStringRes = var1;
      this.noMoreStringRes = var2;
      this.descView = (TextView)var3.findViewById(R.id.desc);
      this.loadingSpinner = (ImageView)var3.findViewById(R.id.loading_spinner);
   }

   public NoteFeedsBtmDescHolder(@NonNull View var1, @StringRes int var2, @StringRes int var3) {
      this(var2, var3, var1);
   }

   /**
    * True shows the loading text and spins the spinner; false shows the no-more text, hides the
    * spinner and cancels the spin.
    */
   public void setLoading(boolean var1) {
      TextView var3 = this.descView;
      int var2;
      if (var1) {
         Integer var4 = this.loadingStringRes;
         if (var4 == null) {
            var2 = R.string.ever_hub_loading;
         } else {
            var2 = var4;
         }
      } else {
         Integer var5 = this.noMoreStringRes;
         if (var5 == null) {
            var2 = R.string.ever_hub_no_more;
         } else {
            var2 = var5;
         }
      }

      var3.setText(var2);
      this.loadingSpinner.setVisibility(var1 ? View.VISIBLE : View.GONE);
      if (var1) {
         // The animator is built once and reused, so repeated loading calls restart one animation
         // instead of stacking new ones.
         if (this.rotationAnimator == null) {
            this.rotationAnimator = ObjectAnimator.ofFloat(this.loadingSpinner, View.ROTATION, new float[]{0.0F, 360.0F});
            // A repeat count of -1 repeats forever, one full turn per second, until cancel is
            // called.
            this.rotationAnimator.setRepeatCount(-1);
            this.rotationAnimator.setDuration(1000L);
         }

         this.rotationAnimator.start();
      } else {
         ObjectAnimator var6 = this.rotationAnimator;
         if (var6 != null) {
            var6.cancel();
         }
      }

   }
}
