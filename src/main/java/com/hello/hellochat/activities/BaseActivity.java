/*
 * Base for the app's screens: each screen takes the executor shared through App when it is
 * created, and can show one reused, non-cancelable progress dialog while a request runs.
 */
package com.hello.hellochat.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hello.hellochat.App;
import com.hello.hellochat.util.QBResRequestExecutor;

public abstract class BaseActivity extends AppCompatActivity {

    protected QBResRequestExecutor requestExecutor;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App.getInstance() is set in App.onCreate; if that has not run yet, this call throws a
        // NullPointerException.
        requestExecutor = App.getInstance().getQbResRequestExecutor();
    }

    protected abstract View getSnackbarAnchorView();

    protected void showProgressDialog(int messageId) {
        // The dialog is built once per activity and then reused; later calls only change its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog has been shown yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
