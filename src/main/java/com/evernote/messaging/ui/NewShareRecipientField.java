/*
 * Specialises the recipient field for new sharing: recipients appear as bubbles in a bubble field,
 * and suggestions appear in a ListPopupWindow anchored to it. The overrides here route the base
 * field's suggestion adapter, click listener, selection and visibility to that popup. Visibility
 * changes are posted to the view's queue and reported to the activity callback. Focus changes
 * recolor a divider and notify the same callback.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.ActivityExitable;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import messaging.recipient.providers.RecipientSource;

import java.util.ArrayList;
import java.util.List;

public class NewShareRecipientField extends RecipientField {

  protected static final Logger2 LOG = Logger2.forClass(NewShareRecipientField.class);

  View divider;

  ListPopupWindow popupWindow;

  public NewShareRecipientField(Context context) {
    super(context);
  }

  public NewShareRecipientField(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.message_recipient_field_new_sharing;
  }

  @Override
  protected int getItemLayoutResId() {
    return R.layout.attachment_recipient_item;
  }

  @Override
  protected void refreshSuggestions() {
    // No suggestions are loaded while the field has no recipients; otherwise the query is the
    // empty string.
    if (recipients.isEmpty()) {
      return;
    }
    loadSuggestions("", true);
  }

  @Override
  protected void initViews() {
    bubbleField = (BubbleField) findViewById(R.id.messaging_recipients);
    bubbleField.setTextHint(getResources().getString(R.string.profile_input_account));
    bubbleField.addViewId(R.id.bubble_field_end);
    bubbleField.addViewId(R.id.bubble);
    bubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact_new);
    bubbleField.setItems(recipients);
    bubbleField.getEditText().setHintTextColor(getResources().getColor(R.color.tertiary_text_color));
    divider = findViewById(R.id.divider);

    // popupWindow is null until this runs, and setAnchorView is the only method here that checks
    // for that.
    popupWindow = new ListPopupWindow(getContext());
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
    // Anchored to the bubble field by default; setAnchorView can move it.
    popupWindow.setAnchorView(bubbleField);
    popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
    popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
    // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is open. It is set again
    // before each show.
    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
  }

  @Override
  protected List<SuggestionSection> buildSections(Context context) {
    List<SuggestionSection> sections = new ArrayList<SuggestionSection>();

    // One section holds all seven sources, in this order.
    ArrayList<RecipientSource> sources = new ArrayList<RecipientSource>();
    sources.add(RecipientSource.RelatedPeople);
    sources.add(RecipientSource.Identities);
    sources.add(RecipientSource.ThreadParticipants);
    sources.add(RecipientSource.UserProfiles);
    sources.add(RecipientSource.NoteStore);
    sources.add(RecipientSource.EmailContacts);
    sources.add(RecipientSource.PhoneContacts);
    sections.add(new SuggestionSection(sources));

    return sections;
  }

  @Override
  public List<RecipientItem> getRecipients() {
    // Pending typed text goes through commitTypedText before the list is returned. The list
    // returned is the field's own recipients object.
    commitTypedText();
    return recipients;
  }

  @Override
  protected boolean isSuggestionListFocused() {
    // The popup's list view can be null, in which case this reports no focus.
    if (popupWindow.getListView() != null) {
      return popupWindow.getListView().hasFocus();
    } else {
      return false;
    }
  }

  @Override
  protected void updateSuggestionVisibility(Editable s) {
    // Only empty text hides the popup here; showing waits for onSuggestionsUpdated to report
    // results.
    if (s.length() == 0) {
      setSuggestionsVisible(false);
    }
  }

  @Override
  protected void onFieldFocusChanged(View v, boolean hasFocus) {
    super.onFieldFocusChanged(v, hasFocus);
    // The divider is green while the field has focus and the rule-line color otherwise.
    int color = hasFocus ? R.color.en_green : R.color.primary_rule_line;
    if (divider != null) {
      divider.setBackgroundColor(getResources().getColor(color));
    }
    // activityCallback is checked for null here, as in setSuggestionsVisible.
    if (activityCallback != null) {
      activityCallback.onTextStateChanged(hasFocus);
    }
  }

  @Override
  protected void onSuggestionsUpdated() {
    // Shown exactly when an adapter exists with at least one row.
    setSuggestionsVisible(resultsAdapter != null && resultsAdapter.getCount() > 0);
  }

  public void setAnchorView(View v) {
    if (popupWindow != null) {
      popupWindow.setAnchorView(v);
    }
  }

  @Override
  protected void setListAdapter(ListAdapter adapter) {
    LOG.debug("setAdapterToList", null);
    popupWindow.setAdapter(adapter);
  }

  @Override
  protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    popupWindow.setOnItemClickListener(listener);
  }

  @Override
  protected void setSuggestionSelection(int position) {
    popupWindow.setSelection(position);
  }

  @Override
  protected void setSuggestionsVisible(final boolean visible) {
    // Posted, so the popup changes after the current work on the view's queue rather than inside
    // the caller's event.
    post(new Runnable() {
      @Override
      public void run() {
        // An exited activity gets no show, no dismiss and no callback.
        if (getContext() instanceof ActivityExitable) {
          if (((ActivityExitable) getContext()).isExited()) {
            return;
          }
        }

        // show and dismiss run only when the state actually changes, but the callback below hears
        // every request.
        if (visible && !popupWindow.isShowing()) {
          popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
          popupWindow.show();
        } else if (!visible && popupWindow.isShowing()) {
          LOG.debug("dismiss", null);
          popupWindow.dismiss();
        }

        if (activityCallback != null) {
          activityCallback.onSuggestionsVisibilityChanged(visible);
        }
      }
    });
  }
}
