/*
 * Shows viewers as bubbles, each with an avatar and a name, inside a ViewPresenceWrapLayout, with
 * one overflow bubble at the end. The whole view is hidden when there are no viewers. setViewers
 * rebuilds the bubbles from a map. For viewers without a name, it asks the account's identity
 * service for names and rebinds those bubbles when the answer arrives. That request is held in a
 * CompositeDisposable, which is cleared when the view detaches.
 */
package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.messaging.ViewPresenceWrapLayout;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.util.ObjectsUtil;
import com.obnevio.oldEverTask.R;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Lists viewers as bubbles with their names and avatars, followed by an
 * overflow bubble, plus a button that collapses the list.
 */
@SuppressLint("ViewConstructor")
public class LabeledViewPresenceLayout extends LinearLayout {

    protected static final Logger2 logger = Logger2.getLogger(LabeledViewPresenceLayout.class);

    protected final ViewPresenceWrapLayout viewersLayout;
    protected final LinearLayout collapseButton;
    private final TextView overflowView;

    /**
     * Last map passed to setViewers, kept so an equal map can skip the rebuild; null until the
     * first call.
     */
    private Map<Integer, RecipientEntry> viewers;
    /**
     * Holds the name lookups started by setViewers; clearing it on detach stops a late result from
     * rebinding bubbles.
     */
    private CompositeDisposable disposables;

    private final Account account;

    public LabeledViewPresenceLayout(Activity activity, Account account) {
        super(activity);

        this.account = account;

        LayoutInflater inflater = activity.getLayoutInflater();

        View parent = inflater.inflate(R.layout.labeled_view_presence_layout, null);
        addView(parent);

        viewersLayout = (ViewPresenceWrapLayout) parent.findViewById(R.id.viewers);

        // Created once here and added back at the end of every rebuild in setViewers, because
        // removeAllViews removes it as well; it starts with the plus_n text for 0.
        TextView overflowView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_presence_more_bubble, viewersLayout, false);
        overflowView.setText(String.format(getContext().getResources().getString(R.string.plus_n), 0));
        overflowView.setOnClickListener(new LabeledPresenceClickListener(this));
        this.overflowView = overflowView;
        viewersLayout.setOverflowView(this.overflowView);

        collapseButton = (LinearLayout) parent.findViewById(R.id.collapse_button);
        collapseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing also hides the button itself; nothing in this class makes it visible
                // again.
                viewersLayout.collapse();
                collapseButton.setVisibility(GONE);
            }
        });

        disposables = new CompositeDisposable();
    }

    public Collection<RecipientEntry> getViewers() {
        // Returns the stored map's values() view, or an empty list before any viewers have been
        // set.
        return viewers == null ? Collections.<RecipientEntry> emptyList() : viewers.values();
    }

    /**
     * Used both for the first build and for the rebind after names arrive, so both fill the avatar
     * and label the same way.
     */
    protected void bindBubble(RecipientEntry viewer, View bubble) {
        ((AvatarImageView) bubble.findViewById(R.id.avatar)).loadUrl(viewer.address);
        ((TextView) bubble.findViewById(R.id.label)).setText(viewer.name);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        disposables.clear();
    }

    public void setViewers(Map<Integer, RecipientEntry> viewers, OnClickListener clickListener) {
        // An equal map returns before anything changes, so the same viewers neither rebuild
        // bubbles nor start another name lookup.
        if (ObjectsUtil.safeEquals(this.viewers, viewers)) {
            return;
        }

        this.viewers = viewers;

        // Clears the old bubbles and the overflow bubble before the empty check, so a null or
        // empty map leaves the layout empty and the view GONE.
        viewersLayout.removeAllViews();

        if (this.viewers == null || this.viewers.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Keyed by sortKey, which is also passed as the user id for the name lookup; if two
        // viewers share a sortKey, only the last one stays in this map.
        final Map<Integer, Pair<RecipientEntry, View>> pending = new HashMap<>();

        for (RecipientEntry viewer : viewers.values()) {
            View bubble = LayoutInflater.from(getContext()).inflate(R.layout.labeled_view_presence_bubble, null);
            bindBubble(viewer, bubble);

            if (null != clickListener) {
                bubble.setOnClickListener(clickListener);
            }

            bubble.setTag(viewer);

            // Only nameless viewers are queued here; their bubbles are added now with an empty
            // label and are rebound once names come back.
            if (TextUtils.isEmpty(viewer.name)) {
                pending.put(viewer.sortKey, Pair.create(viewer, bubble));
            }

            viewersLayout.addView(bubble);
        }

        if (!pending.isEmpty()) {
            logger.info("setViewers - names are missing; calling IdentityUtil.findMissingNames to find them", null);
            disposables.add(account.identities().getNamesForUserIds(pending.keySet()).subscribe(new Consumer<SparseArray<String>>() {

                @Override
                public void accept(SparseArray<String> newNames) throws Exception {
                    for (Pair<RecipientEntry, View> p : pending.values()) {
                        // SparseArray.get returns null for an id that is absent, so a viewer whose
                        // name was not found gets a null name; errors go to
                        // Functions.ON_ERROR_MISSING, since no error handler is given here.
                        p.first.name = newNames.get(p.first.sortKey);
                        bindBubble(p.first, p.second);
                    }
                }
            }, Functions.ON_ERROR_MISSING));
        }

        // Added after every viewer bubble so the overflow bubble is always last.
        viewersLayout.addView(overflowView);

        setVisibility(VISIBLE);
    }
}
