/*
 * Shows a tag screen with two groups. Popular tags are read from HotTagManager in onCreate without
 * a request, and a "more tags" group is fetched from the server fifteen at a time. loadMoreTags
 * runs once at creation and again on each tap of the refresh control, and each call continues
 * after the id of the last tag in the previous reply. showMoreTags then replaces the shown group
 * with the new page. All tag views share one LayoutParams instance with 5 dp margins, and
 * popular-tag clicks open EverhubTopicListActivity for that tag and log a tracking event.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import display.DisplayUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.MoreTagList;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.oldEverTask.R;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilder;

import java.util.HashMap;

public class EverhubTagsActivity extends EvernoteFragmentActivity {


    /**
     * Cursor value that asks for the first page of more tags.
     */
    public static final int DEFAULT_LAST_ID = 0;
    /**
     * Static, so the cursor is shared by all instances of this activity and keeps its value after
     * one is destroyed; a new instance, whose moreTagList starts null, continues from where the
     * last one stopped.
     */
    private static int lastTagId = DEFAULT_LAST_ID;
    private FlowLayout popularTagsLayout;
    private FlowLayout moreTagsLayout;
    private ImageView refreshIcon;
    private RelativeLayout moreTagsTitleLayout;
    private TextView popularTagsTitle;
    private LinearLayout.LayoutParams tagLayoutParams;
    /**
     * Last parsed reply; loadMoreTags reads its final tag id to build the next cursor.
     */
    private MoreTagList moreTagList;

    /**
     * Replaces every view in the more-tags layout with one TagView per entry, each with a
     * TagClickListener for its tag. A null list or null detail leaves the current views as they
     * are.
     */
    static void showMoreTags(EverhubTagsActivity context, MoreTagList moreTagList) {
        if (moreTagList == null || moreTagList.moreTagDetail == null) {
            return;
        }

        context.moreTagsLayout.removeAllViews();
        for (int i = 0; i < moreTagList.moreTagDetail.size(); i++) {
            TagView tagView = new TagView(context);
            TagInfo tag = moreTagList.moreTagDetail.get(i);
            tagView.bindTag(tag);
            // The same LayoutParams object is set on every tag view.
            tagView.setLayoutParams(context.tagLayoutParams);
            context.moreTagsLayout.addView(tagView);
            tagView.setOnClickListener(new TagClickListener(context, tag));
        }

    }

    /**
     * Requests the next fifteen tags, taking the cursor from the previous reply before sending: if
     * that reply ended with a tag of id 87, this request sends lastId=87. When moreTagList is null
     * or empty, lastTagId keeps its previous value.
     */
    private void loadMoreTags() {

        String serverUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();

        if (moreTagList != null && moreTagList.moreTagDetail != null && moreTagList.moreTagDetail.size() > 0) {
            lastTagId = moreTagList.moreTagDetail.get(moreTagList.moreTagDetail.size() - 1).id;
        }

        RequestBuilder request = HttpClient.getInstance().newRequest();
        request.setUrl(serverUrl + "/third/discovery/client/restful/public/tag/more");
        request.addParam("pageSize", "15");
        request.addParam("lastId", String.valueOf(lastTagId));
        request.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String response) {
                // A failed request hides the more-tags title, and tags already in the layout stay
                // in place.
                LOGGER.info("" + response, null);
                moreTagsTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LOGGER.info("" + response, null);
                // Overwrites moreTagList even when the reply is empty or cannot be parsed into a
                // list, so the next call falls back to the current lastTagId.
                moreTagList = new Gson().fromJson(response, MoreTagList.class);
                if (moreTagList == null || moreTagList.moreTagDetail == null || moreTagList.moreTagDetail.size() == 0) {
                    // With no tags in the reply, the title is hidden and the existing tag views
                    // are kept.
                    moreTagsTitleLayout.setVisibility(View.GONE);
                    return;
                }
                moreTagsTitleLayout.setVisibility(View.VISIBLE);
                showMoreTags(EverhubTagsActivity.this, moreTagList);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_tags);
        popularTagsLayout = findViewById(R.id.popular_tags);
        moreTagsLayout = findViewById(R.id.more_tags);
        moreTagsTitleLayout = findViewById(R.id.more_tags_title_layout);
        refreshIcon = findViewById(R.id.refresh_more_tags_icon);
        popularTagsTitle = findViewById(R.id.pop_tags_title);
        findViewById(R.id.refresh_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the refresh icon once over 500 ms, easing out, while the next page loads.
                final ObjectAnimator oa = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0, 360);
                oa.setDuration(500);
                oa.setInterpolator(new DecelerateInterpolator());
                oa.start();
                loadMoreTags();
                Tracker2.trackEvent("discover", "shitang_tag", "click_tagpage_more_change", null);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One LayoutParams with 5 dp margins on every side, shared by all popular and more tag
        // views.
        tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dpToPx(this, 5.0F);
        tagLayoutParams.bottomMargin = margin;
        tagLayoutParams.topMargin = margin;
        tagLayoutParams.rightMargin = margin;
        tagLayoutParams.leftMargin = margin;
        // When no popular tags are available, no views are added and the section title is hidden.
        PopTagList popularTags = HotTagManager.Holder.INSTANCE.getHotTags(null);
        if (popularTags != null && popularTags.hotTagDetail != null && popularTags.hotTagDetail.size() > 0) {
            for (int i = 0; i < popularTags.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(this);
                final TagInfo tag = popularTags.hotTagDetail.get(i);
                tagView.bindTag(tag);
                tagView.setLayoutParams(tagLayoutParams);
                popularTagsLayout.addView(tagView);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the topic list for this tag's name and logs which popular tag was
                        // tapped.
                        EverhubTopicListActivity.startTagList(v.getContext(), tag.name);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tag_name", tag.name);
                        Tracker2.trackEventWithExtras("discover", "shitang_tag", "click_tagpage_hot", null, map);
                    }
                });
            }
            popularTagsTitle.setVisibility(View.VISIBLE);
        } else {
            popularTagsTitle.setVisibility(View.GONE);
        }
        loadMoreTags();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
