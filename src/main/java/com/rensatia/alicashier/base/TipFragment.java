package com.rensatia.alicashier.base;

import com.rensatia.alicashier.R;

public abstract class TipFragment extends BaseFragment {

	@Override
	public void B0() {
		super.B0();
		// The tip belongs to the host activity, so it is dismissed here or it would stay on screen
		// after the fragment goes.
		dismissTip();
	}

	public boolean dismissTip() {
		if (k() != null && !k().isFinishing()) {
			// Assumes the host activity is a NetworkTipActivity; any other host throws
			// ClassCastException.
			return ((NetworkTipActivity)k()).dismissPopup();
		}
		return false;
	}

	public void showTipResource(int resId) {
		showTip(J(resId));
	}

	public void showTip(String tip) {
		// The tip is shown only while the host is alive and U() is true.
		if (k() != null && !k().isFinishing() && U()) {
			((NetworkTipActivity)k()).showTip(tip);
		}
	}

	public void showNoNetworkTip() {
		showTipResource(R.string.no_network);
	}
}
