/*
 * Hosts MessageThreadFragment in a slide-up window. Tapping the dismiss view or any of the three
 * empty areas finishes the activity. Each onStart replaces the title container's contents with the
 * fragment's toolbar content view. When the fragment broadcasts a change in its to-field
 * visibility, the title area and green divider are shown or hidden in response. Every other
 * fragment action is passed to the base class.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Activity class for showing the messaging dialog window. Most of the logic happens in
 * {@link MessageThreadFragment}.
 */
public class SlideUpMessageThreadActivity
    extends EvernoteFragmentActivity {
  
  private static final Logger2 LOG = new Logger2("SlideUpMessageThreadActivity", null);

  private ViewGroup titleContainer;
  private View      greenDivider;
  private View      titleArea;
  private View      dismissView;
  private View      emptyArea1;
  private View      emptyArea2;
  private View      emptyArea3;

  private View.OnClickListener closeListener;

  @Override
  public EvernoteFragment createFragment() {
    return new MessageThreadFragment();
  }

  @Override
  public void handleFragmentAction(Fragment fragment, Intent intent, int resultCode, Bundle extrasFromFragment) {
    // Handled only when the action matches and the extra is present. Otherwise the base class
    // handles it.
    if ("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED".equals(intent.getAction()) && intent.hasExtra("EXTRA_VISIBLE")) {
      boolean isToVisible = intent.getBooleanExtra("EXTRA_VISIBLE", true);
      // The title area and divider are shown inversely to the to field: a visible to field hides
      // both, and a hidden one shows both again.
      titleArea.setVisibility(isToVisible ? View.GONE : View.VISIBLE);
      greenDivider.setVisibility(isToVisible ? View.GONE : View.VISIBLE);
    } else {
      super.handleFragmentAction(fragment, intent, resultCode, extrasFromFragment);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    titleContainer = (ViewGroup)findViewById(R.id.title_container);
    greenDivider = (View)findViewById(R.id.green_divider);
    titleArea = (View)findViewById(R.id.title_area);
    dismissView = findViewById(R.id.dismiss);
    emptyArea1 = findViewById(R.id.empty_area1);
    emptyArea2 = findViewById(R.id.empty_area2);
    emptyArea3 = findViewById(R.id.empty_area3);

    // One listener is shared by all four views, so every one of them closes the window the same
    // way.
    closeListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SlideUpMessageThreadActivity.this.finish();
      }
    };
    
    dismissView.setOnClickListener(closeListener);
    emptyArea1.setOnClickListener(closeListener);
    emptyArea2.setOnClickListener(closeListener);
    emptyArea3.setOnClickListener(closeListener);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // Runs on each start, so removeAllViews comes first. Without it a repeated onStart would stack
    // a second copy of the toolbar content.
    if (titleContainer != null && mMainFragment != null) {
      titleContainer.removeAllViews();
      View customTitle = mMainFragment.getToolbarContentView();
      if (customTitle != null) {
        titleContainer.addView(customTitle);
      } else {
        // With no custom view the container is left empty, and the problem is only logged.
        LOG.warn("onStart - getTitleCustomView() returned a null view!", null);
      }
    } else {
      LOG.warn("onStart - mTitleContainer or mMainFragment are null!", null);
    }
  }

  @Override
  protected Bundle provideExtraFragmentArgs() {
    final Bundle bundle = new Bundle();
    // Passes EXTRA_THEME with value 1 into the fragment's arguments.
    bundle.putInt("EXTRA_THEME", 1);

    return bundle;
  }

  @Override
  public boolean isPinLockable() {
    // Returning true makes this window subject to the app's PIN lock.
    return true;
  }

  @Override
  public String getGAName() {
    // Fixed screen name reported through getGAName.
    return "SlideUpMessageThreadActivity";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.slide_up_msg_thread;
  }
}
