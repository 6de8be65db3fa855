/*
 * Shows a payment-failure screen whose message and layout are chosen by a tip string and a type
 * string. setFailure stores both as fragment arguments, onCreateView binds the views and reads
 * them back, and onViewCreated shows the tip. It then lets one show method set the icon, button
 * text and click handlers for the type. Each exit except the solution page first checks
 * AuthSession. While the session is busy, the failure is reported back with code 1 and the tip;
 * otherwise the user is sent to the main screen or to the login or splash screen.
 */
package com.rensatia.alicashier.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.ui.login.LoginActivity;
import com.rensatia.alicashier.ui.login.SplashActivity;
import com.rensatia.alicashier.ui.settings.SolutionActivity;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.UserSession;

public class PayFailedFragment extends BaseFragment {

    @BindView(R.id.pay_fail_caution_img)
    ImageView mFailCautionImg;
    @BindView(R.id.pay_fail_tip)
    TextView payFailTip;
    @BindView(R.id.btn_failed_solution)
    Button mSolutionBtn;
    @BindView(R.id.try_again_btn)
    Button mTryAgainBtn;

    /**
     * Both stay null if no arguments were set, and a null failType makes the switch in
     * onViewCreated throw.
     */
    private String failTip;
    private String failType;

    /**
     * Arguments are read in onCreateView, so setFailure must be called before the view is created.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            failTip = args.getString("fail_tip");
            failType = args.getString("fail_type");
        }
    }

    /**
     * Unlike goMainActivity, the non-busy path uses MainActivity.launch rather than launchAtHome.
     * Types b, c, e, i and the try-again button of f lead here.
     */
    private void goHome() {
        if (AuthSession.getInstance().isBusy()) {
            AuthSession.getInstance().respondWithMessage(1, failTip);
        } else {
            MainActivity.launch(getActivity());
        }
    }

    /**
     * Reached from types a, d, h and j.
     */
    private void goMainActivity() {
        if (AuthSession.getInstance().isBusy()) {
            AuthSession.getInstance().respondWithMessage(1, failTip);
        } else {
            MainActivity.launchAtHome(getActivity());
        }
    }

    /**
     * Clears the user session and starts a fresh task, so Back cannot return to the failed
     * payment. Devices with terminal services go to the splash screen and the others to login.
     */
    private void goToLoginOrSplash() {
        if (AuthSession.getInstance().isBusy()) {
            AuthSession.getInstance().respondWithMessage(1, failTip);
        }else {
            if (DeviceUtils.hasTerminalServices(getActivity().getApplicationContext())) {
                UserSession.reset(getActivity().getApplicationContext());
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task and makes
                // the new one its root.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                UserSession.reset(getActivity().getApplicationContext());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Type a, also used for j: the fail icon and a single button labelled home that exits through
     * goMainActivity.
     */
    private void showPayFailA() {
        mFailCautionImg.setImageResource(R.drawable.ic_pay_fail);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMainActivity();
            }
        });
    }

    private void showPayFailB() {
        mFailCautionImg.setImageResource(R.drawable.ic_pay_fail);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.pp_done);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    /**
     * Differs from type b only in the caution icon and the home label.
     */
    private void showPayFailC() {
        mFailCautionImg.setImageResource(R.drawable.ic_pay_caution);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void showPayFailD() {
        mFailCautionImg.setImageResource(R.drawable.ic_pending_result);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMainActivity();
            }
        });
    }

    private void showPayFailE() {
        mTryAgainBtn.setVisibility(View.GONE);
        mFailCautionImg.setImageResource(R.drawable.ic_pay_fail_big);
        mSolutionBtn.setText(R.string.pp_done);
        // Type e is the only one that forces upper-case button text.
        mSolutionBtn.setAllCaps(true);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void showPayFailF() {
        // The only type that shows the try-again button. The solution button keeps its text from
        // the layout and opens the solution page, while try again goes through goHome.
        mTryAgainBtn.setVisibility(View.VISIBLE);
        mFailCautionImg.setImageResource(R.drawable.ic_pay_connect_fail);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSolutionPage();
            }
        });
        mTryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void showPayFailG() {
        mFailCautionImg.setImageResource(R.drawable.ic_pay_fail);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type g is the only one that resets the session on exit instead of going to a
                // main screen.
                goToLoginOrSplash();
            }
        });
    }

    private void showPayFailH() {
        // Differs from type a only in the blocked icon.
        mFailCautionImg.setImageResource(R.drawable.ic_payment_blocked);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMainActivity();
            }
        });
    }

    /**
     * Type i uses the warning icon and the home label, and exits through goHome.
     */
    private void showPayFailI() {
        mFailCautionImg.setImageResource(R.drawable.ic_warning);
        mTryAgainBtn.setVisibility(View.GONE);
        mSolutionBtn.setText(R.string.home);
        mSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void openSolutionPage() {
        startActivity(new Intent(getActivity(), SolutionActivity.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // failTip was read in onCreateView, which runs before this method, so it is already set
        // here.
        payFailTip.setText(failTip);
        // A null failType throws NullPointerException from the string switch, and any unlisted
        // type throws IllegalStateException, so callers must pass one of pay_fail_a to pay_fail_j.
        switch (failType) {
            case "pay_fail_a":
                showPayFailA();
                break;
            case "pay_fail_b":
                showPayFailB();
                break;
            case "pay_fail_c":
                showPayFailC();
                break;
            case "pay_fail_d":
                showPayFailD();
                break;
            case "pay_fail_e":
                showPayFailE();
                break;
            case "pay_fail_f":
                showPayFailF();
                break;
            case "pay_fail_g":
                showPayFailG();
                break;
            case "pay_fail_h":
                showPayFailH();
                break;
            case "pay_fail_i":
                showPayFailI();
                break;
            case "pay_fail_j":
                // QrPay's failure when the order wasn't reversed: drawn as type a
                showPayFailA();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Replaces any earlier arguments with a new bundle. setArguments throws once the fragment is
     * added and its state is saved, so call this right after construction.
     */
    public void setFailure(String tip, String type) {
        Bundle args = new Bundle();
        args.putString("fail_tip", tip);
        args.putString("fail_type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills the @BindView fields through the generated binding class; they
        // must be set before onViewCreated uses them.
        View root = inflater.inflate(R.layout.fragment_pay_failed, container, false);
        ButterKnife.bind(this, root);
        readArguments();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
