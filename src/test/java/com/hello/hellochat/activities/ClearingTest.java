/*
 * Checks that each history screen's two trash views ask for confirmation first. On cancel, the
 * stored field and the list stay as they are; on confirm, the field is emptied on the server and
 * the points are left alone. A refused update must show update_error and keep both the list and
 * the field, and conversations are cut by age when the screen opens. Each case signs in again,
 * which empties the server, and reads stored values back through TestUser.storedField.
 */
package com.hello.hellochat.activities;

import static com.hello.hellochat.TestUser.answerLatestDialog;
import static com.hello.hellochat.TestUser.hoursAgo;
import static com.hello.hellochat.TestUser.idle;
import static com.hello.hellochat.TestUser.signIn;
import static com.hello.hellochat.TestUser.open;
import static com.hello.hellochat.TestUser.storedField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.hello.hellochat.R;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists are emptied on the server, by the trash views or by age. */
@RunWith(RobolectricTestRunner.class)
public class ClearingTest {

    /**
     * Two entries in id.date.name form, 30 hours and 1 hour old; the value is built once when the
     * class loads, so both ages count from that moment.
     */
    private static final String ENTRIES = "7." + hoursAgo(30) + ".Ann,8." + hoursAgo(1) + ".Bo";

    static int count(Activity activity, int listId) {
        // getCount reads the adapter's item count, not only the rows that are laid out.
        return ((ListView) activity.findViewById(listId)).getCount();
    }

    /** Clicks a trash view and answers its confirm dialog, and lets the server answer. */
    static void trash(Activity activity, int trashId, int button) {
        activity.findViewById(trashId).performClick();
        // Both screens' trash dialogs carry the delete_LastConversation message, so one string id
        // checks both.
        answerLatestDialog(activity, R.string.delete_LastConversation, button);
    }

    @Test
    public void trashViewsAskThenEmptyTheListOnTheServer() throws Exception {
        // Each row holds the screen class, its custom data field, its list id and its two trash
        // view ids.
        Object[][] screens = {
                {LastConversationActivity.class, "user_lastconversation", R.id.lastConversationList, R.id.lastconversation_trash, R.id.lastconversation_trashbtn},
                {LastMessageActivity.class, "user_lastmessage", R.id.lastMessageList, R.id.lastmessage_trash, R.id.lastmessage_trashbtn}};
        for (Object[] screen : screens) {
            String field = (String) screen[1];
            int list = (Integer) screen[2];
            // Every trash view starts from a fresh sign-in with the two entries, which gives four
            // runs in all (2 screens × 2 views).
            for (int trashId : new int[]{(Integer) screen[3], (Integer) screen[4]}) {
                signIn(1, "{\"user_point\":\"P5\",\"" + field + "\":\"" + ENTRIES + "\"}");
                Activity activity = open((Class<? extends Activity>) screen[0]);

                // After cancel, the stored string must still equal ENTRIES exactly, and both rows
                // must remain.
                trash(activity, trashId, DialogInterface.BUTTON_NEGATIVE);
                assertEquals(ENTRIES, storedField(1, field));
                assertEquals(2, count(activity, list));

                // After confirm, a progress dialog is shown while the update runs; once idle has
                // let the server answer, that dialog must be the latest one and already dismissed.
                trash(activity, trashId, DialogInterface.BUTTON_POSITIVE);
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
                assertEquals("", storedField(1, field));
                // Emptying a list costs nothing, so the points stay at P5.
                assertEquals("P5", storedField(1, "user_point"));
                assertEquals(0, count(activity, list));
            }
        }
    }

    @Test
    public void refusedUpdateShowsUpdateErrorAndKeepsTheList() throws Exception {
        // Both fields hold the entries, so each screen starts with two rows.
        signIn(1, "{\"user_lastconversation\":\"" + ENTRIES + "\",\"user_lastmessage\":\"" + ENTRIES + "\"}");
        Activity conversations = open(LastConversationActivity.class);
        Activity messages = open(LastMessageActivity.class);
        // With user 2 now signed in, both screens still hold user 1's data, and the asserts below
        // require their updates to be refused.
        QBUser other = new QBUser();
        other.setId(2);
        QBChatService.getInstance().login(other, new QBEntityCallbackImpl<Void>());
        idle();

        trash(conversations, R.id.lastconversation_trash, DialogInterface.BUTTON_POSITIVE);
        assertEquals(conversations.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(conversations, R.id.lastConversationList));
        assertEquals(ENTRIES, storedField(1, "user_lastconversation"));

        // Clears the first screen's toast, so the next assert cannot pass on that earlier
        // update_error.
        ShadowToast.reset();
        trash(messages, R.id.lastmessage_trash, DialogInterface.BUTTON_POSITIVE);
        assertEquals(messages.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(messages, R.id.lastMessageList));
        assertEquals(ENTRIES, storedField(1, "user_lastmessage"));
    }

    @Test
    public void conversationsTwoDaysOldAreDeletedOnOpening() throws Exception {
        // The one-hour entry is added in both cases, to show that a newer entry does not keep the
        // list.
        String newer = ",8." + hoursAgo(1) + ".Bo";
        signIn(1, "{\"user_lastconversation\":\"7." + hoursAgo(48) + ".Ann" + newer + "\"}");
        Activity activity = open(LastConversationActivity.class);
        // With the oldest entry 48 hours old, the whole field is emptied on opening, not just that
        // entry, and the delete toast shows.
        assertEquals(activity.getString(R.string.lastConversation_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("", storedField(1, "user_lastconversation"));
        assertEquals(0, count(activity, R.id.lastConversationList));

        // At 47 hours the field is stored unchanged, both rows are listed, and only the warning
        // toast shows.
        String kept = "7." + hoursAgo(47) + ".Ann" + newer;
        signIn(1, "{\"user_lastconversation\":\"" + kept + "\"}");
        activity = open(LastConversationActivity.class);
        assertEquals(activity.getString(R.string.lastConversation_deletewarn), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, storedField(1, "user_lastconversation"));
        assertEquals(2, count(activity, R.id.lastConversationList));
    }
}
