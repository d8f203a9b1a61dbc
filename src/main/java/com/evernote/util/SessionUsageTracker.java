/*
 * Counts, for each login and each app package, how many distinct 15-minute intervals have seen
 * activity, and stores the counts as one JSON string in SharedPreferences. A single instance from
 * InstanceHolder keeps two in-memory maps. init must run first to pick the preferences file, load
 * saved data and migrate it from the default preferences. Record calls raise a count at most once
 * per interval and then rewrite every session. Login sessions additionally notify the account's
 * rate limiter and push usage values to the split test, and isPromptDue reads a static time set by
 * the last login record.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.gtm.SplitTestManager;

import app.auth2.LoginInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用使用统计跟踪工具类
 * 该类用于跟踪每个登录账号和应用包的使用次数及最后会话时间
 */
public class SessionUsageTracker {

    // 用于存储每个登录信息对应的会话信息
    protected Map<LoginInfo, SessionInfo> loginSessions = new HashMap<LoginInfo, SessionInfo>();
    // 用于存储每个应用包名对应的会话信息
    protected Map<String, SessionInfo> appSessions = new HashMap<String, SessionInfo>();
    // 用于记录最后使用时间
    private static long lastUsageTime;

    // 用于持久化存储应用会话信息的 SharedPreferences
    protected SharedPreferences prefs;

    /**
     * Kept non-public so callers go through getInstance; the shared instance is created by
     * InstanceHolder.
     */
    protected SessionUsageTracker() {}

    /**
     * 获取该类的实例
     * 
     * @return SessionUsageTracker 该类的实例
     */
    public static SessionUsageTracker getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // only once.
        return InstanceHolder.instance;
    }

    /**
     * 将登录信息和会话信息转换为 JSON 对象
     * 
     * @param info        登录信息
     * @param sessionInfo 会话信息
     * @return JSONObject 包含登录信息和会话信息的 JSON 对象
     * @throws JSONException 如果生成 JSON 对象失败则抛出异常
     */
    private JSONObject toLoginJson(LoginInfo info, SessionInfo sessionInfo)
            throws JSONException {
        // Produces the shape that loadLoginSession reads back: the Type tag, host, username, count
        // and last interval.
        final JSONObject obj = new JSONObject();
        obj.put("Type", "Login");
        obj.put("LoginHost", info.getHost());
        obj.put("LoginUsername", info.getUsername());
        obj.put("SessionCount", sessionInfo.getSessionCount());
        obj.put("SessionLastInterval", sessionInfo.getLastInterval());
        return obj;
    }

    /**
     * 加载应用会话信息
     * 
     * @param obj 包含应用会话信息的 JSONObject
     * @return boolean 加载成功返回 true，失败返回 false
     * @throws JSONException 如果解析 JSON 对象失败则抛出异常
     */
    private boolean loadAppSession(JSONObject obj) throws JSONException {
        // getString throws JSONException when the key is missing, and the caller's per-entry catch
        // then skips the entry; an empty name is rejected here.
        String appPackageName = obj.getString("AppPackageName");
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "loadAppSession() - appPackageName is empty");
            return false;
        }

        int sessionCount = obj.getInt("SessionCount");
        // Written as a long but read with getInt. Current millis divided by 900000 is in the low
        // millions, well within int range.
        long lastInterval = (long) obj.getInt("SessionLastInterval");
        Log.d("EDAMUsage", "found session for app=" + appPackageName);
        appSessions.put(appPackageName, new SessionInfo(sessionCount, lastInterval));

        return true;
    }

    /**
     * 加载登录会话信息
     * 
     * @param obj 包含登录会话信息的 JSONObject
     * @return boolean 加载成功返回 true，失败返回 false
     * @throws JSONException 如果解析 JSON 对象失败则抛出异常
     */
    private boolean loadLoginSession(JSONObject obj) throws JSONException {
        String loginUsername = obj.getString("LoginUsername");
        String loginHost = obj.getString("LoginHost");

        if (loginHost == null || loginUsername == null) {
            Log.e("EDAMUsage", "load() - loginHost or loginUsername is null - host=" +
                    loginHost + " username=" + loginUsername);
            return false;
        }

        // Rebuilt from the username and host alone; the other fields are false, null or 0.
        LoginInfo loginInfo = new LoginInfo(false, loginUsername, null,
                loginHost, null, null, 0);
        int sessionCount = obj.getInt("SessionCount");
        long lastInterval = (long) obj.getInt("SessionLastInterval");

        loginSessions.put(loginInfo, new SessionInfo(sessionCount, lastInterval));

        return true;
    }

    /**
     * 更新会话信息
     * 
     * @param sess    当前的会话信息
     * @param account 账户对象，可以为空
     */
    private void updateSession(SessionInfo sess, @Nullable Account account) {
        // 以 15 分钟为一个时间区间
        long curInterval = System.currentTimeMillis() / 900000;
        // The interval is the time in millis divided by 900000. At 1,800,000 and 2,600,000 ms both
        // give 2, so the second call changes nothing; 2,700,000 gives 3 and counts.
        if (curInterval != sess.getLastInterval()) {
            final Context ctx = Evernote.getAppContext();
            if (null != account) {
                final LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
                if (null != loginInfo) {
                    // Compares by identity, so only the object actually stored for this login
                    // triggers the rate limiter and the split-test push.
                    if (sess == loginSessions.get(loginInfo)) {
                        account.getRateLimiter().recordSession();
                        SplitTestManager.getSplitTest().pushUsageValues(
                                com.google.android.gms.tagmanager.TagManager.getInstance(ctx).getDataLayer());
                    }
                }
            }
            // The count and interval are updated before persistSessions, which writes out every
            // session rather than just this one.
            sess.incrementSessionCount();
            sess.setLastInterval(curInterval);
            persistSessions();
        }
    }

    /**
     * 记录应用事件
     * 
     * @param appPackageName 应用包名
     */
    public void recordAppEvent(String appPackageName) {
        // An empty name is logged and ignored, and later failures are logged instead of thrown, so
        // callers never see an exception.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "event() appPackageName is empty");
            return;
        }

        try {
            SessionInfo sess = appSessions.get(appPackageName);
            if (sess == null) {
                sess = new SessionInfo();
                appSessions.put(appPackageName, sess);
            }
            // No account is passed, so app events never reach the rate limiter or the split-test
            // push.
            updateSession(sess, null);
        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    /**
     * 获取应用会话计数
     * 
     * @param appPackageName 应用包名
     * @return int 会话计数
     */
    public int getAppSessionCount(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "getSessionCount() appPackageName is empty");
            return 0;
        }

        SessionInfo sess = appSessions.get(appPackageName);
        // An unknown package gives 0.
        return sess != null ? sess.getSessionCount() : 0;
    }

    /**
     * 获取登录会话计数
     * 
     * @param loginInfo 登录信息
     * @return int 会话计数
     */
    public int getLoginSessionCount(LoginInfo loginInfo) {
        SessionInfo sess = loginSessions.get(loginInfo);
        return sess != null ? sess.getSessionCount() : 0;
    }

    /**
     * 判断今天是否记录过用户会话，测试开关开启时返回 false
     * 
     * @return boolean 今天记录过返回 true，否则返回 false
     */
    public boolean isPromptDue() {
        // lastUsageTime is static, starts at 0 and is never persisted, so this stays false until
        // recordUserSession runs in the current process on the same day.
        return !PreferenceRegistry.TestPrefs.disableSessionCheck.value()
                && lastUsageTime >= TimeUtils.getStartOfDayMillis(Calendar.getInstance());
    }

    /**
     * 初始化方法，从 SharedPreferences 中加载或迁移数据
     * 
     * @param context Context 上下文对象
     */
    public void init(Context context) {
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // prefs must point at the default preferences while loading, and be switched before
        // persisting, so that the data is written to the EDAMUsage file. If both maps come back
        // empty, persistSessions writes nothing, but the old key is still removed.
        if (defaultPrefs.contains("AndroidEDAMUsage")) {
            // 将旧版本的信息加载到内存
            prefs = defaultPrefs;
            loadSessions();

            // 将信息迁移到新版本的 prefs
            prefs = context.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);
            persistSessions();

            // 从旧版本中删除信息
            defaultPrefs.edit().remove("AndroidEDAMUsage").apply();
        } else {
            prefs = context.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);
            loadSessions();
        }
    }

    /**
     * 从持久化存储中加载会话信息
     */
    protected void loadSessions() {
        // With no stored string, the maps stay as they are.
        String str = prefs.getString("AndroidEDAMUsage", null);
        if (str != null) {
            try {
                JSONObject obj = new JSONObject(str);
                try {
                    // The version is read and discarded; a missing version is tolerated.
                    obj.getInt("Version");
                } catch (JSONException e) {
                    // 忽略版本号缺失
                }

                // A missing array throws, and the outer catch then abandons loading altogether.
                JSONArray sessions = obj.getJSONArray("SessionInfos");
                if (sessions != null) {
                    final int sessionSize = sessions.length();
                    for (int i = 0; i < sessionSize; i++) {
                        // Each entry has its own try, so one malformed entry is skipped without
                        // losing the others.
                        try {

                            JSONObject sessionObject = sessions.getJSONObject(i);
                            if (sessionObject != null) {
                                String type = null;
                                try {
                                    type = sessionObject.getString("Type");
                                } catch (Exception e) {
                                    // 认为如果类型缺失, 则它只是登录类型
                                    type = "Login";
                                }

                                // Any type other than "Login", such as "App", is loaded as an app
                                // session.
                                if (type.equals("Login")) {
                                    loadLoginSession(sessionObject);
                                } else {
                                    loadAppSession(sessionObject);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EDAMUsage", "Error parsing session entry", e);
                        }
                    }
                } else {
                    Log.w("EDAMUsage", "load() - Session array is null");
                }

            } catch (Exception e) {
                Log.e("EDAMUsage", "load() - Error while loading persisted session data", e);
            }
        }
    }

    /**
     * 记录用户会话
     * 
     * @param account 账户对象
     */
    public void recordUserSession(Account account) {
        if(account==null) {
            return;
        }
        try {
            final LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
            if (loginInfo == null) {
                return;
            }

            // Set before the interval check, so every call refreshes it, even one inside an
            // already-counted interval.
            lastUsageTime = System.currentTimeMillis();

            SessionInfo sess = loginSessions.get(loginInfo);
            if (sess == null) {
                sess = new SessionInfo();
                loginSessions.put(loginInfo, sess);
            }
            updateSession(sess, account);
        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    /**
     * 持久化会话信息到 SharedPreferences
     */
    protected void persistSessions() {
        // With both maps empty, nothing is written and any previously stored string stays in
        // place.
        if (loginSessions.isEmpty() && appSessions.isEmpty()) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("Version", 2);
            // Starting with an empty array makes accumulate append to it, so SessionInfos is
            // always an array, even when it holds a single entry.
            obj.put("SessionInfos", new JSONArray());

            // 持久化登录会话
            for (Map.Entry<LoginInfo, SessionInfo> entry : new HashSet<Map.Entry<LoginInfo, SessionInfo>>(
                    loginSessions.entrySet())) {
                try {
                    LoginInfo l = entry.getKey();
                    SessionInfo s = entry.getValue();
                    if (l == null) {
                        Log.e("EDAMUsage", "loginInfo is null");
                        continue;
                    }
                    if (s == null) {
                        Log.e("EDAMUsage", "sessionInfo is null");
                        continue;
                    }
                    obj.accumulate("SessionInfos", toLoginJson(l, s));
                } catch (Exception e) {
                    Log.e("EDAMUsage", "persist() - Error while creating JSON for session - "
                            + entry.getKey());
                }
            }

            // 持久化应用会话
            for (Map.Entry<String, SessionInfo> entry : new HashSet<Map.Entry<String, SessionInfo>>(
                    appSessions.entrySet())) {
                try {
                    String appPackageName = entry.getKey();
                    SessionInfo s = entry.getValue();

                    if (TextUtils.isEmpty(appPackageName)) {
                        Log.e("EDAMUsage", "appPackageName is empty");
                        continue;
                    }

                    if (s == null) {
                        Log.e("EDAMUsage", "sessionInfo is null");
                        continue;
                    }

                    JSONObject sessObj = new JSONObject();
                    sessObj.put("Type", "App");
                    sessObj.put("AppPackageName", appPackageName);
                    sessObj.put("SessionCount", s.getSessionCount());
                    sessObj.put("SessionLastInterval", s.getLastInterval());

                    obj.accumulate("SessionInfos", sessObj);
                } catch (Exception e) {
                    Log.e("EDAMUsage", "persist() - Error while creating JSON for session - "
                            + entry.getKey());
                }
            }

            // apply writes asynchronously and reports no error.
            prefs.edit().putString("AndroidEDAMUsage", obj.toString()).apply();
        } catch (Exception e) {
            Log.e("EDAMUsage", "Exception while persisting session info", e);
        }
    }

    /**
     * 重置应用会话
     * 
     * @param appPackageName 应用包名
     */
    public void resetAppSession(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "reset() appPackageName is empty");
            return;
        }

        Log.d("EDAMUsage", "reset() app=" + appPackageName);
        SessionInfo sess = appSessions.get(appPackageName);
        if (sess != null) {
            // Only the count is cleared and the last interval is kept, so another event in the
            // same 15-minute interval still does not count.
            sess.resetSessionCount();
            persistSessions();
        }
    }

    /**
     * 重置登录会话
     * 
     * @param loginInfo 登录信息
     */
    public void resetLoginSession(LoginInfo loginInfo) {
        SessionInfo sess = loginSessions.get(loginInfo);
        if (sess != null) {
            sess.resetSessionCount();
            persistSessions();
        }
    }

    /**
     * 单例实例化持有者类
     */
    static class InstanceHolder {
        static SessionUsageTracker instance = new SessionUsageTracker();
    }

    /**
     * 会话信息类
     */
    protected static class SessionInfo {
        /**
         * A last interval of 0 differs from any real current interval, so the first update always
         * counts.
         */
        private int sessionCount = 0;
        private long lastInterval = 0;

        public SessionInfo() {
            this(0, 0);
        }

        public SessionInfo(int sessionCount, long lastInterval) {
            this.sessionCount = sessionCount;
            this.lastInterval = lastInterval;
        }

        /**
         * 获取最后一个间隔时间
         */
        public long getLastInterval() {
            return lastInterval;
        }

        /**
         * 获取会话计数
         */
        public int getSessionCount() {
            return sessionCount;
        }

        /**
         * 增加计数
         */
        public void incrementSessionCount() {
            sessionCount++;
        }

        /**
         * 重置计数
         */
        public void resetSessionCount() {
            sessionCount = 0;
        }

        /**
         * 设置最后一个间隔时间
         */
        public void setLastInterval(long s) {
            lastInterval = s;
        }
    }
}
