package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.obnevio.oldEverTask.R;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** "Forgot password" on the login page: the service mails the user a reset link. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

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
}
