/*
 * Dialog that offers the first-launch tour, together with the policy that decides when to show it.
 * The producer asks for it only on immediate triggers, and only while the first-launch tutorial
 * exists and is not completed, the first-launch preference is set, and the FLE_PROMOTION card is
 * not COMPLETE. Every dismissal through dismissWithResult marks that card COMPLETE, so the
 * producer stops asking for it. The tour button also opens TaskHomeActivity and starts the
 * tutorial first.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class FLEPromotionDialogActivity extends MaterialLargeDialogActivity {

   /**
    * Intent extra flag; when it is true, onCreate shows the post-chat-reply wording.
    */
   public static String POST_WORK_CHAT_REPLY_EXTRA = "EXTRA_POST_WORK_CHAT_REPLY";
   protected final static Logger2 LOG = Logger2.getLogger(FLEPromotionDialogActivity.class);
   protected final static boolean DEBUG = !Evernote.isPublicBuild();

   public static class FLEPromotionDialogProducer implements MessageCardPolicy {

      @Override
      public boolean showDialog(Context context, Account account, MessageCard2.CardId cardType) {
         context.startActivity(new Intent(context, FLEPromotionDialogActivity.class));
         return true;
      }
      @Override
      public boolean wantToShow(Context context, Account account, MessageCardPolicy.MessageTrigger trigger) {
         // Triggers outside immediateTriggers never show the dialog.
         if (!MessageCardPolicy.immediateTriggers.contains(trigger)) {
            return false;
         }
         com.evernote.help.Tutorial tutorial = com.evernote.help.TutorialManager.INSTANCE.getTutorial(com.evernote.help.TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
         // All four conditions must hold. The null check keeps isCompleted from running on a
         // missing tutorial.
         return tutorial != null &&
                 !tutorial.isCompleted() &&
                 com.evernote.PreferenceRegistry.FIRST_LAUNCH_SHOWN.getValue() &&
                 !MessageManager.getInstance().getCardState(MessageCard2.CardId.FLE_PROMOTION).equals(MessageCard2.CardState.COMPLETE);
      }
      @Override
      public void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context mContext) {
      }
   }

   @Override
   protected void dismissWithResult() {
      super.dismissWithResult();
      // Marks the card COMPLETE after the base dismissal; this is the state the producer's last
      // check reads.
      MessageManager.getInstance().updateCardState(MessageCard2.CardId.FLE_PROMOTION, MessageCard2.CardState.COMPLETE, false);
   }

   @Override
   public MessageCard2.CardId getResult() {
      return MessageCard2.CardId.FLE_PROMOTION;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setCoverColor(getResources().getColor(R.color.en_enabled_green));
      setCoverResource(R.raw.power_of_evernote_illo);
      setCoverWidth(getResources().getDimensionPixelOffset(R.dimen.fle_promotion_image_width));
      setTitleRes(R.string.fle_promotion_title);

      // A missing extra defaults to false, which gives the general description.
      if (getIntent().getBooleanExtra(POST_WORK_CHAT_REPLY_EXTRA, false)) {
         setMessageRes(R.string.fle_promotion_description_post_chat_reply);
      } else {
         setMessageRes(R.string.fle_promotion_description);
      }

      setNegativeButtonRes(R.string.no_thanks, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dismissWithResult();
         }
      });

      setPositiveButtonRes(R.string.take_tour, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         Intent intent = new Intent();
         intent.setClass(FLEPromotionDialogActivity.this, TaskHomeActivity.class);
         // CLEAR_TOP brings an existing TaskHomeActivity in the task to the top by clearing the
         // activities above it.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("FRAGMENT_ID", 2100);
         startActivity(intent);

            // The tutorial starts for the current account before the dialog dismisses and marks
            // the card complete.
            FirstLaunchTutorialHelper.startFirstLaunchTutorial(getAccount(), null);
            dismissWithResult();
         }
      });

   }

}
