/*
 * Shows consume records as coupon rows, each with its time, a tag icon and the coupon name, and a
 * date header above any row whose date differs from the row before. The adapter works on the
 * caller's list in place: updateRecord, setRecords and appendRecords change it and then send the
 * matching RecyclerView notification, and getRecords hands back that same list. Taps on a row go
 * to the listener set through setListener.
 */
package com.rensatia.alicashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.listener.OnItemClickListener;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.util.DateUtils;

import java.util.List;

public class ConsumeRecordAdapter extends RecyclerView.Adapter<ConsumeRecordAdapter.ConsumeRecordViewHolder> {
  private final LayoutInflater inflater;
  private final Context context;
  /**
   * Package-private and held by reference, not copied, so it must be a mutable list for the update
   * methods to work.
   */
  List<ConsumeRecord> records;
  private OnItemClickListener listener;

  public ConsumeRecordAdapter(Context context, List<ConsumeRecord> consumeRecordList) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    records = consumeRecordList;
  }

  /**
   * Replaces one record and rebinds only that row; position must already be inside the list, or
   * List.set throws.
   */
  public void updateRecord(int position, ConsumeRecord record) {
    records.set(position, record);
    notifyItemRangeChanged(position, 1);
  }

  @Override public int getItemCount() {
    // A null list counts as empty, so the view shows no rows instead of throwing.
    return records == null ? 0 : records.size();
  }

  public void setRecords(List<ConsumeRecord> records) {
    this.records.clear();
    this.records.addAll(records);
    // The whole list is redrawn, so rows past the end of a shorter list go too.
    notifyDataSetChanged();
  }

  /**
   * getItemCount is read after addAll, so the range starts at the first appended row.
   */
  public void appendRecords(List<ConsumeRecord> newPage) {
    records.addAll(newPage);
    notifyItemRangeInserted(getItemCount() - newPage.size(), newPage.size());
  }

  public List<ConsumeRecord> getRecords() {
    return records;
  }

  @Override public ConsumeRecordAdapter.ConsumeRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ConsumeRecordViewHolder(inflater.inflate(R.layout.item_my_coupon, parent, false));
  }

  @Override public void onBindViewHolder(ConsumeRecordViewHolder holder, int position) {
    // bind consume records
    ConsumeRecord record = records.get(position);
    // A null entry leaves the recycled row's time, icon and name as they were last bound.
    if (record != null) {
      holder.timeText.setText(DateUtils.formatTimeGmt8FromString(record.getConsumeTime()));
      holder.icon.setImageResource(R.drawable.ic_tag);
      holder.nameText.setText(record.getCouponName());
    }

    // bind date header
    if (position == 0) {
      // The first row always shows its header, since there is no earlier row to compare dates
      // with.
      holder.dateHeaderLayout.setVisibility(View.VISIBLE);
      if (record != null) {
        holder.dateText.setText(DateUtils.formatDateGmt8FromString(record.getConsumeTime()));
        // The header's amount text is filled from a constant, so every header shows the same
        // value.
        holder.amountText.setText(context.getString(R.string.my_coupon_text_tag, ""+3));
      }
    }
    ConsumeRecord preRecord = null;
    if (position > 0) {
      preRecord = records.get(position - 1);
    }
    if (preRecord != null) {
      String currentDateString = DateUtils.formatDateGmt8FromString(record.getConsumeTime());
      String lastDateString = DateUtils.formatDateGmt8FromString(preRecord.getConsumeTime());
      holder.dateText.setText(DateUtils.formatDateGmt8FromString(record.getConsumeTime()));
      holder.amountText.setText(context.getString(R.string.my_coupon_text_tag, ""+3));
      // Dates are compared as the strings DateUtils formats: if rows 3 and 4 share a date and row
      // 5 is a day later, row 4 hides its header and row 5 shows it.
      holder.dateHeaderLayout.setVisibility(lastDateString.equals(currentDateString) ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Until this is called, taps do nothing, because onClick checks for a null listener.
   */
  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Inner, not static, so it can read the adapter's current listener at tap time.
   */
  class ConsumeRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    RelativeLayout dateHeaderLayout;
    RelativeLayout itemLayout;
    ImageView icon;
    TextView timeText;
    TextView nameText;
    TextView amountText;
    TextView dateText;

    public ConsumeRecordViewHolder(View itemView) {
      super(itemView);
      itemLayout = (RelativeLayout) itemView.findViewById(R.id.single_item_my_coupon);
      icon = (ImageView) itemView.findViewById(R.id.im_icon);
      timeText = (TextView)  itemView.findViewById(R.id.txt_time);
      nameText = (TextView)  itemView.findViewById(R.id.txt_name);
      amountText = (TextView)  itemView.findViewById(R.id.txt_amount);

      dateHeaderLayout = (RelativeLayout) itemView.findViewById(R.id.single_item_my_coupon_date);
      // Looked up inside the header layout, so the date text is shown or hidden along with its
      // header.
      dateText = (TextView) dateHeaderLayout.findViewById(R.id.txt_date);
      // Only the item layout is wired to this handler, so taps on the date header never reach the
      // listener.
      itemLayout.setOnClickListener(this);
    }

    /**
     * Dispatches by the id of the clicked view; getAdapterPosition gives the row's current place
     * in the data, or RecyclerView.NO_POSITION (-1) while a change to that row awaits layout.
     */
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.coupon_record_long_click:
          if (listener != null) {
            listener.onItemLongClick(v, getAdapterPosition());
          }
          break;
        case R.id.single_item_my_coupon:
          if (listener != null) {
            listener.onItemClick(v, getAdapterPosition());
          }
          break;
      }
    }
  }
}
