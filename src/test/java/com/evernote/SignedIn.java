package com.evernote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.LoginFragment;
import com.evernote.util.Global2;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import app.account.Note;
import app.account.Resource2;
import app.account2.ItemPayload;
import app.account2.UserStoreClient;

import loopback.LoopbackService;
import types.Data;
import userstore.AuthenticationParameters;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the job tests: the loopback service, named in the app's bootstrap file, and its user signed in the way a
 * person does it on the landing screen (privacy consent, the name, then the password).
 */
public final class SignedIn {

    public static final String USERNAME = "tester";
    public static final String PASSWORD = "secret";

    private SignedIn() {
    }

    private static LoopbackService service;

    /**
     * The service, started once for all tests of the JVM (the app keeps the bootstrap answer, with the service's
     * address, in a process-wide singleton), and the app's bootstrap file pointing at it.
     */
    public static synchronized LoopbackService startService() throws IOException {
        if (service == null) {
            service = LoopbackService.start(USERNAME, PASSWORD);
        }
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bootstrap").toPath(),
                ("{\"intl\": \"" + service.getUrl() + "\", \"china\": \"" + service.getUrl() + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
        return service;
    }

    /** Runs the main looper until the condition holds or a minute passes (a loaded host is slow). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Agrees to privacy on the landing screen, names the user and enters the password; returns the screen. */
    public static LandingActivityV7 signIn(String password) throws InterruptedException {
        return signIn(USERNAME, password);
    }

    /** As {@link #signIn(String)}, for the user of that name. */
    public static LandingActivityV7 signIn(String username, String password) throws InterruptedException {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        if (!PrivacyManager.isPrivacyAgreed()) {
            landing.findViewById(R.id.privacy_policy_mask).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        runUntil(() -> landing.findViewById(R.id.continue_button) != null);
        ((TextView) landing.findViewById(R.id.landing_email)).setText(username);
        ((CheckBox) landing.findViewById(R.id.privacy_checkbox)).setChecked(true);
        landing.findViewById(R.id.continue_button).performClick();

        runUntil(() -> landing.getCurrentFragment() instanceof LoginFragment && landing.getCurrentFragment().getView() != null);
        View login = landing.getCurrentFragment().getView();
        ((TextView) login.findViewById(R.id.landing_login_password)).setText(password);
        login.findViewById(R.id.landing_sign_in_button).performClick();
        return landing;
    }

    /** The service's user store, as the user's other device reaches it. */
    public static UserStoreClient userStore() throws Exception {
        return NoteStoreClientFactory.createUserStoreClient(service.getUrl() + "/edam/user",
                RuntimeEnvironment.getApplication().getCacheDir());
    }

    /** A long session of the service's user, as its other device signs in. */
    public static ItemPayload session() throws Exception {
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail(USERNAME);
        parameters.setPassword(PASSWORD);
        return userStore().authenticateLongSession(parameters);
    }

    /**
     * Adds a text file of that text to the note, as another client uploads one (its optional attributes unset);
     * returns the file's hash, as the note's en-media names it.
     */
    public static String attachText(Note note, String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        Resource2 resource = new Resource2();
        resource.setMime("text/plain");
        resource.setData(new Data());
        resource.getData().setBody(body);
        note.addToResources(resource);
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
    }

    /** Starts the service if needed and signs its user in. */
    public static LoopbackService signedIn() throws Exception {
        LoopbackService service = startService();
        LandingActivityV7 landing = signIn(PASSWORD);
        // the login ends when the landing screen has its result and closes; until then it still talks to the service
        runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
        assertTrue("signed in", Global2.accountManager().isLoggedIn());
        return service;
    }
}
