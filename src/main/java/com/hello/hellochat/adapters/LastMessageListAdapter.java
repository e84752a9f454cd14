/*
 * Shows a list of earlier chat partners, each row with one button that starts a video call and one
 * that sends a short push message to that partner. Both buttons first query the "pushCheck"
 * custom-object class for the partner's userId and, based on the first record's "ispush" field,
 * open either a confirmation dialog or an informational alert. The confirmation dialogs read the
 * current user's points from the "user_point" custom-data field and compare them with a cost
 * constant. The call path creates a WebRTC video session, registers it with WebRtcSessionManager
 * and starts CallActivity; the message path collects text, deducts the cost, updates the user and
 * sends a GCM push event. currentUser and sharedPreferences are set in getView and read later by
 * the dialogs, so a row must have been bound before any dialog can run.
 */
package com.hello.hellochat.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hello.hellochat.App;
import com.hello.hellochat.R;
import com.hello.hellochat.activities.CallActivity;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.item.LastMessageListItem;
import com.hello.hellochat.model.LastMessageListVO;
import com.hello.hellochat.util.QBResRequestExecutor;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.model.QBPushType;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are appended with addItem and removed with deleteItem, and a row's position is its index in
 * the backing list; getItemId returns that same position.
 */
public class LastMessageListAdapter extends BaseAdapter {


    /**
     * Backing list indexed by adapter position; the click handlers capture a position, so removing
     * an item shifts every later row to a lower index.
     */
    private ArrayList<LastMessageListItem> listViewItemList = new ArrayList<LastMessageListItem>();
    /**
     * One progress dialog shared by every request; each click replaces it, and the async callbacks
     * dismiss whichever dialog is stored when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Used as the context for dialogs, to start CallActivity and to open the preferences file.
     */
    Activity thisActivity;
    /**
     * Overwritten with the row being bound on every getView call, so it holds only the last bound
     * row; the click handlers therefore look their row up again through listViewItemList.get(pos).
     */
    private LastMessageListVO lastMessageListVO;
    /**
     * Assigned in getView from the private "PrefName" file and written to in trueAlert, so it
     * stays null until at least one row has been bound.
     */
    public SharedPreferences sharedPreferences;

    public LastMessageListAdapter(Activity activity) {
        thisActivity = activity;
    }

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    /**
     * Refreshed from the chat service on each getView; the confirmation dialogs parse and modify
     * its custom data, so they depend on a row having been bound first.
     */
    private QBUser currentUser;

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();
        currentUser = QBChatService.getInstance().getUser();


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call and the convertView argument is not reused, so
        // each call builds fresh buttons and listeners.
        convertView = inflater.inflate(R.layout.last_message_list_item, parent, false);
        sharedPreferences = thisActivity.getSharedPreferences("PrefName", Context.MODE_PRIVATE);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.last_message_name);

        LastMessageListItem listViewItem = listViewItemList.get(pos);

        lastMessageListVO = listViewItem.getMessageChatHistoryListVO();

        // Row label joins the two fields with " : ", date first, so a date d and name n display as
        // "d : n".
        nameTextView.setText(lastMessageListVO.getDate() + " : " + lastMessageListVO.getUserName());
        Log.d("sdfs", "sd : " + lastMessageListVO.getUserName());
        Log.d("sdfs", "sd : " + lastMessageListVO.getDate());
        Log.d("sdfs", "sd : " +  lastMessageListVO.getUserKey());

        Button chatButton = (Button) convertView.findViewById(R.id.btn_message_chat);
        Button messageButton = (Button) convertView.findViewById(R.id.btn_conversation_message);
        // Buttons inside a ListView row take focus by default and stop the row itself from
        // receiving item clicks; making both non-focusable keeps row clicks working.
        messageButton.setFocusable(false);
        chatButton.setFocusable(false);


            // Handlers are attached only when the row has a name or a date; with both null the two
            // buttons stay without listeners.
            if (lastMessageListVO.getUserName() != null || lastMessageListVO.getDate() != null) {


                chatButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        // Shown until the pushCheck query returns; both the success and the error
                        // callback dismiss it.
                        progressDialog = ProgressDialog.show(thisActivity, "",
                                context.getString(R.string.dlg_ad_loading), true);

                        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                        // Selects "pushCheck" records whose userId equals the partner key of this
                        // row.
                        requestBuilder.or("userId", listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey());
                        Log.d("sdfs", "sd : " + listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey());
                        QBCustomObjects.getObjects("pushCheck", requestBuilder).
                                performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
                                    @Override
                                    public void onSuccess(ArrayList<QBCustomObject> customObjects, Bundle params) {
                                        progressDialog.dismiss();
                                        // No record counts as allowed and opens trueAlert; with
                                        // records, only the first one's "ispush" field is checked,
                                        // true opening trueAlert and anything else falseAlert.
                                        if (customObjects.size() > 0) {
                                            if (customObjects.get(0).getFields().get("ispush").equals(true)) {
                                                trueAlert(pos);
                                            } else {
                                                falseAlert();
                                            }
                                        } else {
                                            trueAlert(pos);
                                        }
                                    }

                                    @Override
                                    public void onError(QBResponseException errors) {
                                        progressDialog.dismiss();
                                        // A failed query only shows a toast; no dialog follows.
                                        Toaster.longToast(R.string.request_error);
                                    }
                                });
                    }

                });

                // Same lookup as the call button, but its outcomes open the message dialogs
                // instead of the call dialogs.
                messageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        progressDialog = ProgressDialog.show(thisActivity, "",
                                context.getString(R.string.dlg_ad_loading), true);
                        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                        requestBuilder.or("userId", listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey());
                        Log.d("sdfs", "sd : " + listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey());
                        QBCustomObjects.getObjects("pushCheck", requestBuilder).
                                performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
                                    @Override
                                    public void onSuccess(ArrayList<QBCustomObject> customObjects, Bundle params) {
                                        progressDialog.dismiss();
                                        // Same rule as for calls: no record or a first record with
                                        // "ispush" true leads to messageTrueAlert, otherwise
                                        // messageFalseAlert.
                                        if (customObjects.size()> 0) {
                                            if (customObjects.get(0).getFields().get("ispush").equals(true)) {
                                                messageTrueAlert(pos);
                                            } else {
                                                messageFalseAlert();
                                            }
                                        } else {
                                            messageTrueAlert(pos);
                                        }
                                    }

                                    @Override
                                    public void onError(QBResponseException errors) {
                                        progressDialog.dismiss();
                                        Toaster.longToast(R.string.request_error);
                                    }
                                });
                    }
                });

            }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change when earlier items are deleted.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }


    /**
     * Stores the three values in a new item and appends it without notifying the list, so the
     * caller must call notifyDataSetChanged; oppKey must be a decimal integer string because both
     * send paths parse it with Integer.parseInt.
     */
    public void addItem(String oppKey, String stringdate, String nickname) {
        LastMessageListItem item = new LastMessageListItem();
        LastMessageListVO model = new LastMessageListVO();

        model.setUserKey(oppKey);
        model.setDate(stringdate);
        model.setUserName(nickname);


        item.setMessageChatHistoryListVO(model);
        listViewItemList.add(item);

    }

    /**
     * Removes by index and refreshes the list; items after position move up by one.
     */
    public void deleteItem(int position) {
        listViewItemList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Confirmation for a video call to the partner at pos; the dialog cannot be dismissed without
     * choosing, and "no" simply closes it.
     */
    public void trueAlert(final int pos) {

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(thisActivity);
        alert_confirm.setMessage(thisActivity.getString(R.string.request_LastConversation)).setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            JSONObject userCustomdata = null;
                            userCustomdata = new JSONObject(
                                    currentUser.getCustomData());
                            // Points are stored with a "P" prefix, so "P150" becomes "150" and
                            // then 150.
                            String getuser_point = userCustomdata
                                    .getString("user_point").replace("P", "");
                            Integer point = Integer.parseInt(getuser_point);

                            // A user with fewer points than the call cost gets a toast and no
                            // call; exactly the cost is enough.
                            if (point < AppConst.LASTCONVERSATION_CALL_POINT) {

                                Toaster.longToast(R.string.othergender_matching_not_point);
                            } else {
                                ArrayList<Integer> opponentsList = new ArrayList<Integer>();
                                // The partner key becomes the only opponent of the session.
                                opponentsList
                                        .add(Integer.parseInt(listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey()));

                                QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                                QBRTCClient qbrtcClient = QBRTCClient.getInstance(thisActivity.getApplicationContext());
                                // The new session is stored in WebRtcSessionManager before
                                // CallActivity is launched, so it is already registered when the
                                // activity starts.
                                QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsList, conferenceType);
                                WebRtcSessionManager.getInstance(thisActivity).setCurrentSession(newQbRtcSession);

                                Intent intent = new Intent(thisActivity, CallActivity.class);
                                // Request code 1 delivers CallActivity's result to the host
                                // activity's onActivityResult.
                                intent.putExtra("conversation_reason", false);
                                thisActivity.startActivityForResult(intent, 1);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Only a preference flag is set here; unlike the message path, no
                                // points are subtracted in this method.
                                editor.putBoolean("isCallPoint", true);
                                editor.commit();

                            }
                        } catch (JSONException e) {
                            // Missing or malformed custom data only prints a stack trace; the user
                            // sees no dialog or toast.
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 'No'
                        return;
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Informational dialog shown when the partner's "ispush" flag is not true; Confirm just closes
     * it.
     */
    public void falseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setPositiveButton(R.string.Confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(R.string.push_false_alert);
        builder.show();
    }


    /**
     * Confirmation for sending a message, then a points check, then a text-input dialog whose
     * submission deducts the cost, updates the user and sends the push.
     */
    public void messageTrueAlert(final int pos) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(thisActivity);
        alert_confirm.setMessage(thisActivity.getString(R.string.request_LastMessage)).setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            JSONObject userCustomdata = null;
                            userCustomdata = new JSONObject(
                                    currentUser.getCustomData());
                            String getuser_point = userCustomdata
                                    .getString("user_point").replace("P", "");
                            Integer point = Integer.parseInt(getuser_point);


                            // Same threshold rule as the call path but against the message cost;
                            // equal to the cost passes.
                            if (point < AppConst.LASTMESSAGE_CALL_POINT) {

                                Toaster.longToast(R.string.othergender_matching_not_point);
                            } else {

                                // The positive button gets a null listener here and a
                                // View.OnClickListener in onShow, which replaces the default
                                // handling so the dialog stays open when the input is rejected.
                                final android.app.AlertDialog d = new android.app.AlertDialog.Builder(thisActivity)
                                        .setTitle(thisActivity.getString(R.string.edit_message))
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create();
                                final EditText input = new EditText(thisActivity);

                                input.setInputType(InputType.TYPE_CLASS_TEXT);
                                d.setView(input);

                                d.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {

                                        // getButton only returns the button once the dialog is
                                        // shown, which is why the listener is set inside onShow.
                                        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
                                        b.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final String messageText = input.getText().toString();

                                                // Accepts 4 to 30 characters inclusive; "hi" (2)
                                                // shows a toast and leaves the input dialog open for
                                                // another try.
                                                if (messageText.length() < 4 || messageText.length() > 30) {
                                                    Toaster.longToast(R.string.login_error_message);

                                                } else {

                                                    d.dismiss();
                                                    // Covers the push request and is dismissed by its
                                                    // callbacks, not by the user update.
                                                    progressDialog = ProgressDialog.show(thisActivity, "",
                                                            thisActivity.getString(R.string.dlg_ad_loading), true);

                                                    try {
                                                        // Points are parsed again from the current custom
                                                        // data, so with 150 points the stored value becomes
                                                        // "P" followed by 150 minus LASTMESSAGE_CALL_POINT.
                                                        JSONObject userCustomdata = new JSONObject(
                                                                currentUser.getCustomData());
                                                        String getuser_point = userCustomdata
                                                                .getString("user_point").replace("P", "");
                                                        Integer point = Integer.parseInt(getuser_point);
                                                        point = point - AppConst.LASTMESSAGE_CALL_POINT;

                                                        try {
                                                            userCustomdata.put("user_point", "P" + point.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The changed JSON is written back to the cached
                                                        // user before the update request, so later checks in
                                                        // this adapter see the reduced points.
                                                        currentUser.setCustomData(userCustomdata.toString());
                                                        currentUser.setPassword(null);
                                                        Log.d("XXX1", "success" + point);
                                                        QBResRequestExecutor requestExecutor = App.getInstance().getQbResRequestExecutor();
                                                        // The update runs asynchronously and independently
                                                        // of the push, and its result is only logged, so the
                                                        // push below is sent whether or not the deduction is
                                                        // saved.
                                                        requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                                                            @Override
                                                            public void onSuccess(QBUser user, Bundle params) {
                                                                Log.d("XXX1", "success");
                                                            }

                                                            @Override
                                                            public void onError(QBResponseException responseException) {
                                                                Log.d("XXX1 ", "XXX : " + responseException);
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // Removes every "." and then every ",", so "ok, see
                                                    // you." becomes "ok see you".
                                                    final String messageTextWithoutDots = messageText.replace(".", "");
                                                    final String messageTextWithoutPunctuation = messageTextWithoutDots.replace(",", "");

                                                    final String oppId = listViewItemList.get(pos).getMessageChatHistoryListVO().getUserKey();

                                                    final StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
                                                    // The partner key is parsed to an int and becomes
                                                    // the only recipient of the event.
                                                    userIds.add(Integer.parseInt(oppId));
                                                    Log.d("XXX1", "success" + oppId);

                                                    QBEvent event = new QBEvent();
                                                    event.setUserIds(userIds);
                                                    event.setEnvironment(QBEnvironment.DEVELOPMENT);

                                                    event.setNotificationType(QBNotificationType.PUSH);
                                                    event.setPushType(QBPushType.GCM);
                                                    // Push text has three parts joined by " : ": sender
                                                    // full name, cleaned message, sender id.
                                                    event.setMessage(currentUser.getFullName() + " : " + messageTextWithoutPunctuation + " : " + currentUser.getId());

                                                    QBPushNotifications.createEvent(event).performAsync(new QBEntityCallback<QBEvent>() {
                                                        @Override
                                                        public void onSuccess(QBEvent qbEvent, Bundle args) {
                                                            // Both outcomes only dismiss the progress dialog and
                                                            // log; the user gets no success or error message.
                                                            progressDialog.dismiss();
                                                            Log.d("LastConversation ", "LastConversation : " + qbEvent);

                                                        }

                                                        @Override
                                                        public void onError(QBResponseException errors) {
                                                            progressDialog.dismiss();
                                                            Log.d("LastConversation ", "LastConversation : " + errors);

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                                // The input dialog can be closed with back or an outside tap;
                                // points are deducted only after valid text is submitted, so
                                // cancelling costs nothing.
                                d.setCanceledOnTouchOutside(true);
                                d.setCancelable(true);
                                d.show();

                            }
                        } catch (JSONException e) {
                            // A JSON failure before the input dialog only prints a stack trace,
                            // and nothing is shown.
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 'No'
                        return;
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Same informational dialog as falseAlert, used by the message path when the partner's
     * "ispush" flag is not true.
     */
    public void messageFalseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setPositiveButton(R.string.Confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(R.string.push_false_alert);
        builder.show();
    }

}
