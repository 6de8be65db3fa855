/*
 * Builds a navigation drawer that shows the app version, store and terminal details, a row of
 * payment-brand logos and five tab entries, and passes tab taps on to the host activity. onAttach
 * keeps the host as a TabListener if it implements one. onViewCreated looks up the views, fills
 * them from UserSession and DeviceUtils, and routes every tab and the badge through onClick to
 * selectTab. selectTab reports a position from 0 to 4 to the listener and updates which tab looks
 * selected. From onCreate to onDestroy the fragment is registered on the default EventBus, so a
 * Params event can refresh the store name and logos after the view has been built.
 */
package com.rensatia.alicashier.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.PaymentBrands;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.Params;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DrawerFragment extends TipFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    /**
     * Set in onAttach only when the host context implements TabListener, otherwise it stays null;
     * selectTab calls it directly, so the host must implement TabListener before any tab is
     * tapped.
     */
    TabListener tabListener;

    private TextView titleView;

    private TextView storeNameView;

    private TextView storeLabelView;

    private TextView merchantNameView;

    /**
     * Shown only when updateUpgradeBadge finds a stored version above the built-in one; tapping it
     * does the same as tapping the More tab.
     */
    private ImageView moreBadge;

    /**
     * Holds one ImageView per known payment brand and is rebuilt from scratch on every
     * showPaymentBrands call.
     */
    private ViewGroup brandContainer;

    private TextView homeTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private TextView moreTab;

    /**
     * Looks up the platform's status_bar_height dimension by name. If getIdentifier returns 0 (not
     * found), this returns -1, so a caller that subtracts it ends up adding one pixel.
     */
    private int getStatusBarHeight() {
        int height = -1;
        Resources resources = getResources();

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }
    /**
     * Reads the default display's pixel height through the activity's window manager, so the
     * fragment must be attached when this is called.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Turns each brand code into a numeric payment id and sorts the ids, so logos appear in the
     * same order whatever the list order. Each id is then mapped back to a code and shown with the
     * drawable named "chcd_" plus the lower-cased code; for example a code "ALP" loads drawable
     * "chcd_alp".
     */
    private void showPaymentBrands(List<String> paymentBrands) {

        // Clearing first means a later call, such as from onEvent, replaces the old logos instead
        // of adding to them.
        if (brandContainer != null) {
            brandContainer.removeAllViews();
        }

        // A null or empty list leaves the container empty after the clear above.
        if (paymentBrands == null || paymentBrands.size() <= 0) {
            return;
        }

        int[] chcdArray = new int[paymentBrands.size()];
        for (int i = 0; i < paymentBrands.size(); i++) {
            chcdArray[i] = PaymentBrands.paymentIdOf(paymentBrands.get(i));
        }

        // The ids are sorted, so the early return at an "UNKNOWN" code also drops every entry
        // whose id sorts after it.
        Arrays.sort(chcdArray);

        // add a logo image for each brand, stopping at the first unknown one
        for (int chcd : chcdArray) {
            String chcdCode = PaymentBrands.paymentCodeOf(chcd);
            if (chcdCode.equals("UNKNOWN")) {
                return;
            }
            ImageView logo = new ImageView(getContext());
            logo.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int id = getResources().getIdentifier("chcd_" + chcdCode.toLowerCase(),
                    "drawable", getContext().getPackageName());
            logo.setImageResource(id);
            // The left padding of 10 is in raw pixels, not dp, and puts space between neighbouring
            // logos.
            logo.setPadding(10, 0, 0, 0);
            brandContainer.addView(logo);
        }
    }


    /**
     * Hides the badge first, then shows it only if the stored version string is greater than
     * "1.2.0" under String.compareTo, which compares character by character. For example "1.3.0"
     * shows the badge, while "1.2.0" or an empty value keeps it hidden. It does nothing while
     * moreBadge is null, that is before onViewCreated, and it is public so the host can call it
     * again.
     */
    public void updateUpgradeBadge() {
        String version = AppPrefs.getInstance().getNewVersion(getContext());

        if (moreBadge != null) {
            moreBadge.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(version)) {

                if (version.compareTo("1.2.0") > 0) {
                    moreBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        homeTab = (TextView) view.findViewById(R.id.amount);
        secondTab = (TextView) view.findViewById(R.id.orders);
        thirdTab = (TextView) view.findViewById(R.id.report);
        fourthTab =(TextView) view.findViewById(R.id.bills);
        moreTab = (TextView) view.findViewById(R.id.more);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        storeLabelView = (TextView) view.findViewById(R.id.tv_label_store);
        storeNameView = (TextView) view.findViewById(R.id.tv_store_name);
        merchantNameView = (TextView) view.findViewById(R.id.tv_title_merchant);
        moreBadge = (ImageView) view.findViewById(R.id.more_badge);
        brandContainer = ((ViewGroup) view.findViewById(R.id.brand_container));
        TextView version = (TextView) view.findViewById(R.id.tv_version);
        // The version label uses the same literal "1.2.0" that updateUpgradeBadge compares
        // against.
        version.setText(getString(R.string.text_app_version, "1.2.0"));
        updateUpgradeBadge();
        if (TextUtils.equals("partner_one", "alipay")
                || TextUtils.equals("partner_two", "alipay")
                || TextUtils.equals("partner_three", "alipay")
                || TextUtils.equals("partner_four", "alipay")
        ) {
            thirdTab.setVisibility(View.GONE);        }

        // The second tab is hidden when isAPPRefundForbidden is true for the current session user.
        if (UserSession.getUser(getContext()).isAPPRefundForbidden()) {
            secondTab.setVisibility(View.GONE);
        }

        homeTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        // The badge uses the same listener, so selectTab gives it the same position as the More
        // tab.
        moreBadge.setOnClickListener(this);

        // With terminal services present, the store label and name become INVISIBLE rather than
        // GONE, so they keep their space in the layout, and the title switches to the payment-link
        // text.
        if (DeviceUtils.hasTerminalServices(getContext())) {
            storeLabelView.setVisibility(View.INVISIBLE);
            storeNameView.setVisibility(View.INVISIBLE);
            titleView.setText(R.string.text_payment_link);
        } else {
            storeLabelView.setVisibility(View.VISIBLE);
            storeNameView.setVisibility(View.VISIBLE);
            storeLabelView.setText(R.string.label_outlet);
            storeNameView.setText(UserSession.getStoreName2(getActivity()));
            titleView.setText(R.string.text_home);
        }

        merchantNameView.setText(UserSession.getTermCodeTrimmed(getActivity()));

        // The first logos come from the session; onEvent replaces them later when a store update
        // arrives.
        showPaymentBrands(UserSession.getPaymentBrands2(getActivity()));

        View lltop = view.findViewById(R.id.home_top);

        // The top block's minimum height is the screen height minus the status bar. For example,
        // 1920 − 63 = 1857 px makes the block at least as tall as the screen below the status bar.
        int stringth = getScreenHeight();
        int sbHeight = getStatusBarHeight();
        int temid = (stringth-sbHeight);
        if (lltop != null)
        {lltop.setMinimumHeight(temid);}



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TabListener) {
            tabListener = (TabListener) context;
        }
    }

    /**
     * Registering here and unregistering in onDestroy keeps the subscription for the fragment's
     * whole lifetime, longer than its view exists.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * Public so the host can select a tab by view id. amount gives 0, orders 1, report 2, bills 3,
     * and more or the badge 4. The bills case marks fourthTab and returns early. The other handled
     * cases reach the last line, which clears fourthTab, and moreTab itself never gets selected
     * state. An unknown id returns without telling the listener.
     */
    public void selectTab(int id) {
        switch (id) {
            case R.id.amount:
                tabListener.onTabSelected(0);
                homeTab.setSelected(true);
                secondTab.setSelected(false);
                thirdTab.setSelected(false);
                break;
            case R.id.orders:
                tabListener.onTabSelected(1);
                homeTab.setSelected(false);
                secondTab.setSelected(true);
                thirdTab.setSelected(false);
                break;
            case R.id.report:
                tabListener.onTabSelected(2);
                homeTab.setSelected(false);
                secondTab.setSelected(false);
                thirdTab.setSelected(true);
                break;
            case R.id.bills:
                tabListener.onTabSelected(3);
                homeTab.setSelected(false);
                secondTab.setSelected(false);
                thirdTab.setSelected(false);
                fourthTab.setSelected(true);
                return;
            case R.id.more:
            case R.id.more_badge:
                tabListener.onTabSelected(4);
                homeTab.setSelected(false);
                secondTab.setSelected(false);
                thirdTab.setSelected(false);

                break;
            default:
                return;
        }
        fourthTab.setSelected(false);
    }

    /**
     * EventBus calls this on the posting thread by default, and it updates views, so the event
     * must be posted from the main thread. When the update carries no store, the name and logos
     * stay as they are.
     */
    @Subscribe
    public void onEvent(Params params) {
        if (params.getAppUpdateParams().getStore() != null) {
            storeNameView.setText(params.getAppUpdateParams().getStore().getStoreName());
            showPaymentBrands(params.getAppUpdateParams().getStore().getPaymentBrands());
        }
    }

    /**
     * Implemented by the host activity, which receives positions 0 to 4 from selectTab.
     */
    public interface TabListener {
        void onTabSelected(int position);
    }

}
