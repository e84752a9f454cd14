/*
 * Stores the running Application in a static field during onCreate and builds one shared
 * QBResRequestExecutor there, for screens to reach through getInstance().
 */
package com.hello.hellochat;

import android.app.Application;

import com.hello.hellochat.util.QBResRequestExecutor;

public class App extends Application {

    private static App instance;
    private QBResRequestExecutor qbResRequestExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        instance = this;
        qbResRequestExecutor = new QBResRequestExecutor();
    }

    public static App getInstance() {
        return instance;
    }

    public QBResRequestExecutor getQbResRequestExecutor() {
        return qbResRequestExecutor;
    }
}
