/*
 * Base for the app's activities. onCreate records the activity in ActivityStack, reads
 * appComponent from the EvoCashierApp application and tells the push agent the app started.
 * onResume passes the class's simple name to appComponent.d0 and a new i().a() value to a0, so
 * onCreate must run first. onDestroy hands the activity to the RefWatcher and removes it from
 * ActivityStack.
 */
package com.rensatia.alicashier.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.rensatia.alicashier.app.BaseApplication;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.util.ActivityStack;
import com.google.android.gms.b.i;
import com.google.android.gms.b.l;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.message.PushAgent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	// Orientation requests are ignored.
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}

	public l appComponent;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().add(this);

		appComponent = ((EvoCashierApp) getApplication()).getAppComponent();

		// 向友盟推送处注册
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The two literals never match, so every destroyed activity is handed to the RefWatcher
		// whenever one exists.
		if (!TextUtils.equals("boccc", "ali")) {
			RefWatcher component = BaseApplication.getComponent(this);
			if (component != null) {
				component.watch(this);
			}
		}
		ActivityStack.getInstance().remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appComponent.d0(getClass().getSimpleName());
		appComponent.a0(new i().a());
	}



}
