/*
 * Exercises a space's manage screen in three tests: leaving the space, showing its name when
 * opened, and keeping that name after a sync event. Each test creates its own space through the
 * workspace DAO, using a nanoTime-suffixed name, and builds the activities directly. The leave
 * test replays the intent that the detail screen started, and later hands the manage screen's
 * result back to it. That test also starts a loopback service and registers the space there, so
 * membership can be checked on the service afterwards.
 */
package com.evernote.ui.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.SyncEvent;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment;
import com.evernote.ui.workspace.manage.ManageWorkspaceActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.model.WorkspaceJoinPolicy;
import loopback.LoopbackService;

/** Spaces: leaving a space from its manage screen (the detail screen's menu) leaves it on the service and here. */
@RunWith(AppTestRunner.class)
public class LeaveWorkspaceTest {

    @Test
    public void leftSpaceIsGoneOnTheServiceAndLocally() throws Exception {
        SignedIn.signedIn();
        LoopbackService service = SignedIn.startService();
        Account account = Global2.accountManager().getAccount();
        String name = "Leave " + System.nanoTime();
        // blockingGet waits for the creation to complete, so the guid exists locally before the
        // service is told about it.
        String guid = account.workspaceDao().createWorkspaceWithNotebook(name, name, WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getWorkspace().getGuid();
        service.addWorkspace(guid);

        WorkspaceDetailActivity detail = Robolectric.buildActivity(WorkspaceDetailActivity.class,
                WorkspaceDetailFragment.Companion.createIntent(account, guid, name)).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The menu is filled in after the screen loads, so the test waits for the manage item
        // before using it.
        SignedIn.runUntil(() -> toolbar.getMenu().findItem(R.id.manage_space) != null);
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        toolbar.getMenu().performIdentifierAction(R.id.manage_space, 0);
        // Read as a for-result start, so the same intent can later be passed to receiveResult on
        // the detail screen.
        ShadowActivity.IntentForResult manageIntent = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ManageWorkspaceActivity.class.getName(), manageIntent.intent.getComponent().getClassName());

        // Built from the exact intent the detail screen started, so the manage screen gets
        // whatever extras it put there.
        ManageWorkspaceActivity manage = Robolectric.buildActivity(ManageWorkspaceActivity.class, manageIntent.intent)
                .setup().get();
        manage.findViewById(R.id.leave_space).performClick();
        // the leaving dialog asks the service, then hands its result to the manage screen, which closes
        SignedIn.runUntil(manage::isFinishing);

        // Leaving must take effect in two places: on the loopback service, and in the local
        // workspaces table checked next.
        assertFalse(service.isWorkspaceMember(guid));
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("workspaces", new String[]{"guid"}, "guid=?", new String[]{guid}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // the manage screen's result closes the space's detail screen
        shadowOf(detail).receiveResult(manageIntent.intent, shadowOf(manage).getResultCode(),
                shadowOf(manage).getResultIntent());
        // Checked after receiveResult, because the detail screen closes in response to the manage
        // screen's result.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void manageScreenOpensWithTheSpacesName() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Manage " + System.nanoTime();
        String guid = account.workspaceDao().createWorkspaceWithNotebook(name, name, WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getWorkspace().getGuid();

        ManageWorkspaceActivity manage = Robolectric.buildActivity(ManageWorkspaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageWorkspaceActivity.class)
                        .putExtra("EXTRA_WORKSPACE_GUID", guid)).setup().get();
        TextView title = manage.findViewById(R.id.title);
        // The name is loaded asynchronously, so the test waits until the title shows it.
        SignedIn.runUntil(() -> name.equals(title.getText().toString()));
        // the first loaded state fills in the name and lets it be edited
        assertEquals(name, title.getText().toString());
        // Enabled shows that the title can be edited once the first state has loaded.
        assertTrue(title.isEnabled());
    }

    @Test
    public void manageScreenKeepsItsSpaceWhenSyncUploadsAnother() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Mine " + System.nanoTime();
        String guid = account.workspaceDao().createWorkspaceWithNotebook(name, name, WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getWorkspace().getGuid();
        // This second space's guid is used below as the new guid in the upload event.
        String other = account.workspaceDao().createWorkspaceWithNotebook("Other", "Other", WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getWorkspace().getGuid();

        ManageWorkspaceActivity manage = Robolectric.buildActivity(ManageWorkspaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageWorkspaceActivity.class)
                        .putExtra("EXTRA_WORKSPACE_GUID", guid)).setup().get();
        TextView title = manage.findViewById(R.id.title);
        SignedIn.runUntil(() -> name.equals(title.getText().toString()));
        // sync uploads another space, which the service gives a new guid
        Global2.syncEventSender().postSyncEvent(new SyncEvent.WorkspaceUploadedEvent(account, "local-other", other));
        // Idling delivers the event to the manage screen before the title is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, title.getText().toString());
    }
}
