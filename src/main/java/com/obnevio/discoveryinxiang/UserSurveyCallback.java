/*
 * HTTP callback for the user survey request. It opens the fragment's survey dialog only when the
 * response's commonResponse.commonCode equals NOT_INITIALIZED.
 */
package com.obnevio.discoveryinxiang;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.HttpCallback2;

class UserSurveyCallback extends HttpCallback2
{

    final EverHubFragment fragment;

    @Override
    public void onSuccess(int rc, String response)
    {
        EverHubFragment.LOG.info("requestUserSurveyData : " + response, null);
        try
        {
            // A body that is not JSON, or lacks either key, throws JSONException. That is caught
            // below, so no dialog is shown.
            String resultCode = (new JSONObject(response)).getJSONObject("commonResponse").getString("commonCode");
            if (resultCode.equals("NOT_INITIALIZED"))
            {
                fragment.initSurveyDialog();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, String errMsg)
    {
    }

    UserSurveyCallback(EverHubFragment everHubFragment)
    {
        fragment = everHubFragment;
    }
}
