/*
 * Shows transactions as compact RecyclerView rows with a time, a signed amount, a channel label
 * and an icon, without date headers, a refund line or tap handling. onBindViewHolder reads each
 * Trans and its MRequest, sorts the business code into payment, refund or unknown, maps the
 * channel code onto one of nine label pairs chosen by amount text length, and builds a drawable
 * name from the trade origin. replaceTrans and appendTrans create the list when it is null.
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
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransSummaryAdapter extends RecyclerView.Adapter<TransSummaryAdapter.SummaryViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * May be null until replaceTrans or appendTrans creates an ArrayList; otherwise it is the list
     * the constructor was given, and both methods change it in place.
     */
    List<Trans> transList;

    public TransSummaryAdapter(Context context, List<Trans> transList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.transList = transList;
    }

    @Override
    public int getItemCount() {
        // A null list, possible when the constructor got null, shows no rows.
        return transList == null ? 0 : transList.size();
    }

    public void replaceTrans(List<Trans> transList) {
        // A null field is replaced by a new empty list so the clear and addAll below always have a
        // list to work on.
        if (this.transList == null)
            this.transList = new ArrayList<Trans>();
        this.transList.clear();
        this.transList.addAll(transList);
        // The whole list may have changed, its length too.
        notifyDataSetChanged();
    }

    public void appendTrans(List<Trans> transList) {
        if (this.transList == null)
            this.transList = new ArrayList<Trans>();

        // Nothing to add means no notification, though the list may just have been created empty.
        if (transList == null)
            return;
        // Example: 15 rows plus 5 appended gives a count of 20, reported as 5 rows inserted at
        // position 15.
        this.transList.addAll(transList);
        // The appended rows start where the list ended before the add.
        notifyItemRangeInserted(getItemCount() - transList.size(), transList.size());
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        // A row whose MRequest is null gets no field set at all, so a recycled holder keeps the
        // text, colour and icon of the row it last showed.
        Trans trans = transList.get(position);
        MRequest mrequest = trans.getM_request();
        if (mrequest != null) {
            // Only the time of day is shown, since this list has no date headers.
            holder.date.setText(DateUtils.formatTimeOnlyFromString(trans.getSystem_date()));

            // The prefix joins the trade origin with payment or refund and names the drawable
            // looked up at the end; e.g. origin android and code REFD give app_refund, and a null
            // origin gives just refund.
            String prefix = "";
            if (mrequest.getTradeFrom() != null) {
                switch (mrequest.getTradeFrom().toLowerCase()) {
                    case "android":
                    case "ios":
                        prefix += "app_";
                        break;
                    // This prefix has no underscore, so a wap payment looks for a drawable named
                    // wappayment.
                    case "wap":
                        prefix += "wap";
                        break;
                    case "web":
                    default:
                        prefix += "web_";
                        break;
                }
            }

            String busicd = mrequest.getBusicd();
            String chcd = mrequest.getChcd();
            // Every code outside these eight, null too, becomes WXP, so one of the nine label
            // branches below always matches.
            if (!TextUtils.equals(chcd, "ALP")
                    && !TextUtils.equals(chcd, "TRU")
                    && !TextUtils.equals(chcd, "UPI")
                    && !TextUtils.equals(chcd, "MCC")
                    && !TextUtils.equals(chcd, "VIS")
                    && !TextUtils.equals(chcd, "FPS")
                    && !TextUtils.equals(chcd, "GRB")
                    && !TextUtils.equals(chcd, "JKO")
            ) {
                chcd = "WXP";
            }

            // A null business code becomes empty, so the switch takes it as an unknown one.
            if (busicd == null) {
                busicd = "";
            }

            // Six codes count as payments and six as refunds; anything else, empty included, goes
            // to default.
            switch (busicd) {
                case "PAUT":
                case "PURC":
                case "JSZF":
                case "WPAY":
                case "PURN":
                case "ITPA":
                    prefix += "payment";
                    // Payments get a leading plus and a space, then the currency sign and
                    // formatted amount, in blue.
                    holder.amount.setText(String.format(Locale.getDefault(),
                            "+ %s%s",
                            CurrencyUtils.getCurrencySign(context, mrequest.getCurrency()),
                            AmountUtils.formatAmount(mrequest.getTxamt(), context)));
                    holder.amount.setTextColor(context.getResources().getColor(R.color.blue));

                    if (TextUtils.equals(chcd, "ALP")) {
                        // The first label resource is used when the amount text is over 12
                        // characters, the second otherwise; the two-character plus and space
                        // count, so a sign and amount of 11 characters give 13 and pick the first.
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived : R.string.transaction_label_recived_small);
                    } else if (TextUtils.equals(chcd, "WXP")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_weixin_collection_from_consumer : R.string.lable_weixin_collection_from_consumer2);
                    } else if (TextUtils.equals(chcd, "TRU")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_tp_pay : R.string.transaction_label_recived_tp_small);
                    } else if (TextUtils.equals(chcd, "UPI")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_unionpay : R.string.transaction_label_recived_unionpay_small);
                    } else if (TextUtils.equals(chcd, "VIS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.label_visa : R.string.test_payment);
                    } else if (TextUtils.equals(chcd, "MCC")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_master_collection_from_consumer : R.string.lable_master_collection_from_consumer2);
                    }

                    else if (TextUtils.equals(chcd, "FPS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_fps : R.string.transaction_label_recived_fps_small);
                    } else if (TextUtils.equals(chcd, "GRB")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_grb : R.string.transaction_label_recived_grb_small);
                    } else if (TextUtils.equals(chcd, "JKO")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_jko : R.string.transaction_label_recived_jko_small);
                    }

                    break;

                case "REFD":
                case "RFDA":
                case "CANC":
                case "RFDP":
                case "PTRF":
                case "MRFD":
                    prefix += "refund";
                    // Refunds use a leading minus and red; their long-text labels are the same
                    // resources as for payments, and only the short ones differ.
                    holder.amount.setText(String.format(Locale.getDefault(), "- %s%s",
                            CurrencyUtils.getCurrencySign(context, mrequest.getCurrency()),
                            AmountUtils.formatAmount(mrequest.getTxamt(), context)));
                    holder.amount.setTextColor(context.getResources().getColor(R.color.red));

                    if (TextUtils.equals(chcd, "ALP")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived : R.string.transaction_label_refund_small);
                    } else if (TextUtils.equals(chcd, "WXP")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_weixin_collection_from_consumer : R.string.lable_weixin_refund_small);
                    } else if (TextUtils.equals(chcd, "TRU")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_tp_pay : R.string.transaction_label_refunded_tp_small);
                    } else if (TextUtils.equals(chcd, "UPI")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_unionpay : R.string.transaction_label_refunded_unionpay_small);
                    } else if (TextUtils.equals(chcd, "VIS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.label_visa : R.string.transaction_label_refunded_visa_small);
                    } else if (TextUtils.equals(chcd, "MCC")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.lable_master_collection_from_consumer : R.string.lable_master_payback_small);

                    }
                    else if (TextUtils.equals(chcd, "FPS")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_fps : R.string.transaction_label_refund_fps_small);
                    } else if (TextUtils.equals(chcd, "GRB")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_grb : R.string.transaction_label_refunded_grb_small);
                    } else if (TextUtils.equals(chcd, "JKO")) {
                        holder.channelLabel.setText(holder.amount.getText().toString().length() > 12 ? R.string.transaction_label_recived_jko : R.string.transaction_label_refunded_jko_small);
                    }
                    break;
                // These rows have no refund line, so only amount and label need clearing here.
                default:
                    // An unknown code shows no amount, so a recycled row's amount and label go.
                    holder.amount.setText("");
                    holder.channelLabel.setText("");
                    break;
            }

            // getIdentifier returns 0 when no drawable has that name, and the icon is then left
            // unchanged.
            int resId = context.getResources().getIdentifier(prefix, "drawable", context.getPackageName());
            if (resId > 0) {
                holder.icon.setImageResource(resId);
            }
        }

    }

    /**
     * Inflates summary_item without attaching it, since RecyclerView attaches rows itself.
     */
    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SummaryViewHolder(inflater.inflate(R.layout.summary_item, parent, false));
    }

    /**
     * Holds the views of one summary row, found once when the layout is inflated; it sets no click
     * listeners.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView icon;
        TextView date;
        TextView channelLabel;
        TextView amount;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.transaction_layout);
            icon = itemView.findViewById(R.id.icon);
            date = itemView.findViewById(R.id.transaction_date);
            channelLabel = itemView.findViewById(R.id.transaction_label);
            amount = itemView.findViewById(R.id.transaction_total);

            TextView itemLabel = itemView.findViewById(R.id.transaction_location);
        }
    }

}
