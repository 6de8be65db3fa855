/*
 * Lists countries as checkable rows for picking, pairing each Country with a selected flag in
 * SelectModel. bind reads the pair at the given position and sets the row's label and check mark
 * from it, so the list's current flags decide what is shown.
 */
package com.rensatia.alicashier.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.Country;
import com.rensatia.alicashier.model.SelectModel;

import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter<BindableViewHolder> {
  private List<SelectModel<Country>> countries;
  public SelectAdapter(List<SelectModel<Country>> countries) {
    this.countries = countries;
  }

  @Override public int getItemCount() {
    return countries == null ? 0 : countries.size();
  }

  @Override public void onBindViewHolder(BindableViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_check_element, parent,
            false);
    return new CountrySelectViewHolder(view);
  }

  class CountrySelectViewHolder extends BindableViewHolder {
    private CheckedTextView countryCheck;

    public CountrySelectViewHolder(View itemView) {
      super(itemView);
      countryCheck = (CheckedTextView) itemView.findViewById(R.id.country_select);
    }

    @Override public void bind(int position) {
      SelectModel<Country> item = countries.get(position);
      Country country = item.getData();
      // TextUtils.isEmpty treats null and "" alike: a country with name "" and country name "A"
      // shows "A", while one named "B" shows "B" whatever its country name is.
      countryCheck.setText(TextUtils.isEmpty(country.getName()) ? country.getCountryName() : country.getName());
      // Set on every bind so a recycled row drops the check state of the entry it showed before.
      countryCheck.setChecked(item.isSelected());
    }
  }
}
