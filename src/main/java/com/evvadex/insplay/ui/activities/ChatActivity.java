/*
 * Shows the chat for one order, whose id comes from the launching intent, and keeps it live. On
 * start it builds an empty list, asks the server for the history and opens a Pusher channel named
 * after the order, whose "new-message" events are added to the list. Messages typed by the user go
 * to the server and are added locally only once the server reports success. Live events from the
 * player side are skipped, so the user's own messages are not shown twice. Requests run on the io
 * scheduler with results on the main thread, and the tracked ones are cancelled on destroy.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.ChatAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderChat;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Created in initChat and disconnected in onDestroy.
     */
    Pusher mPusher;
    ListView mListView;
    EditText mSendEditText;
    int mOrderId;
    ChatAdapter mChatAdapter;
    ProgressBar mProgressBar;
    /**
     * Holds the history and send requests so onDestroy can cancel them before their callbacks
     * touch views that are gone.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the layout is inflated and before super.onCreate, so the views
        // pick it up.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);

        // A missing extra gives order 0, which then names both the requests and the channel
        // "chat-contract-0".
        mOrderId = getIntent().getIntExtra("order_id", 0);

        // The title reads as the product type, then "#" and the order id; a missing product_id
        // counts as 1.
        setToolbarTitle(Utils.getType(getIntent().getIntExtra("product_id", 1)) + " #" + mOrderId);

        // initViews has to run before loadChat and initChat, since both put items into
        // mChatAdapter and mListView.
        initViews();

        loadChat();

        initChat();

        Provider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // The connection is closed and pending requests are dropped, so no event or response
        // arrives after the activity is gone.
        super.onDestroy();
        mPusher.disconnect();
        mDisposables.clear();
    }

    private void initChat() {
        PusherOptions options = new PusherOptions().setCluster("eu");
        // A JVM property that a phone never sets, "host:port", points the chat at another server.
        String pusherHost = System.getProperty("insplay.pusher");
        // The value must hold a colon: "localhost:6001" gives host "localhost" and port 6001,
        // while a value without a colon throws on index 1. Encryption is turned off so plain ws is
        // used on that port.
        if (pusherHost != null) options.setHost(pusherHost.split(":")[0]).setWsPort(Integer.parseInt(pusherHost.split(":")[1])).setEncrypted(false);
        mPusher = new Pusher("PUSHER_APP_KEY", options);
        // ConnectionState.ALL makes the listener hear every state change; the changes and errors
        // are only logged.
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                Log.d("myLogs", "State changed to " + change.getCurrentState() +
                        " from " + change.getPreviousState());
            }

            @Override
            public void onError(String message, String code, Exception e) {
                Log.d("myLogs", "ERROR");
            }
        }, ConnectionState.ALL);
        String channelName = "chat-contract-" + String.valueOf(getIntent().getIntExtra("order_id", 0));
        Channel channel = mPusher.subscribe(channelName);
        channel.bind("new-message", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                Log.d("myLogs", "Received event with data: " + data);
                // handleNewMessage changes views, so it is posted to the main looper rather than
                // run on the thread that delivers the event.
                new Handler(Looper.getMainLooper()).post(() -> handleNewMessage(data));
                // Called for every event, including ones handleNewMessage skips, so each arrival
                // marks the chat read on the server.
                sendRead();
            }
        });
    }

    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListView = (ListView) findViewById(R.id.listView);
        // New rows pile up from the bottom, where the newest messages are shown.
        mListView.setStackFromBottom(true);
        // Empty until the history arrives, so live and sent messages have a list to go to.
        mChatAdapter = new ChatAdapter(this, new OrderChat());
        mListView.setAdapter(mChatAdapter);
        mSendEditText = (EditText) findViewById(R.id.editText_send);
        findViewById(R.id.send_frame).setOnClickListener(this);
    }

    private void loadChat() {
        Request request = new Request(this);
        mDisposables.add(request.sendOrderChat(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // The history replaces the empty adapter; until then the progress view shows
                    // above the list.
                    mChatAdapter = new ChatAdapter(this, new GsonBuilder().create().fromJson(responseBody.string(), OrderChat.class));
                    mListView.setAdapter(mChatAdapter);
                    // On failure this view stays visible and the error goes to Utils.error.
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable)));
    }

    private void sendMessage() {
        final String text = mSendEditText.getText().toString();
        // Only a fully empty field is ignored; text made only of spaces is still sent.
        if (text.equals("")) return;
        // The progress bar shows while the request is pending and is hidden again on success, on a
        // refused send and on error.
        mProgressBar.setVisibility(View.VISIBLE);
        Request request = new Request(this);
        mDisposables.add(request.sendMessage(mOrderId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // A body that cannot be read or parsed throws inside this handler, and RxJava
                    // then passes that to the error handler below.
                    Success success = new GsonBuilder().create().fromJson(responseBody.string(), Success.class);
                    if (success.success) {
                        OrderChat.Item item = new OrderChat.Item();
                        // The message is built on the device and marked as the player's, since
                        // handleNewMessage skips the player's messages when they come back over
                        // the channel.
                        item.is_player = 1;
                        item.sender = "";
                        item.status = 1;
                        // Uses the text read before the request, so editing the field while it is
                        // pending does not change what is shown.
                        item.text = text;
                        item.date = Utils.getCurrentDateChat();
                        mChatAdapter.addItem(item);
                        mSendEditText.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSendEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mListView.smoothScrollToPosition(100500);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // The toast reads "Не отправлено", meaning "Not sent", and the typed text
                        // stays in the field so it can be sent again.
                        Utils.toast(this, "Не отправлено");
                    }
                }, throwable -> {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Utils.error(this, throwable);
                }));

    }


    final void handleNewMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Player messages are left out, since sendMessage has already added them to the list.
            if (jsonObject.getInt("is_player") == 1) return;
            OrderChat.Item item = new OrderChat.Item();
            item.is_player = 0;
            item.sender = jsonObject.getString("sender");
            item.status = jsonObject.getInt("status");
            item.text = jsonObject.getString("text");
            item.date = jsonObject.getString("date");
            mChatAdapter.addItem(item);
            mListView.smoothScrollToPosition(100500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void sendRead() {
        Request request = new Request(this);
        // The result is ignored and errors are swallowed; this request is not added to
        // mDisposables.
        request.sendOrderChatRead(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                }, throwable -> {
                });
    }

    @Override
    public void onClick(View v) {
        // send_frame is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.send_frame:
                sendMessage();
                break;
        }
    }
}
