/*
 * Takes the session stored in WebRtcSessionManager, starts the call and shows the opponents' ids,
 * and on the hangup button hangs up and finishes. When the "isCallPoint" preference is set,
 * takeCallPoint lowers the "user_point" value in the signed-in user's custom data by the call cost
 * and sends the user to the server through the shared executor. The flag is then cleared, so a
 * second start from the same intent finds it false.
 */
package com.hello.hellochat.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the call session that a history row handed to WebRtcSessionManager. A call asked for with
 * "isCallPoint" set is paid here, once.
 */
public class CallActivity extends BaseActivity {

    private QBRTCSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        // getCurrentSession returns null if no screen has stored a session, and startCall would
        // then throw.
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        session.startCall(null);
        ((TextView) findViewById(R.id.call_opponent)).setText(getString(R.string.calling, TextUtils.join(", ", session.getOpponents())));

        SharedPreferences sharedPreferences = getSharedPreferences("PrefName", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("isCallPoint", false)) {
            takeCallPoint();
            // commit writes synchronously, so a CallActivity started right after this one already
            // reads false.
            sharedPreferences.edit().putBoolean("isCallPoint", false).commit();
        }

        findViewById(R.id.call_hangup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hangUp closes the session before the activity finishes.
                session.hangUp(null);
                finish();
            }
        });
    }

    @Override
    protected View getSnackbarAnchorView() {
        return null;
    }

    private void takeCallPoint() {
        QBUser currentUser = QBChatService.getInstance().getUser();
        try {
            JSONObject userCustomdata = new JSONObject(currentUser.getCustomData());
            // The stored form is "P" and a number: "P120" becomes "120" and then 120, and
            // subtracting the 20-point call cost stores "P100".
            Integer point = Integer.parseInt(userCustomdata.getString("user_point").replace("P", ""));
            userCustomdata.put("user_point", "P" + (point - AppConst.LASTCONVERSATION_CALL_POINT));
            currentUser.setCustomData(userCustomdata.toString());
            currentUser.setPassword(null);
            // The callback is empty, so both the server's answer and any error are ignored here.
            requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
