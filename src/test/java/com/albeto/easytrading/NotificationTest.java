/*
 * Tests receiver groups, sending a notification to a group and reading one's notifications. answer
 * types into the latest dialog's first text box and presses a button. addGroup adds a group
 * through the groups page's toolbar button, and group finds a group's row by name. addMember opens
 * a new group and adds a user by picking them on the users page. Sent notifications are checked in
 * the list of messages received by the push hub that AppTest starts, and the member and another
 * user then sign in to see their own lists. Group and user names carry fresh phone numbers so they
 * are unique on the shared server.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import server.PushHub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends AppTest {

    /** Types into the open dialog's text box and presses the button. */
    static void answer(String text, int button) {
        // The latest dialog is cast to the support AlertDialog, so another dialog type fails here.
        // A null text presses the button without typing, as for confirmations.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            editText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(button).performClick();
    }

    /**
     * Depth-first search returning the first EditText, or null; the loop's test also stops at once
     * for a view that is not a ViewGroup.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    FragmentReceiverGroup openGroups() {
        openMenu(MainActivity.PAGE_RECEIVER_GROUPS);
        FragmentReceiverGroup groups = page(MainActivity.PAGE_RECEIVER_GROUPS);
        waitFor("the groups", () -> groups.progress.getVisibility() == View.GONE);
        return groups;
    }

    /** The group's row on the groups page, or null. */
    static View group(FragmentReceiverGroup groups, String name) {
        // Looks the name up in the page's backing list and builds the row for that index, so list
        // and adapter positions must match.
        for (int i = 0; i < groups.cellItem.size(); i++) {
            if (groups.cellItem.get(i).getName().equals(name)) {
                return groups.adapter.getView(i, null, groups.mListView);
            }
        }
        return null;
    }

    FragmentReceiverGroup addGroup(String name) {
        FragmentReceiverGroup groups = openGroups();
        // On this page the toolbar's right button is the one that adds a group.
        assertEquals(View.VISIBLE, activity.mRightToolbarButton.getVisibility());
        activity.mRightToolbarButton.performClick();
        answer(name, DialogInterface.BUTTON_POSITIVE);
        waitFor("the new group", () -> group(groups, name) != null);
        return groups;
    }

    /** Opens the group and adds the user through the users page, as the "+" of the group's page does. */
    FragmentListUserReceiverGroup addMember(String group, String name, String login) {
        // The groups page comes back from addGroup; clicking the row opens the group's own page
        // after the looper runs.
        group(addGroup(group), group).performClick();
        idle();
        assertEquals(MainActivity.PAGE_GROUP_USERS, activity.viewPager.getCurrentItem());
        // From a group's page the toolbar button opens the users page for picking; the all-users
        // and search steps then match AdminTest.findUser.
        activity.mRightToolbarButton.performClick();
        FragmentUsersManagement users = page(MainActivity.PAGE_USERS);
        waitFor("the users", () -> users.progress.getVisibility() == View.GONE);
        activity.findViewById(R.id.btnUsersAll).performClick();
        waitFor("all users", () -> users.progress.getVisibility() == View.GONE);
        activity.mRightToolbarButton.performClick();
        users.editsearch.setText(name);
        // In this mode clicking a user adds them to the group and returns to the group's page,
        // which the wait below checks along with the single member.
        users.adapter.getView(0, null, users.mListView).performClick();
        FragmentListUserReceiverGroup members = page(MainActivity.PAGE_GROUP_USERS);
        waitFor("the group's page", () -> activity.viewPager.getCurrentItem() == MainActivity.PAGE_GROUP_USERS
                && members.userItem.size() == 1);
        assertEquals(login, members.userItem.get(0).getUserLogin());
        return members;
    }

    @Test
    public void adminCreatesRenamesAndDeletesAGroup() {
        String name = "Nhom " + newPhone(), renamed = "Doi Ten " + newPhone();
        signIn(ADMIN, ADMIN_PASSWORD);
        FragmentReceiverGroup groups = addGroup(name);

        // The row's edit button opens a rename dialog whose text box takes the new name.
        group(groups, name).findViewById(R.id.btnEdit).performClick();
        answer(renamed, DialogInterface.BUTTON_POSITIVE);
        waitFor("the new name", () -> group(groups, renamed) != null);
        assertNull(group(groups, name));

        group(groups, renamed).findViewById(R.id.btnRemove).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // Waits for the spinner as well, so the removal's reply has fully arrived before the next
        // page opens.
        waitFor("the removal", () -> group(groups, renamed) == null && groups.progress.getVisibility() == View.GONE);

        // the notifications page's search icon does not keep the groups page's "add group"
        int dialogs = ShadowDialog.getShownDialogs().size();
        openMenu(MainActivity.PAGE_NOTIFICATIONS);
        activity.mRightToolbarButton.performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adminAddsAUserToAGroupAndRemovesThem() {
        String name = "Thanh Vien " + newPhone(), group = "Nhom " + newPhone();
        String login = register(name, "secret1");
        signIn(ADMIN, ADMIN_PASSWORD);
        FragmentListUserReceiverGroup members = addMember(group, name, login);

        // Clicking a member opens a dialog whose negative button removes them from the group.
        members.adapter.getView(0, null, members.mListView).performClick();
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        waitFor("the removal", () -> members.userItem.isEmpty() && members.progress.getVisibility() == View.GONE);
        FragmentReceiverGroup groups = openGroups();
        // Once the group is empty its dateLabel is expected to show no text.
        assertEquals("", ((TextView) group(groups, group).findViewById(R.id.dateLabel)).getText().toString());
    }

    @Test
    public void aGroupMemberButNotAnotherUserGetsTheMessageAndOpensIt() {
        String name = "Nguoi Nhan " + newPhone(), group = "Nhom " + newPhone();
        String member = register(name, "secret1"), other = register("Nguoi Khac", "secret1");
        signIn(ADMIN, ADMIN_PASSWORD);
        addMember(group, name, member);

        openMenu(MainActivity.PAGE_SEND_NOTIFICATION);
        FragmentNotification send = page(MainActivity.PAGE_SEND_NOTIFICATION);
        waitFor("the groups", () -> send.m_ItemAdd.size() > 4 && send.progress.getVisibility() == View.GONE);
        ListView choices = (ListView) send.root.findViewById(R.id.listGroupChosse);
        // Clicking a choice moves that group into m_ItemSend; exactly one target must be chosen.
        for (int i = 0; i < send.m_ItemAdd.size(); i++) {
            if (send.m_ItemAdd.get(i).getName().equals(group)) {
                choices.getAdapter().getView(i, null, choices).performClick();
            }
        }
        assertEquals(1, send.m_ItemSend.size());
        ((EditText) send.root.findViewById(R.id.editTextNotificationMessage)).setText("SmartVN30: danh m\u1ee5c m\u1edbi");
        // The count before sending lets the wait look only at new messages: with 5 already
        // received it waits for 7.
        int before = hub.received.size();
        send.btnSendNotification.performClick();
        waitFor("the push service", () -> hub.received.size() == before + 2);
        for (PushHub.Message message : hub.received.subList(before, before + 2)) {
            // Each of the two messages is tagged with the member's login, which is how only that
            // user receives it.
            assertEquals(member, message.tags);
            assertTrue(message.body, message.body.contains("SmartVN30: danh m\u1ee5c m\u1edbi"));
        }

        activity.signOut();
        signIn(member, "secret1");
        FragmentNotificationInfo notifications = open();
        assertEquals(1, notifications.notificationItem.size());
        // The notification's title is the message text before the colon.
        assertEquals("SmartVN30", notifications.notificationItem.get(0).getTitle());
        notifications.adapter.getView(0, null, notifications.mListView).performClick();
        // Clicking the notification opens the page named by its title.
        assertEquals(MainActivity.PAGE_SMART_VN30, activity.viewPager.getCurrentItem());

        activity.signOut();
        signIn(other, "secret1");
        // The other user was never in the group, so their list is empty.
        assertEquals(0, open().notificationItem.size());
    }

    FragmentNotificationInfo open() {
        openMenu(MainActivity.PAGE_NOTIFICATIONS);
        FragmentNotificationInfo notifications = page(MainActivity.PAGE_NOTIFICATIONS);
        waitFor("the notifications", () -> notifications.progress.getVisibility() == View.GONE);
        return notifications;
    }

    @Test
    public void theSearchIconFiltersMyNotificationsByTitle() {
        String login = register("Tim Kiem", "secret1");
        signIn(ADMIN, ADMIN_PASSWORD);
        // The callbacks run off the main thread, so an AtomicInteger counts them; sending through
        // asyncT skips the send page.
        AtomicInteger sent = new AtomicInteger();
        for (String title : new String[]{"Lich Hop", "Bao Cao", "Tin Nhanh"}) {
            activity.asyncT.postNotification(title + ": tin moi", login, (code, result, error) -> sent.incrementAndGet());
        }
        waitFor("the notifications sent", () -> sent.get() == 3);
        activity.signOut();
        signIn(login, "secret1");
        FragmentNotificationInfo notifications = open();
        assertEquals(3, notifications.adapter.getCount());

        activity.mRightToolbarButton.performClick();
        assertEquals(View.VISIBLE, notifications.editsearch.getVisibility());
        // The search ignores case and filters at once: "cAO" matches only "Bao Cao" among the
        // three titles.
        notifications.editsearch.setText("cAO");
        assertEquals(1, notifications.adapter.getCount());
        assertEquals("Bao Cao", ((TextView) notifications.adapter.getView(0, null, notifications.mListView)
                .findViewById(R.id.txtTitle)).getText().toString());
        // Cancel restores all three rows and shows the toolbar button again.
        notifications.btnCancel.performClick();
        assertEquals(3, notifications.adapter.getCount());
        assertEquals(View.VISIBLE, activity.mRightToolbarButton.getVisibility());
    }

    @Test
    public void aNotificationOpenedBeforeSignInIsShownAfterIt() {
        String login = register("Mo Sau", "secret1");
        // A notification text set before sign-in is expected to be handled after it: the field is
        // cleared and the page named by its title opens.
        activity.strResultNotification = "Smart T365: khuy\u1ebfn ngh\u1ecb m\u1edbi";
        signIn(login, "secret1");
        waitFor("the notification's page", () -> activity.strResultNotification == null);
        assertEquals(MainActivity.PAGE_SMART_T365, activity.viewPager.getCurrentItem());
    }
}
