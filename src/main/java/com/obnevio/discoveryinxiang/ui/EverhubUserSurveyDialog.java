/*
 * Shows an in-place survey panel that lists interest tags from the Everhub config in a grid, lets
 * the user toggle them, and on confirm posts the chosen tags as JSON to the account's service URL
 * with the session token in an "auth" header. The panel removes itself from its parent on confirm
 * or cancel. The adapter's selectedTags list is the shared state: tag clicks fill it, the confirm
 * handler reads it to build the body, and the success callback reads it again to decide whether to
 * call the RefreshListener. Orientation only changes the column count, margins and heights.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;

import display.DisplayUtils;


import httpcallback.HttpCallback2;

import httpclient.HttpClient;

import net.jalvovia.HttpRequest2;

import logging.Logger2;

import com.evernote.util.AppServices;
import com.obnevio.discoveryinxiang.EverhubConfigManager;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverhubUserSurveyDialog extends ConstraintLayout {
    protected final static Logger2 logger = Logger2.getLogger(EverhubUserSurveyDialog.class);
    private TextView titleView;
    private RecyclerView tagList;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout bottomPanel;

    private EverhubUserSurveyDialog.NoteTagAdapter tagAdapter;
    /**
     * Optional; set through setOnDialogClickListener and read only in the success callback of the
     * upload.
     */
    private EverhubUserSurveyDialog.RefreshListener refreshListener;
    private GridLayoutManager layoutManager;

    public EverhubUserSurveyDialog(Context context) {
        super(context);
        initViews();
    }
    public EverhubUserSurveyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public EverhubUserSurveyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this; it inflates the layout into this view, so the lookups below
     * depend on the ids in that layout, and layoutManager must exist before applyOrientation runs
     * at the end.
     */
    private void initViews(){
        LayoutInflater.from(this.getContext()).inflate(R.layout.everhub_user_survey_dialog, this);
        titleView = findViewById(R.id.title);
        tagList = findViewById(R.id.note_tags);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        bottomPanel = findViewById(R.id.btm_panel);

        layoutManager = new GridLayoutManager(getContext(), 2);
        tagList.setLayoutManager(layoutManager);
        tagAdapter = new EverhubUserSurveyDialog.NoteTagAdapter();
        tagList.setAdapter(tagAdapter);
        tagList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 10dp above and below, so two adjacent rows end up 20dp apart.
                outRect.top = outRect.bottom = DisplayUtils.dpToPx(getContext(), 10);
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any step of the account lookup throws, auth stays empty and the request is
                // still sent with an empty auth header.
                String auth = "";
                try {
                    auth = AppServices.accountManager().getAccount().getSession().getAuthToken();
                } catch (Exception ignored) {
                }
                JSONObject object = new JSONObject();
                JSONArray tags = new JSONArray();
                // Builds a body such as {"tag":["a","b"]}; with nothing selected it is {"tag":[]}.
                try {
                    List<String> selectedTagList = tagAdapter.getSelectedTags();
                    for (String s : selectedTagList) {
                        tags.put(s);
                    }
                    object.put("tag",tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpClient client = HttpClient.getInstance();
                HttpRequest2 updateTagsRequest = client.newRequest();
                updateTagsRequest.setJsonBody(object);
                updateTagsRequest.addHeader("auth", auth);
                updateTagsRequest.setUrl(AppServices.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest");
                // Both callbacks log the response; success triggers a refresh only when a listener
                // is set and the selection, read at callback time, holds at least one tag.
                updateTagsRequest.execute(new HttpCallback2() {
                    @Override
                    public void onFailure(int statusCode, String response) {
                        logger.info("everhub user tags : onFailure " + response, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, String respBody) {
                        logger.info("everhub user tags : onSuccess " + respBody, null);
                        if(refreshListener != null && !tagAdapter.getSelectedTags().isEmpty()){
                            refreshListener.onRefresh();

                        }
                    }
                });
                ((ViewGroup) getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });

        // Only the orientation at construction is applied here; later changes take effect only
        // when applyOrientation is called again.
        applyOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait uses 2 columns, ties the title's right edge to the tag list, and sets 38dp/23dp top
     * margins with a 70dp bottom panel; landscape uses 4 columns, clears that constraint, and sets
     * 15dp margins with a 90dp panel. Any other value changes none of the params.
     */
    public void applyOrientation(int orientation){
        ConstraintLayout.LayoutParams titleLayoutParam = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        ConstraintLayout.LayoutParams tagsLayoutParams = (ConstraintLayout.LayoutParams) tagList.getLayoutParams();
        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();


        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(2);
            titleLayoutParam.rightToRight = tagList.getId();
            titleLayoutParam.topMargin = DisplayUtils.dpToPx(getContext(), 38);
            tagsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tagsLayoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 23);
            bottomLayoutParams.height = DisplayUtils.dpToPx(getContext(), 70);
        }  else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(4);
            titleLayoutParam.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            titleLayoutParam.topMargin = DisplayUtils.dpToPx(getContext(), 15);
            tagsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tagsLayoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 15);
            bottomLayoutParams.height = DisplayUtils.dpToPx(getContext(), 90);
        }


        // Setting the params again requests a new layout so the changed constraints and margins
        // take effect.
        titleView.setLayoutParams(titleLayoutParam);
        tagList.setLayoutParams(tagsLayoutParams);
    }

    public void setOnDialogClickListener(RefreshListener listener){
        refreshListener = listener;
    }

    /**
     * Reads the tag options once, when constructed, from the config singleton; selectedTags holds
     * chosen option strings in click order without duplicates.
     */
    public static class NoteTagAdapter extends RecyclerView.Adapter {
        private List<String> tagOptions;
        private List<String> selectedTags = new ArrayList<>();

        public NoteTagAdapter(){
            tagOptions = EverhubConfigManager.getInstance().getConfig().tagOfInterestOption;
        }

        @Override
        public int getItemCount() {
            // A config without options yields an empty grid rather than an error.
            return tagOptions == null ? 0 : tagOptions.size();
        }

        public List<String> getSelectedTags(){
            return this.selectedTags;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(tagOptions == null || position >= tagOptions.size()){
                return;
            }
            NoteTagHolder tagHolder = (NoteTagHolder) holder;
            tagHolder.tagName.setText(tagOptions.get(position));
            // Holders are recycled, so the highlight is rebuilt from selectedTags on every bind
            // instead of being left over from another tag.
            tagHolder.tagName.setSelected(selectedTags.contains(tagOptions.get(position)));
            tagHolder.tagName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is kept both in the view's selected state and in selectedTags; the
                    // view's state is restored from selectedTags on each bind.
                    boolean isSelected = tagHolder.tagName.isSelected();
                    // Clicking a tag twice adds then removes it, leaving selectedTags as it was;
                    // the contains check keeps the list free of repeats.
                    if(isSelected){
                        selectedTags.remove(tagOptions.get(position));
                    } else {
                        if(!selectedTags.contains(tagOptions.get(position))){
                            selectedTags.add(tagOptions.get(position));
                        }
                    }
                    tagHolder.tagName.setSelected(!isSelected);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ViewAndStringUtils.inflateView(parent, R.layout.note_tag_item,null,false);
            return new EverhubUserSurveyDialog.NoteTagHolder(view);
        }
    }

    /**
     * Caches the tag text view of one grid cell.
     */
    public static class NoteTagHolder extends RecyclerView.ViewHolder {
        public TextView tagName;

        public NoteTagHolder(@NonNull View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.note_tag);
        }
    }

    /**
     * Called after a successful upload when at least one tag was selected.
     */
    public interface RefreshListener {
        public void onRefresh();
    }
}
