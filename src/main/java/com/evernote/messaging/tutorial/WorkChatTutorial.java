/*
 * Runs a portrait-only tutorial as a ViewPager of inflated page layouts and records how the user
 * left it. Page changes update currentStep, which is saved across recreation. A tap on a page's
 * next button advances the pager, and the close button finishes. Swiping onto the trailing empty
 * page finishes with "completed", and finish reports the reason and updates the tutorial message
 * card. The nested producer decides whether the card should launch this activity and then starts
 * it.
 */
package com.evernote.messaging.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.props.BuildProperties;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessagingHelper;
import com.evernote.AppPreferences;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletDetector;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class WorkChatTutorial extends EvernoteActivity {
  /**
   * Index of the last real page. The array holds six layouts, and the final null_item page only
   * triggers completion, so this is 6 - 2 = 4.
   */
  private static final int lastPageIndex;

  protected static final int[] pageLayouts = new int[] {
      R.layout.wc_ob_existing_intro,
      R.layout.wc_ob_existing_connect,
      R.layout.wc_ob_existing_workspace,
      R.layout.wc_ob_existing_share,
      R.layout.wc_ob_existing_collaborate,
      R.layout.null_item,
  };

  protected static final float swipeSlop;

  static {
    new Logger2("WorkChatTutorial", null);

    lastPageIndex = pageLayouts.length - 2;

    // Maximum finger travel, 50 dp converted to pixels, for a touch on the next button to count as
    // a tap rather than a swipe.
    swipeSlop = NetworkUtils.dpToPx(50.0F);
  }

  /**
   * Null until the pager sets it; finish derives it when it is still null.
   */
  protected String finishReason = null;

  protected ViewPager pager;

  /**
   * Index of the page last selected, restored from SI_STEP. It drives the completed-or-exit choice
   * in finish.
   */
  protected int currentStep;

  /**
   * Page view the pager reports as primary. While it is null, touches pass straight to the pager.
   */
  protected View currentPageView;

  protected float touchStartX;

  protected float touchStartY;

  @Override
  public void finish() {
    if (finishReason == null) {
      // Leaving from page 4 counts as completed and any earlier page as exit. For example,
      // pressing close on page 2 gives "exit".
      finishReason = currentStep == lastPageIndex ? "completed" : "exit";
    }

    Tracker2.track("workChat", "FLE", finishReason, 0L);

    // Completion records COMPLETE through both setStatus and markStatus; any other exit only marks
    // the card SHOWN.
    if ("completed".equals(finishReason)) {
      MessageManager.getInstance().setStatus(MessageCard2.CardId.WC_TUTORIAL_EXISTING,
          MessageCard2.CardState.COMPLETE, false);

      MessageManager.getInstance().markStatus(MessageCard2.CardId.WC_TUTORIAL_EXISTING,
          MessageCard2.CardState.COMPLETE);
    } else {
      MessageManager.getInstance().markStatus(MessageCard2.CardId.WC_TUTORIAL_EXISTING,
          MessageCard2.CardState.SHOWN);
    }

    super.finish();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    if (savedInstanceState != null) {
      // Restores the page after recreation so that setCurrentItem below reopens it.
      currentStep = savedInstanceState.getInt("SI_STEP");
    }

    setContentView(R.layout.work_chat_tutorial);

    pager = findViewById(R.id.view_pager);
    pager.setAdapter(new TutorialPagerAdapter());
    pager.setCurrentItem(currentStep);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // The trailing null_item page is never shown as content. Swiping onto it ends the tutorial
        // as completed, and currentStep stays at the last real page.
        if (position == pageLayouts.length - 1) {
          finishReason = "completed";
          finish();
        } else {
          currentStep = position;
          // The screen name carries the page index, for example /workChat_introduction_2.
          Tracker2.trackScreen("/workChat_introduction_" + position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    pager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (currentPageView == null) {
          return false;
        }

        View nextButton = currentPageView.findViewById(R.id.next);

        // The down position is kept in view-local coordinates and compared with the up position
        // below to tell a tap from a swipe.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          touchStartX = event.getX();
          touchStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          if (nextButton != null) {
            int[] loc = new int[2];
            nextButton.getLocationOnScreen(loc);

            final int startX = loc[0];
            final int startY = loc[1];
            final int width = nextButton.getWidth();
            final int height = nextButton.getHeight();

            // The button's screen position is compared with the event's raw screen coordinates.
            if (event.getRawX() >= startX &&
                event.getRawY() >= startY &&
                event.getRawX() < startX + width &&
                event.getRawY() < startY + height) {

              // Take a swipeSlop of 50 px: a down at (100, 200) and an up at (130, 240) give a
              // distance of exactly 50. That is not under the slop, so the pager treats the touch
              // as a swipe.
              final double dist = Math.hypot(
                  event.getX() - touchStartX,
                  event.getY() - touchStartY);

              if (dist < swipeSlop) {
                // Returning true consumes the up event so the pager does not also act on it.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                return true;
              }
            }
          }
        }

        // Every other event goes on to the pager for normal swiping.
        return false;
      }
    });

    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key that onCreate reads.
    outState.putInt("SI_STEP", currentStep);
  }

  public static class WorkChatTutorialProducer implements MessageCardPolicy {
    @Override
    public boolean showDialog(Context context, Account account, MessageCard2.CardId kind) {
      Intent intent = new Intent(context, WorkChatTutorial.class);
      // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(intent);

      // Reports the dialog as shown as soon as the start request is made.
      return true;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account account,
        MessageCard2.CardStatus status, Context context) {
    }

    @Override
    public boolean wantToShow(Context context, Account account,
        MessageCardPolicy.MessageTrigger trigger) {

      if (!MessageCardPolicy.immediateTriggers.contains(trigger)) {
        // not a trigger to watch: decline now
        return false;
      }

      Configuration configuration = context.getResources().getConfiguration();

      // A missing prev_version_code defaults to 1061000, which is not below 1061000, so it gives
      // oldUpgrade false. A stored 1050000 gives oldUpgrade true.
      final boolean oldUpgrade =
          AppPreferences.getAppPreferences(context).getInt("prev_version_code", 1061000) < 1061000;

      // Unless this is an upgrade from below 1061000 that did not come from a message invite, the card
      // is marked complete and the tutorial is not offered.
      if (!oldUpgrade || MessagingHelper.isInviteFlow(context)) {
        MessageManager.getInstance().setStatus(MessageCard2.CardId.WC_TUTORIAL_EXISTING,
            MessageCard2.CardState.COMPLETE, false);
      }

      // Offered only while the card is still NOT_SHOWN and the device is a tablet or its
      // orientation is 1, the value of Configuration.ORIENTATION_PORTRAIT.
      return MessageManager.getInstance().getStatus(MessageCard2.CardId.WC_TUTORIAL_EXISTING)
          == MessageCard2.CardState.NOT_SHOWN
          && (TabletDetector.isTablet() || configuration.orientation == 1);
    }
  }

  private class TutorialPagerAdapter extends PagerAdapter {
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return pageLayouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View inflatedLayout;
      // Each page is inflated fresh with no parent, so it is added to the container explicitly
      // below.
      inflatedLayout = SystemServices.getLayoutInflater(WorkChatTutorial.this).inflate(pageLayouts[position], null, false);

      View nextButton = inflatedLayout.findViewById(R.id.next);

      BuildProperties buildProperties = BuildProperties.getInstance(WorkChatTutorial.this);
      buildProperties.getReferralCode();

      // The up_down hint animation is left off for automation builds.
      if (nextButton != null && (!Global2.features().isAutomationBuild())) {
        nextButton.setAnimation(AnimationUtils.loadAnimation(WorkChatTutorial.this, R.anim.up_down));
      }

      container.addView(inflatedLayout);

      // The page view itself is the key object, which is why isViewFromObject compares identity.
      return inflatedLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return o == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Keeps the primary page so the touch listener can find that page's next button.
      currentPageView = (View) object;
    }
  }
}
