/*
 * The sample custom data holds 120 points and two entries in each history field, for ids 101 and
 * 102. Each entry takes the form id.date.text, entries are joined by commas, and the dates use the
 * same "MM-dd HH:mm" form as the history screens. After sign-in, the chosen activity is built
 * through TestUser, its list rows are read view by view, and the decor view is drawn into a
 * bitmap.
 */
package com.hello.hellochat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.users.model.QBUser;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: signs a user into the stand-in chat server with the custom data of -DcustomData (a
 * sample by default), opens the screen that -Dscreen names (LastConversationActivity by default),
 * prints what it shows and saves a picture of its window as target/screen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Run as a single test method by the Robolectric runner, so that the Android classes work on
     * the JVM.
     */
    @Test
    public void start() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // Twenty hours back, giving one older entry and one current entry.
        String yesterday = format.format(new Date(System.currentTimeMillis() - 20 * 3600 * 1000L));
        String now = format.format(new Date());
        QBUser user = TestUser.signIn(1, System.getProperty("customData", "{\"user_point\":\"P120\","
                + "\"user_lastconversation\":\"101." + yesterday + ".Alice,102." + now + ".Bob\","
                + "\"user_lastmessage\":\"101." + yesterday + ".Hello there,102." + now + ".See you soon\"}"));
        // The name is taken relative to the activities package: an unknown name throws
        // ClassNotFoundException, and a class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<?> screen = Class.forName("com.hello.hellochat.activities." + System.getProperty("screen", "LastConversationActivity"));
        Activity activity = TestUser.open(screen.asSubclass(Activity.class));

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + ", custom data: " + user.getCustomData());
        // The screen must contain a ListView, because findList returns null otherwise.
        ListView list = findList(window);
        // getChildCount covers only the rows laid out in the window, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + texts(list.getChildAt(i)));
        }
        // Removes the list's own text run from the window's text, which leaves what is shown
        // outside the list.
        System.out.println("shown outside the list: " + texts(window).replace(texts(list), ""));
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());

        // createBitmap rejects a zero width or height, so the window must already have been laid
        // out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must exist; try-with-resources closes the stream even when compress
        // throws, and PNG ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /**
     * Searches depth-first and returns the first ListView in child order, or null if there is
     * none; for a view that is not a group, the loop condition fails at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts of the shown text views under a view, with "|" between them. */
    private static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each text is prefixed with " | ", so a row with a name and a date gives " | Bo |
        // <date>".
        if (view instanceof TextView) {
            return " | " + ((TextView) view).getText();
        }
        // A group concatenates its children's texts in child order; a view that is neither text
        // nor group gives an empty string.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
