/*
 * Shows the chat user's recent conversation list, read from the "user_lastconversation" key of the
 * user's custom-data JSON, and lets the user clear it. onCreate splits that comma-separated value
 * into three parallel arrays (entry, date and name), with later entries first. It checks the age
 * of the oldest entry and, when it is two or more whole days old, wipes the stored value, then
 * hands the arrays to loadNextDataFromApi, which feeds the list adapter. The trash dialog and
 * lastConversationTrash both clear the value by writing an empty string back through
 * requestExecutor, and on success they swap in a fresh empty adapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.adapters.LastConversationListAdapter;
import com.hello.hellochat.scroll.EndlessScrollListener;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastConversationActivity extends BaseActivity {

    /**
     * Static, so the user fetched from the chat service in onCreate is shared by every instance;
     * the delete paths edit its custom data and password in place.
     */
    public static QBUser currentUser;
    private ListView listview;
    /**
     * Counts entries handed to the adapter; loadNextDataFromApi increments it and the scroll
     * listener compares it with lastuserBlockLength.
     */
    private Integer userNum = 0;
    private Integer lastuserBlockLength = 0;
    private TextView lastConversationNoneDesc;
    /**
     * Read only by the empty-state check at the end of onCreate, and cleared right after it.
     */
    private boolean isFirst = true;
    private LastConversationListAdapter adapter;
    public static final int ITEMS_PER_AD = 6;

    /**
     * Raw stored value, or null when the key is missing, unreadable or empty.
     */
    String LastConversation = null;
    /**
     * Parallel arrays indexed alike: after parsing, lastConversationArr[i] holds the first
     * dot-separated part of entry i, and the _date and _name arrays hold its second and third
     * parts.
     */
    String lastConversationArr[] = null;
    String lastConversationArr_date[] = null;
    String lastConversationArr_name[] = null;
    /**
     * Scratch holder for the dot-split pieces of the entry being parsed.
     */
    String entryParts[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_conversation);

        // Must run before any custom-data access below, since every read and update in this class
        // goes through this object.
        currentUser = QBChatService.getInstance().getUser();
        Toaster.longToast(R.string.lastConversation_deletewarn);

        lastConversationNoneDesc = (TextView) findViewById(R.id.lastConversation_none_desc);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View actionbar = inflater.inflate(R.layout.lastconversation_toolbar, null);
        mActionBar.setCustomView(actionbar);

        // After setCustomView the custom bar's parent is the support Toolbar; zeroing its content
        // insets removes the default start and end padding around the custom view.
        Toolbar parent = (Toolbar) actionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        adapter = new LastConversationListAdapter(LastConversationActivity.this);
        listview = (ListView) findViewById(R.id.lastConversationList);
        listview.setAdapter(adapter);

        // Calls loadNextDataFromApi only while userNum is below lastuserBlockLength, and returns
        // true either way.
        listview.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (userNum < lastuserBlockLength) {
                    loadNextDataFromApi();
                }

                return true;
            }
        });

        View.OnClickListener exit_btn = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        findViewById(R.id.lastconversation_exit).setOnClickListener(exit_btn);
        findViewById(R.id.lastconversation_btn).setOnClickListener(exit_btn);

        View.OnClickListener trash_btn = new View.OnClickListener() {
            public void onClick(View v) {
                // setCancelable(false) means back or an outside touch cannot dismiss the prompt;
                // only OK clears the history.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(LastConversationActivity.this);
                alert_confirm.setMessage(getString(R.string.delete_LastConversation)).setCancelable(false).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject currentUser_jsonobject;
                                    // The key is set to an empty string rather than removed, so
                                    // onCreate's getString still finds it and turns it into null,
                                    // meaning no history.
                                    currentUser_jsonobject = new JSONObject(currentUser.getCustomData());
                                    currentUser_jsonobject.put("user_lastconversation", "");
                                    currentUser.setCustomData(currentUser_jsonobject.toString());
                                    // The password on the shared user object is set to null before
                                    // the update and stays null afterwards.
                                    currentUser.setPassword(null);

                                    showProgressDialog(R.string.dlg_ad_loading);
                                    // The request is asynchronous; the progress dialog stays up
                                    // until one of the two callbacks hides it.
                                    requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                                        @Override
                                        public void onSuccess(QBUser result, Bundle params) {
                                            Log.d("XXX", "success");
                                            // A new empty adapter replaces the old one, so the
                                            // list clears without resetting the parsed arrays or
                                            // userNum.
                                            adapter = new LastConversationListAdapter(LastConversationActivity.this);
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

        findViewById(R.id.lastconversation_trash).setOnClickListener(trash_btn);
        findViewById(R.id.lastconversation_trashbtn).setOnClickListener(trash_btn);

        // getString throws JSONException when the key is absent or the custom data is not valid
        // JSON; the exception is only logged and LastConversation stays null.
        try {
            JSONObject currentUser_jsonobject;
            currentUser_jsonobject = new JSONObject(currentUser.getCustomData());
            LastConversation = currentUser_jsonobject.getString("user_lastconversation");
            if(LastConversation.equals("")){
                LastConversation = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (LastConversation != null) {
            // Example: "idA.03-01 10:00.nameA,idB.03-02 11:30.nameB" splits into two entries;
            // after the reversal below, idB's entry is first, so entries later in the string
            // appear at the top.
            lastConversationArr = LastConversation.split(",");
            Log.d("LastConversation ", "LastConversation : " + LastConversation.length());

            // Arrays.asList is a view over the array, so Collections.reverse reorders
            // lastConversationArr itself; toArray then copies the result into a new array.
            List<String> list = Arrays.asList(lastConversationArr);
            Collections.reverse(list);
            lastConversationArr = list.toArray(new String[list.size()]);

            // Both arrays have one spare slot beyond the entry count; only indexes below
            // lastConversationArr.length are filled or read.
            lastConversationArr_date = new String[lastConversationArr.length + 1];
            lastConversationArr_name = new String[lastConversationArr.length + 1];
            for(int i = 0;i<lastConversationArr.length;i++) {
                // Splits on literal dots, so "idB.03-02 11:30.nameB" yields idB, "03-02 11:30" and
                // nameB. For a name that contains a dot, only its text before that dot is kept,
                // because only parts 0 to 2 are used.
                entryParts = lastConversationArr[i].split("\\.");
                // An entry with fewer than three parts stops parsing. That entry and all later
                // ones keep their raw text, and their date and name slots stay null, yet
                // loadNextDataFromApi still adds them.
                if(entryParts.length<3){
                    break;
                }
                lastConversationArr_date[i] = entryParts[1];
                lastConversationArr_name[i] = entryParts[2];
                lastConversationArr[i] = entryParts[0];

            }

            // The age check uses the last element after reversal, which is the first entry in the
            // stored string. When that entry has no date, nothing is cleared.
            Log.d("LastMessage ", "LastMessage1231231232132121321 : " + lastConversationArr_date[lastConversationArr.length - 1]);
            try {
                String strDate = lastConversationArr_date[lastConversationArr.length - 1];
                // A null date is raised as a ParseException so that the same catch below skips the
                // age check.
                if (strDate == null) {
                    throw new ParseException("The oldest entry has no date", 0);
                }
                long now = System.currentTimeMillis();
                Date curDate = new Date(now);
                // The pattern has no year, so both dates parse into the same default year. Only
                // month, day and time are compared; an entry later in the year than now is last year's.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
                Date reqDate = dateFormat.parse(strDate);

                long dayDiff = 0;
                long reqTime = reqDate.getTime();

                // Formatting now and parsing it back drops the year and seconds, which puts the
                // current time on the same yearless scale as reqDate.
                String curTimeStr = dateFormat.format(curDate);
                curDate = dateFormat.parse(curTimeStr);

                long curTime = curDate.getTime();
                dayDiff = curTime - reqTime;
                // Example: now is 01-02 09:00 and the entry is 12-30 21:00, so the difference is
                // negative; adding 365 days gives 60 hours, which is 2.5 days, so the list is
                // cleared.
                if (dayDiff < 0) {
                    dayDiff += 365L * 24 * 60 * 60 * 1000;
                }
                // This gives whole minutes, and the check below turns them into whole days by
                // dividing by 1440. Both divisions truncate, so 47 hours 59 minutes counts as 1
                // day and keeps the list.
                long minute = dayDiff / (60 * 1000);
                Log.d("LastMessage ", "요청시간 : " + reqDate);
                Log.d("LastMessage ", "현재시간 : " + curDate);
                Log.d("LastMessage ", (minute/(60l * 24l)) + "일 차이");

                // For example, entry 03-10 08:00 with now at 03-12 09:00 gives 2 days and 1 hour,
                // which truncates to 2 and triggers clearing.
                if(minute/(60l * 24l) >= 2l) {
                    Toaster.longToast(R.string.lastConversation_delete);
                    // The update runs asynchronously, so onCreate carries on and still fills the
                    // list below; the entries vanish only when the update succeeds and the adapter
                    // is replaced.
                    lastConversationTrash();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Shows the empty-state text when nothing usable was stored; otherwise the parsed arrays
        // go straight to the adapter.
        if (LastConversation == null || (lastConversationArr == null && isFirst)) {
            lastConversationNoneDesc.setVisibility(View.VISIBLE);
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
     * Adds every parsed entry to the adapter in array order and counts each one in userNum,
     * calling notifyDataSetChanged once per item. It reads lastConversationArr directly, so
     * onCreate must have parsed a non-null value first. A second call would add the same entries
     * again.
     */
    public void loadNextDataFromApi() {
        Log.d("XXXXX", "XXX : " + lastConversationArr.length);

        for (int i = 0; i < lastConversationArr.length; i++) {
            adapter.addItem(lastConversationArr[i], lastConversationArr_date[i], lastConversationArr_name[i]);
            Log.d("XXXXX", "XXX : " + lastConversationArr_date[i]);

            userNum++;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same clearing path as the trash dialog's OK button, but without asking; onCreate calls it
     * when the oldest entry is two or more days old.
     */
    public void lastConversationTrash(){
        try {
            JSONObject currentUser_jsonobject;
            currentUser_jsonobject = new JSONObject(currentUser.getCustomData());
            currentUser_jsonobject.put("user_lastconversation", "");
            currentUser.setCustomData(currentUser_jsonobject.toString());
            currentUser.setPassword(null);
            showProgressDialog(R.string.dlg_ad_loading);
            requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser result, Bundle params) {
                    Log.d("XXX", "success");
                    adapter = new LastConversationListAdapter(LastConversationActivity.this);
                    listview.setAdapter(adapter);
                    hideProgressDialog();
                }

                @Override
                public void onError(QBResponseException responseException) {
                    Log.d("XXX ", "XXX : " + responseException);
                    Toaster.longToast(R.string.update_error);
                    hideProgressDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
