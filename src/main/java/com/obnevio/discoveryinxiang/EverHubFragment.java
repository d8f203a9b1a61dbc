/*
 * Shows a discovery home feed that pages note cards and card holders from a discovery service,
 * with a row of hot tags above it and an optional one-time interest survey. onCreate sizes each
 * page from the remote config, onActivityCreated wires the views and scroll listener and starts
 * the first load, and every later load goes through loadFeeds. Three paging cursors (pageBreak,
 * lastNoteGuid, lastCardHolderId) and the hasMoreCardHolders flag carry state from one response to
 * the next request, and resetAndReload clears them together. The isLoading flag keeps at most one
 * feed request in flight, whether the load comes from a pull, a scroll to the end, a retry button
 * or a survey refresh.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import httpcallback.HttpCallback2;
import config.ConfigurationManager;
import display.DisplayUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilder;
import net.jalvovia.RequestBuilderWithBody;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import com.evernote.Evernote;
import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.evernote.util.TabletDetector;
import com.google.gson.Gson;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.FollowersSnackbarHelper;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.discoveryinxiang.ui.adapter.TagsAdapter;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EverHubFragment extends BaseFragment {

    protected static final Logger2 LOG = Logger2.forClass(EverHubFragment.class);

    private View rootView;

    private RecyclerView feedsRecyclerView;

    private NoteFeedsAdapter  noteFeedsAdapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Fixed dialog id reported to BaseFragment; the number has no meaning inside this class.
     */
    @Override
    public int getDialogId() {
        return 6375;
    }

    @Override
    protected String getFragmentName() {
        return "NoteFeedsFragment";
    }

    /**
     * Paging cursors sent with each feed request when non-empty. They are filled from the previous
     * response in onNext and emptied by resetAndReload; an empty or null value omits the
     * parameter, which asks for the first page.
     */
    private String pageBreak;
    private String lastNoteGuid;
    private String lastCardHolderId;

    /**
     * Kept as a field so resetAndReload and onNext can detach and re-attach the same listener
     * instance.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private SwipeRefreshLayout feedRefreshLayout;
    private Group netErrorLayout;

    /**
     * Last seen visible range, compared in onScrolled to detect a change before reporting a
     * display event.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * Furthest completely visible position reached during this view's life, sent as a count in
     * onDestroyView.
     */
    private int maxVisiblePosition = 0;
    /**
     * Static, so every instance shares the values written by the most recent onCreate.
     */
    public static int cardHolderInterval ;
    public static int cardHolderPageSize;
    /**
     * Once a response reports no more card holders this stays false, so later requests send
     * withCardHolder=false until resetAndReload sets it back to true.
     */
    private boolean hasMoreCardHolders = true;
    public static int notePageSize;

    private RecyclerView tagsRecyclerView;
    Group tagsGroup;
    TagsAdapter tagsAdapter;

    /**
     * Lets onResume skip the follower count on the first resume and run it only on later ones.
     */
    private boolean isFirstResume = true;
    /**
     * Set at the start of loadFeeds and cleared in onError, onComplete or the login-changed
     * branch; while true, any further loadFeeds call returns at once.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: an interval of 3 gives 10 / 3 + 1 = 4 card holders and notePageSize 12; an
        // interval of 10 gives 2 and 20; an interval of 12 gives 1 and 12.
        int interval = EverhubConfigManager.Holder.INSTANCE.getConfig().cardHolderInterval;
        cardHolderInterval = interval;
        // request enough card holders so that one page holds at least 10 notes
        if (interval <= 10) {
            cardHolderPageSize = 10 / interval + 1;
        } else {
            cardHolderPageSize = 1;
        }
        notePageSize = cardHolderPageSize * interval;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.everhub_homepage, container, false);
        ConstraintLayout layout = rootView.findViewById(R.id.everhub_home_page);
        feedRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        feedRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows right away because onActivityCreated starts the first load; onError or
        // onComplete hides it.
        feedRefreshLayout.setRefreshing(true);
        feedRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker2.trackEvent("discover","shitang","refresh", null);
                feedRefreshLayout.setRefreshing(true);
                // With the pull-to-load-more flag on, a pull keeps the cursors and passes
                // isRefresh=true so the adapter gets the refresh flag; with it off, a pull clears
                // all paging state and loads from the first page.
                if (ConfigurationManager.getInstance().get("discovery_home_list_pull_loadMore_enabled", false)) {
                    loadFeeds(true);
                    Tracker2.trackEvent("discover","do_refresh","", null);
                } else {
                    resetAndReload();
                }
            }
        });
        return rootView;
    }

    /**
     * Builds an RxJava Observable around one asynchronous HTTP request and merges the parsed
     * result into the adapter on the main thread. isRefresh only matters when the
     * pull-to-load-more flag is on.
     */
    private void loadFeeds(boolean isRefresh){
        if(isLoading){
            return;
        }
        isLoading = true;
        ObservableOnSubscribe<NoteFeedsModel> source = new ObservableOnSubscribe<NoteFeedsModel>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<NoteFeedsModel> emitter) throws Exception {
                // Runs on an io thread because of subscribeOn below; the HTTP callback then feeds
                // the emitter.
                String srcUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
                LOG.info("serverUrl is " + srcUrl, null);
                String authToken;
                try {
                    authToken = Global2.accountManager().getAccount().getAccountInfo().getAuthToken();
                } catch (Exception e) {
                    LOG.error("Got Exception in doPost while building request", e);
                    authToken = "";
                }
                final RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
                builder.setUrl(srcUrl + "/third/discovery/client/restful/public/v2/discovery/homepage");
                builder.addHeader("with-clipper", "true");
                builder.addHeader("Cookie", "auth=" + authToken);

                builder.addParam("notePageSize", String.valueOf(notePageSize));
                builder.addParam("notePagination.pageSize", String.valueOf(notePageSize));
                builder.addParam("clientType", String.valueOf(4));
                // Stays 0 if the package lookup throws, and 0 is then sent as versionNumber.
                long appVersion = 0;
                try {
                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
                    // getLongVersionCode exists only from API 28; older devices use the int
                    // versionCode field.
                    appVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pInfo.getLongVersionCode() : pInfo.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.addParam("versionNumber", String.valueOf(appVersion));
                if (!TextUtils.isEmpty(pageBreak)) {
                    builder.addParam("notePagination.pageBreak", String.valueOf(pageBreak));
                }
                if (!TextUtils.isEmpty(lastNoteGuid)) {
                    builder.addParam("lastNoteGuid", lastNoteGuid);
                }
                if (!TextUtils.isEmpty(lastCardHolderId)) {
                    builder.addParam("lastCardHolderId", lastCardHolderId);
                }
                // Sent on every page, so after the flag drops to false the server is asked for
                // notes only.
                builder.addParam("withCardHolder", String.valueOf(hasMoreCardHolders));
                builder.addParam("cardHolderPageSize", String.valueOf(cardHolderPageSize));
                builder.enqueue(new HttpCallback2() {
                    @Override
                    public void onFailure(int code, String reason) {
                        LOG.info("everhub_list_data 请求异常：" + reason, null);
                        // The Observer's onError then hides the spinner and clears isLoading; the
                        // error view stays until a later success.
                        emitter.onError(new Throwable());
                        netErrorLayout.setVisibility(View.VISIBLE);
                        feedsRecyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int code, String responseText) {
                        LOG.info("everhub_list_data 请求结束：" + responseText, null);
                        netErrorLayout.setVisibility(View.GONE);
                        feedsRecyclerView.setVisibility(View.VISIBLE);
                        // Gson builds the model from the whole body; a body that fails to parse
                        // throws here instead of reaching onNext.
                        emitter.onNext(new Gson().fromJson(responseText, NoteFeedsModel.class));
                        emitter.onComplete();
                    }
                });
            }
        };
        // The timeout runs on the main thread: if no item arrives within 60 seconds the Observer
        // gets onError, which clears isLoading and hides the spinner.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .timeout(60000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Observer<NoteFeedsModel>() {
                    // Set when a login change starts a fresh load from onNext, so this Observer's
                    // later onComplete does not clear the isLoading that the new request has just
                    // set. It is never set back to false, but each loadFeeds call builds a new
                    // Observer.
                    private boolean reloaded;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NoteFeedsModel noteFeedsModel) {
                        if (noteFeedsModel.commonResponse != null
                                && !TextUtils.isEmpty(noteFeedsModel.commonResponse.commonCode)
                                && noteFeedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
                            // isLoading must be false before resetAndReload, or its loadFeeds call
                            // would return without loading.
                            isLoading = false;
                            reloaded = true;
                            resetAndReload();
                        } else if (noteFeedsModel.quateLin != null && noteFeedsModel.cardHolder != null) {
                            if (noteFeedsModel.notePagination != null) {
                                // Updated only when pagination is present, so a response without
                                // it leaves the old pageBreak in place.
                                pageBreak = noteFeedsModel.notePagination.pageBreak;
                            }
                            // The adapter gets the refresh flag only for a pull while
                            // pull-to-load-more is on; loads from scrolling, retry and reset
                            // always pass false.
                            noteFeedsAdapter.addFeeds(isRefresh && ConfigurationManager.getInstance().get("discovery_home_list_pull_loadMore_enabled", false), noteFeedsModel);
                            // Only a true flag can be replaced, so a false value is never turned
                            // back to true by a later response.
                            if (hasMoreCardHolders) {
                                hasMoreCardHolders = noteFeedsModel.hasMoreCardHolder;
                            }
                            LOG.info("everhub_request suc ：noteFeedsModel.quateLin : " + noteFeedsModel.quateLin.size(), null);
                            LOG.info("everhub_request suc ：noteFeedsModel.cardGroupInfo : " + noteFeedsModel.cardHolder.size(), null);

                            if (noteFeedsModel.quateLin != null && noteFeedsModel.quateLin.size() != 0) {
                                // The guid of the last note in this page becomes the cursor for
                                // the next request.
                                lastNoteGuid = noteFeedsModel.quateLin.get(noteFeedsModel.quateLin.size() - 1).noteGuid;
                            }
                            if (noteFeedsModel.cardHolder != null && noteFeedsModel.cardHolder.size() != 0) {
                                lastCardHolderId = String.valueOf(noteFeedsModel.cardHolder.get(noteFeedsModel.cardHolder.size() - 1).CardHolderId);
                            }
                            // In pull-to-load-more mode the scroll listener stays attached; an
                            // empty pageBreak clears the note cursor, and no more card holders
                            // clears the card holder cursor.
                            if(ConfigurationManager.getInstance().get("discovery_home_list_pull_loadMore_enabled", false)){
                                if(noteFeedsModel.notePagination!=null&&TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)){
                                    lastNoteGuid="";
                                }

                                if(!noteFeedsModel.hasMoreCardHolder){
                                    lastCardHolderId="";
                                }
                            } else {
                                // In scroll-paging mode the bottom text is shown only while
                                // another page exists, and at the last page the listener is
                                // removed so reaching the end no longer triggers loads;
                                // resetAndReload attaches it again.
                                noteFeedsAdapter.setBottomDescShown(noteFeedsModel.notePagination != null && !TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak));
                                if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                                    //remove scroll listener
                                    feedsRecyclerView.removeOnScrollListener(scrollListener);
                                }
                            }
                            LOG.info("obnevio_feeds onNext ：" + noteFeedsModel.toString(), null);
                        }else {
                            LOG.info("obnevio_feeds onNext ：userHomePageInfo is null", null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.info("obnevio_feeds 请求结束 onError ："+e.getMessage(), null);
                        feedRefreshLayout.setRefreshing(false);
                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        feedRefreshLayout.setRefreshing(false);
                        if (!reloaded) {
                            isLoading = false;
                        }
                    }
                });
    }
    /**
     * Removing the listener before adding it keeps a single registration whether or not it was
     * already attached. pageBreak is cleared with the other cursors, so paging restarts from the
     * first page.
     */
    private void resetAndReload(){
        pageBreak = "";
        feedsRecyclerView.removeOnScrollListener(scrollListener);
        feedsRecyclerView.addOnScrollListener(scrollListener);
        lastNoteGuid ="";
        lastCardHolderId = "";
        noteFeedsAdapter.resetFeeds();
        hasMoreCardHolders = true;
        loadFeeds(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Done before the tablet check so the survey dialog follows orientation on tablets too.
        if (userSurveyDialog != null) {
            userSurveyDialog.applyOrientation(newConfig.orientation);
        }
        if (TabletDetector.isTablet()) {
            return;
        }
        // On phones landscape always uses a single banner, while portrait uses a single banner
        // only when there are fewer than two banners.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            noteFeedsAdapter.setSingleBanner(true);
            noteFeedsAdapter.notifyDataSetChanged();
        } else {
            //竖屏
            noteFeedsAdapter.setSingleBanner(noteFeedsAdapter.getBannerCount() < 2);
            noteFeedsAdapter.notifyDataSetChanged();
        }
    }

    private EverhubUserSurveyDialog userSurveyDialog;

    /**
     * Does nothing when the config has no interest options. Otherwise it inflates the survey stub
     * into the layout, and a refresh from the dialog reloads the feed from the first page.
     */
    public void initSurveyDialog() {
        if (EverhubConfigManager.Holder.INSTANCE.getConfig().tagOfInterestOption == null || EverhubConfigManager.Holder.INSTANCE.getConfig().tagOfInterestOption.size() == 0) {
            return;
        }
        ViewStub stub = rootView.findViewById(R.id.everhub_user_survey_view_stub);
        userSurveyDialog = stub.inflate().findViewById(R.id.survey_dialog);
        userSurveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.RefreshListener() {

            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                // The cast to BaseActivity assumes the host activity extends it; a zero transition
                // pair opens search without animation.
                context.startActivity(new Intent(context, EverHubNoteSearchActivity.class));
                ((BaseActivity) context).overridePendingTransition(0, 0);
                Tracker2.trackEvent("discover","shitang","click_search", null);
            }
        });
        feedsRecyclerView = rootView.findViewById(R.id.feeds_rv);
        netErrorLayout = rootView.findViewById(R.id.net_error_layout);
        View netErrorButton = rootView.findViewById(R.id.net_error_btn);
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursors are unchanged, so a retry asks for the same page that failed.
                loadFeeds(false);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getContext());
        // The adapter shares this layout manager with the RecyclerView.
        noteFeedsAdapter = new NoteFeedsAdapter(linearLayoutManager);

        feedsRecyclerView.setLayoutManager(linearLayoutManager);
        feedsRecyclerView.setAdapter(noteFeedsAdapter);
        ImageView tagsHeader = rootView.findViewById(R.id.tags_header);
        tagsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(new Intent(context, EverhubTagsActivity.class));
                HashMap<String, String> map = new HashMap<>();
                map.put("source", "hometop");
                Tracker2.trackEventWithParams("discover", "shitang_tag", "show_tagpage", null, map);

            }
        });
        tagsGroup = rootView.findViewById(R.id.tags_group);
        tagsRecyclerView = rootView.findViewById(R.id.tags);
        tagsAdapter = new TagsAdapter();


        // A non-empty result replaces the current tags and shows the tag row; an empty result
        // hides it.
        HotTagManager.Holder.INSTANCE.fetchHotTags(new HotTagManager.HotTagCallback() {
            @Override
            public void onHotTagCallback(@NonNull List tags) {
                if (!tags.isEmpty()) {
                    EverHubFragment.this.tagsAdapter.clearAndNotify();
                    EverHubFragment.this.tagsAdapter.addTagsAndNotify(tags);
                    tagsGroup.setVisibility(View.VISIBLE);
                } else {
                    tagsGroup.setVisibility(View.GONE);
                }
            }


        });

        tagsRecyclerView.setAdapter(tagsAdapter);
        tagsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Example: with 20dp and 10dp, the first tag gets 20dp on its left and 10dp on its
                // right, and every later tag gets only 10dp on its right, giving a left margin
                // plus even gaps.
                if (position == 0) {
                    outRect.set(DisplayUtils.dpToPx(EverHubFragment.this.getContext(), 20f), 0,
                            DisplayUtils.dpToPx(EverHubFragment.this.getContext(), 10f), 0);
                } else {
                    outRect.set(0, 0, DisplayUtils.dpToPx(EverHubFragment.this.getContext(), 10f), 0);
                }
            }
        });
        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.info("NoteFeedsFragment " + linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        + "  " + noteFeedsAdapter.getItemCount(), null);
                // Loads the next page when the last adapter item is fully on screen at a scroll
                // state change; isLoading drops repeats while a request is in flight.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == noteFeedsAdapter.getItemCount() - 1) {
                    loadFeeds(false);
                }
                maxVisiblePosition = Math.max(maxVisiblePosition, linearLayoutManager.findLastCompletelyVisibleItemPosition());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tells the adapter on every scroll callback that display has completed.
                noteFeedsAdapter.markDisplayCompleted();
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // NO_POSITION is returned when nothing is laid out, so such callbacks report
                // nothing.
                if (firstVisiblePosition != RecyclerView.NO_POSITION && lastVisiblePosition != RecyclerView.NO_POSITION) {
                    if (firstVisiblePosition != EverHubFragment.this.firstVisiblePosition || lastVisiblePosition != EverHubFragment.this.lastVisiblePosition) {
                        int position;
                        // Example: a range that moves from 3..7 to 4..8 has a larger first
                        // position, so item 4 is reported; a move from 4..8 to 3..7 reports the
                        // new last position, 7.
                        if (EverHubFragment.this.firstVisiblePosition < firstVisiblePosition) {
                            position = firstVisiblePosition;
                        } else {
                            position = lastVisiblePosition;
                        }
                        noteFeedsAdapter.trackDisplay(position, false);
                        EverHubFragment.this.firstVisiblePosition = firstVisiblePosition;
                        EverHubFragment.this.lastVisiblePosition = lastVisiblePosition;
                    }
                }


            }
        };
        // Attached before the first load so scrolling can page as soon as items appear.
        feedsRecyclerView.addOnScrollListener(scrollListener);
        loadFeeds(false);
        // Survey state is kept per user, in a preferences file named by the user id under a key
        // that also ends with the user id.
        if (!AppPreferences.getPreferencesByName(String.valueOf(Global2.accountManager().getAccount().getAccountInfo().getUserId())).getBoolean("pref_user_survey" + getAccount().getAccountInfo().getUserId(), false)) {
            String authToken;
            try {
                authToken = Global2.accountManager().getAccount().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                authToken = "";
            }
            final RequestBuilderWithBody builder = HttpClient.getInstance().newRequestBuilder();
            // The token goes in an "auth" header here, while the feed request sends it as an auth
            // cookie.
            builder.addHeader("auth", authToken);
            builder.setUrl(Global2.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest");
            // UserSurveyCallback gets this fragment and handles the tags-of-interest response.
            builder.enqueue(new UserSurveyCallback(this));
            SharedPreferences sharedPreferences = AppPreferences.getPreferencesByName(String.valueOf(Global2.accountManager().getAccount().getAccountInfo().getUserId()));
            // The flag is written right after the request is queued, before any response, so later
            // visits skip the request even if this one fails.
            sharedPreferences.edit().putBoolean("pref_user_survey" + getAccount().getAccountInfo().getUserId(), true).apply();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counts what is fully visible at teardown too, since the scroll listener updates the
        // maximum only on state changes.
        maxVisiblePosition = Math.max(maxVisiblePosition, linearLayoutManager.findLastCompletelyVisibleItemPosition());
        Tracker2.trackEventWithCount("discover","shitang","show_notecard",maxVisiblePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on later resumes while the fragment is visible, so the follower count is not
        // loaded on first show.
        if (!isFirstResume && isVisible()) {
            FollowersSnackbarHelper.INSTANCE.loadFollowerCount(getActivity());
        }
        isFirstResume = false;
    }
}
