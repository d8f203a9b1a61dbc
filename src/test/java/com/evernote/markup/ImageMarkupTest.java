package com.evernote.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The markup screen as the note's image gallery opens it (GalleryFragment.handleDaltetro): a pen stroke drawn on the
 * image and saved is written to the output file as the annotated image, and handed back as the resource for the note.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMarkupTest {

    @Test
    public void drawnStrokeIsSavedIntoTheAnnotatedImage() throws Exception {
        SignedIn.signedIn();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "photo.png");
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(dir, "marked.png");
        Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
        intent.setClass(RuntimeEnvironment.getApplication(), ImageMarkupActivity.class);
        Global2.accountManager().putAccountInIntent(intent, Global2.accountManager().getAccount());
        intent.setDataAndType(Uri.fromFile(source), "image/*");
        intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", Uri.fromFile(output));
        ImageMarkupActivity activity = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loading);
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return loading.getVisibility() == View.GONE;
        });

        View canvas = activity.findViewById(R.id.daltetro_view);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 20, 100 + i * 10, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return activity.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DraftResource resource = new DraftResource(new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("RESOURCE")));
        assertEquals(Uri.fromFile(output), resource.getUri());
        assertEquals("type:image", resource.appData.getString("evernote.markup"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        int ink = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                if (saved.getPixel(x, y) != Color.WHITE) {
                    ink++;
                }
            }
        }
        assertTrue("ink pixels: " + ink, ink > 1000);
    }
}
