/*
 * Shows the chat user's recent message list, stored under "user_lastmessage" in the user's
 * custom-data JSON, and lets the user clear it. onCreate reads that comma-separated value and
 * reverses it. It then splits each entry on dots into parallel entry, date and name arrays and
 * passes them to loadNextDataFromApi, which fills the adapter. Tapping a row opens a dialog titled
 * with the row's date and showing its name. The trash dialog empties the stored value through
 * requestExecutor and swaps in an empty adapter on success; unlike LastConversationActivity,
 * nothing is cleared by age.
 */
package com.hello.hellochat.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.adapters.LastMessageListAdapter;
import com.hello.hellochat.item.LastMessageListItem;
import com.hello.hellochat.scroll.EndlessScrollListener;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastMessageActivity extends BaseActivity {

    /**
     * Static, so the user fetched in onCreate is shared by every instance; the trash path edits
     * its custom data and password in place.
     */
    public static QBUser currentUser;
    private ListView listview;
    /**
     * Counts entries handed to the adapter; the scroll listener compares it with
     * lastuserBlockLength.
     */
    private Integer userNum = 0;
    private Integer lastuserBlockLength = 0;
    private TextView lastMessageNoneDesc;
    private boolean isFirst = true;
    private LastMessageListAdapter adapter;
    public static final int ITEMS_PER_AD = 6;

    /**
     * Raw stored value, or null when the key is missing, unreadable or empty.
     */
    String LastMessage = null;
    /**
     * Parallel arrays indexed alike: lastMessageArr[i] ends up holding the first dot-separated
     * part of entry i, and the _date and _name arrays hold its second and third parts.
     */
    String lastMessageArr[] = null;
    String lastMessageArr_date[] = null;
    String lastMessageArr_name[] = null;
    String entryParts[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_message);

        // Must run before the custom-data read below and before any trash action, since both use
        // this object.
        currentUser = QBChatService.getInstance().getUser();
        lastMessageNoneDesc = (TextView) findViewById(R.id.lastMessage_none_desc);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View actionbar = inflater.inflate(R.layout.lastmessage_toolbar, null);
        mActionBar.setCustomView(actionbar);

        Toolbar parent = (Toolbar) actionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        adapter = new LastMessageListAdapter(LastMessageActivity.this);
        listview = (ListView) findViewById(R.id.lastMessageList);
        listview.setAdapter(adapter);
        listview.setFocusable(false);

        // Calls loadNextDataFromApi only while userNum is below lastuserBlockLength, and returns
        // true either way.
        listview.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (userNum < lastuserBlockLength) {
                    Log.d("ASdsadsadsaa", "asdasdasdas1");
                    loadNextDataFromApi();
                }

                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The title is the tapped item's date and the message is its user name, both taken
                // from the item's value object.
                LastMessageListItem item = (LastMessageListItem) parent.getItemAtPosition(position);
                final AlertDialog d;
                d = new AlertDialog.Builder(LastMessageActivity.this)
                        .setTitle(item.getMessageChatHistoryListVO().getDate())
                        .setMessage(item.getMessageChatHistoryListVO().getUserName())
                        .setPositiveButton(android.R.string.ok, null).create();
                // getButton is called inside onShow, where the dialog's positive button exists;
                // its click listener just dismisses the dialog.
                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                    }
                });
                // Unlike the trash prompt, this dialog closes on back or on a touch outside it.
                d.setCanceledOnTouchOutside(true);
                d.setCancelable(true);
                d.show();

            }
        });

        View.OnClickListener exit_btn = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        findViewById(R.id.lastmessage_exit).setOnClickListener(exit_btn);
        findViewById(R.id.lastmessage_btn).setOnClickListener(exit_btn);

        View.OnClickListener trash_btn = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(LastMessageActivity.this);
                // Reuses the conversation screen's delete prompt text. OK empties only
                // user_lastmessage and leaves the other custom-data keys in the rewritten JSON.
                alert_confirm.setMessage(getString(R.string.delete_LastConversation)).setCancelable(false).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject currentUser_jsonobject;
                                    currentUser_jsonobject = new JSONObject(currentUser.getCustomData());
                                    // The key is set to an empty string rather than removed, so
                                    // onCreate's getString still finds it and treats it as no
                                    // history.
                                    currentUser_jsonobject.put("user_lastmessage", "");
                                    currentUser.setCustomData(currentUser_jsonobject.toString());
                                    // The password on the shared user object is set to null before
                                    // the update and stays null afterwards.
                                    currentUser.setPassword(null);

                                    showProgressDialog(R.string.dlg_ad_loading);
                                    requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                                        @Override
                                        public void onSuccess(QBUser result, Bundle params) {
                                            Log.d("XXX", "success");
                                            // A new empty adapter replaces the old one, so the
                                            // list clears without resetting the parsed arrays or
                                            // userNum.
                                            adapter = new LastMessageListAdapter(LastMessageActivity.this);
                                            listview.setAdapter(adapter);
                                            hideProgressDialog();
                                        }

                                        @Override
                                        public void onError(QBResponseException responseException) {
                                            Log.d("XXX ", "XXX : " + responseException);
                                            // On failure, the local currentUser already holds the
                                            // emptied custom data, while the list keeps its items.
                                            Toaster.longToast(R.string.update_error);
                                            hideProgressDialog();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                AlertDialog alert = alert_confirm.create();
                alert.show();
            }
        };

        findViewById(R.id.lastmessage_trash).setOnClickListener(trash_btn);
        findViewById(R.id.lastmessage_trashbtn).setOnClickListener(trash_btn);

        // getString throws JSONException when the key is absent or the custom data is not valid
        // JSON; the exception is only logged and LastMessage stays null.
        try {
            JSONObject currentUser_jsonobject;
            currentUser_jsonobject = new JSONObject(currentUser.getCustomData());
            LastMessage = currentUser_jsonobject.getString("user_lastmessage");
            if (LastMessage.equals("")) {
                LastMessage = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (LastMessage != null) {
            // Example: "idA.03-01 10:00.nameA,idB.03-02 11:30.nameB" splits into two entries, and
            // after the reversal below idB's entry is shown first.
            lastMessageArr = LastMessage.split(",");

            // Arrays.asList is a view over the array, so Collections.reverse reorders
            // lastMessageArr itself; toArray then copies the result into a new array.
            List<String> list = Arrays.asList(lastMessageArr);
            Collections.reverse(list);
            lastMessageArr = list.toArray(new String[list.size()]);

            // Both arrays have one spare slot beyond the entry count; only indexes below
            // lastMessageArr.length are filled or read.
            lastMessageArr_date = new String[lastMessageArr.length + 1];
            lastMessageArr_name = new String[lastMessageArr.length + 1];
            for (int i = 0; i < lastMessageArr.length; i++) {
                // "idB.03-02 11:30.nameB" yields idB, "03-02 11:30" and nameB. Only parts 0 to 2
                // are kept, so any text after a further dot is dropped.
                entryParts = lastMessageArr[i].split("\\.");
                // An entry with fewer than three parts stops parsing. That entry and all later
                // ones keep their raw text with null date and name, and they are still added to
                // the list.
                if (entryParts.length < 3) {
                    break;
                }
                lastMessageArr_date[i] = entryParts[1];
                lastMessageArr_name[i] = entryParts[2];
                lastMessageArr[i] = entryParts[0];
                Log.d("LastMessage ", "LastMessage : " + lastMessageArr_date[i]);
                Log.d("LastMessage ", "LastMessage : " + lastMessageArr_name[i]);
                Log.d("LastMessage ", "LastMessage : " + lastMessageArr[i]);
            }
        }

        // Shows the empty-state text when nothing usable was stored; otherwise the parsed arrays
        // go straight to the adapter.
        if (LastMessage == null || (lastMessageArr == null && isFirst)) {
            lastMessageNoneDesc.setVisibility(View.VISIBLE);
        } else {
            loadNextDataFromApi();
        }
        isFirst = false;
    }


    @Override
    protected View getSnackbarAnchorView() {
        return null;
    }

    /**
     * Adds every parsed entry to the adapter in order and counts each one in userNum. It reads
     * lastMessageArr directly, so onCreate must have parsed a non-null value first, and a second
     * call would add the same entries again.
     */
    public void loadNextDataFromApi() {
        Log.d("XXXXX", "XXX : " + lastMessageArr.length);

        for (int i = 0; i < lastMessageArr.length; i++) {
            adapter.addItem(lastMessageArr[i], lastMessageArr_date[i], lastMessageArr_name[i]);

            userNum++;
            adapter.notifyDataSetChanged();
        }
    }

}
