/*
 * Shows a list of insurance companies and products fetched from the server. The request is sent
 * with the id stored under CITY_ID_KEY. onCreate applies the theme and layout, then starts the
 * request. On the main thread, the response body is parsed by Gson into Product, and its two lists
 * are inflated as rows under two headings. The progress view is then hidden. The subscription is
 * kept in mDisposable so that onDestroy can cancel it.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Product;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class PartnersActivity extends AbsToolbarActivity {

    /**
     * Holds the request subscription set in sendProducts; disposing it in onDestroy stops the
     * callbacks from touching views of a destroyed activity.
     */
    Disposable mDisposable;

    /**
     * Add Views.
     */
    private void addViews(ArrayList<Product.OneProduct> insuranceCompanies, ArrayList<Product.OneProduct> products) {

        // Rows are only ever appended to this container, so a second call to addViews would repeat
        // every heading and row.
        ViewGroup layout = (ViewGroup) findViewById(R.id.add_lauout);

        // Inflated with a null parent, so the root layout params in the item layout are not
        // applied against the container.
        View companiesTitleView = LayoutInflater.from(this).inflate(R.layout.a_item_partner_title, null);
        ((TextView) companiesTitleView.findViewById(R.id.textView_title)).setText("Страховые компании");
        layout.addView(companiesTitleView);

        // Each company becomes one row prefixed with "- "; an empty list leaves just the heading,
        // while a null list throws a NullPointerException.
        for (Product.OneProduct product : insuranceCompanies) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_item_partner_desc, null);
            ((TextView) view.findViewById(R.id.textView_desc)).setText("- " + product.title);
            layout.addView(view);
        }

        View productsTitleView = LayoutInflater.from(this).inflate(R.layout.a_item_partner_title, null);
        ((TextView) productsTitleView.findViewById(R.id.textView_title)).setText("Продукты");
        layout.addView(productsTitleView);

        // Same row pattern for products, placed under the second heading after all the companies.
        for (Product.OneProduct product : products) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_item_partner_desc, null);
            ((TextView) view.findViewById(R.id.textView_desc)).setText("- " + product.title);
            layout.addView(view);
        }

    }

    /**
     * Send products.
     */
    private void sendProducts() {

        // If nothing is stored under the key, the default "0" is sent as the id.
        SharedPreferences prefs = getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        String cityId = prefs.getString("CITY_ID_KEY", "0");

        // The request runs on the io scheduler, and results arrive on the main thread because
        // addViews and setVisibility touch views.
        mDisposable = new Request(this).sendProducts(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {

                    Gson gson = new GsonBuilder().create();
                    // string() reads the whole response body at once; the parsed Product supplies
                    // both lists for addViews.
                    Product product = gson.fromJson(responseBody.string(), Product.class);

                    addViews(product.insuranceCompanies, product.products);

                    // Reached only on success; on error the progress view stays visible and the
                    // throwable goes to Utils.error.
                    findViewById(R.id.progressView).setVisibility(View.GONE);

                }, throwable -> Utils.error(PartnersActivity.this, throwable));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_partners);

        super.onCreate(savedInstanceState);

        setToolbarTitle("Партнеры");
        sendProducts();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight, so neither callback runs after destruction.
        if (mDisposable != null) mDisposable.dispose();
    }

}
