/*
 * Builds the settings screen. onViewCreated binds the views, makes this fragment the single click
 * and checked-change listener, then calls updateVisibility to show or hide rows by device type,
 * session activation and the user's payment brands. A click either opens another activity, flips
 * the voice-reminder preference, starts logout or activation, or shows or hides an overlay. The
 * receipt-print checkbox writes straight to AppPrefs, and onResume refreshes the status line each
 * time the screen returns.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.PaymentBrands;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.ui.login.LoginActivity;
import com.rensatia.alicashier.ui.login.WelcomeActivity;
import com.rensatia.alicashier.view.CustomCheckedTextView;

import java.util.List;

/**
 * Settings Fragment
 */
public class SettingsFragment extends TipFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView statusTextView;
    private TextView changePasswordItem;
    private View activateItem;
    private LinearLayout activateLayout;
    private CheckBox activateCheckbox;
    private TextView deactivateHintTextView;
    private View divider2;
    private CustomCheckedTextView voiceRemindImageView;
    private Button deactivationButton;
    private TextView newVersionPrompt;
    private View aboutmeSupport;
    private View settingMore;
    private View voiceSwitchImage;
    private View closeTag;
    private View overlayClose;
    private View overlayContent;
    private View overlay;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Must run after onViewCreated has bound every field. The brand block at the end sets
     * settingMore again in every case, overriding the device branch, but it sets divider2 only
     * when the brand list is non-empty.
     */
    private void updateVisibility() {
        if (DeviceUtils.hasTerminalServices((getContext()))
                || DeviceUtils.isSunmi()
                || DeviceUtils.isA920() || DeviceUtils.isN900() || DeviceUtils.isN5()
                || DeviceUtils.isA8Device() || DeviceUtils.isN910()) {
            activateLayout.setVisibility(View.VISIBLE);
            deactivationButton.setVisibility(View.VISIBLE);
            changePasswordItem.setVisibility(View.VISIBLE);
            // The listener is already registered, so if the saved value differs from the box,
            // onCheckedChanged fires and writes that same value back.
            activateCheckbox.setChecked(AppPrefs.getInstance().isReceiptPrint(getActivity()));
        } else if (DeviceUtils.isAliBuild()) {
            activateLayout.setVisibility(View.GONE);
            settingMore.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            activateLayout.setVisibility(View.GONE);
            deactivationButton.setVisibility(View.VISIBLE);
            changePasswordItem.setVisibility(View.VISIBLE);
        }

        List<String> ps = UserSession.getPaymentBrands2(getActivity());
        // The support row is hidden when the user has brands and none of them is "ALP"; a list
        // such as ["ALP"] keeps it visible.
        if ((CollectionUtils.isNotEmpty(ps) && !ps.contains("ALP"))
                || TextUtils.equals("lingcod", "alipay")
                || TextUtils.equals("boccc", "alipay")) {
            aboutmeSupport.setVisibility(View.GONE);
        } else {
            aboutmeSupport.setVisibility(View.VISIBLE);
        }

        voiceRemindImageView.setChecked(AppPrefs.getInstance().isVoiceRemind(getActivity()));

        // onActivateClicked reads the same flag, so this label and the button's action always
        // agree.
        if (UserSession.getUser(getContext()).isActivation()) {
            deactivationButton.setText(R.string.settings_logout);
            activateItem.setVisibility(View.GONE);
        }
        if(ps != null && !ps.isEmpty()){
            // The more-settings row and its divider appear only when findDuplicates returns at
            // least one entry for PaymentBrands.paymentCodes and the user's brands.
            if(PaymentBrands.findDuplicates(PaymentBrands.paymentCodes, ps).size()>=1){
                settingMore.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }else{
                settingMore.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        }else{
            // With no brands the row is hidden, but divider2 keeps whatever the device branch
            // left.
            settingMore.setVisibility(View.GONE);
        }

    }

    /**
     * Reached from the icon inside the voice-reminder row, whose click is routed here through
     * setTextRightImageOnClickListener.
     */
    private void showOverlay() {
        closeTag.setVisibility(View.VISIBLE);
        overlayContent.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    private void onActivateClicked() {

        // Disabling first stops repeat taps from sending more logout requests; it is not
        // re-enabled, because both branches end by replacing the task with another activity.
        deactivationButton.setEnabled(false);

        if (!UserSession.getUser(getContext()).isActivation()) {
            goToWelcome(getContext());
        } else {
            ApiClient.getService().logout(UserSession.getToken2(getActivity()), DateUtils.getCurrentCompactTimestamp())
                .enqueue(new ApiCallback<StateModel>(getActivity()) {
                    @Override
                    public void onSuccess(Context context, StateModel body) {
                        logoutToLogin(context);
                    }

                    @Override
                    public void onFailure(Context context, String msg) {
                        // Even if the status update fails, it will still return to the login interface
                        logoutToLogin(context);
                    }
                });
        }
    }

    private void logoutToLogin(Context context) {
        // The session is reset before LoginActivity starts, and NEW_TASK with CLEAR_TASK finishes
        // the current task, so Back cannot return to settings.
        UserSession.reset(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void goToWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        statusTextView = (TextView) view.findViewById(R.id.txt_serial_number);
        changePasswordItem = (TextView) view.findViewById(R.id.tv_change_password);
        activateItem = view.findViewById(R.id.rl_activate);
        activateLayout = (LinearLayout) view.findViewById(R.id.cb_layout);
        activateCheckbox = (CheckBox) view.findViewById(R.id.cb_activate);
        deactivateHintTextView = (TextView) view.findViewById(R.id.tv_tip_deactivate);
        divider2 = view.findViewById(R.id.divider_2);
        voiceRemindImageView = (CustomCheckedTextView) view.findViewById(R.id.voice_reimd);
        deactivationButton = (Button) view.findViewById(R.id.txt_activate);
        newVersionPrompt = (TextView) view.findViewById(R.id.txt_new_version_prompt);
        aboutmeSupport = view.findViewById(R.id.device_number);
        settingMore = view.findViewById(R.id.me_layout);
        view.findViewById(R.id.rl_collect);
        voiceSwitchImage = view.findViewById(R.id.rl_right_image);
        closeTag = view.findViewById(R.id.layout_me);
        overlayClose = view.findViewById(R.id.iv_overlay_close);
        overlayContent = view.findViewById(R.id.layout_overlay_content);
        overlay = view.findViewById(R.id.view_mask);

        // showOverlay changes only visibility, so the mask stays fully transparent when shown yet
        // still catches taps, which onClick routes to hideOverlay.
        overlay.setAlpha(0f);
        overlay.setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        updateVersionBadge();

        view.findViewById(R.id.about_setting).setOnClickListener(this);
        view.findViewById(R.id.device_number).setOnClickListener(this);
        view.findViewById(R.id.rl_collect).setOnClickListener(this);
        view.findViewById(R.id.setting_tv_logo_name).setOnClickListener(this);
        voiceRemindImageView.setTextRightImageOnClickListener(this);
        overlayClose.setOnClickListener(this);
        closeTag.setOnClickListener(this);
        voiceSwitchImage.setOnClickListener(this);
        deactivationButton.setOnClickListener(this);
        activateCheckbox.setOnCheckedChangeListener(this);
        changePasswordItem.setOnClickListener(this);
        overlay.setOnClickListener(this);
        // Runs last because it reads every field bound above and can fire onCheckedChanged, whose
        // listener is set just before.
        updateVisibility();
    }

    /**
     * Public and null-guarded so it can run before the view exists; the badge is reset to GONE
     * first so an earlier one disappears once the stored version no longer qualifies.
     */
    public void updateVersionBadge() {
        String newVersion = AppPrefs.getInstance().getNewVersion(getContext());
        if(newVersionPrompt !=null){
            newVersionPrompt.setVisibility(View.GONE);
            // Strings compare character by character: a stored "1.3.0" is greater than "1.2.0" and
            // shows the badge, while "1.2.0" itself or an empty value leaves it hidden.
            if (!TextUtils.isEmpty(newVersion) && newVersion.compareTo("1.2.0") > 0) {
                newVersionPrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting the box to the state it already has does not call this listener again, since
        // CompoundButton notifies only on a change.
        activateCheckbox.setChecked(isChecked);
        AppPrefs.getInstance().setReceiptPrint(getActivity(), isChecked);
    }

    @Override
    public void onClick(View v) {
        // Cases that only change state return early; the others set intent, which is started once
        // after the switch, and an unmatched id leaves it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_change_password: // change password
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                break;
            case R.id.rl_right_image:  // Is play the voice prompt
                // The row is toggled first and its new state is saved, so the preference matches
                // what the slider shows.
                voiceRemindImageView.setChecked(!voiceRemindImageView.isChecked());
                AppPrefs.getInstance().setVoiceRemind(getActivity(), voiceRemindImageView.isChecked());
                break;
            case R.id.rl_collect: // my collection QR code
                intent = new Intent(getActivity(), MyCollectQRCodeActivity.class);
                break;
            case R.id.device_number:
                intent = new Intent(getActivity(), SupportActivity.class);
                break;
            case R.id.setting_tv_logo_name: // transaction log
                intent = new Intent(getActivity(), TransactionLogActivity.class);
                break;
            case R.id.about_setting: // about us
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            case R.id.txt_activate: //  logout or activate
                onActivateClicked();
                return;

            case R.id.iv_message_zip_set:
                showOverlay();
                return;

            case R.id.layout_me:
            case R.id.iv_overlay_close:
            case R.id.view_mask:
                hideOverlay();
                return;

            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume so that a mode changed in another screen shows when the user comes
        // back.
        boolean isBarCode = AppPrefs.getInstance().isBarCode(getActivity());
        int resId = isBarCode ? R.string.settings_status_scanner :
            R.string.settings_status_spc;
        statusTextView.setText(resId);
        deactivateHintTextView.setVisibility(View.GONE);
    }

    /**
     * The close tag and content become INVISIBLE and keep their layout space, while the mask goes
     * GONE.
     */
    public void hideOverlay() {
        if(closeTag == null|| overlayContent == null|| overlay == null){
            return;
        }
        closeTag.setVisibility(View.INVISIBLE);
        overlayContent.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);
    }
}
