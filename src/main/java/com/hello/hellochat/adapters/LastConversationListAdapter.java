/*
 * Shows a list of past conversation partners, one row per partner with a name and a date, and lets
 * the user either start a video call with that partner or send them a short text push. Rows are
 * added through addItem and drawn by getView, which wires two buttons that first look up the
 * partner's "pushCheck" custom object on the QuickBlox backend. Depending on that object's
 * "ispush" field, the call button leads to trueAlert or falseAlert and the message button to
 * messageTrueAlert or messageFalseAlert. The confirm dialogs read the signed-in user's point
 * balance from JSON custom data and compare it with a cost constant from AppConst before calling
 * or messaging. The currentUser, sharedPreferences and progressDialog fields are shared by all
 * rows and are refreshed or replaced on each getView or click.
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
import com.hello.hellochat.item.LastConversationListItem;
import com.hello.hellochat.model.LastConversationListVO;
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

public class LastConversationListAdapter extends BaseAdapter {

    /**
     * Handle to the private "PrefName" preferences; it is reassigned on every getView call and
     * used by trueAlert to set the "isCallPoint" flag.
     */
    public SharedPreferences sharedPreferences;
    private LastConversationListVO lastConversationListVO;
    /**
     * One progress dialog is shared by every row and request; each click replaces it with a new
     * one, and the callbacks dismiss whatever this field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * The signed-in chat user, reloaded from QBChatService on each getView; the alert methods read
     * its custom data for the point balance and write the reduced balance back to it.
     */
    private QBUser currentUser;
    /**
     * Backing rows for the list; indexes here are the positions passed to getView, getItem and
     * deleteItem.
     */
    private ArrayList<LastConversationListItem> listViewItemList = new ArrayList<LastConversationListItem>();
    /**
     * Used as the context for every dialog and for launching the call screen with
     * startActivityForResult, so it has to be an Activity rather than an application context.
     */
    Activity thisActivity;

    public LastConversationListAdapter(Activity activity) {
        this.thisActivity = activity;
    }

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    /**
     * Inflates a new row view on each call without reusing convertView, fills in the name and
     * date, and attaches the two button handlers. The position is captured as final so the
     * handlers can reach the same index later, when they run after the click.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();
        // Refreshed here rather than in the constructor, so the alerts use the user who was logged
        // in when the latest row was drawn.
        currentUser = QBChatService.getInstance().getUser();
        sharedPreferences = thisActivity.getSharedPreferences("PrefName", Context.MODE_PRIVATE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.last_conversation_list_item, parent, false);

        TextView nameTextView = (TextView) customView.findViewById(R.id.last_conversation_name);
        TextView dateTextView = (TextView) customView.findViewById(R.id.last_conversation_date);
        LastConversationListItem listViewItem = listViewItemList.get(pos);

        lastConversationListVO = listViewItem.getChatHistoryListVO();
        nameTextView.setText(lastConversationListVO.getUserName());
        dateTextView.setText(lastConversationListVO.getDate());
        final Button chatButton = (Button) customView.findViewById(R.id.btn_chat);
        final Button messageButton = (Button) customView.findViewById(R.id.btn_message);
        // Handlers are attached only when the row has a name or a date; a row with both null still
        // shows its buttons, but clicking them does nothing.
        if(lastConversationListVO.getUserName() != null || lastConversationListVO.getDate() != null) {
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-cancelable indeterminate spinner that stays up until the backend lookup
                    // below reports success or error.
                    progressDialog = ProgressDialog.show(thisActivity, "",
                            context.getString(R.string.dlg_ad_loading), true);

                    QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                    // Filters the "pushCheck" custom object class by the partner's user key, which
                    // is read from the list at click time by index.
                    requestBuilder.or("userId", listViewItemList.get(pos).getChatHistoryListVO().getUserKey());
                    Log.d("sdfs", "sd : " + listViewItemList.get(pos).getChatHistoryListVO().getUserKey());
                    // The request runs asynchronously, so its callbacks arrive after onClick has
                    // returned; onSuccess picks which dialog to show.
                    QBCustomObjects.getObjects("pushCheck", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
                        @Override
                        public void onSuccess(ArrayList<QBCustomObject> result, Bundle params) {
                            progressDialog.dismiss();
                            // An empty result means the partner has no push setting stored, and
                            // that case is treated the same as push being allowed.
                            if (result.size() > 0) {
                                // Only the first matching object is examined; the field must equal
                                // Boolean.TRUE, so a stored false or a string such as "true" leads
                                // to falseAlert.
                                if (result.get(0).getFields().get("ispush").equals(true)) {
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
                            Toaster.longToast(R.string.request_error);
                        }
                    });
                }
            });
            // Same lookup as the call button, but routed to the message dialogs instead of the
            // call dialogs.
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog = ProgressDialog.show(thisActivity, "",
                            context.getString(R.string.dlg_ad_loading), true);

                    QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                    requestBuilder.or("userId", listViewItemList.get(pos).getChatHistoryListVO().getUserKey());
                    Log.d("sdfs", "sd : " + listViewItemList.get(pos).getChatHistoryListVO().getUserKey());
                    QBCustomObjects.getObjects("pushCheck", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
                        @Override
                        public void onSuccess(ArrayList<QBCustomObject> result, Bundle params) {
                            // Dismisses only if the spinner is still visible, whereas the call
                            // path dismisses it unconditionally.
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                            if (result.size() > 0) {
                                if (result.get(0).getFields().get("ispush").equals(true)) {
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
        return customView;
    }

    /**
     * Asks the user to confirm a video call to the partner at pos. On OK it parses the point
     * balance and, if the balance reaches AppConst.LASTCONVERSATION_CALL_POINT, creates a video
     * session with that single partner and opens CallActivity. Points are not deducted here; only
     * the "isCallPoint" preference is set afterwards.
     */
    public void trueAlert(final int pos) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(thisActivity);
        alert_confirm.setMessage(thisActivity.getString(R.string.request_LastConversation)).setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String getuser_point = null;
                            // The balance is stored as a string such as "P120"; removing every "P"
                            // leaves "120", which parseInt turns into 120. Missing custom data or
                            // a missing key throws JSONException, which is caught below, and then
                            // no call starts.
                            getuser_point = new JSONObject(currentUser.getCustomData()).getString("user_point").replace("P", "");
                            Integer point = Integer.parseInt(getuser_point);

                            // A balance below the cost shows a toast and stops; a balance exactly
                            // equal to the cost is enough to proceed.
                            if(point < AppConst.LASTCONVERSATION_CALL_POINT) {
                                Toaster.longToast(R.string.othergender_matching_not_point);
                            } else {
                                final ArrayList<Integer> opponentsList = new ArrayList<>(0);
                                // The partner key must be a numeric user id string, because the
                                // session API takes integer opponent ids.
                                opponentsList.add(Integer.parseInt(listViewItemList.get(pos).getChatHistoryListVO().getUserKey()));
                                QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                                QBRTCClient qbrtcClient = QBRTCClient.getInstance(thisActivity.getApplicationContext());

                                QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsList, conferenceType);
                                // The session is registered as current in WebRtcSessionManager
                                // before CallActivity is started, so it is already stored when the
                                // new screen comes up.
                                WebRtcSessionManager.getInstance(thisActivity).setCurrentSession(newQbRtcSession);

                                Intent intent = new Intent(thisActivity, CallActivity.class);
                                intent.putExtra("conversation_reason", false);
                                // With request code 1, the result comes back to the hosting
                                // activity's onActivityResult, not to this adapter;
                                // "conversation_reason" is passed as false.
                                thisActivity.startActivityForResult(intent, 1);

                                // commit writes the flag synchronously, so it is stored by the
                                // time this handler returns.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("isCallPoint", true);
                                editor.commit();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}


        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }


    /**
     * Shows the push_false_alert message with a single confirm button; used on the call path when
     * the partner's "ispush" field is not true.
     */
    public void falseAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setPositiveButton(
                 R.string.Confirm
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setMessage(R.string.push_false_alert);
        builder.show();
    }


    /**
     * Message counterpart of trueAlert. After the user confirms and has at least
     * AppConst.LASTMESSAGE_CALL_POINT points, it opens a text input dialog. Accepted text then
     * deducts the cost from the stored balance and is sent as a push notification to the partner
     * at pos.
     */
    public void messageTrueAlert(final int pos) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(thisActivity);
        alert_confirm.setMessage(thisActivity.getString(R.string.request_LastMessage)).setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String getuser_point = null;
                            getuser_point = new JSONObject(currentUser.getCustomData()).getString("user_point").replace("P", "");
                            Integer point = Integer.parseInt(getuser_point);

                            if(point < AppConst.LASTMESSAGE_CALL_POINT) {
                                Toaster.longToast(R.string.othergender_matching_not_point);
                            } else {
                                // The positive button is created with a null listener and given
                                // its real one in onShow, because a listener set through the
                                // builder would close the dialog even when the text is rejected.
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

                                        // getButton returns the button only after the dialog has
                                        // been shown, which is why this lookup sits in the show
                                        // listener.
                                        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
                                        b.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                String messageText = input.getText().toString();
                                                // Accepts 4 to 30 characters inclusive; for example,
                                                // "hey" (3 characters) or any 31-character text
                                                // shows the error toast and keeps the dialog open
                                                // for another try.
                                                if (messageText.length() < 4  ||  messageText.length() > 30) {
                                                    Toaster.longToast(R.string.login_error_message);
                                                } else {
                                                    d.dismiss();

                                                    // This spinner stays up until the push request below
                                                    // finishes; the user update does not dismiss it.
                                                    progressDialog = ProgressDialog.show(thisActivity, "",
                                                            thisActivity.getString(R.string.dlg_ad_loading), true);

                                                    //포인트 제거하기
                                                    try {
                                                        // Re-reads the balance instead of reusing the
                                                        // earlier value, then writes back the stored number
                                                        // minus the cost, restoring the "P" prefix so the
                                                        // same parsing works next time.
                                                        JSONObject userCustomdata =  new JSONObject(currentUser.getCustomData());
                                                        String getuser_point = userCustomdata.getString("user_point").replace("P", "");
                                                        Integer point = Integer.parseInt(getuser_point);
                                                        point = point - AppConst.LASTMESSAGE_CALL_POINT;
                                                        try {
                                                            userCustomdata.put("user_point", "P" + point.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The new balance is applied to the local user
                                                        // object first and then sent to the backend, so the
                                                        // local value has already changed even if the update
                                                        // request fails.
                                                        currentUser.setCustomData(userCustomdata.toString());
                                                        // The password is cleared on the user object before
                                                        // it is passed to updateInUser.
                                                        currentUser.setPassword(null);

                                                        Log.d("XXX1", "success" +point);
                                                        QBResRequestExecutor requestExecutor = App.getInstance().getQbResRequestExecutor();
                                                        // The update's result is only logged; the push below
                                                        // is sent right away without waiting for it.
                                                        requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                                                                    @Override
                                                                    public void onSuccess(QBUser result, Bundle params) {
                                                                        Log.d("XXX1", "success");
                                                                    }


                                                                    @Override
                                                                    public void onError(QBResponseException responseException) {
                                                                        Log.d("XXX1 ", "XXX : " + responseException);
                                                                    }
                                                                }

                                                        );
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // Periods and commas are stripped from the text, so
                                                    // "hi, there." becomes "hi there".
                                                    messageText = messageText.replace(".", "");
                                                    messageText = messageText.replace(",", "");
                                                    final String oppId = listViewItemList.get(pos).getChatHistoryListVO().getUserKey();
                                                    Log.d("ASdasdsad", oppId);
                                                    Log.d("LastConversation ", "LastConversation : " + "COME");
                                                    // The recipient list holds exactly one id, the
                                                    // partner's key parsed as an integer.
                                                    StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
                                                    userIds.add(Integer.parseInt(oppId));
                                                    QBEvent event = new QBEvent();
                                                    event.setUserIds(userIds);
                                                    // Sent as a GCM push event in the development
                                                    // environment of the push service.
                                                    event.setEnvironment(QBEnvironment.DEVELOPMENT);
                                                    event.setNotificationType(QBNotificationType.PUSH);
                                                    event.setPushType(QBPushType.GCM);

                                                    // The payload joins the sender's full name, the text
                                                    // and the sender's user id with " : ", for example
                                                    // "Name : hello : 42".
                                                    event.setMessage(currentUser.getFullName() + " : " + messageText +  " : " + currentUser.getId());
                                                    QBPushNotifications.createEvent(event).performAsync(new QBEntityCallback<QBEvent>() {

                                                        @Override
                                                        public void onSuccess(QBEvent qbEvent, Bundle args) {
                                                            progressDialog.dismiss();
                                                            Log.d("LastConversation " , "LastConversation : " + qbEvent);
                                                        }

                                                        @Override
                                                        public void onError(QBResponseException errors) {
                                                            progressDialog.dismiss();
                                                            Log.d("LastConversation " , "LastConversation : " + errors);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                                // Tapping outside or pressing back closes the input dialog without
                                // sending anything or deducting points.
                                d.setCanceledOnTouchOutside(true);
                                d.setCancelable(true);
                                d.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Same notice as falseAlert, used on the message path when the partner's "ispush" field is not
     * true.
     */
    public void messageFalseAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setPositiveButton(
                R.string.Confirm
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setMessage(R.string.push_false_alert);
        builder.show();
    }

    /**
     * Ids are simply positions, so they shift when an earlier row is deleted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position) ;
    }

    /**
     * Wraps the partner key, date string and nickname in a value object and appends it to the
     * list. It does not call notifyDataSetChanged, so a list that is already shown updates only
     * when that method is called.
     */
    public void addItem(String opp_key,String stringdate,String nickname) {
        LastConversationListItem item = new LastConversationListItem();
        LastConversationListVO model = new LastConversationListVO();
        model.setUserKey(opp_key);
        model.setDate(stringdate);
        model.setUserName(nickname);
        item.setChatHistoryListVO(model);
        listViewItemList.add(item);
    }

    /**
     * Removes the row and refreshes the list; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position){
    	listViewItemList.remove(position);
    	notifyDataSetChanged();
    }

}
