/*
 * Loads merchant category (MCC) groups and lets the user pick a group, then one of its
 * subcategories, which opens MccActivity. The adapter's selected index acts as the screen's mode:
 * while it is -1 a tap selects a group, and once it is 0 or more a tap position indexes that
 * group's subcategories. Back and every successful reload reset it to -1. A response that is
 * unsuccessful or empty swaps the list for an error view, inflated once from a ViewStub, whose
 * retry button reloads.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.MccCategoryAdapter;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.MccListModel;
import com.rensatia.alicashier.model.SubCategory;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.RecyclerItemClickListener;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.ArrayList;
import java.util.List;

/**
 * MCC Category selection screen.
 */

@SuppressWarnings("deprecation")
public class IndustryActivity extends NetworkTipActivity {


    private TextView headerText;
    private View infoView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MccCategoryAdapter industryAdapter;

    private ViewStub emptyStub;
    private RelativeLayout errorView;
    private TextView retryText;

    /**
     * Shared with industryAdapter and refilled in place on each successful load.
     */
    private List<MccListModel.MccInfoList> industries = new ArrayList<>();


    /**
     * Does not turn the spinner on; onCreate shows it for the first load, and swipe-to-refresh
     * shows it for later ones. Both callbacks turn it off.
     */
    private void loadIndustries() {
        ApiClient.getService().getMccList(DateUtils.getCurrentCompactTimestamp()).enqueue(new ApiCallback<MccListModel>(this) {
            @Override
            public void onFailure(Context context, String msg) {
                refreshLayout.setRefreshing(false);
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, MccListModel model) {
                refreshLayout.setRefreshing(false);
                if (model != null && TextUtils.equals(model.getState(), "success")
                        && CollectionUtils.isNotEmpty(model.getMccInfoList())) {
                    industries.clear();
                    industries.addAll(model.getMccInfoList());
                    // A reloaded list may differ from the old one, so the selected group is
                    // dropped and the screen returns to group choice.
                    industryAdapter.setSelectedIndex(-1);
                    industryAdapter.notifyDataSetChanged();

                    // Calling setVisibility on an already inflated stub applies to the inflated
                    // error view, so this hides an error left by an earlier load and restores the
                    // list.
                    emptyStub.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                } else {
                    showErrorView();
                }
            }
        });
    }

    private void showErrorView() {
        // A ViewStub can be inflated only once, so later calls reuse the stored errorView.
        if (errorView == null) {
            errorView = (RelativeLayout) emptyStub.inflate();
        }
        retryText = (TextView) errorView.findViewById(R.id.error_title);
        retryText.setText(R.string.msg_industry_load_failed);

        refreshLayout.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ProgressButton retryButton = (ProgressButton) errorView.findViewById(R.id.error_retry);
        // setOnClickListener replaces the previous listener, so repeated errors do not stack retry
        // handlers.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndustries();
            }
        });
    }

    private void openSubCategories(SubCategory subCategory) {
        Intent intent = new Intent(this, MccActivity.class);
        // putExtra only accepts the SubCategory if it is Parcelable or Serializable.
        intent.putExtra(MccActivity.SUBCATEGORY_KEY, subCategory);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the subcategory level; only at the group level does it close the
        // screen.
        if (industryAdapter != null && industryAdapter.getSelectedIndex() >= 0) {
            industryAdapter.setSelectedIndex(-1);
            industryAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);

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

        headerText = (TextView) findViewById(R.id.industry_desc);
        infoView = findViewById(R.id.industry_info);
        emptyStub = (ViewStub) findViewById(R.id.industry_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.industry_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_industry);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.refresh_scheme_blue, R.color.refresh_scheme_green, R.color.refresh_scheme_orange);
        refreshLayout.setProgressViewOffset(true, 50, 200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        industryAdapter = new MccCategoryAdapter(industries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(industryAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIndustries();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView view, View child, int position) {
                if (industryAdapter.getSelectedIndex() >= 0) {
                    List<SubCategory> subCategories =
                            industries.get(industryAdapter.getSelectedIndex()).getSubCategory();
                    // For example, with index 2 selected, a tap at position 0 opens the first
                    // subcategory of industries.get(2).
                    openSubCategories(subCategories.get(position));
                } else {
                    // The first tap picks a group, and the redraw switches the list to its
                    // subcategories.
                    industryAdapter.setSelectedIndex(position);
                    industryAdapter.notifyDataSetChanged();
                }
            }
        });
        // The spinner is shown here because loadIndustries does not turn it on.
        refreshLayout.setRefreshing(true);
        loadIndustries();
    }
}
