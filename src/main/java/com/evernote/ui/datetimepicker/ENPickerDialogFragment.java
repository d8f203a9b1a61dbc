/*
 * Two-page date and time picker: the view pager holds a date page and a time page, and both are
 * handed the selectedDate Calendar taken from the arguments. PagerCallback stores each page in
 * datePage and timePage as it is created, and the page callbacks use those fields to switch pages
 * and keep the pages in step. The positive, negative and neutral buttons call listener.onDateSet,
 * onRemove and onClear. The hosting activity sets listener after the fragment is created, and
 * clicks are ignored while it is null. onSaveInstanceState writes the current selection back into
 * the arguments bundle.
 */
package com.evernote.ui.datetimepicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.Calendar;

public class ENPickerDialogFragment extends EvernoteFragment {
  private boolean brandNewReminder;

  /**
   * The selected date
   */
  Calendar selectedDate;
  private boolean showNeutralButton;

  private static final Logger2 LOGGER = new Logger2("ENPickerDialogFragment", null);

  /**
   * Listener for callbacks onClear, onRemove, onDateSet
   */
  protected PickerListener listener;

  PagerSlidingTabStrip pageIndicator;
  View rootView;

  DatePageFragment datePage;
  TimePageFragment timePage;

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, so the root's layout parameters are not resolved against
    // container.
    rootView = inflater.inflate(R.layout.date_picker_dialog_layout, null);
    pageIndicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.page_indicator);

      boolean isEditReminder = false;
      Bundle bundle = getArguments();
      if (bundle != null) {
          // Editing mode is the presence of EXTRA_ORIGINAL_DATE; here it only decides the negative
          // button's label.
          isEditReminder = bundle.getSerializable("EXTRA_ORIGINAL_DATE") != null;
          if (bundle.getSerializable("EXTRA_LAST_DATE") != null) {
              // PagerCallback hands this same Calendar reference to both pages.
              selectedDate = (Calendar) bundle.getSerializable("EXTRA_LAST_DATE");
          }
          brandNewReminder =(boolean) bundle.getBoolean("EXTRA_IS_BRAND_NEW_REMINDER");

          // The value is cast to Boolean and unboxed, so the key must be present;
          // DateTimePickerActivity always puts it.
          showNeutralButton = (Boolean) bundle.getSerializable("EXTRA_SHOW_NEUTRAL_BUTTON");
      }

      CustomViewPager viewPager = rootView.findViewById(R.id.date_time_view_pager);
      DateTimePagerAdapter dateTimePagerAdapter = new DateTimePagerAdapter(getFragmentManager());
      // PagerCallback receives each page the adapter instantiates and links it to selectedDate.
      dateTimePagerAdapter.setPageCallback(new PagerCallback(this, dateTimePagerAdapter, viewPager));
      viewPager.setAdapter(dateTimePagerAdapter);
      // Swiping is turned off; DatePageCallback and TimePageCallback switch pages with
      // setCurrentItem.
      viewPager.setEnabledSwipe(false);
      pageIndicator.setViewPager(viewPager);


      Button posButton = rootView.findViewById(R.id.positive_button);
      posButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              if (listener != null) {
                  // Passes the shared Calendar itself, so the listener's changes to it, such as
                  // zeroing seconds, apply to selectedDate.
                  listener.onDateSet(selectedDate);
              }
          }
      });
      View btDimmButtons = (View) posButton.getParent();
      btDimmButtons.post(new Runnable() {
          // Post in the parent's message queue to make sure the parent
          // lays out its children before you call getHitRect()
          public void run() {
              Rect delegateArea = new Rect();
              posButton.getHitRect(delegateArea);
              // Grows the tap area by 20 pixels up, down and to the right; the negative button's
              // area grows to the left instead.
              delegateArea.top -= 20;
              delegateArea.bottom += 20;
              delegateArea.right += 20;

              TouchDelegate touchDelegate = new TouchDelegate(delegateArea, posButton);
              // Sets the TouchDelegate on the parent view, such that touches
              // within the touch delegate bounds are routed to the child.

              btDimmButtons.setTouchDelegate(touchDelegate);
          }
      });

      Button negButton = rootView.findViewById(R.id.negative_button);
      // The label is Cancel for a new date or when the neutral button is shown, and Remove
      // otherwise. This matches how DateTimePickerActivity.onRemove chooses between removing and
      // cancelling.
      if (!isEditReminder) {
          negButton.setText(R.string.cancel);
      } else if (showNeutralButton) {
          negButton.setText(R.string.cancel);
      } else {
          negButton.setText(R.string.remove);
      }
      negButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              if (listener != null) {
                  listener.onRemove();
              }
          }
      });
      View btDimmButtons2 = (View) negButton.getParent();
      btDimmButtons2.post(new Runnable() {
          // Post in the parent's message queue to make sure the parent
          // lays out its children before you call getHitRect()
          public void run() {
              Rect delegateArea = new Rect();
              negButton.getHitRect(delegateArea);
              delegateArea.top -= 20;
              delegateArea.bottom += 20;
              delegateArea.left -= 20;

              TouchDelegate touchDelegate = new TouchDelegate(delegateArea, negButton);
              // Sets the TouchDelegate on the parent view, such that touches
              // within the touch delegate bounds are routed to the child.

              btDimmButtons2.setTouchDelegate(touchDelegate);
          }
      });

      Button neutralButton = rootView.findViewById(R.id.neutral_button);
      // Set to GONE rather than invisible, so it takes no room in the button row.
      neutralButton.setVisibility(showNeutralButton ? View.VISIBLE : View.GONE);
      neutralButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              if (listener != null) {
                  listener.onClear();
              }
          }
      });

      return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
      // State goes into the arguments bundle rather than outState; the fragment keeps its
      // arguments, and onCreateView reads them again.
      Bundle bundle = getArguments();
      if (bundle != null) {
          bundle.putSerializable("EXTRA_LAST_DATE", selectedDate);
          bundle.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", brandNewReminder);
      }

    super.onSaveInstanceState(outState);
  }

    @Override
    protected String getFragmentName() {
        return ENPickerDialogFragment.class.getSimpleName();
    }

    @Override
  public int getDialogId() {
    return 2250;
  }

  @Override
  public String getDefaultTitle() {
    return "ENPickerDialogFragment";
  }

  public interface PickerListener {
    void onClear();

    void onDateSet(Calendar calendar);

    void onRemove();
  }
}
