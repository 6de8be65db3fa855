/*
 * Common base for payment screens. It holds the amount, brand and order number that AuthSession
 * fills in before committing the fragment, and it shows success or failure screens as child
 * fragments. The busy state from BusyStateProvider is left to subclasses to implement.
 */
package com.rensatia.alicashier.auth;

import androidx.fragment.app.FragmentTransaction;

import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.base.BaseFragment;

public abstract class BasePaymentFragment extends BaseFragment implements BusyStateProvider {

    protected String paymentBrand;
    protected String transAmount;
    protected String orderNum;
    /**
     * Volatile, so a write on one thread is seen at once by reads on another.
     */
    protected volatile boolean stopped;

    public void handleBackPress() {
        // getActivity() returns null once the fragment is detached, so this must only be called
        // while it is attached.
        getActivity().onBackPressed();
    }

    protected void showPayFailed(String failCode, String failTxt) {
        PayFailedFragment qrFailFragment = new PayFailedFragment();
        String backStateName = PayFailedFragment.class.getSimpleName();
        qrFailFragment.setFailure(failCode, failTxt);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(qrFailFragment, backStateName);
        // The fragment is added by tag only, with no container view. commitAllowingStateLoss lets
        // the transaction go through after the host has saved its state, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    protected void showPaySuccess(QPResponse response) {
        PaySuccessFragment paySuccessFragment = new PaySuccessFragment();
        String backStateName = PaySuccessFragment.class.getSimpleName();
        paySuccessFragment.withResponse(response);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(paySuccessFragment, backStateName);
        ft.commitAllowingStateLoss();
    }
}
