/*
 * A retryable sync task that tells the promotion service which promotions were shown.
 * constructJSON writes the promotion ids and user id into the task's args, and
 * initArgsFromJSONInternal reads them back and looks up the account by that user id.
 * runTaskInternal refreshes marketing info and the marketing card before making the shown-sync
 * call.
 */
package com.evernote.sync;

import com.evernote.client.Account;
import com.evernote.util.Global2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import promotion.PromotionManager;

public class PromotionsShownSyncTask extends SyncTask {

    private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";

    private static final String KEY_USER_ID = "KEY_USER_ID";

    // Variables to save
    private List<String> mPromotionIds;

    private Account mAccount;

    /**
     * The base constructor reads the fields from args through initArgsFromJSONInternal, so args
     * must already hold the keys written by constructJSON.
     */
    public PromotionsShownSyncTask(JSONObject args) {
        super(args);
    }

    // Called when a stored task is recreated from JSON
    public PromotionsShownSyncTask(JSONObject args, String stringId) {
        super(args, stringId);
    }


    public static JSONObject constructJSON(JSONObject args, List<String> promotionIds, Account account) {
        JSONObject ret = args;
        try {
            JSONArray arr = new JSONArray();
            for (String s : promotionIds) {
                arr.put(s);
            }
            ret.put(KEY_PROMOTION_IDS, arr);
            ret.put(KEY_USER_ID, account.getUserId());
        } catch (Exception e) {
            // couldn't save. Do nothing
        }
        return ret;
    }
    @Override
    public JSONObject convertArgsToJSONInternal(JSONObject args) {
        return constructJSON(args, mPromotionIds, mAccount);
    }

    @Override
    public void initArgsFromJSONInternal(JSONObject args) {
        try {
            // If either key is missing, the catch leaves mPromotionIds and mAccount null, and
            // runTaskInternal passes them on as null.
            JSONArray arr = args.getJSONArray(KEY_PROMOTION_IDS);
            int userId = args.getInt(KEY_USER_ID);
            mAccount = Global2.accountManager().getAccount(userId);
            mPromotionIds = new ArrayList<String>();
            for(int i = 0; i < arr.length(); i ++){
                mPromotionIds.add(arr.getString(i));
            }
        } catch (Exception e) {
            // couldn't load. Do nothing
        }

    }

    @Override
    public boolean runTaskInternal() {
        PromotionManager.refreshMarketingInfo(mAccount);
        PromotionManager.refreshMarketingCard(mAccount);
        // Only a non-null result counts as success; false keeps the task in SyncTaskManager for
        // another try.
        return PromotionManager.promotionsShownSync(mAccount, mPromotionIds) == null ? false :true;
    }
}
