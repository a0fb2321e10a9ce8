/*
 * Covers sending feedback and reading it as an administrator. send opens the feedback page from
 * the side menu, types the message and presses send without waiting, so each test waits for what
 * it expects. One test checks that an empty message sends nothing, one that an administrator finds
 * the sender's message by name or email and opens it, and one that a customer gets a 403 message
 * instead of the list.
 */
package com.albeto.easytrading;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import server.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

    FragmentFeedBack send(String text) {
        openMenu(MainActivity.PAGE_FEEDBACK);
        FragmentFeedBack feedBack = page(MainActivity.PAGE_FEEDBACK);
        ((EditText) feedBack.getView().findViewById(R.id.ed_mess)).setText(text);
        feedBack.btnSend.performClick();
        return feedBack;
    }

    @Test
    public void emptyMessageSendsNothing() {
        signIn(register("Dinh Hoa", "secret1"), "secret1");
        FragmentFeedBack feedBack = send("");
        // Idling once is enough here: no dialog and a hidden spinner mean no request was made.
        idle();
        assertNull(lastDialogMessage());
        assertEquals(View.GONE, feedBack.getView().findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void adminSeesFeedbackWithTheSenderFindsItBySearchAndOpensIt() {
        // Part of a fresh phone number keeps the name unique on the shared server.
        String name = "Kieu Lan " + newPhone().substring(5);
        String sender = register(name, "secret1");
        signIn(sender, "secret1");
        send("The chart is slow");
        waitFor("the reply dialog", () -> lastDialogMessage() != null);
        assertTrue(lastDialogMessage(), lastDialogMessage().contains("\u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi th\u00e0nh c\u00f4ng"));
        activity.signOut();

        String admin = register("Quan Tri", "secret1");
        // A second account is made administrator by a role with no end date, rather than signing
        // in as the built-in administrator.
        server().findAccount(admin).roles.put(BackEnd.ADMIN, null);
        signIn(admin, "secret1");
        openMenu(MainActivity.PAGE_READ_FEEDBACK);
        FragmentAdFeedBackView list = page(MainActivity.PAGE_READ_FEEDBACK);
        waitFor("the list", () -> list.adapter.getCount() > 0);

        activity.mRightToolbarButton.performClick();
        assertEquals(View.VISIBLE, list.editsearch.getVisibility());
        // An upper-cased name still matches, and the count is checked without waiting, so this
        // search filters at once and ignores case.
        list.editsearch.setText(name.toUpperCase());
        assertEquals(1, list.adapter.getCount());
        View row = list.adapter.getView(0, null, list.mListView);
        assertEquals("The chart is slow", ((TextView) row.findViewById(R.id.txtUserName)).getText().toString());
        // The row shows the sender's name, then " | ", then the account's id on the server.
        assertEquals(name + " | " + server().findAccount(sender).id,
                ((TextView) row.findViewById(R.id.txtUserPhone)).getText().toString());
        assertEquals("Kh\u00e1ch v\u00e3ng lai", ((TextView) row.findViewById(R.id.txtUserGuest)).getText().toString());

        // The search also matches the sender's email. The row built before it is still clicked,
        // because both searches leave the same single entry at position 0.
        list.editsearch.setText(sender + "@example");
        assertEquals(1, list.adapter.getCount());
        row.performClick();
        idle();
        assertEquals(MainActivity.PAGE_FEEDBACK_INFO, activity.viewPager.getCurrentItem());
        FragmentFeedBackInfo info = page(MainActivity.PAGE_FEEDBACK_INFO);
        assertEquals(name, info.tvUserName.getText().toString());
        assertEquals(sender + "@example.com", info.tvUserEmail.getText().toString());
        assertEquals(sender, info.tvUserPhone.getText().toString());
        assertEquals("The chart is slow", info.tvMess.getText().toString());
    }

    @Test
    public void customerHasNoMenuEntryAndGetsNoList() {
        signIn(register("Lam Oanh", "secret1"), "secret1");
        assertFalse(activity.menuPages.contains(MainActivity.PAGE_READ_FEEDBACK));
        // There is no menu entry, so the page is opened directly to check that the server refuses
        // the list.
        activity.changePage(MainActivity.PAGE_READ_FEEDBACK);
        FragmentAdFeedBackView list = page(MainActivity.PAGE_READ_FEEDBACK);
        waitFor("the error dialog", () -> lastDialogMessage() != null);
        assertTrue(lastDialogMessage(), lastDialogMessage().contains("403"));
        assertEquals(0, list.adapter.getCount());
    }
}
