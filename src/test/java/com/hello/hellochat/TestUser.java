package com.hello.hellochat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Signs a user into an emptied stand-in server, as the app's sign-in does, for the tests. */
public class TestUser {

    /**
     * Empties the server first, so each call starts with only this user and no stored records.
     */
    public static QBUser signIn(int id, String customData) {
        InMemoryServer.clear();
        QBUser user = new QBUser();
        user.setId(id);
        user.setFullName("User " + id);
        user.setCustomData(customData);
        // The login answers through the main looper, so idle() lets it finish before this returns.
        QBChatService.getInstance().login(user, new QBEntityCallbackImpl<Void>());
        idle();
        return user;
    }

    /** Lets the server answer: its answers wait on the main looper. */
    public static void idle() {
        // Runs every task queued on the main looper, so server callbacks have all run when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A history date ("MM-dd HH:mm") that many hours before now. */
    public static String hoursAgo(int hours) {
        // Uses the history's own date pattern: hoursAgo(48) at 03-10 12:00 gives "03-08 12:00".
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis() - hours * 3600 * 1000L));
    }

    /** A field of the user's custom data as the server keeps it. */
    public static String storedField(int id, String name) throws JSONException {
        // Reads the server's record, so a check sees only what an update stored there.
        return new JSONObject(InMemoryServer.users.get(id).getCustomData()).getString(name);
    }

    public static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the activity through create, start, resume and visible; idle() then lets
        // answers to requests made while opening arrive.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Checks the message of the latest (appcompat) dialog, then clicks one of its buttons. */
    public static AlertDialog answerLatestDialog(Activity activity, int messageId, int button) {
        // The cast fails if the latest dialog is a ProgressDialog or a framework AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if a different dialog is showing than the one the caller expects.
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Lets the click's server requests answer before the caller checks the results.
        idle();
        return dialog;
    }
}
