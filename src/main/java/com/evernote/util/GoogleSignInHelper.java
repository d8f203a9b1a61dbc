/*
 * Handles Google sign-in. It builds sign-in options that ask for the email, an ID token and a
 * server auth code, all for the client ID chosen when the class loads. It turns a sign-in result
 * Intent into a small JSON token string, and checks that string's ID token to read the email.
 * Every check goes through one shared verifier, built on first use, which expects the same client
 * ID as audience and the Google accounts issuer. getEmail and verifyIdToken are marked for worker
 * threads.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.WorkerThread;

import com.google.android.gms.auth.api.Auth;
import com.evernote.Evernote;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.obnevio.oldEverTask.R;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import logging.Logger2;
import app.account.AuthToken;
import app.account.ServiceProvider;

import java.util.Collections;

import org.json.JSONObject;

public final class GoogleSignInHelper {

    /**
     * Static and built lazily by getSignInClient, so every instance shares one verifier.
     */
    private static GoogleIdTokenVerifier signInClient;

    protected static final Logger2 LOG;

    /**
     * Set once in the static block. It serves both as the requested token audience and as the
     * verifier's expected audience, so tokens pass only if the two agree.
     */
    public static String clientId;

    static {
        LOG = new Logger2(GoogleSignInHelper.class.getSimpleName(), null);
        Context context = Evernote.getAppContext();
        // When the unlimited feature set is on, the debug client ID resource is used.
        if (Global.features().isUnlimited()) {
            clientId = context.getString(R.string.google_client_id_debug);
        } else {
            clientId = context.getString(R.string.google_client_id);
        }
    }

    /**
     * Holds new instance of GoogleSingInHelper.
     */
    private static class Holder {
        /**
         * Created when Holder first loads, which happens on the first getInstance call.
         */
        protected static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    }

    public static GoogleSignInOptions buildSignInOptions() {

        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        optionsBuilder.requestEmail();

        /**
         * Requesting ID Token.
         * Api return id token only when explicitly requested by calling this method during Google authentication.
         */

        // Configures sign-in to request the user's ID, email address, and basic profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        optionsBuilder.requestIdToken(clientId);
        // buildTokenJson later stores this server auth code under the "access_token" key.
        optionsBuilder.requestServerAuthCode(clientId);

        return optionsBuilder.build();
    }

    public static synchronized GoogleSignInHelper getInstance() {
        return Holder.INSTANCE;
    }

    protected GoogleSignInHelper() {
    }

    /**
     * Synchronized so that two threads cannot build the verifier at the same time.
     */
    private synchronized GoogleIdTokenVerifier getSignInClient() {
        if (signInClient == null) {
            NetHttpTransport transport = new NetHttpTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            GoogleIdTokenVerifier.Builder builder = new GoogleIdTokenVerifier.Builder(transport, jsonFactory);
            builder.setAudience(Collections.singletonList(clientId));
            builder.setIssuers(Collections.singleton("https://accounts.google.com"));
            signInClient = builder.build();
        }
        return signInClient;
    }

    @WorkerThread
    public String getEmail(String tokenJson) {
        // Expects JSON shaped like the output of buildTokenJson.
        try {
            JSONObject jsonObject = new JSONObject(tokenJson);
            String idToken = jsonObject.getString("id_token");
            // An invalid token gives no payload, and reading its email then fails below.
            return verifyIdToken(idToken).getEmail();
        } catch (Exception e) {
            // A missing id_token, invalid JSON or an invalid token all end here with null.
            LOG.error("getEmail(): failed to get email", e);
            return null;
        }
    }

    /**
     * Wraps the token JSON unchanged and tags it with the Google provider.
     */
    public AuthToken createAccountInfo(String tokenJson) {
        return new AuthToken(tokenJson, ServiceProvider.GOOGLE);
    }

    public String buildTokenJson(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        JsonBuilder tokenObj = JsonBuilder.create();
        // With no result or no account, neither key is written, so getEmail on this JSON returns
        // null.
        GoogleSignInAccount acct = result != null ? result.getSignInAccount() : null;
        if (acct != null) {
            tokenObj.put("access_token", acct.getServerAuthCode());
            tokenObj.put("id_token", acct.getIdToken());
        }
        return tokenObj.getJson().toString();
    }

    @WorkerThread
    public GoogleIdToken.Payload verifyIdToken(String idToken) {
        try {
            // verify gives null when the token fails its checks, such as signature, audience,
            // issuer or expiry. That case and every exception both return null, so callers must
            // handle null.
            GoogleIdToken token = getSignInClient().verify(idToken);
            if (token != null) {
                return token.getPayload();
            }
            LOG.error("verifyIdToken(): Invalid ID token.", null);
            return null;
        } catch (Exception e) {
            LOG.error("verifyIdToken(): Exception", e);
            return null;
        }
    }


}
