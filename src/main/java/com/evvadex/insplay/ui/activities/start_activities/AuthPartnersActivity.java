/*
 * Shows the insurance companies and products offered for the city saved during sign-up, fetched
 * from the server and added as text rows under two headings. The button leaves the sign-up flow:
 * it opens MainActivity on the category fragment, posts FinishEvent so sign-up screens still
 * registered on the Provider bus, such as AuthNameActivity, close, and then finishes itself.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FinishEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Product;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AuthPartnersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Utils.setActivityTheme(this);

        setContentView(R.layout.a_activity_auth_partners);
        super.onCreate(savedInstanceState);

        findViewById(R.id.fab).setOnClickListener(view -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FRAGMENT_NAME_KEY", "CATEGORY_FRAGMENT");
            this.startActivity(intent);
            // Posted after MainActivity is started so the earlier sign-up screens close while the
            // new screen opens.
            Provider.getInstance().post(new FinishEvent());
            this.finish();
        });

        sendProducts();
    }

    /**
     * Appends a heading and then one "- title" row per item for each list, after any children the
     * container already has; an empty list leaves only its heading.
     */
    private void addViews(ArrayList<Product.OneProduct> insuranceCompanies, ArrayList<Product.OneProduct> products) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.add_lauout);

        View titleView1 = LayoutInflater.from(this).inflate(R.layout.a_item_partner_title, null);
        ((TextView)titleView1.findViewById(R.id.textView_title)).setText("Страховые компании");
        layout.addView(titleView1);

        for (Product.OneProduct company : insuranceCompanies) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_item_partner_desc, null);

            ((TextView) view.findViewById(R.id.textView_desc)).setText("- " + company.title);

            layout.addView(view);
        }

        View titleView2 = LayoutInflater.from(this).inflate(R.layout.a_item_partner_title, null);
        ((TextView)titleView2.findViewById(R.id.textView_title)).setText("Продукты");
        layout.addView(titleView2);

        for (Product.OneProduct product : products) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_item_partner_desc, null);

            ((TextView) view.findViewById(R.id.textView_desc)).setText("- " + product.title);

            layout.addView(view);
        }
    }

    /**
     * Parses the response into Product and builds the lists before hiding the progress view; on
     * error Utils.error handles it and the progress view stays visible.
     */
    private void sendProducts() {
        SharedPreferences preferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        // The city id saved by AuthNameActivity.saveCity, or "0" when none was saved.
        String cityId = preferences.getString("CITY_ID_KEY", "0");

        new Request(this)
                .sendProducts(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Gson gson = new GsonBuilder().create();
                    Product product = gson.fromJson(response.string(), Product.class);

                    addViews(product.insuranceCompanies, product.products);

                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));
    }
}
