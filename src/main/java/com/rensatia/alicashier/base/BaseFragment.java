/*
 * Fragment counterpart of BaseActivity: onCreate reads appComponent from the host activity's
 * EvoCashierApp, onResume reports the class's simple name and a new i().a() value through it, and
 * onDestroy hands the fragment to the RefWatcher from the shared app context, if there is one.
 */
package com.rensatia.alicashier.base;

import android.os.Bundle;

import com.rensatia.alicashier.app.BaseApplication;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.google.android.gms.b.i;
import com.google.android.gms.b.l;
import com.squareup.leakcanary.RefWatcher;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {


	public l appComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appComponent is only set once this runs; onResume uses it and relies on it having been set.
		appComponent = ((EvoCashierApp) getActivity().getApplication()).getAppComponent();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		RefWatcher component = BaseApplication.getComponent(EvoCashierApp.getSharedContext());
		if (null != component)
			component.watch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		appComponent.d0(getClass().getSimpleName());
		appComponent.a0(new i().a());
	}

}
