/*
 * A numbered-list paragraph that labels its bullet view as "N.". After each operation that can
 * change the list's structure (creating groups, taking a result, changing indent or text), it
 * recomputes the labels of every numbered group in the container. Adjacent numbered groups form
 * one list, each indent level is counted on its own, and a deeper run restarts at 1 through
 * recursion. saveState reads the label back into a number so it travels with the parcelled state.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ToolbarManager;

public class NumBulletViewGroup extends BulletViewGroup {
    
    public NumBulletViewGroup(Context context, ViewGroup container) {
        super(context, container);
        setNumber(1);
        
    }

    /**
     * Scans the container's children and numbers the run that starts at each numbered group;
     * renumberFrom returns the index of the run's last child, so the scan resumes after it. Every
     * child's tag must be a RichTextViewGroup.
     */
    public static void renumberAll(ViewGroup container) {
        int size = container.getChildCount();
        for (int n = 0; n < size; n++) {
            View child = container.getChildAt(n);
            if (child!=null && "NumBulletViewGroup".equals(((RichTextViewGroup)child.getTag()).getTypeName())) {
                n = renumberFrom(container, n);
            }
        }
    }
    
    /**
     * Numbers the run beginning at position and returns the index of its last member. Example with
     * levels 0,0,1,1,0 at indices 0..4: indices 0 and 1 get 1. and 2.; index 2 is deeper, so a
     * recursive call labels 2 and 3 as 1. and 2. and returns 3 when it meets the shallower index
     * 4, which then gets 3.
     */
    private static int renumberFrom(ViewGroup container, int position) {
        int n = position;
        int size = container.getChildCount();
        int level = 0;
        int count = 0;
        for (; n < size; n++) {
            View child = container.getChildAt(n);
            if (child==null) {
                continue;
            }
            
            RichTextViewGroup tag = (RichTextViewGroup)child.getTag();
            if ("NumBulletViewGroup".equals(tag.getTypeName())) {
                NumBulletViewGroup vg = (NumBulletViewGroup)tag;
                int vgLevel = vg.indentLevel;
                // The first child fixes the run's level, so it takes the equal-level branch and
                // always gets 1.
                if (n == position) {
                    level = vgLevel;
                }
                
                if (vgLevel > level) {
                    // jump over levels deeper than self
                    n = renumberFrom(container, n);
                } else if (vgLevel >= level) {
                    vg.setNumber(++count);
                } else {
                    // A shallower group ends this run, and a non-numbered one ends it below;
                    // returning n-1 lets the caller continue from the child that ended it.
                    return n-1;
                }
            } else {
                return n-1;
            }
        }
        return n;
    }
    
    
    @Override
    public ViewGroupResult getResult() {
        ViewGroupResult result = super.getResult();
        // Renumbers only when the parent reports success; getResultFor renumbers unconditionally.
        if (result!=null && result.success) {
            renumberAll(container);
        }
        return result;
    }
    
    @Override
    public ViewGroupResult getResultFor(ViewGroupFactory factory) {
        ViewGroupResult result = super.getResultFor(factory);
        renumberAll(container);
        return result;
    }
    
    @Override
    public void decreaseIndent() {
        super.decreaseIndent();
        renumberAll(container);
    }
    
    @Override
    public void increaseIndent() {
        super.increaseIndent();
        renumberAll(container);
    }
    
    @Override
    public void setIndentLevel(int level) {
        super.setIndentLevel(level);
        renumberAll(container);
    }
    
    
    
    /**
     * Example: 3 shows as "3.", the format saveState parses back.
     */
    public void setNumber(int number) {
        bulletView.setText(String.valueOf(number)+".");
    }
    
    /**
     * Calls the parent's setIndentLevel directly, skipping this class's override; with noFlip true
     * the labels stay as they are until another renumberAll.
     */
    public void setIndent(int level, boolean noFlip) {
        super.setIndentLevel(level);
        if (!noFlip) {
            renumberAll(container);
        }
    }
    
    @Override
    public RichTextViewGroup createViewAt(Context context, ViewGroup container, ViewGroupFactory factory, int position) {
        RichTextViewGroup result = super.createViewAt(context, container, factory, position);
        renumberAll(this.container);
        return result;
    }
    
    
    @Override
    public RichTextViewGroup createView(Context context, ViewGroup container, ViewGroupFactory factory) {
        RichTextViewGroup result = super.createView(context, container, factory);
        renumberAll(this.container);
        return result;
    }
    

    
    @Override
    public void onAttached(ToolbarManager toolbarManager) {
        super.onAttached(toolbarManager);
        // Turns the plain bullet button off and the numbered-bullet control on.
        toolbarManager.bulletButton.setActivated(false);
        toolbarManager.activateNumberedBullet();
    }
    
    @Override
    public void setSpannable(Spannable spannable) {
        super.setSpannable(spannable);
        renumberAll(container);
    }
    
    
    @Override
    public RVGSavedInstance saveState() {
        Spannable spannable = editText.getText();
        int origNumber = 0;
        try {
            String numString = bulletView.getText().toString().trim();
            // Takes the text before the first '.', so "12." gives 12; an empty or unparsable label
            // throws, and the saved number stays 0.
            origNumber = Integer.parseInt(numString.substring(0, numString.indexOf(".")));
        } catch (Exception e) {
            // ignore
        }
        return new NumBulletRVGSavedInstance(timestamp, container2.hasFocus(), spannable.subSequence(0, spannable.length()), editText.getSelectionEnd(), indentLevel, origNumber);
        
    }
    
    /**
     * Parcelled state of a numbered group: the bullet fields plus the number, with type set to
     * this group's type name.
     */
    public static class NumBulletRVGSavedInstance extends BulletRVGSavedInstance {
        
        public int number = 0;
        
        public NumBulletRVGSavedInstance(long timestamp, boolean focused, CharSequence text, int editSelection, int indentLevel, int number) {
            super(timestamp, focused, text, editSelection, indentLevel);
            this.type = "NumBulletViewGroup";
            this.number = number;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The number goes last; the Parcel constructor reads it after super(source), so both
            // orders must match.
            dest.writeInt(number);
            
        }
        
        /**
         * Android looks up this static CREATOR field to rebuild the instance from a Parcel.
         */
        public static final Creator CREATOR = new Creator()
            {
                
                @Override
                public Object[] newArray(int size)
                {
                    return new NumBulletRVGSavedInstance[size];
                }
                
                @Override
                public Object createFromParcel(Parcel source)
                {
                    return new NumBulletRVGSavedInstance(source);
                }
                
            };
        
        protected NumBulletRVGSavedInstance(Parcel source) {
            super(source);
            number = source.readInt();
        }
        
        
    }

    @Override
    public String getTypeName() {
        // renumberAll and renumberFrom compare against this name to recognise numbered groups, so
        // it must match their literal.
        return "NumBulletViewGroup";
    }

}
