/*
 * Builds horizontal-rule groups, which have no edit text. The shared listeners therefore go onto
 * the group's rootLayout, and the style bridge is passed both to the constructor and to
 * attachController. restoreView only restores the timestamp and inserts the root layout, because a
 * rule carries no text or cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class allows for the creation of HorizontalRuleViewGroups
 */
public class HorizontalRuleViewFactory extends ViewGroupFactory {

  public HorizontalRuleViewFactory(Context context, ViewGroup container) {
    super(context, container);
  }

  @Override
  public RichTextViewGroup createView(Context context) {
    HorizontalRuleViewGroup hrView =
        new HorizontalRuleViewGroup(this.context, container, style);
    // The root layout is the view that receives key, click, focus and long-click events for this
    // group.
    View view = hrView.rootLayout;
    view.setOnKeyListener(keyListener);
    view.setOnClickListener(clickListener);
    view.setOnFocusChangeListener(focusListener);
    view.setOnLongClickListener(longClickListener);
    view.setTag(hrView);
    hrView.composerListener = composerCallback;
    hrView.currentFactory = this;
    hrView.nextFactory = parentFactory;
    hrView.attachController(style);
    return hrView;
  }

  @Override
  public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedInstance,
                                       int index) {
    HorizontalRuleViewGroup newPlaceholder = (HorizontalRuleViewGroup) createView(context);
    newPlaceholder.timestamp = savedInstance.timestamp;
    newPlaceholder.currentFactory = this;
    newPlaceholder.nextFactory = parentFactory;

    // A negative index appends the rule to the container. Any other index places it at that
    // position.
    if (index < 0) {
      container.addView(newPlaceholder.rootLayout);
    } else {
      container.addView(newPlaceholder.rootLayout, index);
    }

    return newPlaceholder;
  }
}
