/*
 * Lists selectable MCC entries as checkable rows: each SelectModel pairs an Mcc with a selected
 * flag, and each row shows the entry's English name with its check mark taken from that flag.
 * onBindViewHolder passes the position straight to the holder's bind, which reads the adapter's
 * list.
 */
package com.rensatia.alicashier.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.Mcc;
import com.rensatia.alicashier.model.SelectModel;

import java.util.List;

public class MccAdapter extends RecyclerView.Adapter<BindableViewHolder> {
  /**
   * Held by reference, so changes the caller makes to entries or their selected flags appear once
   * the rows are rebound.
   */
  private List<SelectModel<Mcc>> mccs;
  public MccAdapter(List<SelectModel<Mcc>> mccs) {
    this.mccs = mccs;
  }

  @Override public int getItemCount() {
    return mccs == null ? 0 : mccs.size();
  }

  @Override public void onBindViewHolder(BindableViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_check_element, parent,
            false);
    return new MccSelectViewHolder(view);
  }

  class MccSelectViewHolder extends BindableViewHolder {
    private CheckedTextView mccCheck;

    public MccSelectViewHolder(View itemView) {
      super(itemView);
      // The row layout's checkable view has the id country_select, the same one SelectAdapter's
      // rows use.
      mccCheck = (CheckedTextView) itemView.findViewById(R.id.country_select);
    }

    @Override public void bind(int position) {
      SelectModel<Mcc> item = mccs.get(position);
      Mcc mcc = item.getData();
      mccCheck.setText(mcc.getMccNameEn());
      // The check mark is set on every bind, so a recycled row never keeps the previous entry's
      // state.
      mccCheck.setChecked(item.isSelected());
    }
  }
}
