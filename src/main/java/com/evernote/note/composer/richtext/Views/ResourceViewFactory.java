/*
 * Builds attachment groups, whose shared listeners are attached to the navigationLayout rather
 * than to an edit text. restoreView and restoreFromState both rebuild a group from a
 * ResRVGSavedInstance and reapply its attachment and its size and style attributes. Only
 * restoreView inserts the group into the container; restoreFromState leaves placing it to the
 * caller.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class allows for the creation of ResourceViewGroups
 */
public class ResourceViewFactory extends ViewGroupFactory {

  public ResourceViewFactory(Context context, ViewGroup container) {
    super(context, container);
  }


  @Override
  public RichTextViewGroup createView(Context context) {
    ResourceViewGroup resViewGroup =
        new ResourceViewGroup(this.context, container, style);
    // The navigation layout is the view that takes key, click, focus and long-click events and
    // carries the group as its tag.
    View view = resViewGroup.navigationLayout;
    view.setOnKeyListener(keyListener);
    view.setOnClickListener(clickListener);
    view.setOnFocusChangeListener(focusListener);
    view.setOnLongClickListener(longClickListener);
    view.setTag(resViewGroup);
    resViewGroup.composerListener = composerCallback;
    resViewGroup.currentFactory = this;
    resViewGroup.nextFactory = parentFactory;
    resViewGroup.attachController(style);
    return resViewGroup;
  }

  @Override
  public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedInstance,
                                       int index) {
    ResourceViewGroup newPlaceholder =
        (ResourceViewGroup) createView(context);
    // The timestamp is assigned to the field directly, unlike restoreFromState, which uses setId.
    newPlaceholder.timestamp = savedInstance.timestamp;
    newPlaceholder.currentFactory = this;
    newPlaceholder.nextFactory = parentFactory;
    // The cast requires the saved state to be a ResRVGSavedInstance. Any other subtype throws a
    // ClassCastException.
    ResourceViewGroup.ResRVGSavedInstance savedState =
        (ResourceViewGroup.ResRVGSavedInstance) savedInstance;

    newPlaceholder.setAttachment(savedState.attachment, false);
    newPlaceholder.setAttributes(savedState.sizeAttrs, savedState.styleAttrs);

    // The navigation layout is the view placed in the container. A negative index appends it, and
    // any other index inserts it at that position.
    if (index < 0) {
      container.addView(newPlaceholder.navigationLayout);
    } else {
      container.addView(newPlaceholder.navigationLayout, index);
    }

    return newPlaceholder;
  }

  /**
   * Returns a fully configured group that is not attached to any parent. The caller must add its
   * navigationLayout itself.
   */
  public ResourceViewGroup restoreFromState(Context context,
                                            RVGSavedInstance savedInstance) {
    ResourceViewGroup newPlaceholder =
        (ResourceViewGroup) createView(context);
    newPlaceholder.setId(savedInstance.timestamp);
    newPlaceholder.currentFactory = this;
    newPlaceholder.nextFactory = parentFactory;
    ResourceViewGroup.ResRVGSavedInstance savedState =
        (ResourceViewGroup.ResRVGSavedInstance) savedInstance;
    newPlaceholder.setAttachment(savedState.attachment, false);
    newPlaceholder.setAttributes(savedState.sizeAttrs, savedState.styleAttrs);
    return newPlaceholder;
  }
}
