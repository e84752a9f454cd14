package com.hello.hellochat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Signs a user into an emptied stand-in server, as the app's sign-in does, for the tests. */
public class TestUser {

    public static QBUser signIn(int id, String customData) {
        InMemoryServer.clear();
        QBUser user = new QBUser();
        user.setId(id);
        user.setFullName("User " + id);
        user.setCustomData(customData);
        QBChatService.getInstance().login(user, new QBEntityCallbackImpl<Void>());
        idle();
        return user;
    }

    /** Lets the server answer: its answers wait on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A history date ("MM-dd HH:mm") that many hours before now. */
    public static String hoursAgo(int hours) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis() - hours * 3600 * 1000L));
    }

    public static String storedCustomData(int id) {
        return InMemoryServer.users.get(id).getCustomData();
    }
}
