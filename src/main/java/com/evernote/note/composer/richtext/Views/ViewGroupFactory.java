/*
 * The base for composer block factories. It holds the target container and the shared listeners,
 * which are set through chainable setters; subclasses read these fields in createView and attach
 * them to each new group. Because values are copied into a group only when it is created, setters
 * must be called before views are built, and later changes do not reach existing groups.
 * parentFactory becomes each new group's nextFactory. setParentFactory returns void, so it cannot
 * be part of a setter chain.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class ViewGroupFactory {
  // Builder vars
  protected Context context;
  /**
   * The layout that restoreView inserts groups into, and in which groups look up their own
   * position.
   */
  protected ViewGroup container;
  protected View.OnKeyListener keyListener;
  protected EvernoteEditText.SelectionChangedListener selectionListener;
  protected ActionMode.Callback actionModeCallback;
  protected TextWatcher textWatcher;
  protected View.OnClickListener clickListener;

  protected View.OnLongClickListener longClickListener;
  protected View.OnFocusChangeListener focusListener;
  protected RichTextViewGroup.ViewGroupListener viewGroupListener;
  /**
   * Handed to each created group as its nextFactory, the factory a group uses to create the block
   * that follows it.
   */
  protected ViewGroupFactory parentFactory;
  protected RichTextComposer.RichTextWatcher composerCallback;
  /**
   * Passed to each group's attachController, and to the constructors of rule and attachment
   * groups.
   */
  protected RichTextComposerBridge style;

  public ViewGroupFactory(Context context, ViewGroup container) {
    this.context = context;
    this.container = container;
  }

  /**
   * Returns a wired group without adding it to the container; the caller decides where it goes.
   */
  public abstract RichTextViewGroup createView(Context context);

  /**
   * Rebuilds a group from its saved state and inserts it into the container. A negative index
   * appends the group, and any other index inserts it at that position.
   */
  public abstract RichTextViewGroup restoreView(Context context,
                                                RVGSavedInstance savedInstance, int index);

  /**
   * Read by groups so they can detach and reattach the same watcher while they set text in code.
   */
  public TextWatcher getTextWatcher() {
    return textWatcher;
  }

  public ViewGroupFactory setActionModeCallback(ActionMode.Callback actionModeCallback) {
    this.actionModeCallback = actionModeCallback;
    return this;
  }

  public void setParentFactory(ViewGroupFactory factory) {
    this.parentFactory = factory;
  }

  public ViewGroupFactory setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    return this;
  }

  public ViewGroupFactory setFocusListener(View.OnFocusChangeListener focusListener) {
    this.focusListener = focusListener;
    return this;
  }

  public ViewGroupFactory setKeyListener(View.OnKeyListener keyListener) {
    this.keyListener = keyListener;
    return this;
  }


  public ViewGroupFactory setLongClickListener(View.OnLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
    return this;
  }

  public ViewGroupFactory setSelectionListener(EvernoteEditText.SelectionChangedListener selectionListener) {
    this.selectionListener = selectionListener;
    return this;
  }

  public ViewGroupFactory setComposerCallback(RichTextComposer.RichTextWatcher composerCallback) {
    this.composerCallback = composerCallback;
    return this;
  }

  public ViewGroupFactory setStyle(RichTextComposerBridge style) {
    this.style = style;
    return this;
  }

  public ViewGroupFactory setTextWatcher(TextWatcher textWatcher) {
    this.textWatcher = textWatcher;
    return this;
  }

  public ViewGroupFactory setViewGroupListener(RichTextViewGroup.ViewGroupListener listener) {
    this.viewGroupListener = listener;
    return this;
  }

}
