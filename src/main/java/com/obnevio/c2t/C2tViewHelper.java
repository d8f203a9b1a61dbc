/*
 * Shows a configurable text line on sharing screens and sizes its container. bindC2tText reads a
 * JSON profile stored in the default preferences under "eb_profile_c2t", takes the entry for the
 * given page key, maps it with Gson to a C2tSingleTextBean, then sets visibility, localized text
 * and a click handler that opens the bean's URL in WebActivity. Show and click events go through
 * trackClick, with mapPageToAction turning the page key into the tracked name. fitLayoutHeight is
 * separate and only adjusts layout height from measured sizes.
 */
package com.obnevio.c2t;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.WebActivity;
import com.evernote.util.AppServices;
import com.evernote.util.LocaleHelper;
import com.evernote.util.StringUtils;
import com.obnevio.c2t.bean.C2tSingleTextBean;
import com.obnevio.c2t.bean.C2tTextBaseBean;
import com.obnevio.oldEverTask.R;

import java.util.Objects;

import org.json.JSONObject;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;

public class C2tViewHelper {

    /**
     * 根据列表是否满屏重设布局高度：不满屏时，高度为列表高度减去列表内容、其他元素及标题栏占用的高度；
     * 满屏时为 0。最终取该高度与文本所需高度中的较大值。
     *
     * @param activity        用于获取尺寸的设置{@link R.dimen#c2t_tv_margin_top},{@link R.dimen#c2t_tv_margin_bottom}
     * @param rv              页面的滚动列表
     * @param layout          承载文本的布局
     * @param tvC2t           需要测量高度的文本
     * @param otherView       列表外其他元素的高度之和
     * @param actionBarHeight 标题栏高度
     */
    public static void fitLayoutHeight(Activity activity, RecyclerView rv, RelativeLayout layout, TextView tvC2t, int otherView, int actionBarHeight) {
        // Needs rv to have been laid out already; before layout its width and height are 0 and the
        // text is measured against zero width.
        int viewWidth = rv.getWidth();
        int viewHeight = rv.getHeight();
        // Exact width with unspecified height makes getMeasuredHeight return the full wrapped text
        // height, to which both margin dimensions are added.
        tvC2t.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textViewHeight = tvC2t.getMeasuredHeight() + activity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_margin_top)
                + activity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_margin_bottom);
        int scrollExtend = rv.computeVerticalScrollExtent();
        boolean scroll = rv.computeVerticalScrollRange() > viewHeight;
        // Example: a list of height 1000 that does not scroll, extent 600, otherView 100 and
        // action bar 50 gives 250; with text needing 300, the layout gets 300.
        int height = scroll ? 0 : viewHeight - scrollExtend - otherView - actionBarHeight;
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = height > textViewHeight ? height : textViewHeight;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Unknown page keys yield an empty string, and a null key throws NullPointerException.
     */
    private static String mapPageToAction(String page) {
        Objects.requireNonNull(page);
        String action = "";
        switch (page) {
            case "shareNotebookPage":
                action = "share_notebook";
                break;

            case "publicLinkPrivilegePage":
                action = "sharelink_setting";
                break;
            case "shareNotePage":
                action = "share_member";
                break;

        }
        return action;
    }

    public static void bindC2tText(String page, TextView tvC2t, Activity activity) {
        if (tvC2t == null) {
            return;
        }
        // The stored value may be missing or malformed; any parse failure is printed and leaves
        // the bean null, so the view is left as it was.
        SharedPreferences appPreferences = AppPreferences.getDefaultPreferences();
        String c2t_str = appPreferences.getString("eb_profile_c2t", "");
        C2tSingleTextBean parsedBean = null;
        if (!StringUtils.isEmpty(c2t_str)) {
            try {
                JSONObject jsonObject = new JSONObject(c2t_str);
                JSONObject data = jsonObject.optJSONObject(page);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                if (data != null) {
                    String data_data = data.toString();
                    if (!StringUtils.isEmpty(data_data)) {
                        parsedBean = gson.fromJson(data_data, C2tSingleTextBean.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Copied into a variable assigned once so the click lambda can capture it.
        C2tSingleTextBean bean = parsedBean;
        if (bean != null) {
            // Shown only when the entry is enabled and the account is not a business account; a
            // "show" event is tracked on every bind that shows it.
            boolean isShow = bean.isEnable() && !AppServices.accountManager().getAccount().getAccountInfo().isBusinessUser();
            tvC2t.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                trackClick(mapPageToAction(page), "show");
            }
            C2tTextBaseBean textBaseBean = bean.getText();
            // A Chinese locale picks the cn text, otherwise en; a missing text object or string
            // becomes empty.
            String text = textBaseBean != null ? LocaleHelper.isChinese() ? textBaseBean.getCn() : textBaseBean.getEn() : "";

            tvC2t.setText(text != null ? text : "");
            tvC2t.setOnClickListener((v -> {
                // Clicks with an empty URL do nothing and are not tracked.
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    if (AppServices.features().isPremiumFor(AppServices.accountManager().getAccount())) {
                        bean.setUrl(bean.getUrl().replace("://www", "://stage"));
                    }
                    activity.startActivity(WebActivity.createUrlIntent(activity, Uri.parse(bean.getUrl())));
                    trackClick(mapPageToAction(page), "click");
                }
            }));
        }
    }

    public static void trackClick(String page, String action) {
        Tracker2.trackEvent("c2t", page, action, null);
    }

}
