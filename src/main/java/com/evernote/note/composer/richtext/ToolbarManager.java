/*
 * Manages the rich text formatting toolbar. It binds a FormattingBar's buttons, tracks a
 * ToolbarState, enables and activates buttons, and stores preferences for the last list format,
 * the last three format buttons and a scroll position. bindFormattingBar must run before
 * attachToolbar and most other methods, which use the fields it fills. State changes go through
 * notifyStateChanged, which posts a delayed VisibilitySwitcher. Only the newest switcher sets the
 * container visibility and reports to the ToolbarListener, which several methods cast to
 * NewNoteFragment.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evernote.PreferenceRegistry;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.UiHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityUtils;
import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolbarManager implements EvernoteEditText.BackListener {
  protected static final Logger2 LOG = Logger2.create(ToolbarManager.class);

  /**
   * Ids that onButtonClicked deactivates after each click.
   */
  private static final Collection<Integer> INDENT_IDS = Arrays.asList(
      R.id.indent_left,
      R.id.indent_right
  );

  private ToolbarListener listener;

  private ViewGroup toolbarContainer;
  private FormattingBar formattingBar;
  private PopupWindow inkPalette;
  private boolean suppressed = false;  // whether rich text toolbar is suppressed
  /**
   * Guards activeTask between notifyStateChanged and VisibilitySwitcher.run.
   */
  private final Object lock = new Object();
  /**
   * Most recently posted switcher. Older ones still queued find they are not this one and return
   * without acting.
   */
  private VisibilitySwitcher activeTask;
  private Context context;

  public View boldButton = null;
  public View italicsButton = null;
  public View underlineButton = null;
  public View strikethroughButton = null;
  public View superscriptButton = null;
  public View subscriptButton = null;
  public View horizontalRuleButton = null;
  public View bulletButton = null;
  public View numberedBulletButton = null;
  public View checkboxButton = null;
  public View indentRightButton = null;
  public View indentLeftButton = null;
  public View highlightButton = null;
  private ToolbarState state = ToolbarState.HIDDEN;
  /**
   * Keys are the names stored in preferences. The indent buttons are not in this map.
   */
  private Map<String, View> buttonsByName = new HashMap<String, View>();
  public ToolbarActionHandler actionHandler;
  private View[] formatButtons;
  private View[] listButtons;

  public ToolbarManager(Context ctx) {
    Logger2.trace("ToolbarManager::create");
    this.context = ctx;
  }

  /**
   * On supported devices the container goes invisible at once and the real switch lands 100 ms
   * later. A second call inside that window replaces activeTask, so only the last switch applies.
   */
  private void notifyStateChanged(ToolbarState oldState) {
    synchronized (lock) {
      LOG.debug("onRichTextBarStateChanged " + state, null);
      if (UiHelper.isDeviceSupported()) {
        toolbarContainer.setVisibility(View.INVISIBLE);
      }
      // The switcher's from field gets the new state and its to field the old one. run bases
      // visibility on the new state and passes the old state as the listener's first argument.
      activeTask = new VisibilitySwitcher(state, oldState);
      toolbarContainer.postDelayed(activeTask, 100);
    }
  }

  /**
   * Scrolls the bar back to the button saved by scrollToActiveButton. A missing or unknown name
   * does nothing.
   */
  private void restoreScrollPosition() {
    if (isHidden()) {
      return;
    }
    String buttonName = PreferenceRegistry.richTextToolbarScrollState.get();
    View child = buttonsByName.get(buttonName);
    if (child != null) {
      formattingBar.setRestoreScrollToChild(child);
    }
  }

  /**
   * A null argument leaves that property untouched on the list buttons. Every call disables the
   * indent buttons; activateBullet and activateNumberedBullet re-enable them.
   */
  private void setButtonsState(Boolean activated, Boolean enabled) {
    for (View view : listButtons) {
      if (activated != null) {
        view.setActivated(activated);
      }
      if (enabled != null) {
        view.setEnabled(enabled);
      }
    }
    setIndentButtonsEnabled(false);
  }

  /**
   * Format buttons are always deactivated; enabled is applied only when it is non-null.
   */
  private void setFormatButtonsState(Boolean enabled) {
    for (View view : formatButtons) {
      view.setActivated(false);
      if (enabled != null) {
        view.setEnabled(enabled);
      }
    }
  }

  /**
   * Reverse lookup by identity, linear in the map size. It returns null for any view not
   * registered, such as the indent buttons.
   */
  private String nameOf(View button) {
    for (Map.Entry<String, View> e : buttonsByName.entrySet()) {
      if (e.getValue() == button) {
        return e.getKey();
      }
    }
    return null;
  }

  private ToolbarState computeOrientationState() {
    return ActivityUtils.isLandscape(context) ? ToolbarState.LANDSCAPE : ToolbarState.FULL;
  }

  /**
   * HIDDEN whenever the preference is off, else FULL or LANDSCAPE by orientation.
   */
  private ToolbarState computeDesiredState() {
    return PreferenceRegistry.richTextToolbarEnabled.get() ? computeOrientationState() : ToolbarState.HIDDEN;
  }

  private boolean areListButtonsEnabled() {
    return numberedBulletButton.isEnabled() && bulletButton.isEnabled() && checkboxButton.isEnabled();
  }

  /**
   * Only views already activated when called update preferences. An inactive view returns before
   * any change, including the indent reset.
   */
  public void onButtonClicked(View view) {
    if (!view.isActivated()) {
      return;
    }

    // Update last list button used
    if (Arrays.asList(listButtons).contains(view)) {
      PreferenceRegistry.lastListFormat.set(nameOf(view));
    }

    // Update the list of 3 last formatting buttons used
    else if (Arrays.asList(formatButtons).contains(view)) {
      // The preference holds up to three comma-separated names, most recent first. Example: with
      // "bold,italics,underline", a highlight click drops underline and stores
      // "highlight,bold,italics". An italics click moves it to the front:
      // "italics,bold,underline".
      String value = PreferenceRegistry.last3TextFormat.get();
      String[] names = TextUtils.isEmpty(value) ? new String[0] : value.split(",");
      List<View> list = new ArrayList<View>();
      for (String name : names) {
        list.add(buttonsByName.get(name));
      }
      if (list.contains(view)) {
        list.remove(view);
      } else if (list.size() == 3) {
        list.remove(list.size() - 1);
      }
      list.add(0, view);
      String[] newNames = new String[list.size()];
      for (int i = 0; i < newNames.length; i++) {
        newNames[i] = nameOf(list.get(i));
      }
      PreferenceRegistry.last3TextFormat.set(TextUtils.join(",", newNames));
    }

    // Indent buttons never stay activated
    if ((view instanceof TextView || view instanceof ImageView) && INDENT_IDS.contains(view.getId())) {
      view.setActivated(false);
    }
  }

  /**
   * Does nothing while hidden. Otherwise it saves the current scroll target, then switches between
   * FULL and LANDSCAPE if the orientation changed.
   */
  public void showToolbar() {
    if (isHidden()) {
      return;
    }

    scrollToActiveButton();
    // The button to go back to is saved; a new one is saved only after the user scrolls again.
    formattingBar.resetRightScroll();

    ToolbarState oldState = state;
    ToolbarState newState = computeOrientationState();
    if (newState != oldState) {
      state = newState;
      notifyStateChanged(oldState);
    }

    // The 150 ms delay follows any 100 ms visibility switch posted just above, so the restore and
    // layout run after the container has its new visibility.
    toolbarContainer.postDelayed(new Runnable() {
      @Override public void run() {
        restoreScrollPosition();
        // Force a layout
        toolbarContainer.requestLayout();
      }
    }, 150);
  }

  public void refreshFragment() {
    ((NewNoteFragment) listener).refreshUi();
  }

  /**
   * Passes the negation of its argument as the list buttons' enabled state and leaves their
   * activated state alone. The indent buttons are disabled as in every setButtonsState call.
   */
  public void setInteractive(boolean enabled) {
    setButtonsState(null, !enabled);
  }

  /**
   * Recomputes state from the preference and orientation, then always posts a switch, even when
   * the state is unchanged. When visibility is the same, the switcher then just requests a layout.
   */
  public void onConfigChanged(boolean showEditor) {
    ToolbarState oldState = state;
    state = computeDesiredState();
    notifyStateChanged(oldState);
    if (highlightButton.getVisibility() == View.VISIBLE) {
      highlightButton.setEnabled(showEditor);
    }
    restoreScrollPosition();
  }

  /**
   * Only writes the preference; state and visibility are not changed here. With the old bar it
   * stores true while the toolbar is showing; with the new bar it always stores true.
   */
  public void toggleToolbar() {
    if (!FormattingBarExperiment.Companion.isNewFormattingBar()) {
      PreferenceRegistry.richTextToolbarEnabled.put(!isHidden());
    } else {
      PreferenceRegistry.richTextToolbarEnabled.put(true);
    }
  }

  /**
   * Saves the name of the first visible format button, or else the first visible list button. When
   * the bar is scrolled to its end it saves the last list button instead. Nothing is saved while
   * hidden, when the bar cannot scroll right, or when no candidate is visible.
   */
  public void scrollToActiveButton() {
    if (!formattingBar.isRightScrollAvailable() || isHidden()) {
      return;
    }
    View button;
    if (!formattingBar.isScrolledToEnd()) {
      button = null;
      for (View view : formatButtons) {
        if (formattingBar.isChildVisible(view)) {
          button = view;
          break;
        }
      }
      if (button == null) {
        for (View view : listButtons) {
          if (formattingBar.isChildVisible(view)) {
            button = view;
            break;
          }
        }
      }
    } else {
      // The last entry of listButtons is the numbered bullet.
      button = listButtons[listButtons.length - 1];
    }
    if (button == null) {
      return;
    }
    // Save the name of the last active button; we restore this when the toolbar is shown
    PreferenceRegistry.richTextToolbarScrollState.put(nameOf(button));
  }

  public void scrollToCheckbox() {
    View view = buttonsByName.get("checkbox");
    if (view != null) {
      formattingBar.scrollToChild(view);
      formattingBar.setRestoreScrollToChild(view);
    }
  }

  /**
   * Allows rich text bar to be suppressed.
   */
  public void updateKeyboardState(boolean suppressed) {
    // The left operand reads the old value before the assignment stores the negated argument. So a
    // switch is posted only when the stored flag flips; passing true stores false. The current
    // state is passed as the old state because only suppression changed.
    if (this.suppressed != (this.suppressed = !suppressed)) {
      notifyStateChanged(state);
    }
  }

  /**
   * Moves the bound FormattingBar into the new container, replacing its children; with no bar
   * bound, the container is left as it is. The desired state is then set directly without posting.
   * updateKeyboardState posts a switch only if the suppression flag changes.
   */
  public void attachToolbar(ViewGroup toolbarContainer, ToolbarListener listener) {
    this.toolbarContainer = toolbarContainer;
    if (formattingBar != null) {
      this.toolbarContainer.removeAllViews();
      this.toolbarContainer.addView(formattingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    this.listener = listener;
    state = computeDesiredState();
    updateKeyboardState(listener.shouldShowToolbar());
  }

  public void setIndentButtonsEnabled(boolean enabled) {
    indentRightButton.setEnabled(enabled);
    indentLeftButton.setEnabled(enabled);
  }

  /**
   * Built once and cached, so later calls return the same window and ignore resource. Its size
   * comes from dimension resources. With a background set, focusable and outside-touchable let a
   * touch outside dismiss it.
   */
  public PopupWindow createInkPalette(int resource) {
    if (inkPalette == null) {
      View view = SystemServices.getLayoutInflater(context).inflate(resource, null);
      inkPalette = new PopupWindow(view);
      final int ITEM_WIDTH = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_width);
      final int ITEM_HEIGHT = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_height);
      inkPalette.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_ink_palette_bg));
      inkPalette.setWidth(ITEM_WIDTH);
      inkPalette.setHeight(ITEM_HEIGHT);
      inkPalette.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
      inkPalette.setFocusable(true);
      inkPalette.setOutsideTouchable(true);
      view.bringToFront();
      inkPalette.update();
    }
    return inkPalette;
  }

  /**
   * Does nothing until createInkPalette has built the window, and any failure to show is
   * swallowed.
   */
  public void showInkPalette(View anchor) {
    try {
      if (inkPalette != null) {
        inkPalette.showAsDropDown(anchor, 0, 0);
      }
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * Fills the button fields and the name map from the bar's view ids. The attach button is
   * registered only for the new bar and is in neither array below.
   */
  public void bindFormattingBar(FormattingBar wrapper) {
    formattingBar = wrapper;
    if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
      buttonsByName.put("attach", (ImageView) wrapper.findViewById(R.id.attach));
    }
    buttonsByName.put("bold", boldButton = wrapper.findViewById(R.id.bold));
    buttonsByName.put("italics", italicsButton = wrapper.findViewById(androidx.core.R.id.italic));
    buttonsByName.put("underline", underlineButton = wrapper.findViewById(R.id.underline));
    buttonsByName.put("strikethrough", strikethroughButton = wrapper.findViewById(R.id.strikethrough));

    buttonsByName.put("highlight", highlightButton = wrapper.findViewById(R.id.highlight));
    buttonsByName.put("superscript", superscriptButton = wrapper.findViewById(R.id.superscript));
    buttonsByName.put("subscript", subscriptButton = wrapper.findViewById(R.id.subscript));
    buttonsByName.put("horizontalrule", horizontalRuleButton = wrapper.findViewById(R.id.horizontal_rule));
    buttonsByName.put("bullet", bulletButton = wrapper.findViewById(R.id.bullet));
    buttonsByName.put("numbullet", numberedBulletButton = wrapper.findViewById(R.id.numbered_bullet));
    buttonsByName.put("checkbox", checkboxButton = wrapper.findViewById(R.id.checkbox));

    indentRightButton = wrapper.findViewById(R.id.indent_right);
    indentLeftButton = wrapper.findViewById(R.id.indent_left);

    // The order of formatButtons sets the priority scrollToActiveButton uses when picking a
    // visible button.
    formatButtons = new View[] {boldButton, italicsButton, underlineButton, highlightButton};
    listButtons = new View[] {checkboxButton, bulletButton, numberedBulletButton};
  }

  /**
   * The indent buttons are set separately because they are not in buttonsByName.
   */
  public void setClickListener(View.OnClickListener listener) {
    for (View v : buttonsByName.values()) {
      v.setOnClickListener(listener);
    }
    indentLeftButton.setOnClickListener(listener);
    indentRightButton.setOnClickListener(listener);
  }

  @Override
  public void onBack() {
    // Intentionally empty
  }

  /**
   * Shows the toolbar if it is hidden and the note allows showing it automatically.
   *
   * @param restoreState passed on as the enabled state of the highlight button
   * @return a Runnable that undoes the automatic showing when run, or one that does nothing
   */
  public Runnable autoShowToolbar(boolean restoreState) {
    if (!isHidden()) {
      return new Runnable() {
        @Override
        public void run() {
        }
      };
    } else if (!((NewNoteFragment) listener).shouldAutoShowRichText()) {
      LOG.debug("autoShowRichTextToolbar(): not auto showing rich text toolbar", null);
      return new Runnable() {
        @Override
        public void run() {
        }
      };
    }
    // Showing goes through onSelectionChanged2, which moves the state out of HIDDEN. The returned
    // Runnable calls showIfHidden, which toggles it back only if it is still showing when run.
    onSelectionChanged2(restoreState);
    return new Runnable() {
      @Override
      public void run() {
        showIfHidden();
      }
    };
  }

  /**
   * Deactivates every format and list button without changing enabled states, and leaves the
   * indent buttons disabled.
   */
  public void clearButtons() {
    setFormatButtonsState(null);
    setButtonsState(false, null);
  }

  public void setToolbarVisible(boolean behaviorBuffered) {
    // The composer shows its toolbar while it is being built, before a fragment is attached.
    if (listener != null) {
      ((NewNoteFragment) listener).setRichTextToolbarVisible(behaviorBuffered);
    }
  }

  void disableAllButtons() {
    setFormatButtonsState(false);
    setButtonsState(false, false);
  }

  /**
   * Enables both groups, format and list, with nothing activated.
   */
  void enableListButtons() {
    setFormatButtonsState(true);
    setButtonsState(false, true);
  }

  /**
   * Enables the format buttons but disables the list buttons.
   */
  public void enableFormatButtons() {
    setFormatButtonsState(true);
    setButtonsState(false, false);
  }

  /**
   * Acts only when the state is not HIDDEN, and then applyVisibilityChange switches it to HIDDEN.
   */
  public void showIfHidden() {
    if (!isHidden()) {
      applyVisibilityChange();
    }
  }

  public boolean isHidden() {
    return state == ToolbarState.HIDDEN;
  }

  /**
   * Takes effect only when all three list buttons are enabled. Bullets also enable indenting.
   */
  public void activateBullet() {
    if (areListButtonsEnabled()) {
      bulletButton.setActivated(true);
      setIndentButtonsEnabled(true);
    }
  }

  /**
   * Unlike the bullet variants, a checkbox leaves the indent buttons disabled.
   */
  public void activateCheckbox() {
    if (areListButtonsEnabled()) {
      checkboxButton.setActivated(true);
    }
  }

  public void activateNumberedBullet() {
    if (areListButtonsEnabled()) {
      numberedBulletButton.setActivated(true);
      setIndentButtonsEnabled(true);
    }
  }

  /**
   * Reveals a hidden toolbar, then sets highlight's enabled state from editable if highlight is
   * visible.
   */
  public void onSelectionChanged2(boolean editable) {
    if (isHidden()) {
      applyVisibilityChange();
    }

    if (highlightButton.getVisibility() == View.VISIBLE) {
      highlightButton.setEnabled(editable);
    }
  }

  /**
   * Toggles between HIDDEN and the orientation state. When leaving a shown state the scroll target
   * is saved first; when entering one it is restored. A switch is posted either way.
   */
  public void applyVisibilityChange() {
    if (!isHidden()) {
      scrollToActiveButton();
    }
    final ToolbarState oldState = state;
    state = isHidden() ? computeOrientationState() : ToolbarState.HIDDEN;
    if (!isHidden()) {
      restoreScrollPosition();
    }
    notifyStateChanged(oldState);
  }

  private class VisibilitySwitcher implements Runnable {
    private final ToolbarState from, to;

    VisibilitySwitcher(ToolbarState from, ToolbarState to) {
      this.from = from;
      this.to = to;
    }

    @Override
    public void run() {
      synchronized (lock) {
        if (this != activeTask) {
          return;
        }
        LOG.debug("Switching visibility " + from, null);

        // The from field holds the new state here, and the container is GONE when that state is
        // hidden or the bar is suppressed. Setting an unchanged visibility does nothing, so a
        // layout is requested instead.
        int visibility = (from == ToolbarState.HIDDEN || suppressed) ? View.GONE : View.VISIBLE;
        if (toolbarContainer.getVisibility() != visibility) {
          toolbarContainer.setVisibility(visibility);
        } else {
          toolbarContainer.requestLayout();
        }
        // The reported new state becomes HIDDEN while suppressed, though the state field keeps its
        // value.
        listener.onToolbarStateChanged(to, suppressed ? ToolbarState.HIDDEN : state);
      }
    }
  }

  public interface ToolbarListener {
    public boolean shouldShowToolbar();
    public void onToolbarStateChanged(ToolbarState oldState, ToolbarState newState);
  }

  /**
   * allowKeyBoard is false only for LANDSCAPE.
   */
  public static enum ToolbarState {
    FULL(true),
    LANDSCAPE(false),
    HIDDEN(true)
    ;
    boolean allowKeyBoard;
    ToolbarState(boolean allowKeyBoard) {
      this.allowKeyBoard = allowKeyBoard;
    }
  }

  public static interface ToolbarActionHandler {

    boolean onMenuItemClicked(MenuItem menuItem);

    void onViewClicked(View view);

    void onMenuPrepared(Menu menu);
  }

  /**
   * Ignores every event; onMenuItemClicked returns false.
   */
  public static class NoOpActionHandler implements ToolbarActionHandler {

    @Override public boolean onMenuItemClicked(MenuItem menuItem) {
      return false;
    }

    @Override public void onViewClicked(View view) {
      // Stubbed
    }

    @Override public void onMenuPrepared(Menu menu) {
      // Stubbed
    }
  }
}
