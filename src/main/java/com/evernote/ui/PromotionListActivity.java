/*
 * Shows a list of promotion cards from the shared static promotions list. onCreate configures a
 * vertical RecyclerView and starts PromotionFetchRunnable on a new background thread. The handler
 * runs on the main looper and reacts to message codes 1, 2 and 3. Code 1 builds the adapter from
 * promotions and hides the empty state, code 2 shows the empty-state image and tip, and code 3
 * refreshes an existing adapter.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.PageCard;
import com.evernote.ui.helper.PromotionAdapter;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class PromotionListActivity extends BetterFragmentActivity implements PullToRefreshSupport {

    private RecyclerView promotionRecycler;
    private PromotionAdapter adapter;

    private TextView noPromotionTip;
    private ImageView noPromotionBackground;

    /**
     * Static and package-visible, so it is shared across instances. It is read when message 1
     * arrives, so it must be filled before that message is sent.
     */
    static List<PageCard> promotions;


    /**
     * Bound to the main looper, so messages sent from the fetch thread update views on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LOGGER.error("PROMOTION Message received", null);
                    // A new adapter is created on each code-1 message, replacing any earlier one.
                    adapter = new PromotionAdapter(promotions,PromotionListActivity.this);
                    promotionRecycler.setAdapter(adapter);
                    noPromotionBackground.setVisibility(View.GONE);
                    noPromotionTip.setVisibility(View.GONE);
                    break;
                case 2:
                    noPromotionBackground.setVisibility(View.VISIBLE);
                    noPromotionTip.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Code 3 does nothing until a code-1 message has created the adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.promotion_list_layout);

        promotionRecycler = (RecyclerView) findViewById(R.id.promotion_recycler);
        // Allows up to 1000 off-screen item views to be kept in the RecyclerView's cache.
        promotionRecycler.setItemViewCacheSize(1000);
        noPromotionBackground=(ImageView) findViewById(R.id.no_promotion_background);
        noPromotionTip=(TextView) findViewById(R.id.no_promotion_tip);

        ImageView imageView = (ImageView) findViewById(R.id.promotion_image_back);
        // The back image uses PromotionListCloseListener, which receives this activity.
        imageView.setOnClickListener(new PromotionListCloseListener(this));

        promotionRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        promotionRecycler.setLayoutManager(linearLayoutManager);

        // The fetch runs on a plain thread that receives this activity and is not stopped or
        // joined here.
        new Thread(new PromotionFetchRunnable(this)).start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
