package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.util.JsonRequestHelper;
import com.obnevio.oldEverTask.R;

import java.util.Locale;

import loopback.LoopbackService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** "Forgot password" on the login page: the service mails the user a reset link. */
// by name: the case that stops the service (shared by the JVM's tests) runs after the one that needs it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    /** A phone set to simplified Chinese in China: the reset request names that language as a proper language tag. */
    @Test
    public void asksInTheDeviceLanguage() throws Exception {
        LoopbackService service = SignedIn.startService();
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        try {
            assertEquals("zh-Hans-CN", JsonRequestHelper.buildAcceptLanguageRequest(service.getUrl() + "/ResetPasswordJSON.action")
                    .build().header("Accept-Language"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void mailsTheUserAResetLink() throws Exception {
        LoopbackService service = SignedIn.startService();
        String email = SignedIn.USERNAME + "@loopback.example";
        int mailed = service.getResetMailCount(email);
        LandingActivityV7 landing = RegisterTest.loginPage(SignedIn.USERNAME);

        landing.getCurrentFragment().getView().findViewById(R.id.landing_reset_password).performClick();
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof ResetPasswordFragment
                && landing.getCurrentFragment().getView() != null);
        ResetPasswordFragment<?> reset = (ResetPasswordFragment<?>) landing.getCurrentFragment();
        View page = reset.getView();
        assertEquals(SignedIn.USERNAME, ((TextView) page.findViewById(R.id.email_edit_text)).getText().toString());
        page.findViewById(R.id.submit_input).performClick();

        SignedIn.runUntil(() -> service.getResetMailCount(email) > mailed && !reset.isAdded());
        assertEquals(mailed + 1, service.getResetMailCount(email));
        assertTrue(!reset.isAdded());
    }

    /** The service can't be reached when the user asks for the reset: the page stops its progress and shows its error. */
    @Test
    public void showsAnErrorWhenTheServiceCannotBeReached() throws Exception {
        LoopbackService service = SignedIn.startService();
        LandingActivityV7 landing = RegisterTest.loginPage(SignedIn.USERNAME);

        landing.getCurrentFragment().getView().findViewById(R.id.landing_reset_password).performClick();
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof ResetPasswordFragment
                && landing.getCurrentFragment().getView() != null);
        service.stop();
        landing.getCurrentFragment().getView().findViewById(R.id.submit_input).performClick();

        SignedIn.runUntil(() -> landing.isDialogShowing(1652));
        assertTrue("the reset error is shown", landing.isDialogShowing(1652));
        assertFalse("the progress is hidden", landing.isDialogShowing(1055));
    }
}
