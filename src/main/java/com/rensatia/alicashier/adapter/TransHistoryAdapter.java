/*
 * Shows transactions as RecyclerView rows, each with a time, a signed amount in its currency, a
 * channel label, an icon and, for payments, any refunded amount. onBindViewHolder reads each Trans
 * and its MRequest, sorts the business code into payment, refund or unknown, maps the channel code
 * onto one of nine label pairs, and builds a drawable name from the trade origin. A date header
 * appears above the first row and above each row whose date differs from the row before it. Row
 * and detail-link taps go to an OnItemClickListener set through setListener.
 */
package com.rensatia.alicashier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.listener.OnItemClickListener;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;

import java.util.List;
import java.util.Locale;

public class TransHistoryAdapter extends RecyclerView.Adapter<TransHistoryAdapter.HistoryViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Holds the very list given to the constructor, not a copy, so replaceTrans and appendTrans
     * change the caller's list, and getTransList returns that same list.
     */
    List<Trans> transList;

    public TransHistoryAdapter(Context context, List<Trans> transList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.transList = transList;
    }

    /**
     * Replaces one row in place and redraws only that position; index must already exist, since
     * List.set throws IndexOutOfBoundsException otherwise.
     */
    public void updateTrans(int index, Trans trans){
        transList.set(index, trans);
        notifyItemRangeChanged(index, 1);
    }

    @Override
    public int getItemCount() {
        return transList == null ? 0 : transList.size();
    }

    /**
     * Clears and refills the stored list rather than swapping it, so the field keeps pointing at
     * the same list object.
     */
    public void replaceTrans(List<Trans> transList) {
        this.transList.clear();
        this.transList.addAll(transList);
        // The whole list may have changed, its length too.
        notifyDataSetChanged();
    }

    public void appendTrans(List<Trans> transList) {
        // Example: with 20 rows and 10 appended, getItemCount becomes 30, and the insert is
        // reported at position 20 for 10 rows; the count must be read after addAll for this to
        // hold.
        this.transList.addAll(transList);
        // The appended rows start where the list ended before the add.
        notifyItemRangeInserted(getItemCount() - transList.size(), transList.size());
    }

    public List<Trans> getTransList() {
        return transList;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // A row whose MRequest is null skips the block below and gets only the date header
        // handling, so its views keep what a recycled holder last showed.
        Trans trans = transList.get(position);
        MRequest mrequest = trans.getM_request();
        if (trans != null && mrequest != null) {

            holder.dateText.setText(DateUtils.formatTimeOnlyFromString(trans.getSystem_date()));

            // The prefix starts with the trade origin and later gets payment or refund appended,
            // naming the drawable looked up at the end; e.g. origin iOS and code PURC give
            // app_payment. A null origin leaves it empty, giving just payment or refund.
            String prefix = "";
            if (mrequest.getTradeFrom() != null) {
                // Lowercasing first lets Android and ANDROID match the same case; any origin not
                // listed falls to default and gets web_, just like web.
                switch (mrequest.getTradeFrom().toLowerCase()) {
                    case "android":
                    case "ios":
                        prefix += "app_";
                        break;
                    case "wap":
                        prefix += "wapiti_";
                        break;
                    case "web":
                    default:
                        prefix += "web_";
                        break;
                }
            }

            String busicd = mrequest.getBusicd();
            String chcd = mrequest.getChcd();

            // Any channel code other than these eight, null included since TextUtils.equals
            // accepts null, becomes WXP, so the label chains below always find a branch among
            // their nine codes.
            if (!TextUtils.equals(chcd, "ALP")
                                    && !TextUtils.equals(chcd, "TRU")
                                    && !TextUtils.equals(chcd, "UPI")
                                    && !TextUtils.equals(chcd, "MCC")
                                    && !TextUtils.equals(chcd, "VIS")
                                    && !TextUtils.equals(chcd, "FPS")
                                    && !TextUtils.equals(chcd, "GRB")
                                    && !TextUtils.equals(chcd, "JKO")){
                    chcd = "WXP";
            }

            String refundAmount = trans.getRefundAmt();
            // A null business code becomes empty, so the switch takes it as an unknown one.
            if (busicd == null) {
                busicd = "";
            }

            // Six business codes count as payments and six as refunds; anything else falls to
            // default.
            switch (busicd){
                case "PAUT":
                case "PURC":
                case "JSZF":
                case "WPAY":
                case "PURN":
                case "ITPA":
                    prefix += "payment";
                    // Payments show the currency sign and formatted amount with no sign of their
                    // own, in blue.
                    holder.amount.setText(String.format(Locale.getDefault(),
                            "%s%s",
                            CurrencyUtils.getCurrencySign(context, mrequest.getCurrency()),
                            AmountUtils.formatAmount(mrequest.getTxamt(), context)));
                    holder.amount.setTextColor(context.getResources().getColor(R.color.blue));

                    if (TextUtils.equals(chcd, "ALP")) {
                        // Each channel has two label strings: if the amount text just set is
                        // longer than 12 characters the first is used, otherwise the second.
                        // Example: a 13-character amount text takes the first resource, a
                        // 9-character one the second.
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived : R.string.transaction_label_recived_small);
                    } else if (TextUtils.equals(chcd, "WXP")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_weixin_collection_from_consumer : R.string.lable_weixin_collection_from_consumer2);
                    } else if (TextUtils.equals(chcd, "TRU")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_tp_pay : R.string.transaction_label_recived_tp_small);
                    }else if (TextUtils.equals(chcd, "UPI")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_unionpay : R.string.transaction_label_recived_unionpay_small);
                    }else if (TextUtils.equals(chcd, "VIS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.label_visa : R.string.test_payment);
                    }else if(TextUtils.equals(chcd,"MCC")){
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_master_collection_from_consumer: R.string.lable_master_collection_from_consumer2);
                    }else if (TextUtils.equals(chcd, "FPS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_fps : R.string.transaction_label_recived_fps_small);
                    }else if (TextUtils.equals(chcd, "GRB")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_grb : R.string.transaction_label_recived_grb_small);
                    }else if (TextUtils.equals(chcd, "JKO")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_jko : R.string.transaction_label_recived_jko_small);
                    }

                    // refundAmount is parsed as a decimal; only a value above zero shows the
                    // refund line as a minus, the currency sign and the formatted amount. Zero or
                    // less hides it, also clearing a line left by a recycled row.
                    if (Double.parseDouble(refundAmount) > Double.parseDouble("0")) {
                        holder.refundAmount.setVisibility(View.VISIBLE);
                        holder.refundAmount.setText(String.format(Locale.getDefault(), "- %s%s",
                                CurrencyUtils.getCurrencySign(context, mrequest.getCurrency()),
                                AmountUtils.formatAmount(refundAmount, context)));
                    } else {
                        holder.refundAmount.setVisibility(View.GONE);
                    }
                    break;

                case "REFD":
                case "RFDA":
                case "CANC":
                case "RFDP":
                case "PTRF":
                case "MRFD":
                    prefix += "refund";
                    // Refund rows show the amount with a leading minus in red and never show the
                    // separate refund line.
                    holder.amount.setText(String.format(Locale.getDefault(), "- %s%s",
                            CurrencyUtils.getCurrencySign(context, mrequest.getCurrency()),
                            AmountUtils.formatAmount(mrequest.getTxamt(), context)));
                    holder.amount.setTextColor(context.getResources().getColor(R.color.red));
                    if (TextUtils.equals(chcd, "ALP")) {
                        // For every channel the long-text label here is the same resource as in
                        // the payment branch; only the short one differs.
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived : R.string.transaction_label_refund_small);
                    } else if (TextUtils.equals(chcd, "WXP")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_weixin_collection_from_consumer : R.string.lable_weixin_refund_small);
                    } else if (TextUtils.equals(chcd, "TRU")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_tp_pay : R.string.transaction_label_refunded_tp_small);
                    }else if (TextUtils.equals(chcd, "UPI")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_unionpay : R.string.transaction_label_refunded_unionpay_small);
                    }else if (TextUtils.equals(chcd, "VIS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.label_visa : R.string.transaction_label_refunded_visa_small);
                    }else if(TextUtils.equals(chcd,"MCC")){
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_master_collection_from_consumer: R.string.lable_master_payback_small);
                    }else if (TextUtils.equals(chcd, "FPS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_fps : R.string.transaction_label_refund_fps_small);
                    }else if (TextUtils.equals(chcd, "GRB")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_grb : R.string.transaction_label_refunded_grb_small);
                    }else if (TextUtils.equals(chcd, "JKO")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_jko : R.string.transaction_label_refunded_jko_small);
                    }
                    holder.refundAmount.setVisibility(View.GONE);
                    break;
                default:
                    // An unknown code shows no amount, so a recycled row's amount and label go.
                    holder.amount.setText("");
                    holder.channelLabel.setText("");
                    holder.refundAmount.setVisibility(View.GONE);
                    break;
            }

            // getIdentifier returns 0 when no drawable has that name, and the icon is then left as
            // it was, possibly from an earlier row in a recycled holder.
            int resId = context.getResources().getIdentifier(prefix, "drawable", context.getPackageName());
            if (resId > 0) {
                holder.icon.setImageResource(resId);
            }
        }

        // The first row always shows a header with its own date.
        if (position == 0) {
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.dateHeaderText.setText(DateUtils.formatDateOnlyFromString(trans.getSystem_date()));
        }

        // Holds the row directly above, at position - 1, and stays null for the first row.
        Trans trans_next = null;
        if (position > 0) {
            trans_next = transList.get(position - 1);
        }

        if(trans_next != null) {
            String today = DateUtils.formatDateOnlyFromString(trans.getSystem_date());
            String last = DateUtils.formatDateOnlyFromString(trans_next.getSystem_date());
            holder.dateHeaderText.setText(DateUtils.formatDateOnlyFromString(trans.getSystem_date()));
            // The header hides when this row and the one above format to the same date, so each
            // day's rows share one header. Example: three rows on one day and two on the next show
            // headers on the first and fourth rows only.
            holder.dateHeader.setVisibility(last.equals(today) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.layout_transaction_history_item, parent, false));
    }

    /**
     * Finds the row's views once per inflated layout and sends taps on the whole row and on the
     * header's detail link to the adapter's listener.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout layout;
        ImageView icon;
        TextView dateText;
        TextView channelLabel;
        TextView amount;
        TextView refundAmount;
        RelativeLayout dateHeader;
        TextView dateHeaderText;
        TextView detailLink;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.transaction_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            dateText = (TextView) itemView.findViewById(R.id.transaction_date);
            channelLabel = (TextView) itemView.findViewById(R.id.transaction_label);
            amount = (TextView) itemView.findViewById(R.id.transaction_total);
            refundAmount = (TextView) itemView.findViewById(R.id.transaction_refund_total);

            TextView itemLabel = (TextView) itemView.findViewById(R.id.transaction_location);

            dateHeader = (RelativeLayout) itemView.findViewById(R.id.history_date_header);
            // The header text and detail link are found inside the header view, so bind's show or
            // hide of the header covers them too.
            dateHeaderText = (TextView) dateHeader.findViewById(R.id.history_date_text);
            detailLink = (TextView) dateHeader.findViewById(R.id.history_detail_link);

            detailLink.setOnClickListener(this);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id){

                // A row tap reports onItemClick with the holder's current adapter position, which
                // can be RecyclerView.NO_POSITION while a change is pending; with no listener the
                // tap is dropped.
                case R.id.transaction_layout:
                    if(listener != null){
                        listener.onItemClick(v, getAdapterPosition());
                    }
                    break;

                // A detail-link tap reports onItemLongClick rather than onItemClick, so the
                // listener can tell it apart from a row tap.
                case R.id.history_detail_link:
                    if(listener != null){
                        listener.onItemLongClick(v, getAdapterPosition());
                    }
                    break;
            }
        }
    }

    /**
     * Read at tap time, so setting it after rows are bound still takes effect; null stops both
     * callbacks.
     */
    private OnItemClickListener listener;
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
