package app.canvas.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.markup.DocumentCanvas;
import drawing.CanvasColor;
import drawing.StrokeSize;
import drawing.ToolType;

import com.evernote.skitchkit.views.menu.AttributeCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.PenToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.ShapeToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.SizeCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.StampToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.ToolCanvasConfigCollapsibleContainer;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

/**
 * A controller for the canvas menu. Exposes simplified APIs for separate controllers of the
 * menu to interact with. This class doesn't persist configuration changes, it simply
 * displays them.
 */
public class CanvasConfigMenu implements ContainerListener {

   /**
    * The list of panels in the menu.
    */
   private ArrayList<CanvasConfigPanel> panels = new ArrayList<CanvasConfigPanel>();

   /**
    * Utility reference to the tool panel
    */
   private ToolCanvasConfigCollapsibleContainer toolPanel;

   /**
    * Utility reference to the stamp panel
    */
   private StampToolCanvasConfigCollapsibleContainer stampPanel;

   /**
    * Utility reference to the shape panel
    */
   private ShapeToolCanvasConfigCollapsibleContainer shapePanel;

   /**
    * Utility reference to the color panel
    */
   private AttributeCanvasConfigCollapsibleContainer colorPanel;

   /**
    * Utility reference to the size panel
    */
   private SizeCanvasConfigCollapsibleContainer sizePanel;

   /**
    * Listener for when a panel opens or closes
    */
   private ContainerListener listener;

   /**
    * Utility reference to the pen panel
    */
   private PenToolCanvasConfigCollapsibleContainer penPanel;

   /**
    * The most recent ViewState to set off the menu
    */
   private DocumentCanvas viewState;

   private CanvasColor selectedColor;
   private StrokeSize selectedSize;

   private CanvasAnalyticsListener stateListener;

   /**
    * Constructor for the CanvasConfigMenu. Needs an activity that will have the various panels
    * as a view. Must find those views in the activity, and setup listeners and properties
    * as appropriate.
    *
    * @param activity       Activity that has views with specific id's containing panels
    * @param listener       Listener for when one of the panels is opened or closed
    * @param unlockPanTools Set this to true if the pan tool should be clickable, false else
    */
   public CanvasConfigMenu(Activity activity, ContainerListener listener, boolean unlockPanTools) {
      toolPanel = (ToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.tool_canvas_config);
      panels.add(toolPanel);
      stampPanel = (StampToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.stamp_tool_dot);
      panels.add(stampPanel);
      shapePanel = (ShapeToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.vector_tool_dot);
      panels.add(shapePanel);
      colorPanel = (AttributeCanvasConfigCollapsibleContainer) activity.findViewById(R.id.color_canvas_config);
      panels.add(colorPanel);
      sizePanel = (SizeCanvasConfigCollapsibleContainer) activity.findViewById(R.id.size_dot);
      panels.add(sizePanel);
      penPanel = (PenToolCanvasConfigCollapsibleContainer) activity.findViewById(R.id.pen_highlight_tool_dot);
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
      penPanel.setAutoHighlightColor(sharedPreferences.getBoolean("last_highlight_pref", false));
      panels.add(penPanel);

      for (CanvasConfigPanel panel : panels) {
         panel.setOpenCloseListener(this);
      }

      this.listener = listener;

      if (!unlockPanTools) {
         toolPanel.lockPanTool();
         shapePanel.lockPanTool();
         penPanel.lockPanTool();
         stampPanel.lockPanTool();
      }
   }

   /**
    * Collapses all of the panels
    */
   public void collapseAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.collapse();
      }
   }

   /**
    * Expands all of the panels
    */
   public void expandAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.expand();
      }
   }

   /**
    * Takes every panel out of read-only mode, with the pan tool selected
    */
   public void restoreAll() {
      resetToPanTool();
   }

   /**
    * Deselects all panels so they are still shown, but not active
    */
   public void deselectAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.deselect();
      }
   }

   /**
    * Makes all of the panels completely disappear
    */
   public void hideAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.hide();
      }
   }

   /**
    * Resets the menu to be pan tool selected
    */
   public void resetToPanTool() {
      if (viewState == null) return;
      viewState.setCurrentlySelectedTool(ToolType.PAN);

      toolPanel.enterPanMode();
      stampPanel.enterPanMode();
      shapePanel.enterPanMode();
      colorPanel.clearReadOnlyMode();
      sizePanel.clearReadOnlyMode();
      penPanel.enterPanMode();
   }

   /**
    * Refreshes all of the panels
    */
   public void refreshAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.refresh();
      }
   }

   /**
    * Sets the state changed listener that will be responding to the canvas menu
    *
    * @param stateChangedListener Listener for the controller
    */
   public void setStateListener(CanvasAnalyticsListener stateChangedListener) {
      stateListener = stateChangedListener;
      for (CanvasConfigPanel panel : panels) {
         panel.setStateChangedListener(stateChangedListener);
      }
   }

   /**
    * Selects the pan tool and puts all of the panels into read only mode.
    */
   public void setAllReadOnly() {
      if (this.viewState == null) return;
      this.viewState.setCurrentlySelectedTool(ToolType.PAN);

      toolPanel.setToReadOnlyMode();
      stampPanel.setToReadOnlyMode();
      shapePanel.setToReadOnlyMode();
      colorPanel.setToReadOnlyMode();
      sizePanel.setToReadOnlyMode();
      penPanel.setToReadOnlyMode();
   }

   /**
    * Sets the viewstate object that is driving changes in the menu and passes it on to
    * every panel.
    *
    * @param viewState The viewstate driving the menu
    */
   public void setViewState(DocumentCanvas viewState) {
      this.viewState = viewState;

      for (CanvasConfigPanel panel : panels) {
         panel.setViewState(viewState);
      }
   }

   /**
    * Shows all of the panels as visible.
    */
   public void showAll() {
      for (CanvasConfigPanel panel : panels) {
         panel.show();
      }
   }

   @Override
   public void onContainerClosed(CanvasConfigCollapsibleContainer container) {
      if (container == toolPanel || container == stampPanel || container == shapePanel || container == penPanel) {
         colorPanel.deselect();
         sizePanel.deselect();

         colorPanel.setVisibility(View.INVISIBLE);
         sizePanel.setVisibility(View.INVISIBLE);
      }

      if (container == colorPanel || container == sizePanel) {
         toolPanel.deselect();
         stampPanel.deselect();
         shapePanel.deselect();
         penPanel.deselect();

         toolPanel.setVisibility(View.INVISIBLE);
         stampPanel.setVisibility(View.INVISIBLE);
         shapePanel.setVisibility(View.INVISIBLE);
         penPanel.setVisibility(View.INVISIBLE);
      }

      if (container == colorPanel) {
         selectedColor = viewState.getCurrentlySelectedColor();
         selectedSize = viewState.getCurrentSize();
      }

      listener.onContainerClosed(container);
   }

   @Override
   public void onContainerOpened(CanvasConfigCollapsibleContainer container) {
      if (container == colorPanel || container == sizePanel) {
         toolPanel.show();
         stampPanel.show();
         shapePanel.show();
         penPanel.show();
      }

      if (container == toolPanel
            || (container == stampPanel || container == shapePanel || container == penPanel) && !toolPanel.isOpen()) {
         colorPanel.show();
         sizePanel.show();
         for (CanvasConfigPanel panel : panels) {
            panel.expand();
         }
      }

      if (container == colorPanel) {
         if (selectedColor != null && (selectedColor != viewState.getCurrentlySelectedColor() || selectedSize != viewState.getCurrentSize())) {
            CanvasColor previousColor = viewState.getCurrentlySelectedColor();
            StrokeSize position = viewState.getCurrentSize();
            viewState.setCurrentlySelectedColor(selectedColor);
            viewState.setSize(selectedSize);

            stateListener.applyColor();
            stateListener.applyStyle();

            viewState.setCurrentlySelectedColor(previousColor);
            viewState.setSize(position);
            stateListener.applyColorAndSize(selectedColor, selectedSize);

         }
      }

      listener.onContainerOpened(container);
   }
}
