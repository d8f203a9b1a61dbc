/*
 * Shows one tag as an icon and a name, inflating tag_item into this view and loading the icon URL
 * with Glide.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.oldEverTask.R;

public class TagView extends ConstraintLayout{
    private ImageView iconView;
    private TextView nameView;

    public TagView(Context context) {
        super(context);
        initViews();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(this.getContext()).inflate(R.layout.tag_item, this);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.tag_name);
    }

    /**
     * A null tag is ignored; an empty name leaves the previous text in place, while the icon is
     * requested on every call.
     */
    public void bindTag(TagInfo tagInfo){
        if(tagInfo == null){
            return;
        }
        Glide.with(iconView).load(tagInfo.iconUrl).into(iconView);
        if(!TextUtils.isEmpty(tagInfo.name)){
            nameView.setText(tagInfo.name);
        }
    }
}
