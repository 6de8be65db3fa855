/*
 * Shows one day's sales statistics (payments, refunds, counts, subtotal, tips and net total
 * received) and lets the user pick another day or print the figures. onCreate reads the day from
 * the launching intent's "day" extra, sets the header and fires fetchDailyStatic; each later date
 * choice arrives through onSelected, which repeats the header update and the fetch. A successful
 * response flows into showDailyStatic, which formats every amount, sizes the text to fit and
 * stores the same strings in dailyReport for the print button. dailyReport and summary are shared
 * between the network callbacks and the print click handler, so they hold whatever the most recent
 * successful response produced.
 */
package com.rensatia.alicashier.ui.orders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.listener.StringCallback;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.DailyReportModel;
import com.rensatia.alicashier.model.DailyStatic;
import com.rensatia.alicashier.model.SummaryModel;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DailyReportActivity extends ReceiptPrintActivity implements StringCallback {
  @BindView(R.id.my_toolbar) Toolbar myToolbar;
  @BindView(R.id.order_time) TextView dayTime;
  @BindView(R.id.change_order_item) TextView changeDayItem;
  @BindView(R.id.order_total_amount) TextView totalRecAmount;

  @BindView(R.id.order_payment_amount) TextView paymentAmount;
  @BindView(R.id.order_refund_amount) TextView refundAmount;

  @BindView(R.id.order_payment_count) TextView paymentCount;
  @BindView(R.id.order_refund_count) TextView refundCount;
  @BindView(R.id.tv_subtotal) TextView mTvSubtotal;
  @BindView(R.id.tv_tipsamt) TextView mTvTipsamt;
  @BindView(R.id.r_line1) RelativeLayout mRline1;

  /**
   * Kept only when a summary response is successful and has a non-empty settlement list; a failed
   * or empty response leaves the previous value in place.
   */
  private SummaryModel summary;
  private String selectedDay;
  /**
   * Null until the first successful statistics response reaches showDailyStatic, then replaced on
   * every later one.
   */
  private DailyReportModel dailyReport;

  /**
   * Turns one statistics response into display strings, applies them to the bound views and copies
   * them into a fresh dailyReport for printing.
   */
  private void showDailyStatic(DailyStatic dailyStatic) {
    Context context = getApplicationContext();
    // Refund and payment fall back to the plain text "0" unless their amount is positive, so zero
    // or negative values show without a sign or currency symbol.
    String refund = "0";
    if (AmountUtils.isPositive(dailyStatic.getRefdTotalFee())) {
      refund = getString(R.string.signed_amount_display, "-", UserSession.getCurrencySymbol(context),
          AmountUtils.formatAmount(dailyStatic.getRefdTotalFee(), this));
    }
    String payment = "0";
    // The payment figure is total fee plus refund total, e.g. a total fee of 80.00 with refunds of
    // 20.00 shows as +100.00.
    if (AmountUtils.isPositive(AmountUtils.add(dailyStatic.getTotalFee(),dailyStatic.getRefdTotalFee()))) {
      payment = getString(R.string.signed_amount_display, "+", UserSession.getCurrencySymbol(context),
          AmountUtils.formatAmount(AmountUtils.add(dailyStatic.getTotalFee(),dailyStatic.getRefdTotalFee()), this));
    }
    String refundCounts = dailyStatic.getRefdCount();
    // Payment count is total count minus refund count at scale 0, e.g. 12 transactions with 2
    // refunds shows 10.
    String totalCounts = AmountUtils.subtractScaled(dailyStatic.getTotalCount(),refundCounts,0);
    int textSize;
    // Text size follows the longer of the two amount strings: over 18 characters gives 12sp, 14 to
    // 18 gives 16sp, up to 13 gives 22sp, and all four amount and count views share it so the rows
    // stay aligned.
    int maxCharacters = Math.max(payment.length(), refund.length());
    if (maxCharacters > 18)
    {
      textSize = 12;
    }
    else if (maxCharacters > 13)
    {
      textSize = 16;
    }
    else
    {
      textSize = 22;
    }
    paymentAmount.setTextSize(textSize);
    refundAmount.setTextSize(textSize);
    paymentCount.setTextSize(textSize);
    refundCount.setTextSize(textSize);
    paymentAmount.setText(payment);
    paymentCount.setText(totalCounts);
    refundAmount.setText(refund);
    refundCount.setText(refundCounts);
    // The tips row is only made visible here, never hidden again, so after a day with tips it
    // stays shown for later days.
    if (dailyStatic.isSupportTips()) {
      mRline1.setVisibility(View.VISIBLE);
    }
    String subAmt = getString(R.string.amount_display, UserSession.getCurrencySymbol(context),
        AmountUtils.formatAmount(dailyStatic.getSubtotalAmt(), this));
    String tipsAmt = getString(R.string.amount_display, UserSession.getCurrencySymbol(context),
        AmountUtils.formatAmount(dailyStatic.getTipsAmt(), this));
    mTvSubtotal.setText(subAmt);
    mTvTipsamt.setText(tipsAmt);

    //All Total Received
    String totalPayment;
    // For a negative total the minus is stripped from the formatted number and passed as the
    // separate sign argument, matching the layout of the signed payment and refund strings.
    if(AmountUtils.signum(dailyStatic.getTotalFee())<0) {
      totalPayment = getString(R.string.signed_amount_display, "-", UserSession.getCurrencySymbol(context),
          AmountUtils.formatAmount(dailyStatic.getTotalFee(), this).replace("-",""));
    }else totalPayment = getString(R.string.amount_display, UserSession.getCurrencySymbol(context),
        AmountUtils.formatAmount(dailyStatic.getTotalFee(), this));
    // Starts at 24 × 3 = 72sp and drops by 12sp each pass (72, 60, 48, …) until the total no
    // longer overflows the screen width; the do-while means the text is always set at least once.
    int initialFontSize = 24;
    int screenWidth = DeviceUtils.getDisplayMetrics2(this).widthPixels;

      do {
      totalRecAmount.setText(totalPayment);
      totalRecAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, initialFontSize*3);
      initialFontSize = initialFontSize - 4;
    } while (DeviceUtils.isTextOverflowing(totalRecAmount, screenWidth));



    dailyReport = new DailyReportModel();
    dailyReport.setPaymentAmount(payment);
    dailyReport.setPaymentCounts(totalCounts);
    dailyReport.setRefundAmount(refund);
    dailyReport.setRefundCounts(refundCounts);
    dailyReport.setTotalReceived(totalPayment);
    // The date is read back from the header view, so a day shown with the "today" pattern is
    // printed in that form too.
    dailyReport.setDate(dayTime.getText().toString());
    dailyReport.setCurrency(UserSession.getCurrency2(this));
    dailyReport.setPaxInfo(dailyStatic.getPaxInfo());
  }

  @Override
  protected void onPrintDone() {}

  @Override
  protected void onPrintServiceConnected() {
  }

  /**
   * Views must be bound before the toolbar and listeners are set up, and the header text is set
   * before fetchDailyStatic so showDailyStatic can copy it into dailyReport.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_daily_report);
    ButterKnife.bind(this);

    setSupportActionBar(myToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    selectedDay = getIntent().getStringExtra("day");
    Button printBtn = (Button) findViewById(R.id.daily_report_print_tag);

    if(TextUtils.equals("ntt", "ali")) {
      fetchSummary(selectedDay);
    }
    printBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(TextUtils.equals("ntt", "ali")){
          if (summary == null || summary.getDailySettList() == null || summary.getDailySettList().isEmpty()) {
            return;
          }
          printDailySummary(summary);
        } else if(TextUtils.equals("boccc", "ali")) {
          printDailyBocReport(dailyReport);
        } else {
          printDailyReport(dailyReport);
        }
      }
    });

    changeDayItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new DatePickerFragment().show(getSupportFragmentManager(), "date_picker");
      }
    });

    if(DateUtils.isToday(selectedDay))
      dayTime.setText(getString(R.string.pattern_today, selectedDay));
    else
      dayTime.setText(selectedDay);

    // The print button is shown only when receipt printing is enabled in preferences and the
    // device has terminal services or matches one of the listed terminal models.
    printBtn.setVisibility(AppPrefs.getInstance().isReceiptPrint(this) && (DeviceUtils.hasTerminalServices(getBaseContext()) || DeviceUtils.isN900() || DeviceUtils.isSunmi() || DeviceUtils.isA920()
        || DeviceUtils.isN5() || DeviceUtils.isA8Device() || DeviceUtils.isN910() || DeviceUtils.isA620()) ? Button.VISIBLE
        : Button.GONE);

    fetchDailyStatic(selectedDay);
  }

  /**
   * Receives a newly picked date string, stores it as the selected day, updates the header the
   * same way onCreate does and reloads the statistics.
   */
  @Override
  public void onSelected(String dateChoice) {
    selectedDay = dateChoice;
    if(DateUtils.isToday(dateChoice)) dayTime.setText(this.getString(R.string.pattern_today, dateChoice));
    else  dayTime.setText(dateChoice);
    fetchDailyStatic(dateChoice);
    if(TextUtils.equals("ntt", "ali"))  {
      fetchSummary(dateChoice);
    }
  }

  /**
   * Requests the statistics for one day; the LinkedHashMap keeps the parameters in insertion
   * order.
   */
  public void fetchDailyStatic(String day) {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("transtime", DateUtils.getCurrentCompactTimestamp());
    params.put("token", UserSession.getToken2(this));
    // The day is converted to compact form and the timezone offset in minutes is sent alongside
    // it.
    params.put("day", DateUtils.toCompactDate(day));
    params.put("offset", DateUtils.getTimezoneOffsetMinutes());
    if(TextUtils.equals("boccc", "ali"))
    params.put("isPax", "true");
    ApiClient.getService().getDailyStatistics(params).enqueue(new ApiCallback<DailyStatic>(this) {
      @Override
      public void onFailure(Context context, String errMessage) {
      }

      @Override
      public void onSuccess(Context context, DailyStatic dailyStatic) {
        // Session state errors are handled before the null check, so handleStateError also
        // receives a null body.
        SessionHelper.handleStateError(context, dailyStatic);
        if (dailyStatic != null) {
          showDailyStatic(dailyStatic);
        }
      }
    });
  }

  /**
   * Requests the settlement summary for one day and stores it in summary on success, or shows the
   * server's error text as a tip.
   */
  public void fetchSummary(String day) {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("reqTime", DateUtils.formatCompactDateTimeWithZone(new Date()));
    params.put("token", UserSession.getToken2(this));
    params.put("day", DateUtils.toCompactDate(day));
    ApiClient.getService().getDailySummary(params).enqueue(new ApiCallback<SummaryModel>(this) {
      @Override
      public void onFailure(Context context, String errMessage) {
        showTip(errMessage);
      }

      @Override
      public void onSuccess(Context context, SummaryModel summaryModel) {
        if (summaryModel != null && summaryModel.getDailySettList() != null && !summaryModel.getDailySettList().isEmpty()) {
          if (TextUtils.equals("success", summaryModel.getState())) {
            summary = summaryModel;
          } else {
            showTip(summaryModel.getError());
          }
        }
      }
    });
  }
}
