/*
 * Collects the store's postal address and copies it into the app-wide MerchantEntry, then moves on
 * to the email step. Country and region are not typed. Tapping either one opens CountryActivity,
 * and the chosen values come back as events on the default EventBus, handled by showCountry and
 * showRegion. For that reason the activity registers on the bus in onCreate and unregisters in
 * onDestroy. A single text watcher observes all five fields and enables the next button only while
 * every field holds non-blank text.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.Country;
import com.rensatia.alicashier.model.MerchantEntry;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.view.ProgressButton;
import com.rensatia.alicashier.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoreAddressActivity extends NetworkTipActivity implements View.OnClickListener {
    private TextView countryText;
    private TextView regionText;
    private EditText streetInput;
    private EditText apartmentInput;
    private EditText zipInput;
    private ProgressButton nextButton;
    private Country selectedCountry;

    /**
     * Attached to all five fields in onCreate. On any edit it clears the error background on the
     * three typed inputs and recomputes whether next is enabled. Values are trimmed, so a field
     * holding only spaces counts as empty.
     */
    private SimpleTextWatcher formWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            streetInput.setBackgroundResource(R.drawable.edit_text_normal);
            apartmentInput.setBackgroundResource(R.drawable.edit_text_normal);
            zipInput.setBackgroundResource(R.drawable.edit_text_normal);

            nextButton.setEnabled(countryText.getText().toString().trim().length() > 0
                    && regionText.getText().toString().trim().length() > 0
                    && streetInput.getText().toString().trim().length() > 0
                    && apartmentInput.getText().toString().trim().length() > 0
                    && zipInput.getText().toString().trim().length() > 0);
        }
    };

    /**
     * Opens the same picker as openCountryPicker, but passes the current selectedCountry under the
     * "region" extra. The chosen region does not come back as an activity result; it arrives
     * through showRegion.
     */
    private void openRegionPicker() {
        Intent intent = new Intent(this, CountryActivity.class);
        intent.putExtra("region", selectedCountry);
        startActivity(intent);
    }

    private void openCountryPicker() {
        startActivity(new Intent(this, CountryActivity.class));
    }

    /**
     * Sets the field to null after detaching it, so a second call does nothing and the watcher
     * cannot be re-attached afterwards.
     */
    private void removeFormWatcher() {
        if (formWatcher != null) {
            countryText.removeTextChangedListener(formWatcher);
            regionText.removeTextChangedListener(formWatcher);
            streetInput.removeTextChangedListener(formWatcher);
            apartmentInput.removeTextChangedListener(formWatcher);
            zipInput.removeTextChangedListener(formWatcher);
            formWatcher = null;
        }
    }

    /**
     * Save address
     */
    private void saveAddress() {
        String countryName = countryText.getText().toString();
        // Region text is read as "province,city". For example, "Victoria,Melbourne" gives province
        // "Victoria" and city "Melbourne". Parts are not trimmed, so "Victoria, Melbourne" gives
        // city " Melbourne". With fewer than two parts, such as "Victoria", province and city keep
        // whatever values they had before.
        String[] regionNames = regionText.getText().toString().split(",");
        String streetName = streetInput.getText().toString();
        String apartmentNumber = apartmentInput.getText().toString();
        String zipCode = zipInput.getText().toString();

        MerchantEntry entry = EvoCashierApp.getMerchantEntry();
        // The country name is stored in the entry's state field.
        entry.setState(TextUtils.isEmpty(countryName) ? "" : countryName);

        if (regionNames != null && regionNames.length >= 2) {
            entry.setProvince(regionNames[0]);
            entry.setCity(regionNames[1]);
        }

        entry.setStreet(TextUtils.isEmpty(streetName) ? "" : streetName);
        entry.setApartment(TextUtils.isEmpty(apartmentNumber) ? "" : apartmentNumber);
        entry.setZIP(TextUtils.isEmpty(zipCode) ? "" : zipCode);
        // Writes the modified entry back through the app class.
        EvoCashierApp.setMerchantEntry(entry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_country:
                openCountryPicker();
                break;
            case R.id.txt_region:
                openRegionPicker();
                break;
            // The address is saved before EmailAddressActivity starts. This activity is not
            // finished, so pressing back returns here with the fields intact.
            case R.id.btx_next:
                saveAddress();
                startActivity(new Intent(this, EmailAddressActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        countryText = findViewById(R.id.txt_country);
        regionText = findViewById(R.id.txt_region);
        streetInput = findViewById(R.id.input_street);
        apartmentInput = findViewById(R.id.input_apartment);
        zipInput = findViewById(R.id.input_zip_code);
        nextButton = findViewById(R.id.btx_next);

        countryText.setOnClickListener(this);
        regionText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The watchers are attached before the default country text is set, so the setText call
        // below already runs the enable check.
        countryText.addTextChangedListener(formWatcher);
        regionText.addTextChangedListener(formWatcher);
        streetInput.addTextChangedListener(formWatcher);
        apartmentInput.addTextChangedListener(formWatcher);
        zipInput.addTextChangedListener(formWatcher);

        // This default country stays in place until a Country event replaces it; it is also what
        // openRegionPicker passes if the user never picks a country.
        selectedCountry = new Country();
        selectedCountry.setCountryName("Australia");
        selectedCountry.setGeonameId("2077456");

        countryText.setText(selectedCountry.getCountryName());

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any loading state on the button before the views are torn down.
        if (nextButton != null) {
            nextButton.endLoading();
        }
        removeFormWatcher();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives any Country posted on the default EventBus and makes it the country that the next
     * region pick will be based on.
     */
    @Subscribe
    public void showCountry(Country country) {
        selectedCountry = country;
        countryText.setText(country.getCountryName());
    }

    /**
     * Takes any String posted on the default EventBus as the region text. Setting the text also
     * fires the form watcher.
     */
    @Subscribe
    public void showRegion(String region) {
        regionText.setText(region);
    }
}
