/*
 * Holds the editing state behind a markup canvas: the document being annotated, the selected tool,
 * color, stroke size, text style and stamp, the undo and redo stacks, and the matrix that maps
 * document coordinates to the screen. Changes reach listeners through Observable: most setters
 * call setChanged and then notifyObservers, and tool changes and full-screen text editing pass a
 * ToolChangeEvent or EditingTextEvent. setupFromContext has to run before any getter that reads
 * preferences or the resource factory, because it creates both and the element measurer. The view
 * transform is rebuilt to fit the document whenever the screen size or document changes. zoom and
 * translate then adjust it inside bounds inset by half the frame padding.
 */
package app.markup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import drawing.CanvasColor;
import drawing.ContentScaleAdjuster;
import drawing.DocumentResourceFactory;
import drawing.PdfSummaryConfigFactory;
import drawing.ResourceFactory;
import drawing.StrokeSize;
import drawing.ToolType;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText.TextStyle;
import com.evernote.skitchkit.models.traversal.DaltetroDomElementMeasurer;
import com.evernote.skitchkit.operations.Operation;
import com.obnevio.oldEverTask.R;

import app.daltetro.render2.TransformMatrix;

import elbetix.RenderResourceProvider;
import elbetix.ElbeTix;
import elbetix.RenderTheme;


import app.stamp.ElbeTixFactory;

import logging.Logger2;

import events.EditingTextEvent;
import events.ToolChangeEvent;

import tracking.AnalyticsEvent;
import tracking.MarkupTracker;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Stack;

/**
 * Encapsulates all application state needed to render the Daltetro canvas.
 */
public class DocumentCanvas extends Observable implements Serializable
{
	/**
	 * Zoom limits are multiples of the fit-to-screen scale, not absolute scales. updateTransform
	 * multiplies them by mModeScaleFactor, so a fit scale of 0.5 allows zooming from 0.125 up to
	 * 2.
	 */
	public static final float		SCALE_FACTOR_MAX			= 4f;
	public static final float		SCALE_FACTOR_MIN			= .25f;
	public static final float		SCROLL_FACTOR_MIN			= .02f;
	
	/**
	 * Screen size and every other transient field are not serialized. After deserialization they
	 * are zero or null until setupFromContext, setScreenWidthAndHeight and the setters supply them
	 * again.
	 */
	private transient int									screenWidth;
	private transient int									screenHeight;
	/**
	 * Passed into each new TransformMatrix built by updateTransform. A change only takes effect at
	 * the next rebuild.
	 */
	private boolean							mUpscaleAllowed;
	
	/**
	 * Undo holds applied operations and redo holds unapplied ones. undoLastOperation and
	 * redoLastOperation move an operation between the two and call unapply or apply on it.
	 */
	private Stack<Operation> 		mUndoStack;
	private Stack<Operation> 		mRedoStack;
	/**
	 * Derived in updateTransform from mModeScaleFactor and the SCALE_FACTOR constants. zoom reads
	 * them to reject scales outside the range.
	 */
	private float                mMaxScaleFactor;
	private float                mMinScaleFactor;
	private StrokeSize           mCurrentSize;
	private TextStyle mCurTextStyle;
	private ToolType             mCurrentlySelectedTool;
	/**
	 * The tool that was active before setCurrentToolAndSavePreviouslySelected switched away from
	 * it. removeActiveNode restores it, and setCurrentlySelectedTool clears it.
	 */
	private ToolType	           mPreviouslySelectedTool;
	private boolean 							mToolLocked;
  private CanvasColor          mCurrentlySelectedColor;
  private boolean              mEducateAboutPanTool;
  
  /**
   * Total inset in pixels, read from a dimension resource. Half of it is used as the margin on
   * each side of the screen.
   */
  private int                  mFramePadding;
  
  private transient SharedPreferences  preferences;
  private transient ResourceFactory    resourceFactory;
  		
  /**
   * The scale at which the document first fits the padded screen. The matrix-adjusted size getters
   * and setContentScaleFactorIfNeeded treat it as the baseline.
   */
  private float 							 mModeScaleFactor;
	private DaltetroDomStamp			 mCurrentlySelectedStamp;
	
	private DaltetroDomDocument 	 mDocument;

	/**
	 * Currently selected active node.
	 */
	private transient DaltetroDomNode							activeNode;

	/**
	 * Flag indicating whether the user is actively editing text in full-screen mode
	 */
	private transient boolean editingTextFullScreen;

	/**
	 * Transformation from model coordinates into view coordinates.
	 */
	private transient TransformMatrix							viewTransform;
	/**
	 * Set by the context constructor or setTracker. Every tracking call checks it for null and
	 * logs through reportMissingTracker instead.
	 */
	private transient MarkupTracker markupTracker;

	private transient RenderResourceProvider elbeTixLoader;

	/**
	 * Created in setupFromContext with the document resource factory. setResourceFactory keeps it
	 * pointed at the current factory.
	 */
	private transient DaltetroDomElementMeasurer measurer;
	
  /**
   * Leaves every field at its default, so the stacks, transform, preferences and resource factory
   * stay null until setupFromContext and the setters fill them.
   */
  public DocumentCanvas()
  {
  }
  
  public DocumentCanvas(Context context)
  {
    this();
    mUndoStack = new Stack<>();
    mRedoStack = new Stack<>();
    viewTransform = new TransformMatrix();
    mCurrentSize = StrokeSize.LARGE;
    mCurTextStyle = TextStyle.BUBBLE_TEXT;
    // Runs after the defaults are set because it restores the last tool and color from preferences
    // and creates the resource factory and measurer.
    setupFromContext(context);
    markupTracker = new MarkupTracker(context, "ENAndroid");
  }
  
  private void reportMissingTracker() {
  	Logger2.log("Markup tracker missing");
  }
  
  /**
   * Builds a fresh fit-to-screen matrix, which discards any zoom or scroll. The matrix is sized
   * for the screen minus the padding and then shifted by half the padding. With a padding of 24,
   * the document fits a 24-pixel smaller area that starts 12 pixels in from the top-left corner.
   * The integer division drops the odd pixel.
   */
  private void updateTransform(int screenWidth, int screenHeight) {
    int effectiveWidth = screenWidth - mFramePadding;
    int effectiveHeight = screenHeight - mFramePadding;
  	
    // With no document there is nothing to fit, so an identity matrix is used and the scale limits
    // keep their previous values.
    if(mDocument == null)
    {
    	viewTransform = new TransformMatrix();
      return;
    }
    
    viewTransform = new TransformMatrix(effectiveHeight, effectiveWidth, mDocument, mUpscaleAllowed);
    viewTransform.postTranslate(mFramePadding / 2, mFramePadding / 2);
 
		mModeScaleFactor = viewTransform.getScale();
    mMinScaleFactor = SCALE_FACTOR_MIN * mModeScaleFactor;
    mMaxScaleFactor = SCALE_FACTOR_MAX * mModeScaleFactor;
  }
  
  /**
   * The operation is not applied here. Undo later calls unapply on it, so it is pushed in its
   * applied state. Clearing the redo stack drops the undone operations, which can no longer be
   * replayed on top of this new change. The analytics event is sent only when the operation gives
   * a non-null label.
   */
  public void addOperationToUndoStack(Operation operation)
	{
		final String operationType = operation.getAnalyticsString();
		if(operationType != null && markupTracker != null)
		{
			markupTracker.track(new AnalyticsEvent("canvas", "object_create", operationType, 0L));
		}
		else if (markupTracker == null)
		{
			reportMissingTracker();
		}
		mUndoStack.add(operation);
		mRedoStack.removeAllElements();
		this.setChanged();
		this.notifyObservers();
	}
  
  public DaltetroDomNode getActiveNode() {
    return activeNode;
  }
  
  public float getCornerRadius()
  {
  	// Requires the resource factory to be a PdfSummaryConfigFactory; the cast throws otherwise.
  	return ((PdfSummaryConfigFactory) resourceFactory).cornerRadius(mCurrentSize);
  }
  
  public long getWetInkDryingTime() {
    return 750;
  }
  
  /**
   * Current selected pen stroke width.
   */
  public StrokeSize getCurrentSize() {
    return mCurrentSize;
  }

  public DaltetroDomStamp getCurrentStamp()
  {
  	return mCurrentlySelectedStamp;
  }
  
  public TextStyle getCurrentTextStyle() { return mCurTextStyle; }
  
  public CanvasColor getCurrentlySelectedColor() {
    return mCurrentlySelectedColor;
  }
  
  public ToolType getCurrentlySelectedTool() {
    return mCurrentlySelectedTool;
  }
  
  public DaltetroDomDocument getDocument()
  {
  	return mDocument;
  }
  
  public float getFontSize()
  {
    return resourceFactory.fontSize(mCurrentSize);
  }
  
  public float getFramePadding()
  {
    return mFramePadding;
  }
  
  /**
   * Falls back to PINK when no color has been saved by saveCurrentColor.
   */
  public CanvasColor getLastCurrentColor() {
    String name = preferences.getString("last_color", null);
    if(name != null) {
      return CanvasColor.valueOf(name);
    }
    return CanvasColor.PINK;
  }

  public float getLineWidth()
  {
    return resourceFactory.lineWidth(mCurrentSize);
  }
 
  public MarkupTracker getMarkupTracker()
  {
  	return markupTracker;
  }
  /**
   * The corner radius, in view coordinates.
   */
  public float getMatrixAdjustedCornerRadius() {
    // Scales the model-space radius by the current view scale. At zoom 2, a radius of 5 is drawn
    // as 10.
    float result = getCornerRadius();
    result *= getScaleFactor();
    return result;
  }

  /**
   * The user has configured a stroke size for how large to draw the fonts, but that stroke size is in model coordinates.
   * Fix that to be in view coordinates.
   */
  public float getMatrixAdjustedFontSize() {
    // Documents with a stored content scale factor scale only by the current view scale. Otherwise
    // the size is taken relative to the fit scale and enlarged by 1.6. With a fit scale of 0.5 and
    // a current scale of 1.0, a font size of 10 becomes 10 × 2 × 1.6 = 32. The same rule is used
    // for line width, stamp size and arrow size below.
    float textSize = resourceFactory.fontSize(mCurrentSize);
    if(mDocument != null && mDocument.getContentScaleFactor() != null)
    {
    	textSize *= getScaleFactor();
    }
    else
    {
    	textSize *= (getScaleFactor() / mModeScaleFactor) * 1.6f;
    }
    
    return textSize;
  }
  
  public float getMatrixAdjustedLineWidth() {
    float lineWidth = resourceFactory.lineWidth(mCurrentSize);
    if(mDocument != null && mDocument.getContentScaleFactor() != null)
    {
    	lineWidth *= getScaleFactor();
    }
    else
    {
    	lineWidth *= (getScaleFactor() / mModeScaleFactor) * 1.6f;
    }
    
    return lineWidth;
  }

  /**
   * The width to apply to model coordinates for a stamp render
   */
  public DaltetroDomRect getMatrixAdjustedStampSize(RenderTheme theme)
  {
  	// Only the width is scaled, and the height is then set to the same value, so the returned size
  	// is always square.
  	DaltetroDomRect stampSize = resourceFactory.stampSize();
  	float width = stampSize.getWidth();
  	
    if(mDocument != null && mDocument.getContentScaleFactor() != null)
    {
    	width *= getScaleFactor();
    }
    else
    {
    	width *= (getScaleFactor() / mModeScaleFactor) * 1.6f;
    }

		stampSize.setWidth(width);
		stampSize.setHeight(width);
  	return stampSize;
  }
  
  public float getMatrixAdjustedToolArrowSize()
  {
    float toolArrowSize = resourceFactory.toolArrowSize(mCurrentSize);
    
    if(mDocument != null && mDocument.getContentScaleFactor() != null)
    {
    	toolArrowSize *= getScaleFactor();
    }
    else
    {
    	toolArrowSize *= (getScaleFactor() / mModeScaleFactor) * 1.6f;
    }
    
    return toolArrowSize;
  }

  public float getMaxScaleFactor()
  {
    return mMaxScaleFactor;
  }

  public float getMinScaleFactor()
  {
    return mMinScaleFactor;
  }
  
  public TransformMatrix getModelToViewTransform() {
    return viewTransform;
  }
  
  public Stack<Operation> getRedoStack() {
    return mRedoStack;
  }

  public ResourceFactory getResourceFactory() {
  	return resourceFactory;
  }
  
  /**
   * Returns 0 while no transform exists, for example after deserialization and before the screen
   * size is set again.
   */
  public float getScaleFactor() {
  	if(viewTransform != null) {
  	  return viewTransform.getScale();
  	}
  	else {
  	  return 0.0f;
  	}
  }
  
  /**
   * The height of the current on-screen document canvas view.
   */
  public int getScreenHeight() {
    return screenHeight;
  }
  
  /**
   * The width of the current on-screen document canvas view.
   */
  public int getScreenWidth() {
    return screenWidth;
  }

  public RenderResourceProvider getElbeTixLoader()
  {
  	return elbeTixLoader;
  }
  
  public DaltetroDomRect getStampSize(RenderTheme theme)
  {
  	return resourceFactory.stampSize();
  }
  
  public float getToolArrowSize()
  {
    return resourceFactory.toolArrowSize(mCurrentSize);
  }
  
  public Stack<Operation> getUndoStack() {
    return mUndoStack;
  }
  
  public TransformMatrix getViewToModelTransform() {
    // Builds a new inverse on each call, so callers can map touch points back into model
    // coordinates without changing viewTransform. Requires viewTransform to be non-null.
    TransformMatrix result = new TransformMatrix();
    viewTransform.invert(result);
    return result;
  }

  public boolean hasActiveNode() {
    return (activeNode != null);
  }
  
  public boolean hasShapeRecognition() {
    return preferences.getBoolean("shaperecognition", true);
  }
  
  public boolean hasWetInk() {
    return preferences.getBoolean("wetink", true);
  }
  
  public boolean isArrowBackwards() {
    return preferences.getBoolean("head_first", false);
  }
  
  public boolean isCropping() {
    return getCurrentlySelectedTool() == ToolType.CROP;
  }
  
  public boolean isEditingTextFullScreen()
  {
  	return editingTextFullScreen;
  }
  
  /**
   * The node type is compared as a string, so a node type whose string is neither "Text" nor
   * "Stamp" is translatable only under PAN.
   */
  public boolean isNodeTranslatable(DaltetroDomNode node) {
    // Any node can be translated while in the context of the PAN tool
    if (mCurrentlySelectedTool == ToolType.PAN) {
      return true;
    }
    
    // Only text nodes can be translated in the context of the TEXT tool
    if(node.getType().equals("Text") && getCurrentlySelectedTool() == ToolType.TEXT) {
      return true;
    }
    
    // Only stamps are allowed when in the context of the STAMP tool
    if(node.getType().equals("Stamp") && getCurrentlySelectedTool() == ToolType.STAMP) {
      return true;
    }
    
    // All other cases don't allow translation of existing node elements
    return false;
  }
  
  public boolean isToolLocked() {
  	return mToolLocked;
  }
  
  public boolean isUpscaleAllowed()
  {
  	return mUpscaleAllowed;
  }
  
  public void redoLastOperation() {
    // A null entry is popped and dropped without being applied or notified.
    if(!mRedoStack.isEmpty()) {
      Operation operation = mRedoStack.pop();
      if(operation != null) {
        operation.apply();
        mUndoStack.add(operation);
        this.setChanged();
        this.notifyObservers();
      }
    }
  }
  
  /**
   * When a previous tool was saved, restoring it through setCurrentlySelectedTool sends the
   * notification with a ToolChangeEvent. Otherwise observers get a plain notification, so each
   * path notifies once.
   */
  public void removeActiveNode() {
    activeNode = null;
    if(mPreviouslySelectedTool != null) {
      setCurrentToolToPreviouslySelectedTool();
    } else {
      this.setChanged();
      this.notifyObservers();
    }
  }
  
  public void saveCurrentColor() {
    if (mCurrentlySelectedColor != null) {
      preferences.edit().putString("last_color", mCurrentlySelectedColor.toString()).apply();
    }
  }
 
  public void saveCurrentTool() {
    if (mCurrentlySelectedTool != null) {
      preferences.edit().putString("last_tool", mCurrentlySelectedTool.toString()).apply();
    }
  }

  public void setActiveNode(DaltetroDomNode node) {
    if(node != null) {
      activeNode = node;
      
      /*
       * Take the picked node's color and measured size as the current ones, falling back to defaults.
       */
      CanvasColor pickedColor = node.getColor();
      // The measurer visits the node and reports the stroke size that matches it. It must exist,
      // so setupFromContext has to have run.
      node.acceptVisitor(measurer);
      StrokeSize pickedSize = measurer.getSize();
      
      if(pickedColor != null) {
        mCurrentlySelectedColor = pickedColor; 
      } else if (mCurrentlySelectedColor == null) {
        mCurrentlySelectedColor = CanvasColor.PINK;
      }
     
      if(pickedSize != null) {
        // Applies the node's size so that edits use the node's stroke. LARGE is used when the
        // measurer finds none.
        setSize(pickedSize); 
      } else {
        setSize(StrokeSize.LARGE);
      }
      
      // Switch to PAN unless the tool is locked
      if(!isToolLocked() && this.mCurrentlySelectedTool != ToolType.PAN) {
    	  // Saving the previous tool here lets removeActiveNode switch back once the node is
    	  // deselected.
    	  setCurrentToolAndSavePreviouslySelected(ToolType.PAN);
      }
     
      setChanged();
      this.notifyObservers();
    } else {
      removeActiveNode();
    }
  }

  /**
   * Runs only for documents that lack a content scale factor. It uses the same fit scale and 1.6
   * multiplier as the fallback branch of the matrix-adjusted getters. Requires the resource
   * factory to be a PdfSummaryConfigFactory.
   */
  public void setContentScaleFactorIfNeeded() {
    if(mDocument != null && mDocument.getContentScaleFactor() == null)
    {
    	ContentScaleAdjuster adjuster = 
    			new ContentScaleAdjuster(
    					((PdfSummaryConfigFactory)getResourceFactory()).getResources(), 
    					mModeScaleFactor, 
    					1.6f);
    	adjuster.adjust(mDocument);
    }	  
  }
  
  public void setCurrentStamp(DaltetroDomStamp currentStamp)
  {
    mCurrentlySelectedStamp = currentStamp;
    setChanged();
    notifyObservers();
  }
  
  /**
   * Maps the style to an analytics label. BUBBLE_TEXT becomes "bubble_text", LABEL_TEXT and
   * PARAGRAPH_TEXT both become "plain_text", and any other style is sent as its lowercased name.
   * Locale.US keeps the lowercasing the same on every device locale.
   */
  public void setCurrentTextStyle(TextStyle textStyle) {
  	mCurTextStyle = textStyle;
  	
  	if (markupTracker != null)
  	{
  		final String text = getCurrentTextStyle().name();
  		final String track;
  		if (text.equalsIgnoreCase(TextStyle.BUBBLE_TEXT.name()))
  		{
  			track = "bubble_text";
  		}
  		else if (text.equalsIgnoreCase(TextStyle.LABEL_TEXT.name()) ||
  						 text.equalsIgnoreCase(TextStyle.PARAGRAPH_TEXT.name()))
  		{
  			track = "plain_text";
  		}
  		else
  		{
  			track = text.toLowerCase(Locale.US);
  		}
  		
  		markupTracker.track(new AnalyticsEvent("canvas", "object_interact", track, 0L));
  	}
  	else
  	{
  		reportMissingTracker();
  	}
  }
  
  public void setCurrentToolAndSavePreviouslySelected(ToolType tool) {
    // Selecting the tool already in use is a no-op, so the saved previous tool is never
    // overwritten with the current one.
    if (tool != mCurrentlySelectedTool) {
      mPreviouslySelectedTool = mCurrentlySelectedTool;
      ToolChangeEvent event = new ToolChangeEvent();
      event.tool = tool;
      mCurrentlySelectedTool = tool;
      this.setChanged();
      this.notifyObservers(event);
    }
  }
  
  public void setCurrentToolToPreviouslySelectedTool() {
    if (mPreviouslySelectedTool != null) {
      setCurrentlySelectedTool(mPreviouslySelectedTool);
    } else {
      Logger2.log("setCurrentToolToPreviouslySelectedTool was called when mPreviouslySelectedTool was null");
    }
  }
  
  public void setCurrentlySelectedColor(CanvasColor color) {
    if(color == null) {
      return;
    }
    mCurrentlySelectedColor = color;
  }
  
  /**
   * Same as setCurrentlySelectedColor but also notifies observers. A null color is ignored by
   * both.
   */
  public void setCurrentlySelectedColorNotify(CanvasColor color) {
    if(color == null) {
      return;
    }
    mCurrentlySelectedColor = color;
    setChanged();
    notifyObservers();
  }
  
  public void setCurrentlySelectedTool(ToolType tool) {
  	// Requires a non-null tool. Choosing MARKER records a preference that setupFromContext reads
  	// to decide the starting color.
  	if (tool.equals(ToolType.MARKER))
  	{
  		preferences.edit().putBoolean("last_highlight_pref", true).apply();
  	}

  	ToolChangeEvent toolChangeEvent = new ToolChangeEvent();
    toolChangeEvent.tool = tool;
    mCurrentlySelectedTool = tool;
    // A direct selection ends any temporary switch, so there is no longer a tool to return to.
    mPreviouslySelectedTool = null;
    this.setChanged();
    this.notifyObservers(toolChangeEvent);
  }

  /*
   * Switch to the PAN tool after a mark has been created, if auto-selection is enabled and the tool is not locked.
   */
  public void setDefaultToolAfterMark() {
    if(shouldAutoSelectMoveAfterMark() && !isToolLocked()) {
      setCurrentlySelectedTool(ToolType.PAN);
    }
  }

  public void setDefaultZoomLevel()
  {
  	// Switch back to the default zoom level
  	updateTransform(screenWidth, screenHeight);
  	this.setChanged();
  	this.notifyObservers();
  }
  
	/**
	 * Management for the current document whose markup is being edited
	 * @param	document
	 */
  public void setDocument(DaltetroDomDocument document)
  {
  	mDocument = document;
  	
  	// Clearing the document returns before any notification, so observers are not told about it.
  	if(mDocument == null)
  	{
  		return;
  	}
  	
  	// Until a screen size is known the transform cannot be fitted. setScreenWidthAndHeight does it
  	// once the size arrives.
  	if(screenWidth != 0 && screenHeight != 0)
  	{
    	updateTransform(screenWidth, screenHeight);
  	}
  	
  	// Pixelating and cropping need a background image. On an empty background the tool drops to
  	// ARROW directly, without a ToolChangeEvent.
  	if(mDocument.hasEmptyBackground() && (mCurrentlySelectedTool == ToolType.PIXELATOR || this.isCropping()))
  	{
  		mCurrentlySelectedTool = ToolType.ARROW;
  	}
  	
  	if(resourceFactory != null)
  	{
  		if(resourceFactory instanceof DocumentResourceFactory)
  		{
  			DocumentResourceFactory documentResourceFactory = (DocumentResourceFactory)resourceFactory;
  			documentResourceFactory.setDocument(mDocument);
  		}
  	}
  	
  	// Document has been changed, so notify all observers
  	this.setChanged();
  	this.notifyObservers();
  }
  
  public void setEditingTextFullScreen(boolean editingTextInFullScreen)
  {
  	this.editingTextFullScreen = editingTextInFullScreen;
  	EditingTextEvent editingTextEvent = new EditingTextEvent();
  	editingTextEvent.editing = editingTextInFullScreen;
    this.setChanged();
    this.notifyObservers(editingTextEvent);
  }
  
  /*
   * Whether the user should be educated about the move tool.
   */
  public void setEducateAboutPanTool(boolean answer)
  {
  	mEducateAboutPanTool = answer;
  	this.setChanged();
  	this.notifyObservers();
  }
  
  public void setRedoStack(Stack<Operation> redoStack) {
    mRedoStack = redoStack;
    this.setChanged();
    this.notifyObservers();
  }
  
	public void setResourceFactory(ResourceFactory resourceFactory)
	{
	  this.resourceFactory = resourceFactory;
	  
	  // Keeps the measurer using the same factory as the size getters, so measured node sizes
	  // match what is drawn.
	  if(measurer != null)
	  {
	  	measurer.setResourceFactory(resourceFactory);
	  }
  }
	
	public void setScreenWidthAndHeight(int width, int height) {
	  // Rebuilding only on a real size change keeps the user's zoom and scroll when the layout
	  // passes the same size again.
	  if(width != screenWidth || height != screenHeight) {
	    screenWidth = width;
	    screenHeight = height;
	    
	    updateTransform(screenWidth, screenHeight);
	    this.setChanged();
	    this.notifyObservers();
	  }
	}
	
	/**
	 * Does not notify observers. Callers such as setActiveNode notify afterwards.
	 */
	public void setSize(StrokeSize newSize) {
	  mCurrentSize = newSize;
  }
  
  public void setElbeTixLoader(RenderResourceProvider loader)
  {
  	this.elbeTixLoader = loader;
  	
  	try
  	 {
  		if (mCurrentlySelectedStamp == null)
  		{
  			// Select a stamp that exists in the default pack
  			ElbeTixFactory factory = (ElbeTixFactory)loader;
  			// The loader must be non-null, but it is only cast here, and the selected stamp always
  			// comes from a new default pack (app.stamp.ElbeTix). Any failure, including an empty pack, is printed
  			// and leaves the stamp unset.
  			Objects.requireNonNull(factory);
  			List<elbetix.ElbeTix> packs = new LinkedList<>();
  			packs.add(new app.stamp.ElbeTix());
  			setCurrentStamp((DaltetroDomStamp)packs.get(0).getStampsInPack().get(0));
  		}
	  }
	  catch (Exception e)
	  {
	  	e.printStackTrace();
	  }
  }
  
  public void setToolLocked(boolean toolLocked) {
  	mToolLocked = toolLocked;
  }
  
  public void setTracker(MarkupTracker markupTracker)
  {
  	this.markupTracker = markupTracker;
  }
  
  public void setUndoStack(Stack<Operation> undoStack) {
    mUndoStack = undoStack;
    this.setChanged();
    this.notifyObservers();
  }
  
  public void setUpscaleAllowed(boolean allow)
  {
  	mUpscaleAllowed = allow;
  }
  
  public void setWetInk(boolean wetInkEnabled) {
    preferences.edit().putBoolean("wetink", wetInkEnabled).apply();
    this.setChanged();
    this.notifyObservers();
  }

  public void setupFromContext(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // The padding becomes the total inset used for fitting and for the scroll and zoom bounds.
    mFramePadding = context.getResources().getDimensionPixelOffset(R.dimen.document_frame_padding);

    String lastTool = preferences.getString("last_tool", ToolType.ARROW.toString());
    mCurrentlySelectedTool = ToolType.fromString(lastTool);
    // The marker starts in YELLOW only when the restored tool is MARKER but the marker was never
    // chosen through setCurrentlySelectedTool. Otherwise the last saved color is used.
    boolean wasMarker = preferences.getBoolean("last_highlight_pref",false);
    if(mCurrentlySelectedTool.equals(ToolType.MARKER) && !wasMarker) {
      mCurrentlySelectedColor = CanvasColor.YELLOW;
    } else {
      mCurrentlySelectedColor = getLastCurrentColor();
    }
    
    DocumentResourceFactory df = new DocumentResourceFactory(context);
    // A document set before this call, for example after deserialization, is handed to the new
    // factory.
    if(mDocument != null)
    {
    	df.setDocument(mDocument);
    }
    
    resourceFactory = df;
    measurer = new DaltetroDomElementMeasurer(df);
  }
  
  public boolean shouldAutoSelectMoveAfterMark() {
    return false;
  }
  
  public boolean shouldEducateAboutPanTool() {
  	return mEducateAboutPanTool;
  }
  public void translate(float dx, float dy)
  {
  	// Requires a document with a frame once a transform exists, because the frame is read without
  	// a null check.
  	if (viewTransform == null)
  	{
  		return;
  	};
  	// Scroll only while the frame overhangs the bounds, without moving an edge past them
  	Rect scrollBounds = new Rect(mFramePadding / 2, mFramePadding / 2, screenWidth - (mFramePadding / 2), screenHeight - (mFramePadding / 2));
  	RectF frameToPrint = new RectF(getDocument().getFrame().getRectF());
  	viewTransform.mapRect(frameToPrint);
  	// The drag is applied only along an axis where the frame reaches or crosses the bounds, and
  	// the move is limited so that the edge stops at the bound. With scrollBounds.left 12 and the
  	// frame's left edge at -30, a drag of 50 moves 42 and lines the edge up at 12, while a drag of
  	// 20 moves 20.
  	if((frameToPrint.left > scrollBounds.left) && (frameToPrint.right < scrollBounds.right))
  	{
  		// Frame fits horizontally; nothing to scroll
  	}
  	else
  	{
  		// A rightward drag works only when the left edge is hidden past the left bound, and a
  		// leftward drag only when the right edge is past the right bound.
  		if((dx > 0) && (frameToPrint.left < scrollBounds.left))
  		{
  			float leftDifference = scrollBounds.left - frameToPrint.left;
  			if(Math.abs(leftDifference) > Math.abs(dx))
  			{
  				viewTransform.postTranslate(dx, 0);
  			}
  			else
  			{  
  	  		viewTransform.postTranslate(leftDifference, 0);
  			}
  			
  		}
  		else if( (dx < 0) && (frameToPrint.right > scrollBounds.right))
  		{
  			float rightDifference = frameToPrint.right - scrollBounds.right;
  			if(Math.abs(rightDifference) > Math.abs(dx))
  			{
  				viewTransform.postTranslate(dx, 0);
  			}
  			else
  			{
  				viewTransform.postTranslate(-rightDifference, 0);
  			}
  		}
  	}
  	
  	if((frameToPrint.top > scrollBounds.top) && (frameToPrint.bottom < scrollBounds.bottom))
  	{
  		// Frame fits vertically; nothing to scroll
  	}
  	else
  	{
  		// Same limit as the horizontal case, with the comparison written the other way round: the
  		// move is the smaller of dy and the distance to the bound.
  		if((dy > 0) && (frameToPrint.top < scrollBounds.top))
  		{
  			float topDifference = scrollBounds.top - frameToPrint.top;
  			if(Math.abs(dy) > Math.abs(topDifference))
  			{
  				viewTransform.postTranslate(0, topDifference);
  			}
  			else
  			{
  				viewTransform.postTranslate(0, dy);
  			}
  		}
  		else if(( dy < 0) && (frameToPrint.bottom > scrollBounds.bottom))
  		{
  			float bottomDifference = frameToPrint.bottom - scrollBounds.bottom;
  			if(Math.abs(dy) > Math.abs(bottomDifference))
  			{
  				viewTransform.postTranslate(0, -bottomDifference);
  			}
  			else
  			{
  				viewTransform.postTranslate(0, dy);
  			}
  		}
 
  	}
  	
  	this.setChanged();
  	this.notifyObservers();
  }
  
  public void undoLastOperation() {
    if(!mUndoStack.isEmpty()) {
      Operation operation = mUndoStack.pop();
      if(operation != null) {
        operation.unapply();
        mRedoStack.add(operation);
        this.setChanged();
        this.notifyObservers();
      }
    }
  }
  
  public void updateContextualPopupView() {
    this.setChanged();
    this.notifyObservers();
  }

	public void zoom(float zoomDelta, float pivotX, float pivotY)
  {
  	if (viewTransform == null)
  	{
  		return;
  	}
  	
  	// The analytics event is sent for every pinch step, including steps whose scale is rejected.
  	if (markupTracker != null)
    {
    	markupTracker.track(new AnalyticsEvent("document", "doc_change", "pinch_zoom", 0L));
    }
    else
    {
    	reportMissingTracker();
    }
  	
  	
    RectF distToEdgeBefore = new RectF(getDocument().getFrame().getRectF());
  	viewTransform.mapRect(distToEdgeBefore);
  	Rect scrollBounds = new Rect(mFramePadding / 2, mFramePadding / 2, screenWidth - mFramePadding / 2, screenHeight - mFramePadding / 2);
  	
  	// A step that would leave the min–max range is skipped entirely rather than clamped. With a
  	// minimum of 0.125, a scale of 0.15 and a delta of 0.8, the result 0.12 is rejected and the
  	// scale stays at 0.15. The centering below still runs.
  	if (getScaleFactor() * zoomDelta > mMaxScaleFactor || getScaleFactor() * zoomDelta < mMinScaleFactor)
  	{
  		//Stay put.
  	}
  	else
  	{
	  	viewTransform.postScale(zoomDelta, zoomDelta, pivotX, pivotY);
  	}
  	
  	RectF distToEdge = new RectF(getDocument().getFrame().getRectF());
  	viewTransform.mapRect(distToEdge);
  	boolean containedLeftRight = true;
  	if((distToEdge.left > scrollBounds.left) && (distToEdge.right < scrollBounds.right))
  	{
  		containedLeftRight = true;
  	}
  	else
  	{
  		containedLeftRight = false;
  	}
  	
  	boolean containedTopBottom = true;
  	if((distToEdge.top > scrollBounds.top) && (distToEdge.bottom < scrollBounds.bottom))
  	{
  		containedTopBottom= true;
  	}
  	else
  	{
  		containedTopBottom= false;
  	}
  	
  	// A frame inside the bounds is centered by moving it by half the gap difference. With 10
  	// pixels free on the left and 30 on the right, the average is 20, so it moves 10 to the right
  	// and leaves 20 on each side.
  	if(containedLeftRight)
  	{
  		float rightDifference = scrollBounds.right - distToEdge.right;
  		float leftDifference =  distToEdge.left - scrollBounds.left;
  		float difference = (rightDifference + leftDifference) / 2;
  		if(rightDifference > leftDifference)
  		{
  			viewTransform.postTranslate(Math.abs(rightDifference-difference), 0);
  		}
  		else
  		{
  			viewTransform.postTranslate(-Math.abs(leftDifference-difference), 0);
  		}
  	}
  	else
  	{
  		// A frame larger than the bounds is pulled toward the side with a gap, by the smaller of
  		// the two edge distances. With bounds 12 to 1068 and the frame spanning 40 to 1200, the
  		// move is 28 to the left, which lines the left edge up at 12. If the frame overhangs both
  		// sides, it is not moved.
  		float translateAmount = Math.min(Math.abs(distToEdge.right - scrollBounds.right), Math.abs(scrollBounds.left - distToEdge.left));
  		if (distToEdge.left > scrollBounds.left)
  		{
  			viewTransform.postTranslate(-translateAmount, 0);
  		}
  		else if (distToEdge.right < scrollBounds.right)
  		{
  			viewTransform.postTranslate(translateAmount, 0);
  		}
  	}
  	
  	if (containedTopBottom)
  	{
  		float topDifference = distToEdge.top - scrollBounds.top;
  		float bottomDifference = scrollBounds.bottom - distToEdge.bottom;
  		float difference = (topDifference + bottomDifference) /2 ;
  		if (bottomDifference > topDifference)
  		{
  			viewTransform.postTranslate(0, Math.abs(bottomDifference-difference));
  		}
  		else
  		{
  			viewTransform.postTranslate(0, -Math.abs(topDifference- difference));
  		}
  	}
  	else
  	{
  		// Same as the horizontal case, using the top edge's distance from scrollBounds.top.
  		float translateAmount = Math.min(Math.abs(distToEdge.top - scrollBounds.top), Math.abs(scrollBounds.bottom - distToEdge.bottom));
  		if (distToEdge.top > scrollBounds.top)
  		{
  			viewTransform.postTranslate(0, -translateAmount);
  		}
  		else if (distToEdge.bottom < scrollBounds.bottom)
  		{
  			viewTransform.postTranslate(0, translateAmount);
  		}
  	}
  	
  	this.setChanged();
  	this.notifyObservers();
  	
  }
}
