/*
 * Lists the MCCs carried by the SubCategory extra, each wrapped unselected in a SelectModel.
 * Tapping a row marks it as the only selected one, stores its MCC code on the app's merchant entry
 * and opens StoreAddressActivity. This screen stays on the stack, so going back returns here with
 * the pick still shown.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.MccAdapter;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.Mcc;
import com.rensatia.alicashier.model.SelectModel;
import com.rensatia.alicashier.model.SubCategory;
import com.rensatia.alicashier.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant category codes of one industry subcategory; the one picked is the merchant's MCC,
 * and the registration goes on to the store's address.
 */
public class MccActivity extends NetworkTipActivity {
    /**
     * Callers put a parcelable SubCategory under this key.
     */
    public static final String SUBCATEGORY_KEY = "subcategory";

    /**
     * The same list instance backs the adapter, so changes made here show once
     * notifyDataSetChanged runs.
     */
    private final List<SelectModel<Mcc>> mccs = new ArrayList<>();
    private MccAdapter mccAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SubCategory subCategory = getIntent().getParcelableExtra(SUBCATEGORY_KEY);
        // A missing extra or a null MCC list leaves the list empty, and then no title is set here.
        if (subCategory != null) {
            getSupportActionBar().setTitle(subCategory.getSubCategoryNameEn());
            if (subCategory.getMccList() != null) {
                for (Mcc mcc : subCategory.getMccList()) {
                    mccs.add(new SelectModel<>(mcc, false));
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.list_mcc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mccAdapter = new MccAdapter(mccs);
        recyclerView.setAdapter(mccAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView view, View child, int position) {
                selectMcc(position);
            }
        });
    }

    private void selectMcc(int position) {
        // Single selection: tapping position 2 of four rows leaves the flags false, false, true,
        // false.
        for (int i = 0; i < mccs.size(); i++) {
            mccs.get(i).setSelected(i == position);
        }
        mccAdapter.notifyDataSetChanged();
        // Overwrites any code stored by an earlier tap, so the last row tapped wins.
        EvoCashierApp.getMerchantEntry().setMcc(mccs.get(position).getData().getMccCode());
        startActivity(new Intent(this, StoreAddressActivity.class));
    }
}
