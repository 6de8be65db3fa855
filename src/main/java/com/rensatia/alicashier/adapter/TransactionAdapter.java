/*
 * Feeds a ListView with transaction rows, each pairing a checkable name with its value text, from
 * SelectModel<TransModel> entries. getView inflates a row only when the ListView has none to
 * recycle, keeps the looked-up child views in a TransViewHolder stored as the row's tag, and on
 * reuse reads them back from that tag instead of searching the layout again.
 */
package com.rensatia.alicashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.SelectModel;
import com.rensatia.alicashier.model.TransModel;

import java.util.ArrayList;

public class TransactionAdapter extends BaseAdapter {
  private ArrayList<SelectModel<TransModel>> transModels;
  private Context context;

  public TransactionAdapter(Context ctx, ArrayList<SelectModel<TransModel>> values) {
    transModels = values;
    context = ctx;
  }

  @Override public int getCount() {
    return transModels == null ? 0 : transModels.size();
  }

  @Override public Object getItem(int position) {
    // Returns the SelectModel wrapper, not the TransModel inside it.
    return transModels.get(position);
  }

  @Override public long getItemId(int position) {
    // The row id is the position itself, so ids move when entries are added or removed.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    SelectModel<TransModel> item = transModels.get(position);
    TransViewHolder transViewHolder;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.list_transaction_element, parent, false);
      transViewHolder = new TransViewHolder();
      transViewHolder.valueText = (TextView) convertView.findViewById(R.id.value_text);
      transViewHolder.nameCheck = (CheckedTextView) convertView.findViewById(R.id.name_check);
      convertView.setTag(transViewHolder);
    } else {
      // A recycled row always carries the holder set when it was first inflated, so the cast
      // matches.
      transViewHolder = (TransViewHolder) convertView.getTag();
    }

    // Every field is set on each call because a recycled row still shows the entry it held before.
    transViewHolder.nameCheck.setText(item.getData().getTransName());
    transViewHolder.nameCheck.setChecked(item.isSelected());
    transViewHolder.valueText.setText(item.getData().getTransValue());
    return convertView;
  }

  /**
   * Caches the row's two child views so recycled rows skip findViewById.
   */
  class TransViewHolder {
    CheckedTextView nameCheck;
    TextView valueText;
  }
}
