/*
 * A composer block for one attachment. Images are shown in imageView, either from the attachment's
 * cached bitmap or loaded on a worker thread and applied through the main-looper handler; other
 * files show a card with a thumbnail, file name, size and an overflow button. The block sits
 * inside a NavigationLayout, which is the view placed in the container. It keeps the raw size and
 * style attributes it was given, uses them to align and size the view, and writes them back in
 * appendXml. Because it holds no text, getResult and getResultFor find or create the group that
 * follows it.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.EnumConverter;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class ResourceViewGroup extends AbstractRichTextViewGroup {
       
    protected RelativeLayout rootLayout;
    public Attachment attachment;
    private RelativeLayout inkOverlay;

    protected ImageView iconView;
    protected ImageView overflowIcon;
    protected TextView titleView;
    protected TextView descriptionView;
    private View navigationRoot;

    protected ViewGroup inlineAttachLayout;
    protected ViewGroup inlineAttachPadding;
    
    
    protected Handler handler;
    
    /**
     * True once the image or file card has been shown; setAttachment skips repeated calls for the
     * same attachment while it is set.
     */
    protected boolean loaded = false;
    /**
     * Raw "key=value" strings such as "width=120" and "style=text-align:center", kept as given so
     * saveState and appendXml can reproduce them.
     */
    private String[] sizeAttrs;
    private String[] styleAttrs;
    

    protected View navigationLayout;
    
    protected final static Logger2 log = new Logger2(ResourceViewGroup.class.getSimpleName(), null);

    public ResourceViewGroup(Context context, ViewGroup container, RichTextComposerBridge controller) {
        super(context, container);
        this.controller = controller;
        NavigationLayout navigationLayout = new NavigationLayout(context);
        this.navigationRoot = navigationLayout.getAboveView();
        navigationLayout.listener = this.controller;
        navigationLayout.block = this;
        ViewGroup layout = (ViewGroup)navigationLayout.findViewById(R.id.view_container);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rootLayout is inflated without attaching and then added to the navigation layout's
        // view_container. The container therefore receives the navigation layout, which
        // getRootView returns, and not rootLayout.
        rootLayout = (RelativeLayout)li.inflate(R.layout.res_richtext_view, container, false);
        imageView = (ImageView)rootLayout.findViewById(R.id.image);
        inkOverlay = (RelativeLayout)rootLayout.findViewById(R.id.ink_overlay_lyt);
        inlineAttachLayout = (ViewGroup)rootLayout.findViewById(R.id.inline_attach_lyt);
        inlineAttachPadding = (ViewGroup)rootLayout.findViewById(R.id.inline_attach_padding_lyt);
        
        iconView = (ImageView)rootLayout.findViewById(R.id.icon);
        overflowIcon = (ImageView)rootLayout.findViewById(R.id.overflow_icon);
        titleView = (TextView) rootLayout.findViewById(R.id.title);
        descriptionView = (TextView) rootLayout.findViewById(R.id.description);

        
        // Bound to the main looper so BitmapApplier, posted from a worker thread, runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()); 
        
        layout.addView(rootLayout);

        this.navigationLayout = navigationLayout;
    }
    
    
    
    /**
     * Returns the text-align value of the first style attribute that has one, else ALIGN_NORMAL.
     * Example: "style=text-align:center; margin:0" is cut to "text-align:center; margin:0" and
     * split on ';' and ':', and "center" goes to HtmlToSpannedConverter.parseAlignment.
     */
    private    Layout.Alignment parseAlignment() {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (styleAttrs != null) {
            
            for (String s : styleAttrs) {
                if (s.startsWith("style=")) {
                    s = s.substring("style=".length()).trim();
                    try {
                        String[] vals = s.split(";");
                        if (vals == null || vals.length == 0) {
                            return alignment;
                        }
                        for (String val : vals) {
                            val = val.trim();
                            String vals2[] = val.split(":");
                            String key = vals2[0].trim();
                            // A declaration without ':' throws here; the catch reports it, and the
                            // loop moves on to the next style attribute.
                            val = vals2[1].trim();
                            if ("text-align".equals(key)) {
                                return HtmlToSpannedConverter.parseAlignment(val);
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.reportCrash(e);
                        e.printStackTrace();
                    }
                }
            }
        }
        return alignment; 
    }
    
    
    
    /**
     * Returns null: this block creates no following group itself, since getResult and getResultFor
     * do that.
     */
    @Override
    public RichTextViewGroup createNextGroup(Context context, ViewGroup container) {
        return null;
    }

    /**
     * There is no text to style or lay out, so this method and applyLayout do nothing.
     */
    @Override
    public void applyStyle(SpanManager spanManager, int[] apiStyles) {   
    }

    @Override
    public void applyLayout(SpanManager spanManager) {   
    }

    @Override
    public boolean hasContent() {
        return true;
    }
    
    /**
     * If this block is the container's only child, a new group is made from nextFactory; otherwise
     * this block's view is removed from the container and the last child's group is used. Either
     * way the chosen group is updated and returned as a success.
     */
    @Override
    public ViewGroupResult getResult() {
        RichTextViewGroup rtViewGroup = null;
        if (container.getChildCount() == 1) {
            rtViewGroup = createView(context, container, nextFactory);
        } else {
            container.removeView(navigationLayout);
            int n = container.getChildCount()-1;
            rtViewGroup = (RichTextViewGroup)container.getChildAt(n).getTag();
        }
        rtViewGroup.update();
        return new ViewGroupResult(true, rtViewGroup);
    }
    
    /**
     * Finds the group directly after this block. If the block is last, or the next group is not
     * ready, a new group from nextFactory is inserted at here+1. Example: children text, resource,
     * resource with this block at index 1: the next block's isReady is false, so a new group goes
     * in at index 2.
     */
    @Override
    public ViewGroupResult getResultFor(ViewGroupFactory factory) {
        RichTextViewGroup rtViewGroup = null;
        int size = container.getChildCount()-1;
        int here = container.indexOfChild(navigationLayout);
        if (size == here) {
            rtViewGroup = nextFactory.createView(context);
            container.addView(rtViewGroup.getRootView(), here+1);
        } else {
            rtViewGroup = (RichTextViewGroup)container.getChildAt(here+1).getTag();
            if (!rtViewGroup.isReady()) {
                rtViewGroup = nextFactory.createView(context);
                container.addView(rtViewGroup.getRootView(), here+1);
            }
        }
        rtViewGroup.update();
        return new ViewGroupResult(true, rtViewGroup);
    }
    
    
    @Override
    public String getTypeName() {
        return "ResourceViewGroup";
    }

    @Override
    public boolean isEmpty() {
        // The same condition under which appendXml writes nothing.
        return attachment == null || attachment.hash == null;
    }
    
    /**
     * Always false, so getResultFor never reuses an attachment block as the group after another
     * one.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    /**
     * Parses width= and height= as integers. Only when both are positive and both below 200 does
     * it size imageView to their dp values with FIT_CENTER and return true. Example: width=120,
     * height=80 gives dpToPx(120) by dpToPx(80), while width=640 leaves the layout unchanged and
     * returns false. A non-numeric value throws NumberFormatException, which setAttributes
     * catches.
     */
    boolean applySize(String[] sizeAttrs) {
        if (sizeAttrs != null && sizeAttrs.length > 0) {
            int height = 0;
            int width = 0;
            for (String s : sizeAttrs) {
                if (s.startsWith("width=")) {
                    width = Integer.parseInt(s.substring("width=".length()));
                } else if (s.startsWith("height=")) {
                    height = Integer.parseInt(s.substring("height=".length()));
                }
            }
            if (width>0 && height>0) {
                if (width < 200 && height < 200) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                    layoutParams.width = NetworkUtils.dpToPx(width);
                    layoutParams.height = NetworkUtils.dpToPx(height);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shares the instance lock with setAttachment and appendXml.
     */
    public synchronized Attachment getAttachment() {
        return attachment;
    }
    
    public View getImageView() {
        return imageView;
    }

    /**
     * Shows the attachment according to its mime type. A null attachment or mime stores the field
     * but changes no views or flags. The container must be a RichTextComposer when scrollToTop is
     * true.
     */
    public synchronized void setAttachment(Attachment attachment, boolean scrollToTop) {
        // The same instance is already shown, so there is nothing to redo; an unloaded one, for
        // example after a failed background load, goes through again.
        if (this.attachment == attachment && loaded) {
            // Do nothing.  
            return;
        }
        this.attachment = attachment;

        if (attachment != null && attachment.mime != null) {
            if (attachment.mime.startsWith("image")) {
                inlineAttachLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                inkOverlay.setVisibility(View.GONE);

                // Ink-signature images get the inline ink margins, zero padding and a visible
                // overlay.
                if (this.attachment.inkSignature != null) {
                    RelativeLayout.MarginLayoutParams lp = (RelativeLayout.MarginLayoutParams) imageView
                            .getLayoutParams();
                    int left = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_left);
                    int right = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_right);
                    int top = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_top);
                    int bottom = (int) context.getResources().getDimension(R.dimen.inline_ink_margin_bottom);
                    inkOverlay.setVisibility(View.VISIBLE);

                    lp.setMargins(left, top, right, bottom);

                    imageView.setPadding(0, 0, 0, 0);
                }

                // try to use cached bitmap...
                final Bitmap bitmap = attachment.getCachedBitmap();
                // A cached bitmap is applied on the calling thread and marks the block loaded.
                // Otherwise BitmapLoader decodes it on a new thread, and BitmapApplier sets loaded
                // later.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (scrollToTop) {
                        ((RichTextComposer) container).scrollViewToTop(imageView, false);
                    }
                    loaded = true;
                    return;
                } else {
                    Thread t = new Thread(new BitmapLoader(this, scrollToTop));
                    t.start();                    
                }
            } else {
                // Non-image attachments use the card instead of the image view.
                inlineAttachLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                inkOverlay.setVisibility(View.GONE);

                iconView.setImageBitmap(attachment.getThumb());
                overflowIcon.setImageResource(R.drawable.ic_more_green);
                overflowIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Forwards to the current factory's long-click listener, passing the
                        // navigation layout as the clicked view.
                        currentFactory.longClickListener.onLongClick(navigationLayout);
                    }
                    
                });
                titleView.setText(attachment.fileName);
                descriptionView.setText(attachment.friendlySize);
                // The card path scrolls the navigation layout to the top; the image path scrolls
                // imageView instead.
                if (scrollToTop) {
                    ((RichTextComposer) container).scrollViewToTop(navigationLayout, false);
                }
                loaded = true;
            }
        }
    }
    
    /**
     * Reloads the image without the loaded check or scrolling: a cached bitmap is set directly,
     * otherwise a ResourceBitmapLoader runs on a new thread. Non-image attachments are left alone.
     */
    public void refreshImage(){

        if(attachment != null && attachment.mime != null && attachment.mime.startsWith("image")) {
            Bitmap bitmap = attachment.getCachedBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else{
                final Thread t = new Thread(new ResourceBitmapLoader(this));
                t.start();
            }
        }
    }


    @Override
    public View getRootView() {
        return navigationLayout;
    }

    @Override
    public RVGSavedInstance saveState() {
        // Keeps the raw attribute arrays and the navigation layout's focus, so they travel with
        // the attachment in the parcel.
        return new ResRVGSavedInstance(timestamp, navigationLayout.hasFocus(), attachment, sizeAttrs, styleAttrs);
    }

    
    /**
     * Stores the attributes, then adds one RelativeLayout rule to both inlineAttachLayout and
     * imageView: CENTER_HORIZONTAL for centre, ALIGN_PARENT_RIGHT for opposite and
     * ALIGN_PARENT_LEFT otherwise, and finally applies the size. Any exception is logged and
     * reported instead of thrown.
     */
    public void setAttributes(String[] sizeAttrs, String[] styleAttrs) {
        this.sizeAttrs = sizeAttrs;
        this.styleAttrs = styleAttrs;
        try {
            Layout.Alignment alignment = parseAlignment();
            if (Layout.Alignment.ALIGN_CENTER == alignment) {
                ((RelativeLayout.LayoutParams)(inlineAttachLayout.getLayoutParams())).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams)(imageView.getLayoutParams())).addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (Layout.Alignment.ALIGN_OPPOSITE == alignment) {
                ((RelativeLayout.LayoutParams)(inlineAttachLayout.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams)(imageView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                ((RelativeLayout.LayoutParams)(inlineAttachLayout.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams)(imageView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            applySize(sizeAttrs);
        } catch (Exception e) {
            log.error("setAttributes", e);
            ErrorReporter.reportCrash(e);
        }
    }
    
    /**
     * Writes the block as an en-media element. Example: mime image/png, width=120, height=80 and
     * style=text-align:center give <div style="text-align:center"><en-media type="image/png"
     * width="120" height="80" hash="…"/></div>.
     */
    @Override
    public synchronized void appendXml(boolean info, StringBuilder sb) {
        if (attachment == null || attachment.hash == null) return;
        // Ink-signature attachments and any style attributes force the div wrapper; when several
        // style= entries exist, the last one wins.
        if (attachment.inkSignature != null) {
            info = true;
        }
        String style = null;
        String height = null;
        String width = null;
        if (sizeAttrs != null) {
            for (String s : sizeAttrs) {
                if (s.startsWith("width=")) {
                    width = s.substring("width=".length()).trim();
                } else if (s.startsWith("height=")) {
                    height = s.substring("height=".length()).trim();
                }
            }
        }
        if (styleAttrs != null) {
            info = true;
            for (String s : styleAttrs) {
                if (s.startsWith("style=")) {
                    style = s.substring("style=".length()).trim();
                }
            }
        }
        if(info) {
            sb.append("<").append("div");
            if (style != null) {
                sb.append(" ").append("style=\"").append(style).append("\"");
            }
            sb.append(">");
        }
        sb.append("<").append("en-media");
        sb.append(" type=\"").append(attachment.mime).append("\"");
        // Size is written only when both width and height were given.
        if (width != null && height != null) {
            sb.append(" width=\"").append(width).append("\"");
            sb.append(" height=\"").append(height).append("\"");
        }
        // The hash bytes are written as hex.
        sb.append(" hash=\"").append(com.evernote.android.edam.NoteStoreClientFactory.bytesToHex(attachment.hash)).append("\"/>");
        if(info) {
            sb.append("</").append("div").append(">");
        }
    }
    
    
    /**
     * Parcelled form of an attachment block: the base fields, then the attachment and both
     * attribute arrays.
     */
    public static class ResRVGSavedInstance extends RVGSavedInstance  {
        
        public Attachment attachment;
        public String[] sizeAttrs;
        public String[] styleAttrs;
        
        
        public ResRVGSavedInstance(long timestamp, boolean focused, Attachment attachment, String[] sizeAttrs, String[] styleAttrs) {
            super(timestamp, focused);
            this.type = "ResourceViewGroup";
            this.attachment = attachment;
            this.sizeAttrs = sizeAttrs;
            this.styleAttrs = styleAttrs;
            
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes the base fields itself, in the order RVGSavedInstance(Parcel) reads them,
            // because the Parcel constructor starts with super(source).
            dest.writeString(type);
            dest.writeInt(focused ? 1 : 0);
            dest.writeLong(timestamp);
            // A 1/0 flag precedes the attachment, so a null one is skipped on read.
            if (attachment!=null) {
                dest.writeInt(1);
                dest.writeParcelable(attachment, 0);
            } else {
                dest.writeInt(0);
            }
            
            if (sizeAttrs != null) {
                // Each array is preceded by its length, or -1 for null; the reader uses that
                // length to allocate the array that readStringArray fills.
                dest.writeInt(sizeAttrs.length);
                dest.writeStringArray(sizeAttrs);
            } else {
                dest.writeInt(-1);
            }       
            
            if (styleAttrs != null) {
                dest.writeInt(styleAttrs.length);
                dest.writeStringArray(styleAttrs);
            } else {
                dest.writeInt(-1);
            }       
            
        }
        
        public static final Creator CREATOR = new Creator()
            {
                
                @Override
                public Object[] newArray(int size)
                {
                    return new ResRVGSavedInstance[size];
                }
            
                @Override
                public Object createFromParcel(Parcel source)
                {
                    return new ResRVGSavedInstance(source);
                }
                
            };
        
        protected ResRVGSavedInstance(Parcel source) {
            super(source);
            int x = source.readInt();
            if (x == 1) {
                attachment = source.readParcelable(Attachment.class.getClassLoader());            
            }
            int size = source.readInt();
            // -1 leaves the array null; otherwise an array of exactly the stored length is
            // allocated first.
            if (size > -1) {
                sizeAttrs = new String[size];
                source.readStringArray(sizeAttrs);
                
            }
            
            size = source.readInt();
            if (size > -1) {
                styleAttrs = new String[size];
                source.readStringArray(styleAttrs);
            }
        }
    }
    
    /**
     * After the parent update, calls the navigation layout's focus listener directly with hasFocus
     * true, so focus-gained handling runs without moving focus.
     */
    @Override
    public void update() {
        super.update();
        View.OnFocusChangeListener focusChangeListener = navigationLayout.getOnFocusChangeListener();
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(navigationLayout, true);
        }        
    }
    
    
    /**
     * Highlights or clears the background of the visible part: rootLayout for ink-signature
     * images, imageView for other images and inlineAttachPadding for files; 0 removes the
     * background. Needs a non-null attachment and mime.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (attachment.mime.startsWith("image")) {
                if (attachment.inkSignature != null) {
                    rootLayout.setBackgroundResource(R.drawable.editor_view_confirmation);
                } else {                
                    imageView.setBackgroundResource(R.drawable.editor_view_confirmation);
                }
            } else {
                inlineAttachPadding.setBackgroundResource(R.drawable.editor_view_confirmation);
            }
        } else {
            if (attachment.mime.startsWith("image")) {
                if (attachment.inkSignature != null) {
                    rootLayout.setBackgroundResource(0);
                } else {
                    imageView.setBackgroundResource(0);
                }
            } else {
                inlineAttachPadding.setBackgroundResource(0);
            }
        }
        
    }

    @Override
    public void setIndex(int index) {
       navigationRoot.setVisibility(index);
    }
}
