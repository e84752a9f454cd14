/*
 * Signs in with prepared custom data, opens a history screen and reads its rows through the
 * adapter. The checks cover newest-first order, the texts each screen puts in a row, the "none"
 * text for absent, empty or non-JSON data, the dialog that a message row opens, and the views that
 * finish each screen.
 */
package com.hello.hellochat.activities;

import static com.hello.hellochat.TestUser.hoursAgo;
import static com.hello.hellochat.TestUser.open;
import static com.hello.hellochat.TestUser.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.TestUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Both history screens list the stored entries, show "none" or close; a message opens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    /** The texts of each row's text views, joined with "|". */
    static String rows(Activity activity, int listId, int... textIds) {
        ListView list = activity.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        // Each row comes from getView with no recycled view, so every adapter item is covered,
        // even one not laid out, and every text is followed by "|".
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int textId : textIds) {
                rows.append(((TextView) row.findViewById(textId)).getText()).append('|');
            }
        }
        return rows.toString();
    }

    @Test
    public void conversationsAreListedNewestFirst() {
        // The entries are stored oldest first (7, then 8); the list must show them in the reverse
        // order.
        String older = hoursAgo(30), newer = hoursAgo(1);
        signIn(1, "{\"user_point\":\"P120\",\"user_lastconversation\":\"7." + older + ".Ann,8." + newer + ".Bo\"}");
        LastConversationActivity activity = open(LastConversationActivity.class);

        // Each row gives its name and then its date, so Bo then Ann yields
        // "Bo|<newer>|Ann|<older>|".
        assertEquals("Bo|" + newer + "|Ann|" + older + "|",
                rows(activity, R.id.lastConversationList, R.id.last_conversation_name, R.id.last_conversation_date));
        // With the oldest entry 30 hours old, the screen warns with the deletewarn toast and
        // deletes nothing.
        assertEquals(activity.getString(R.string.lastConversation_deletewarn), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lastConversation_none_desc).getVisibility());

        // An oldest entry without a date still opens and lists its rows.
        signIn(1, "{\"user_lastconversation\":\"junk,8." + newer + ".Bo\"}");
        activity = open(LastConversationActivity.class);
        // "junk" has no dots, so its row is listed last with an empty name and an empty date,
        // which adds the trailing "||" after Bo's row.
        assertEquals("Bo|" + newer + "|||", rows(activity, R.id.lastConversationList, R.id.last_conversation_name, R.id.last_conversation_date));
    }

    @Test
    public void messagesAreListedNewestFirst() {
        // A 60-hour-old message is still listed, so this screen removes nothing by age when it
        // opens.
        String older = hoursAgo(60), newer = hoursAgo(2);
        signIn(1, "{\"user_lastmessage\":\"7." + older + ".Hi there,8." + newer + ".Bye\"}");
        LastMessageActivity activity = open(LastMessageActivity.class);

        // A message row puts the date, " : " and the text into its single name view, as in
        // "<newer> : Bye".
        assertEquals(newer + " : Bye|" + older + " : Hi there|", rows(activity, R.id.lastMessageList, R.id.last_message_name));
        assertEquals(View.GONE, activity.findViewById(R.id.lastMessage_none_desc).getVisibility());
    }

    @Test
    public void tappingAMessageShowsItsDateAndTextUntilOk() {
        String date = hoursAgo(3);
        signIn(1, "{\"user_lastmessage\":\"7." + date + ".Hi there\"}");
        LastMessageActivity activity = open(LastMessageActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lastMessageList);
        // Clicking row 0 opens an appcompat dialog with the entry's date as its title and the text
        // as its message.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestUser.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(date, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Hi there", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUser.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noneTextShowsForMissingEmptyOrBrokenData() {
        // Three inputs: fields absent, fields empty, and custom data that is not JSON; the first
        // argument of each assertEquals names the failing input.
        for (String customData : new String[]{"{\"user_point\":\"P1\"}", "{\"user_lastconversation\":\"\",\"user_lastmessage\":\"\"}", "not json"}) {
            signIn(1, customData);
            LastConversationActivity conversations = open(LastConversationActivity.class);
            assertEquals(customData, View.VISIBLE, conversations.findViewById(R.id.lastConversation_none_desc).getVisibility());
            assertEquals(0, ((ListView) conversations.findViewById(R.id.lastConversationList)).getCount());
            LastMessageActivity messages = open(LastMessageActivity.class);
            assertEquals(customData, View.VISIBLE, messages.findViewById(R.id.lastMessage_none_desc).getVisibility());
            assertEquals(0, ((ListView) messages.findViewById(R.id.lastMessageList)).getCount());
        }
    }

    @Test
    public void exitViewsCloseBothScreens() {
        signIn(1, "{}");
        // Each screen has two views that close it, an exit view and a button, and each one gets a
        // freshly opened activity.
        for (int id : new int[]{R.id.lastconversation_exit, R.id.lastconversation_btn}) {
            Activity activity = open(LastConversationActivity.class);
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
        for (int id : new int[]{R.id.lastmessage_exit, R.id.lastmessage_btn}) {
            Activity activity = open(LastMessageActivity.class);
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
