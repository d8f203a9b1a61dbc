/*
 * Builds table blocks for the composer. createView constructs a TableViewGroup from the inherited
 * settings plus the two managers set here, attaches key and focus listeners to its root view, tags
 * that view with the group, and links the group to this factory and to the parent factory as its
 * next one. restoreView creates the same way, then restores the saved id, text watcher and
 * composer callback, redraws the table from the saved HTML and cell data, and adds it to the
 * container. createView itself never adds a view, so the caller places it.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;

public class TableViewGroupFactory extends ViewGroupFactory {
   private SpanManager styleListener;
   private ToolbarManager toolbarListener;

   public TableViewGroupFactory(Context context, ViewGroup group) {
      super(context, group);
   }

   @Override
   public RichTextViewGroup createView(Context context) {
      // The two managers are passed in as they are at this moment, so setStyleListener and
      // setToolbarListener must run before this.
      TableViewGroup group = new TableViewGroup(this.context, this.container, this.style, this.toolbarListener, this.styleListener, this.clickListener, this.selectionListener, this.actionModeCallback);
      View rootView = group.getRootView();
      rootView.setOnKeyListener(this.keyListener);
      rootView.setOnFocusChangeListener(this.focusListener);
      // The tag is what neighbouring blocks read to find this group from its view.
      rootView.setTag(group);
      ViewGroupFactory parent = this.parentFactory;
      group.currentFactory = this;
      group.nextFactory = parent;
      return group;
   }

   @Override
   public RichTextViewGroup restoreView(Context context, RVGSavedInstance instance, int index) {
      RichTextViewGroup created = this.createView(context);
      long timestamp = instance.timestamp;
      ((AbstractRichTextViewGroup)created).timestamp = timestamp;
      TableViewGroup group = (TableViewGroup)created;
      group.textWatcher = this.textWatcher;
      ViewGroupFactory parent = this.parentFactory;
      group.currentFactory = this;
      group.nextFactory = parent;
      TableViewGroup.TableRVGSavedInstance tableInstance = (TableViewGroup.TableRVGSavedInstance)instance;
      group.composerListener = this.composerCallback;
      group.parseAndDrawView(tableInstance.html, tableInstance.rowIndices, tableInstance.colIndices, tableInstance.decryptedTexts);
      // A negative index appends at the end; otherwise the view is inserted at that child
      // position.
      if (index < 0) {
         this.container.addView(group.getRootView());
      } else {
         this.container.addView(group.getRootView(), index);
      }

      return group;
   }

   public void setStyleListener(SpanManager styleListener) {
      this.styleListener = styleListener;
   }

   public void setToolbarListener(ToolbarManager toolbarListener) {
      this.toolbarListener = toolbarListener;
   }
}
