package com.evernote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global2;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start, and no more: what Android does when the app's icon is tapped, under Robolectric
 * with the app's own manifest, Application and resources. It launches the manifest's launcher intent, lets the main
 * looper run the splash, agrees to privacy and goes on to the main page; with nobody signed in that page closes, so
 * it opens the sign-in screen, as the app's sign-in notices and links do, signs in the loopback service's user as a
 * person would and follows the app from there; last, it leaves the app and comes back (with the service's settings
 * for an account of the public-notes feed written in, as no configuration server is had), and opens the tabbed
 * shell. Each step prints the screen (activity, visible texts and buttons) and writes a PNG of it under
 * target/start/, drawn by Robolectric's native graphics. Run: {@code mvn -q -B test -Dtest=StartApp}.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int step;

    @Test
    public void start() throws Exception {
        SignedIn.startService();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = launch(agree(launch(launcher, 10)), 3);
        if (main.isFinishing()) {
            System.out.println("(nobody is signed in: the main page closes; the sign-in screen opens)");
            LandingActivityV7 landing = SignedIn.signIn(SignedIn.PASSWORD);
            show(landing);
            SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
            main = launch(agree(launch(shadowOf(landing).getNextStartedActivity(), 10)), 3);
        }
        // The person leaves the app and comes back. For an account of the public-notes feed with its home page on
        // (settings of the service's configuration center, which no server here hands out), the app's first trip to
        // the background (its lifecycle tracker's call when its last activity stops) fetches the user's profile,
        // whose name the headers greet the user with.
        RuntimeEnvironment.getApplication().getSharedPreferences(Global2.accountManager().getAccount().getUserId()
                + ".pref", Context.MODE_PRIVATE).edit().putBoolean("hasAccountFlag", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putBoolean("discovery_homepage_visible", true).commit();
        ((Evernote) RuntimeEnvironment.getApplication()).onAppPaused();
        run(() -> !DiscoveryUtils.getInstance().getNickname().isEmpty(), 3);
        // The tabbed shell, as the app opens it (RealTimeNoteDialog), on its home tab.
        Activity shell = launch(new Intent(main, MainActivity.class), 3);
        // A first-run hint lies over it; a tap closes it, as a person's would.
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        if (decor.getChildCount() > 1) {
            decor.getChildAt(decor.getChildCount() - 1)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            show(shell);
        }
    }

    /**
     * Starts the activity that the intent names and shows it; runs the main looper until it starts another or asks for
     * privacy consent, or the seconds pass.
     */
    private Activity launch(Intent intent, int seconds) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing(),
                seconds);
        show(activity);
        return activity;
    }

    /** Agrees to privacy when the screen asks; returns the activity that the screen starts next. */
    private Intent agree(Activity activity) throws Exception {
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof PrivacyDialog && privacy.isShowing()) {
            show(privacy.getClass().getSimpleName() + " over " + activity.getClass().getSimpleName(),
                    privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.privacy_dialog_agree).performClick();
            run(() -> shadowOf(activity).peekNextStartedActivity() != null, 3);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the main looper's clock run, as time passes, until the condition holds or the seconds pass. */
    private static void run(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""),
                activity.getWindow().getDecorView());
    }

    /** Prints the screen's visible texts and buttons and writes its picture. */
    private void show(String title, View root) throws Exception {
        String file = "target/start/" + (++step) + ".png";
        System.out.println("== " + step + ". " + title + "  [" + file + "]");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/start").mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println((view instanceof Button || view.isClickable() ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
