/*
 * Checks that the member row on a space's detail screen opens the members screen. That screen must
 * list the added member with the privilege the membership gives. The test adds one membership
 * through the workspace DAO, with a numeric member id, and clicks the first child of the detail
 * screen's member row. It then builds the members activity from the started intent. The find
 * helper matches on contained text, so the id can be found inside longer labels.
 */
package com.evernote.ui.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment;
import com.evernote.ui.workspace.members.WorkspaceMembersActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import app.model.MembershipPrivilege;
import app.model.WorkspaceJoinPolicy;
import app.sharing2.RecipientType;
import app.sync.model.WorkspaceMembershipModel;

/** Spaces: the member row of a space's detail screen opens its member screen, which lists the space's members. */
@RunWith(AppTestRunner.class)
public class WorkspaceMembersTest {

    @Test
    public void memberRowOpensTheListOfMembers() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Members " + System.nanoTime();
        String guid = account.workspaceDao().createWorkspaceWithNotebook(name, name, WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getWorkspace().getGuid();
        // Gives a member id from 1000 to 100999; for example, a nanoTime ending in 12345 gives
        // 12345 + 1000 = 13345.
        long member = System.nanoTime() % 100000 + 1000;
        // blockingAwait makes sure the membership, with privilege EDIT_AND_MANAGE and the
        // account's id in both id slots, is stored before the detail screen loads.
        account.workspaceDao().updateNotebooks(guid, Collections.singletonList(new WorkspaceMembershipModel(guid,
                RecipientType.USER, member, account.getId(), account.getId(), null, null, MembershipPrivilege.EDIT_AND_MANAGE)))
                .blockingAwait();

        WorkspaceDetailActivity detail = Robolectric.buildActivity(WorkspaceDetailActivity.class,
                WorkspaceDetailFragment.Companion.createIntent(account, guid, name)).setup().get();
        ViewGroup members = detail.findViewById(R.id.users_on_space);
        // The test waits until the member row holds more than one child view before clicking its
        // first child.
        SignedIn.runUntil(() -> members.getChildCount() > 1);
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        members.getChildAt(0).performClick();
        // peek waits without taking the intent off the queue; get then takes it.
        SignedIn.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(WorkspaceMembersActivity.class.getName(), open.getComponent().getClassName());

        WorkspaceMembersActivity list = Robolectric.buildActivity(WorkspaceMembersActivity.class, open).setup().get();
        // Matched by containment, because the member's decimal id may sit inside longer text.
        SignedIn.runUntil(() -> find(list.getWindow().getDecorView(), String.valueOf(member)) != null);
        assertTrue(find(list.getWindow().getDecorView(), String.valueOf(member)) != null);
        // with the privilege that the space gives the member
        assertEquals(MembershipPrivilege.EDIT_AND_MANAGE.getValue() - 1,
                ((Spinner) list.findViewById(R.id.permissions_spinner)).getSelectedItemPosition());
    }

    /**
     * Same depth-first walk as an exact-match search, but it accepts any TextView whose text
     * contains the given text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
