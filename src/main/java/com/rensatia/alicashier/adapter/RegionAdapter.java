/*
 * Lists countries by name in plain text rows with no selection state; onBindViewHolder passes each
 * position to CountryViewHolder.bind, which reads the adapter's list.
 */
package com.rensatia.alicashier.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.Country;

import java.util.List;

public class RegionAdapter extends RecyclerView.Adapter<BindableViewHolder> {
  /**
   * Held by reference, so the caller's later changes appear only after the affected rows are
   * rebound.
   */
  private List<Country> countries;
  public RegionAdapter(List<Country> countries) {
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
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country_name, parent,
            false);
    return new CountryViewHolder(view);
  }

  class CountryViewHolder extends BindableViewHolder {
    private TextView countryName;

    public CountryViewHolder(View itemView) {
      super(itemView);
      countryName = (TextView) itemView.findViewById(R.id.country_name);
    }

    @Override public void bind(int position) {
      // Reads the list at bind time, so an entry that was replaced shows its new name only when
      // that row is rebound.
      Country country = countries.get(position);
      countryName.setText(country.getName());
    }
  }
}
