/*
 * Fetches either a country list or the subregions of a region passed in the "region" extra, shows
 * them as single-choice rows, and returns the tapped entry through EventBus before finishing.
 * onCreate wires the views and reads the region before the first loadCountries call, because the
 * request parameters depend on it. Pull-to-refresh repeats the same request. The posted result is
 * a Country object at the top level, or a "parent,child" name string when a region was given, so
 * subscribers must handle both types.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.SelectAdapter;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.Country;
import com.rensatia.alicashier.model.CountryListModel;
import com.rensatia.alicashier.model.SelectModel;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.RecyclerItemClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Country/region selection screen.
 */

@SuppressWarnings("deprecation")
public class CountryActivity extends NetworkTipActivity {


    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SelectAdapter countryAdapter;

    /**
     * Backing list shared with countryAdapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private List<SelectModel<Country>> countries = new ArrayList<>();
    /**
     * Parent region from the launching intent; null means the top-level list is shown and a
     * Country object is posted.
     */
    private Country selectedCountry;


    /**
     * Turns the spinner on itself because onCreate also calls it, not only a swipe.
     */
    private void loadCountries() {
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new LinkedHashMap<>();
        // Every request carries the current compact timestamp as "transtime"; the LinkedHashMap
        // keeps parameters in insertion order.
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        // Restrict the list to the given region, if any.
        if (selectedCountry != null && !TextUtils.isEmpty(selectedCountry.getGeonameId())) {
            params.put("geonameId", selectedCountry.getGeonameId());
        }
        ApiClient.getService().getCountryList(params).enqueue(new ApiCallback<CountryListModel>(this) {

            @Override
            public void onFailure(Context context, String msg) {
                // Both callbacks stop the spinner, so it cannot stay visible after a request ends.
                refreshLayout.setRefreshing(false);
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, CountryListModel model) {
                refreshLayout.setRefreshing(false);
                // The list is replaced only when state is "success" and the list is non-empty;
                // otherwise the rows already shown stay as they were. Every new row starts
                // unselected.
                if (model != null && TextUtils.equals(model.getState(), "success")
                        && CollectionUtils.isNotEmpty(model.getCountryList())) {
                    countries.clear();
                    for (Country country : model.getCountryList()) {
                        countries.add(new SelectModel<>(country, false));
                    }
                    countryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends the choice back to whichever screen subscribed on EventBus; nothing is returned as an
     * activity result.
     */
    private void returnSelection(Country model) {
        if (selectedCountry != null) {
            // Prefix the parent region's name.
            EventBus.getDefault().post(selectedCountry.getCountryName() + ","   + model.getName());
        } else {
            EventBus.getDefault().post(model);
        }
        // The screen closes right after posting, so each tap delivers at most one result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_country);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.refresh_scheme_blue, R.color.refresh_scheme_green, R.color.refresh_scheme_orange);
        refreshLayout.setProgressViewOffset(true, 50, 200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The adapter reads the same countries list that loadCountries refills.
        countryAdapter = new SelectAdapter(countries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(countryAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCountries();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView view, View child, int position) {
                // Marks only the tapped row as selected and clears all others, so at most one row
                // is selected. If the position lies outside the list, result stays null.
                int count = countries.size();
                Country result = null;
                SelectModel<Country> item;
                for (int i = 0; i < count; i++) {
                    item = countries.get(i);
                    if (i == position) {
                        result = item.getData();
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                // Redraws so the new selection state is shown before the screen finishes.
                countryAdapter.notifyDataSetChanged();
                returnSelection(result);
            }
        });

        // Must be read before loadCountries runs, since it decides whether the geonameId filter is
        // added.
        selectedCountry = getIntent().getParcelableExtra("region");
        loadCountries();
    }
}
