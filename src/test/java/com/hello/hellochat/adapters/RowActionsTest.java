/*
 * Presses the call and message buttons on the first row of both history screens, with
 * InMemoryServer answering. signInWith sets the points and entries and fills the pushCheck
 * records. Every click must show a progress dialog until the server answers, after which a
 * confirm, push-refusal or edit dialog follows. The checks cover the intent and session handed to
 * CallActivity, its single 20-point charge, the 10-point message charge with its push event, the
 * rejection of a message text, and how a push refusal or too few points stop both actions.
 */
package com.hello.hellochat.adapters;

import static com.hello.hellochat.TestUser.answerLatestDialog;
import static com.hello.hellochat.TestUser.hoursAgo;
import static com.hello.hellochat.TestUser.idle;
import static com.hello.hellochat.TestUser.signIn;
import static com.hello.hellochat.TestUser.open;
import static com.hello.hellochat.TestUser.storedField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.activities.CallActivity;
import com.hello.hellochat.activities.LastConversationActivity;
import com.hello.hellochat.activities.LastMessageActivity;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Call or message the contact of a row, from both screens' adapters. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    /** Each screen: its class, its list, and its rows' call and message buttons. */
    private static final Object[][] SCREENS = {
            {LastConversationActivity.class, R.id.lastConversationList, R.id.btn_chat, R.id.btn_message},
            {LastMessageActivity.class, R.id.lastMessageList, R.id.btn_message_chat, R.id.btn_conversation_message}};

    /** Signs in with these points and two entries on each screen, the newest (the first row) of user 8. */
    private static void signInWith(String points, Boolean... pushChecksOf7And8) {
        // Entry 8 is one hour old and entry 7 five hours, so user 8 is the newest and fills the
        // first row on both screens.
        String entries = "7." + hoursAgo(5) + ".Ann,8." + hoursAgo(1) + ".Bo";
        signIn(1, "{\"user_point\":\"" + points + "\",\"user_lastconversation\":\"" + entries + "\",\"user_lastmessage\":\"" + entries + "\"}");
        ArrayList<QBCustomObject> records = new ArrayList<>();
        // The i-th flag becomes the ispush field of a record for user 7+i, so {false, true} gives
        // 7 → false and 8 → true; with no flags the pushCheck list is empty.
        for (int i = 0; i < pushChecksOf7And8.length; i++) {
            QBCustomObject record = new QBCustomObject();
            record.getFields().put("userId", 7 + i);
            record.getFields().put("ispush", pushChecksOf7And8[i]);
            records.add(record);
        }
        // Replaces the whole pushCheck list; signIn has just cleared the server.
        InMemoryServer.customObjects.put("pushCheck", records);
    }

    /** Opens the screen and clicks a button of its first row; the progress shows until the server answers. */
    private static Activity clickFirstRow(Object[] screen, int buttonIndex) {
        Activity activity = open(((Class<?>) screen[0]).asSubclass(Activity.class));
        ((ListView) activity.findViewById((Integer) screen[1])).getChildAt(0).findViewById((Integer) screen[buttonIndex]).performClick();
        // The progress dialog must be showing right after the click, before idle lets the server
        // answer, and hidden afterwards.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        return activity;
    }

    private static void confirm(Activity activity, int messageId) {
        answerLatestDialog(activity, messageId, DialogInterface.BUTTON_POSITIVE);
    }

    private static String points() throws Exception {
        return storedField(1, "user_point");
    }

    @Test
    public void callOpensCallActivityWhichChargesOnceAndHangsUp() throws Exception {
        for (int s = 0; s < SCREENS.length; s++) {
            // A pushCheck record that allows pushes, or none, lets the call go ahead.
            signInWith("P120", s == 0 ? new Boolean[0] : new Boolean[]{false, true});
            Activity activity = clickFirstRow(SCREENS[s], 2);
            confirm(activity, R.string.request_LastConversation);

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
            // The extra is read with a default of true, so this assert passes only when the extra
            // is present and false.
            assertFalse(intent.getBooleanExtra("conversation_reason", true));
            QBRTCSession session = WebRtcSessionManager.getInstance(activity).getCurrentSession();
            assertEquals(Collections.singletonList(8), session.getOpponents());
            assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, session.getConferenceType());
            // The row's screen only sets the flag before starting CallActivity; the charge itself
            // is made there.
            assertTrue(activity.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getBoolean("isCallPoint", false));

            CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
            idle();
            assertEquals(QBRTCSession.State.CALLING, session.getState());
            assertTrue(((TextView) call.findViewById(R.id.call_opponent)).getText().toString().contains("8"));
            // P120 minus the 20-point call cost gives P100.
            assertEquals("P100", points());
            assertFalse(call.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getBoolean("isCallPoint", true));
            // A second CallActivity from the same intent finds the flag false and charges nothing,
            // so the points stay at P100.
            Robolectric.buildActivity(CallActivity.class, intent).setup();
            idle();
            assertEquals("P100", points());

            call.findViewById(R.id.call_hangup).performClick();
            assertEquals(QBRTCSession.State.CLOSED, session.getState());
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void messageTakesPointsAndSendsThePushEvent() throws Exception {
        for (int s = 0; s < SCREENS.length; s++) {
            signInWith("P120", s == 0 ? new Boolean[]{false, true} : new Boolean[0]);
            // The messages screen works alone, without the conversations screen opened before it.
            LastConversationActivity.currentUser = null;
            Activity activity = clickFirstRow(SCREENS[s], 3);
            confirm(activity, R.string.request_LastMessage);

            AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.edit_message), shadowOf(edit).getTitle().toString());
            EditText input = (EditText) ((ShadowAlertDialog) shadowOf(edit)).getView();
            input.setText("abc");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // "abc" is rejected with login_error_message: the edit dialog stays open, no points
            // are taken and no event is sent.
            assertEquals(activity.getString(R.string.login_error_message), ShadowToast.getTextOfLatestToast());
            assertTrue(edit.isShowing());
            assertEquals("P120", points());
            assertTrue(InMemoryServer.events.isEmpty());

            input.setText("Hi. there, Bo");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The edit dialog closes on the click itself, before the server answers.
            assertFalse(edit.isShowing());
            idle();
            // P120 minus the 10-point message cost gives P110, and one event goes to user 8 only.
            assertEquals("P110", points());
            assertEquals(1, InMemoryServer.events.size());
            assertEquals(Arrays.asList(8), InMemoryServer.events.get(0).getUserIds());
            // The sent text loses its '.' and ',', so "Hi. there, Bo" becomes "Hi there Bo",
            // placed between the sender's full name and a trailing " : 1".
            assertEquals("User 1 : Hi there Bo : 1", InMemoryServer.events.get(0).getMessage());
        }
    }

    @Test
    public void pushFalseOrTooFewPointsStopBothActions() throws Exception {
        for (Object[] screen : SCREENS) {
            // Indexes 2 and 3 select the call and message button ids in each SCREENS row.
            for (int button = 2; button <= 3; button++) {
                // Both users refused: either button shows push_false_alert, and its positive
                // button closes the dialog.
                signInWith("P120", false, false);
                Activity activity = clickFirstRow(screen, button);
                assertFalse(answerLatestDialog(activity, R.string.push_false_alert, DialogInterface.BUTTON_POSITIVE).isShowing());

                // P5 is below both costs (20 and 10), and no pushCheck records are set, so the
                // push check lets the action through; the points check must then stop it.
                signInWith("P5");
                // Clears the earlier toast, so the assert sees only this run's message.
                ShadowToast.reset();
                activity = clickFirstRow(screen, button);
                confirm(activity, button == 2 ? R.string.request_LastConversation : R.string.request_LastMessage);
                assertEquals(activity.getString(R.string.othergender_matching_not_point), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals("P5", points());
            }
        }
    }
}
