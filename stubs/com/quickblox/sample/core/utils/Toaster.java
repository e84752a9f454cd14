/*
 * Stand-in for the chat SDK's sample helpers (com.quickblox.sample.core), which no registry here
 * serves: a long toast through the application's context.
 */
package com.quickblox.sample.core.utils;

import android.app.ActivityThread;
import android.widget.Toast;

public class Toaster {

    public static void longToast(int resId) {
        Toast.makeText(ActivityThread.currentApplication(), resId, Toast.LENGTH_LONG).show();
    }
}
