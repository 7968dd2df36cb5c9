/*
 * Shows a one-to-one chat thread. The thread id from the launching intent drives an HTTP load of
 * the history and the friend's details, and after that a Pusher channel for the thread streams
 * incoming messages into the same list adapter. Network replies and Pusher events are handled on
 * the main thread, so the adapter and views are changed there. Sending posts the text and appends
 * it to the list only after a success reply. A dots button opens a popup for the friend's info
 * screen or a complaint, and onDestroy cancels the history load and disconnects Pusher.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.ChatFriendAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.FriendChat;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FriendInfoActivity;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFriendActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "thread", 0 when absent; it selects the history, send, read and
     * abuse requests and the Pusher channel name.
     */
    int mThreadId;

    /**
     * Set from the history reply; 0 stops the load before Pusher starts, and incoming events whose
     * sender_id equals it are dropped.
     */
    private int mPlayerId;
    Pusher mPusher;
    ChatFriendAdapter mChatAdapter;
    ListView mListView;
    PopupWindow mPopupWindow;
    /**
     * Written by the popup's Timer thread and read on the main thread, hence volatile; true for
     * 500 ms after each popup dismissal.
     */
    volatile boolean mNoMenu;
    EditText mSendEditText;
    private String mPhone;
    private String mName;
    ProgressBar mProgressBar;
    /**
     * Holds only the history request, so onDestroy can cancel its callback; the other requests are
     * not tracked.
     */
    Disposable mDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated so the inflated views pick it up.
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_chat_friend);
        super.onCreate(savedInstanceState);


        mThreadId = getIntent().getIntExtra("thread", 0);

        // Any exception while setting the title is swallowed, so the toolbar title is simply not
        // set by this call.
        try {
            setToolbarTitle(getIntent().getStringExtra("title"));
        } catch (Exception e) {
        }

        // Views must exist before loadChat starts, because its callback writes into them.
        initViews();
        loadChat();
        Provider.getInstance().register(this);

    }

    private void initViews() {
        mProgressBar = findViewById(R.id.progressBar);
        mListView = findViewById(R.id.listView);
        // The list opens at its newest rows, and new rows appear at the bottom.
        mListView.setStackFromBottom(true);
        // Empty until the history arrives, so a message sent before it has a list to go to.
        mChatAdapter = new ChatFriendAdapter(this, new ArrayList<>());
        mListView.setAdapter(mChatAdapter);
        mSendEditText = findViewById(R.id.editText_send);
        findViewById(R.id.send_frame).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);
    }

    private void loadChat() {

        // An exception thrown inside the success lambda, such as from reading the body, parsing it
        // or starting Pusher, is routed by RxJava to the same error handler as a failed request.
        mDisposable = new Request(ChatFriendActivity.this)
                .sendFriendChat(mThreadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    FriendChat chat = new GsonBuilder().create().fromJson(responseBody.string(), FriendChat.class);

                    mPlayerId = chat.player_id;
                    // The phone is stored in the form returned by Utils.cutPhoneNumber, and that
                    // form is what FriendInfoActivity receives.
                    mPhone = Utils.cutPhoneNumber(chat.phone);
                    mName = chat.name;

                    TextView textView = findViewById(R.id.textView_title);
                    textView.setText(mName);

                    // When the player id is 0, the method stops here. The history is not shown,
                    // no Pusher connection is created, and the progress view stays visible.
                    if (mPlayerId == 0) {
                        return;
                    }


                    // Replaces the placeholder adapter with one backed by the loaded history list.
                    mChatAdapter = new ChatFriendAdapter(ChatFriendActivity.this, chat.list);
                    mListView.setAdapter(mChatAdapter);

                    // Pusher starts only after the history is in place, so live messages are
                    // appended after it.
                    initChat();

                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(ChatFriendActivity.this, throwable));
    }

    private void sendAbuse() {

        new Request(ChatFriendActivity.this)
                .sendAbuse(mThreadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Success success = new GsonBuilder().create().fromJson(responseBody.string(), Success.class);

                    if (success.success) {
                        Utils.toast(ChatFriendActivity.this, "Жалоба отправлена");
                    } else {
                        Utils.toast(ChatFriendActivity.this, "Не отправлено");
                    }

                }, throwable -> {
                    Utils.error(ChatFriendActivity.this, throwable);
                });
    }

    private void initChat() {
        // The "eu" cluster applies unless the host override below replaces the endpoint.
        PusherOptions options = new PusherOptions().setCluster("eu");
        // A JVM property that a phone never sets, "host:port", points the chat at another server.
        String pusherHost = System.getProperty("insplay.pusher");
        if (pusherHost != null) options.setHost(pusherHost.split(":")[0]).setWsPort(Integer.parseInt(pusherHost.split(":")[1])).setEncrypted(false);
        mPusher = new Pusher("YOUR_PUSHER_APP_KEY", options);

        ConnectionEventListener connectionEventListener = new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                Log.d("myLogs", "State changed to " + change.getCurrentState() + " from " + change.getPreviousState());
            }

            @Override
            public void onError(String message, String code, Exception e) {
                Log.d("myLogs", "ERROR");
            }
        };

        // ConnectionState.ALL makes the listener hear every state change; the changes and any
        // errors are only logged.
        mPusher.connect(connectionEventListener, ConnectionState.ALL);

        // For thread 42 the channel name is "chat-thread-42".
        String channelName = "chat-thread-" + mThreadId;
        Channel channel = mPusher.subscribe(channelName);

        SubscriptionEventListener eventListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {

                // Pusher calls onEvent on its own thread; posting to the main looper keeps adapter
                // and ListView changes on the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> handleNewMessage(data));

            }
        };
        channel.bind("new-message", eventListener);



    }

    /**
     * Runs on the main thread with the event payload. It needs an integer sender_id and string
     * text and date fields; a missing or mistyped field throws JSONException, which is caught
     * below, so the message is dropped with a stack trace.
     */
    final void handleNewMessage(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            int senderId = jsonObject.getInt("sender_id");

            if (senderId == mPlayerId) {
                return;
            }

            FriendChat.Item item = new FriendChat.Item();
            // Set to 0, the opposite of the 1 that sendMessage sets on the rows it adds.
            item.is_my_message = 0;
            item.text = jsonObject.getString("text");
            item.date = jsonObject.getString("date");

            mChatAdapter.addItem(item);
            mListView.smoothScrollToPosition(100500);

            // Each displayed incoming message triggers a read report for the whole thread.
            sendRead();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void sendMessage() {

        // Captured before the request, so the appended row shows the text that was sent even if
        // the field is edited meanwhile.
        String message = mSendEditText.getText().toString();

        // Only an exactly empty string is rejected; whitespace-only text is still sent.
        if (message.equals("")) {
            return;
        }

        // The bar is hidden again on every outcome of the reply: a false success flag, success and
        // error.
        mProgressBar.setVisibility(View.VISIBLE);

        new Request(this)
                .sendMessageFriend(mThreadId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {

                    Success success = new GsonBuilder().create().fromJson(responseBody.string(), Success.class);
                    // On a false success flag the typed text stays in the field so it can be sent
                    // again.
                    if (!success.success) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Utils.toast(this, "Не отправлено");
                        return;
                    }

                    FriendChat.Item item = new FriendChat.Item();
                    item.is_my_message = 1;
                    item.sender = "";
                    item.status = 1;
                    item.text = message;
                    // The row's date comes from Utils.getCurrentDateChat on the device, not from
                    // the reply.
                    item.date = Utils.getCurrentDateChat();

                    mChatAdapter.addItem(item);
                    // The field is cleared and the keyboard hidden only after the server confirms
                    // the send.
                    mSendEditText.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSendEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mListView.smoothScrollToPosition(100500);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }, throwable -> {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Utils.error(this, throwable);
                });
    }

    /**
     * Fire-and-forget: the result and any error are both ignored, and the subscription is not
     * kept.
     */
    private void sendRead() {
        new Request(ChatFriendActivity.this)
                .sendFriendChatRead(mThreadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                }, throwable -> {
                });
    }




    private void showPopup() {

        // mNoMenu is true here only inside the 500 ms window set by the dismiss listener, and then
        // the tap returns without building a popup. Otherwise a fresh popup and its listeners are
        // built on every open.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View menuView = layoutInflater.inflate(R.layout.a_popup_chat, null);
        mPopupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        menuView.findViewById(R.id.menu_money).setOnClickListener(v -> {
            mPopupWindow.dismiss();

            Intent intent = new Intent(ChatFriendActivity.this, FriendInfoActivity.class);
            // mPhone is still null if the history has not loaded yet.
            intent.putExtra("phone", mPhone);
            startActivity(intent);
        });


        menuView.findViewById(R.id.menu_complain).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            sendAbuse();
        });

        // Briefly block reopening so the click that dismissed the popup doesn't show it again
        mPopupWindow.setOnDismissListener(() -> {

            mNoMenu = true;
            // Each dismissal starts its own Timer thread; after its single run the task cancels
            // that timer, so the thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mNoMenu = false;
                    timer.cancel();
                }
            }, 500);
        });

        // Touches outside the popup dismiss it; the transparent background drawable set next is
        // what lets that dismissal take effect.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
    }

    @Override
    public void onClick(View v) {
        // Routes the two click targets registered in initViews; any other id is ignored.
        switch (v.getId()) {
            case R.id.send_frame:
                sendMessage();
                break;
            case R.id.dots_view:
                showPopup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the history callback from running against a destroyed activity.
        if (mDisposable != null) mDisposable.dispose();

        // mPusher is still null if the chat never reached initChat, because the load failed, was
        // disposed above or the player id was 0. The catch also covers that case.
        try {
            mPusher.disconnect();
        } catch (Exception e) {

        }
    }
}
