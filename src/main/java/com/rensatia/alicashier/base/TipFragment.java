/*
 * Forwards tip display and dismissal to the host activity, which must be a NetworkTipActivity or
 * the casts throw ClassCastException. Calls are skipped when detached or while the host finishes,
 * and onStop hides any tip.
 */
package com.rensatia.alicashier.base;

import com.rensatia.alicashier.R;

public abstract class TipFragment extends BaseFragment {

	@Override
	public void onStop() {
		super.onStop();
		dismissTip();
	}

	public boolean dismissTip() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			return ((NetworkTipActivity)getActivity()).dismissPopup();
		}
		return false;
	}

	public void showTipResource(int resId) {
		showTip(getString(resId));
	}

	public void showTip(String tip) {
		// The tip is shown only while the host is alive and isResumed() is true.
		if (getActivity() != null && !getActivity().isFinishing() && isResumed()) {
			((NetworkTipActivity)getActivity()).showTip(tip);
		}
	}

	public void showNoNetworkTip() {
		showTipResource(R.string.no_network);
	}
}
