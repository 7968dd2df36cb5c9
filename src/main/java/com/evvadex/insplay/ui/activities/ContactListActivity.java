/*
 * Lists phone contacts from the device contacts provider, filters them by name as the user types,
 * and adds a tapped contact as a friend on the server. A CursorLoader with id 0 queries contacts
 * whose display name contains the current search text. Each text change stores that text and
 * rebuilds the loader, and each finished load sets a new adapter on the fresh cursor. Click events
 * arrive through the Provider bus, registered in onCreate and unregistered in onDestroy. A
 * successful add opens an SMS draft to the contact and finishes; otherwise a toast reports the
 * contact as already added.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.ContactActivityAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.ContactActivityAdapterClickEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.abs_activities.AbsDrawerActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ContactListActivity extends AbsDrawerActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener
{

    RecyclerView mRecyclerView;
    /**
     * Holds the latest search text; onCreateLoader wraps it in % wildcards to match it anywhere in
     * a name.
     */
    private String mSearchText = "";
    private SearchView mSearchView;

    private void initSearchView() {
        mSearchView = (SearchView) findViewById(R.id.chat_list_searchView);

        // The SearchView's inner text field is reached through the support design library's id.
        // Its hint is cleared and its text drawn white.
        EditText editText = (EditText) mSearchView.findViewById(android.support.design.R.id.search_src_text);
        editText.setHint("");
        editText.setTextColor(Color.parseColor("#ffffff"));

        // The search and close icons are looked up from the activity's view tree and tinted with
        // colorFF.
        ImageView imageView = (ImageView) findViewById(android.support.design.R.id.search_button);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorFF));

        ImageView imageViewClose = (ImageView) findViewById(android.support.design.R.id.search_close_btn);
        imageViewClose.setColorFilter(ContextCompat.getColor(this, R.color.colorFF));

        View v = mSearchView.findViewById(android.support.design.R.id.search_bar);
        // Tapping anywhere on the search bar expands the SearchView, not only its icon.
        v.setOnClickListener(view -> mSearchView.setIconified(false));

        mSearchView.setOnQueryTextListener(this);
    }

    @Subscribe
    public void onClickInAdapter(ContactActivityAdapterClickEvent event) {
        new Request(this).sendAddFriend(event.getPhoneNumber(), event.getName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    Success success = gson.fromJson(responseBody.string(), Success.class);
                    // A false success means the server did not add the contact. No SMS is opened
                    // and the activity stays on screen.
                    if(success.success) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // The vnd.android-dir/mms-sms type with the "address" and "sms_body"
                        // extras asks an SMS app to open a draft to this number, prefilled with
                        // R.string.sms_text.
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", event.getPhoneNumber());
                        smsIntent.putExtra("sms_body", getResources().getString(R.string.sms_text));
                        startActivity(smsIntent);

                        // Finishing right after startActivity closes the contact list, so leaving
                        // the SMS app does not come back here.
                        finish();
                    }
                    else {
                        Utils.toast(this, "Пользователь уже добавлен");
                    }
                }, e->Utils.error(this,e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_contact);
        super.onCreate(savedInstanceState);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        ChatVerticalSpaceItemDecoration chatVerticalSpaceItemDecoration = new ChatVerticalSpaceItemDecoration((int)getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(chatVerticalSpaceItemDecoration);

        initSearchView();

        // Loader id 0 is the only loader; onQueryTextChange destroys and recreates this same id.
        getSupportLoaderManager().initLoader(0, null, this);

        // Click events are delivered only while the activity is registered, until onDestroy
        // unregisters it.
        Provider.getInstance().register(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers appears
        // twice.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection    = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // The name filter is a bound ? argument, so the search text is passed as data rather than
        // spliced into the SQL. Only its own % and _ characters act as LIKE wildcards. Typing "an"
        // gives "%an%", which matches "Ivan" and "Diana".
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1 and "+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" like ?";
        String[] selectionArgs = new String[] {"%" + mSearchText + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is built around each newly loaded cursor rather than swapping the cursor
        // into the existing adapter.
        mRecyclerView.setAdapter(new ContactActivityAdapter(this, data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Provider.getInstance().unregister(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyboard(this, mSearchView);
        // Returning false hides the keyboard and still lets the SearchView handle the submit in
        // its default way.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchText = newText;
        // destroyLoader is called before initLoader because initLoader alone would reuse the
        // existing loader with id 0 and never run a query with the new mSearchText.
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().initLoader(0, null, ContactListActivity.this);
        // Returning true marks the text change as handled.
        return true;
    }
}
