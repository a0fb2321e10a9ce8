/*
 * Exercises the administrator's user pages through the UI against the in-process back end set up
 * by AppTest. findUser loads the users page, switches it to all users and types a name into its
 * search box, and openUser also signs the administrator in and clicks the single match to reach
 * the user's page. The tests act on that page (VIP end date, Expert1 role, demo flag) and then
 * check the server's Account directly. One test checks that a plain customer gets a 403 message
 * instead of a list. Each test registers its own account, with a fresh phone number in the name,
 * so searches match only that account even though all tests share one server.
 */
package com.albeto.easytrading;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;

import server.Account;
import server.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdminTest extends AppTest {

    /** Opens the users page, picks the "all users" segment and searches for the name. */
    FragmentUsersManagement findUser(String name) {
        openMenu(MainActivity.PAGE_USERS);
        FragmentUsersManagement users = page(MainActivity.PAGE_USERS);
        // The spinner going to GONE is the sign that the page's request, which runs off the main
        // thread, has replied.
        waitFor("the first list", () -> users.progress.getVisibility() == View.GONE);
        // The all-users segment starts a second load, so the wait below makes the search act on
        // the finished list.
        activity.findViewById(R.id.btnUsersAll).performClick();
        waitFor("all users", () -> users.progress.getVisibility() == View.GONE);
        activity.mRightToolbarButton.performClick();
        // Callers check the adapter's count right after this without waiting, so the search is
        // expected to filter the list at once.
        users.editsearch.setText(name);
        return users;
    }

    /**
     * Builds a fresh row view for the position, with no view to reuse, and reads the text of its
     * child with the given id.
     */
    static String cell(FragmentUsersManagement users, int row, int id) {
        return ((TextView) users.adapter.getView(row, null, users.mListView).findViewById(id)).getText().toString();
    }

    /** Signs the administrator in and opens the user's page from the list. */
    FragmentUserInfo openUser(String name) {
        signIn(ADMIN, ADMIN_PASSWORD);
        FragmentUsersManagement users = findUser(name);
        // Exactly one match is required so that row 0 is this user.
        assertEquals(1, users.adapter.getCount());
        users.adapter.getView(0, null, users.mListView).performClick();
        // The click is expected to switch pages at once, without a wait.
        assertEquals(MainActivity.PAGE_USER_INFO, activity.viewPager.getCurrentItem());
        return page(MainActivity.PAGE_USER_INFO);
    }

    @Test
    public void adminListsUsersAndFindsOneBySearch() {
        String name = "Tim Kiem " + newPhone();
        String login = register(name, "secret1");
        signIn(ADMIN, ADMIN_PASSWORD);
        FragmentUsersManagement users = findUser(name);
        assertEquals(1, users.adapter.getCount());
        assertEquals("1. " + name, cell(users, 0, R.id.txtUserName));
        // The expected text is the email, then " | ", then the login, matching what register gives
        // the server.
        assertEquals(login + "@example.com | " + login, cell(users, 0, R.id.txtUserPhone));
        assertEquals("Kh\u00e1ch v\u00e3ng lai", cell(users, 0, R.id.txtUserGuest));

        // Clearing the search brings back the whole list, which also holds the administrator and
        // other tests' accounts, so it has more than one row.
        users.editsearch.setText("");
        assertTrue(users.adapter.getCount() > 1);
    }

    @Test
    public void vipWithAnEndDateSeesTheVipCornerUntilTheDatePasses() {
        String name = "Khach Vip " + newPhone();
        String login = register(name, "secret1");
        FragmentUserInfo info = openUser(name);
        LocalDate end = LocalDate.now().plusDays(10);
        info.tvUserVipAdd.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 to 11, so a date in March (month value 3) is passed as 2.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reference is taken before the wait and read after it, so the check relies on the
        // grant showing through this same Account object.
        Account account = server().findAccount(login);
        waitFor("the VIP grant", () -> info.progress.getVisibility() == View.GONE);
        // The server stores the VIP end as the start of the chosen day.
        assertEquals(end.atStartOfDay(), account.roles.get(BackEnd.VIP));

        activity.signOut();
        signIn(login, "secret1");
        assertEquals("Kh\u00e1ch h\u00e0ng VIP", activity.menuUserRole.getText().toString());
        // The fragment is fetched before opening so the wait can watch its spinner; no dialog
        // afterwards means the load raised no error.
        FragmentMarketOverview vipCorner = page(24);
        openMenu(24);
        waitFor("the VIP corner", () -> vipCorner.progress.getVisibility() == View.GONE);
        assertNull(lastDialogMessage());

        // Moving the server's clock to the stored end itself already denies access, so the end
        // moment is not itself covered by the grant.
        server().setNow(end.atStartOfDay());
        try {
            openMenu(24);
            waitFor("the no-permission message", () -> lastDialogMessage() != null);
            assertTrue(lastDialogMessage(), lastDialogMessage().contains("403"));
        } finally {
            // The server is shared by every test in the run, so its real clock is restored even if
            // the checks above fail.
            server().setClock(Clock.systemDefaultZone());
        }
    }

    @Test
    public void adminGrantsAndRemovesExpert1() {
        String name = "Chuyen Gia " + newPhone();
        Account account = server().findAccount(register(name, "secret1"));
        FragmentUserInfo info = openUser(name);
        info.tvExpert1Add.performClick();
        // The label changing to the granted text is the sign that the server replied.
        waitFor("the grant", () -> info.tvExpert1DateEnd.getText().toString().equals("\u0110\u00e3 \u0111\u01b0\u1ee3c c\u1ea5p quy\u1ec1n."));
        assertTrue(server().hasRole(account, "Expert1"));

        info.tvExpert1Delete.performClick();
        waitFor("the removal", () -> info.tvExpert1DateEnd.getText().toString().equals("Ch\u01b0a \u0111\u01b0\u1ee3c c\u1ea5p quy\u1ec1n."));
        assertFalse(server().hasRole(account, "Expert1"));
    }

    @Test
    public void adminMarksADemoAccountAndTheListShowsIt() {
        String name = "Quan He " + newPhone();
        Account account = server().findAccount(register(name, "secret1"));
        FragmentUserInfo info = openUser(name);
        // The checkbox asks for confirmation first; the positive button confirms.
        info.checkBoxDemoCustomer.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the server's own flag, since the page shows nothing to wait on.
        waitFor("the demo flag", () -> account.demo);

        // Reloading the list is what shows the new flag, as a suffix after " | " in the guest
        // cell.
        FragmentUsersManagement users = findUser(name);
        assertEquals("Kh\u00e1ch v\u00e3ng lai | QUAN H\u1ec6", cell(users, 0, R.id.txtUserGuest));
    }

    @Test
    public void nonAdminGetsNoUserList() {
        signIn(register("Khong Quyen", "secret1"), "secret1");
        // The users page is absent from a customer's menu, so it is opened directly to check that
        // the server also refuses it.
        assertFalse(activity.menuPages.contains(MainActivity.PAGE_USERS));
        activity.openMenuPage(MainActivity.PAGE_USERS);
        waitFor("the page's message", () -> lastDialogMessage() != null);
        assertTrue(lastDialogMessage(), lastDialogMessage().startsWith("M\u00e3 l\u1ed7i: 403"));
        FragmentUsersManagement users = page(MainActivity.PAGE_USERS);
        // After the refusal the list stays empty.
        assertEquals(0, users.adapter.getCount());
    }
}
