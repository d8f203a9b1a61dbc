/*
 * Robolectric tests of the OCR flow from a picked image to recognised text. The first test signs
 * in and seeds a default notebook. It then launches the main screen with the widget's OCR intent
 * and answers its album request with a drawn PNG. Next it waits for the recognition list, selects
 * the row and saves, and polls the database until a note holding an image resource has ENML with
 * the media tag and the text. The second test puts a missing file ahead of a real one and checks
 * that the second row is still recognised. Both tests share page for the image and recognisedRow
 * for waiting on rows.
 */
package app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.oldEverTask.R;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The widget's OCR action: the picked image is recognised by the service and the picked result is saved as a note
 * with the image and its text.
 */
@RunWith(AppTestRunner.class)
public class OcrTest {

    @Test
    public void widgetOcrSavesTheRecognisedTextInANote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The row is inserted directly and then made the default notebook, so the saved note has a
        // notebook to go into. Only guid and name are bound; usn is 1 and the other columns are 0.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        File image = page();

        // The widget's action opens the tabbed shell, which asks for pictures (no camera here: the album).
        Intent widget = new Intent("com.evernote.widget.action.WIDGET_OCR").putExtra("extra_from_widget_ocr", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, widget).setup().get();
        // Runs the work queued on the main thread during launch, so the album request has been
        // started before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        AlbumFile picked = new AlbumFile();
        picked.setPath(image.getPath());
        ArrayList<AlbumFile> checked = new ArrayList<>();
        checked.add(picked);
        // Returns the picked image under the extra the shell reads for checked images, as a list
        // of one AlbumFile with its path.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked));

        // With quota left the list screen recognises the picture.
        Intent[] next = new Intent[1];
        // Each call takes the next started intent off the queue, so other launches are passed over
        // until the list screen turns up. The one-element array lets the lambda hand that intent
        // out.
        SignedIn.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && OcrIdentifyListActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The captured intent is not started on its own here, so the list screen is built from it
        // by hand.
        OcrIdentifyListActivity list = Robolectric.buildActivity(OcrIdentifyListActivity.class, next[0]).setup().get();
        RecyclerView rows = list.findViewById(R.id.ocr_identify_list);
        View row = recognisedRow(rows, 0);
        assertTrue(((TextView) row.findViewById(R.id.ocr_text)).getText().toString().contains("Quarterly garden plan"));

        // Picking the row and saving makes a note with the picture and its text.
        row.findViewById(R.id.ocr_checkbox_select).performClick();
        list.findViewById(R.id.btn_save_to_note).performClick();
        String[] enml = new String[1];
        SignedIn.runUntil(() -> {
            // Moves the main looper 10 ms forward on each poll, so timed work from the save can
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Joins notes to their resources and takes the newest note that has a PNG attached;
            // until one exists, the poll returns false and tries again.
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT n.guid FROM notes n JOIN resources r ON r.note_guid = n.guid WHERE r.mime = 'image/png'"
                            + " ORDER BY n.created DESC", null)) {
                if (!c.moveToFirst()) {
                    return false;
                }
                enml[0] = new String(Files.readAllBytes(new File(account.getLocalStore().getNotePath2(c.getString(0), false, false),
                        "content.enml").toPath()), StandardCharsets.UTF_8);
                return true;
            } catch (Exception e) {
                // A query or file error fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
        });
        // The ENML is passed as the message, so a failure shows what was saved.
        assertTrue(enml[0], enml[0].contains("<en-media") && enml[0].contains("Quarterly garden plan"));
    }

    /** A picture of one line of text, as a PNG in the cache. */
    private static File page() throws Exception {
        // The fixed name means each call writes over the same file in the cache.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        // A white 900×160 canvas with the line drawn in black 56-point sans-serif at x 30 and
        // baseline y 100, large and plain enough to be recognised.
        BufferedImage page = new BufferedImage(900, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 900, 160);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
        graphics.drawString("Quarterly garden plan", 30, 100);
        graphics.dispose();
        ImageIO.write(page, "png", image);
        return image;
    }

    /** A picked picture that cannot be read is reported, and the pictures after it are still recognised. */
    @Test
    public void unreadablePictureDoesNotStopTheRest() throws Exception {
        SignedIn.signedIn();
        ArrayList<String> paths = new ArrayList<>();
        // This file is never written, so row 0 cannot be read. Recognised text in row 1 shows the
        // list went on after it.
        paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        paths.add(page().getPath());
        OcrIdentifyListActivity list = Robolectric.buildActivity(OcrIdentifyListActivity.class,
                new Intent().putStringArrayListExtra("EXTRA_OCR_IMGS", paths)).setup().get();
        RecyclerView rows = list.findViewById(R.id.ocr_identify_list);
        View row = recognisedRow(rows, 1);
        assertTrue(row != null && ((TextView) row.findViewById(R.id.ocr_text)).getText().toString().contains("Quarterly garden plan"));
    }

    /** Lays the list out until row n shows recognised text, and returns that row (null if it never does). */
    private static View recognisedRow(RecyclerView rows, int n) throws InterruptedException {
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The list has no real window, so it is measured and laid out at 1080×1920; without a
            // layout, getChildAt returns no rows.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            View row = rows.getChildAt(n);
            return row != null && ((TextView) row.findViewById(R.id.ocr_text)).getText().length() > 0;
        });
        return rows.getChildAt(n);
    }
}
