/*
 * Shows a dismissible tip bar dropping down from the top of the content and ties it to
 * connectivity changes through a receiver registered in onCreate and unregistered in onDestroy.
 * Subclasses and TipFragment call showTip with any text. At most one popup is kept in popupWindow:
 * each new tip first dismisses the old one, and back, the delete key and onStop all dismiss it.
 */
package com.rensatia.alicashier.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.util.ActivityStack;
import com.rensatia.alicashier.util.NetworkUtils;

public class NetworkTipActivity extends BaseActivity {

	private static final String TAG = NetworkTipActivity.class.getSimpleName();

	private BroadcastReceiver connectivityReceiver;

	private PopupWindow popupWindow;
	private View popupView;

	/**
	 * Returns the zero-height, full-width view with id ns_gray_alpha at index 0 of the content
	 * frame, adding it on the first call and reusing it afterwards, so popups anchor at the very
	 * top.
	 */
	private View ensureAnchorView() {
		FrameLayout root = (FrameLayout) this.findViewById(android.R.id.content);
		View view = new View(this);
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		view.setLayoutParams(viewParams);
		view.setId(R.id.ns_gray_alpha);
		View child = root.findViewById(R.id.ns_gray_alpha);
		if (child == null) {
			root.addView(view, 0);
		} else {
			view = child;
		}
		return view;
	}

	private void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					int networkType = NetworkUtils.getNetworkType(getApplicationContext());
					// Type 0 shows the no-network tip, types 1 and 2 remove any tip, and other
					// values leave the bar as it is.
					switch (networkType) {
						case 0:
							showNoNetworkTip();
							break;
						case 1:
						case 2:
							dismissPopup();
							break;
						default:
							break;
					}
				}
			}
		};
		registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * Returns true whenever a popup object existed, even if it was no longer showing, and clears
	 * the field so a second call returns false; callers use the result to decide whether a key was
	 * consumed.
	 */
	public boolean dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
			return true;
		}
		return false;
	}

	protected void clearCachedState() {
		ActivityStack.getInstance().finishAll();
	}

	protected void onTipClicked() {
		dismissPopup();
	}

	protected void configureToolbar(String title, String rightText,
									final View.OnClickListener listener, boolean useBackArrow) {
		// Does nothing without a support action bar; the right text is set only if ct_right_text
		// is in the layout, and a null listener keeps any earlier one.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
			TextView textView = (TextView) findViewById(R.id.ct_right_text);
			if (textView != null) {
				textView.setText(rightText);
				if (listener != null) {
					textView.setOnClickListener(listener);
				}
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(useBackArrow);
		}
	}

	public void showTipResource(int resId) {
		showTip(getString(resId));
	}

	public void showTip(final String tip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(tip)) {
					return;
				}
				dismissPopup();

				popupView = getLayoutInflater().inflate(R.layout.layout_network_state, null);
				popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(false);

				TextView btnGotIt = (TextView) popupView.findViewById(R.id.ns_got_it);
				TextView contentText = (TextView) popupView.findViewById(R.id.ns_content);
				contentText.setText(tip);
				btnGotIt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTipClicked();
					}
				});
				View anchor = ensureAnchorView();
				if (anchor != null) {
					final View finalAnchor = anchor;
					// Showing is deferred to the anchor's queue so a just-added anchor is attached
					// before showAsDropDown uses it.
					anchor.post(new Runnable() {
						@Override
						public void run() {
							// If dismissPopup ran between posting and this run, the field is null,
							// so a new window is built around the same popupView and shown.
							if (popupWindow == null) {
								popupWindow = new PopupWindow(popupView,
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								popupWindow.setOutsideTouchable(false);
								popupWindow.setFocusable(false);
							}
							popupWindow.showAsDropDown(finalAnchor);
						}
					});
				}
			}
		});
	}

	public void showNoNetworkTip() {
		showTipResource(R.string.no_network);
	}

	@Override
	public void onBackPressed() {
		if (!dismissPopup()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerConnectivityReceiver();
	}

	@Override
	protected void onDestroy() {
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// The delete key counts as handled only when a popup existed; otherwise false is returned
		// without reaching super.
		if (key == KeyEvent.KEYCODE_DEL) {
			return dismissPopup();
		}
		return super.onKeyDown(key, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissPopup();
	}
}
