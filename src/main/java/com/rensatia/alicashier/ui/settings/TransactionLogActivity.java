/*
 * Lets the user choose how payments are collected, by barcode or by QR code, from a single-choice
 * list. onCreate builds the rows, marks the one matching the stored barcode preference, and binds
 * them to a TransactionAdapter. A tap selects only that row, reports it through appComponent,
 * saves whether the barcode row is selected, and redraws the list.
 */
package com.rensatia.alicashier.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.TransactionAdapter;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.SelectModel;
import com.rensatia.alicashier.model.TransModel;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CollectionUtils;
import com.google.android.gms.b.f_2;

import java.util.ArrayList;

public class TransactionLogActivity extends NetworkTipActivity {
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.toolbar)
    Toolbar myToolbar;
    private TransactionAdapter adapter;
    private ArrayList<SelectModel<TransModel>> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_log);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        models = new ArrayList<>();
        TransModel codeModel = new TransModel(getResources().getString(R.string.collect_barcode_title),
                getResources().getString(R.string.txt_barcode));
        TransModel qrCodeModel = new TransModel(getResources().getString(R.string.collect_qr_code_title),
                getResources().getString(R.string.txt_qr_code));
        boolean isBarCode = AppPrefs.getInstance().isBarCode(getApplicationContext());
        // The barcode row is added first, at index 0, which the click handler relies on when it
        // saves the preference.
        models.add(new SelectModel<TransModel>(codeModel, isBarCode));
        if (!TextUtils.equals("boccc", "ali")) {
            models.add(new SelectModel<TransModel>(qrCodeModel, !isBarCode));
        }
        adapter = new TransactionAdapter(this, models);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores positions past the end of the list. For example, tapping
                // row 1 deselects row 0, so setBarCode receives false.
                if (!CollectionUtils.isEmpty(models) && models.size() > position) {
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).setSelected(position == i);
                    }
                    f_2 event = new f_2();
                    event.d("Action");
                    event.c(models.get(position).getData().getTransName());
                    appComponent.a0(event.a());
                    AppPrefs.getInstance().setBarCode(getApplicationContext(), models.get(0).isSelected());
                    // The selection flags were changed in place in the list the adapter shares, so
                    // notifyDataSetChanged is needed to redraw the rows.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
