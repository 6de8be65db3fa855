package com.rensatia.alicashier.base;

import android.os.Bundle;

import com.rensatia.alicashier.app.ComponentProvider;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.google.android.gms.b.i;
import com.google.android.gms.b.l;

public class BaseFragment extends androidx.fragment.app.c {


	public l appComponent;

	@Override
	public void e0(Bundle savedInstanceState) {
		super.e0(savedInstanceState);
		// appComponent is only set once this runs; y0 uses it and relies on it having been set.
		appComponent = ((EvoCashierApp) k().getApplication()).getAppComponent();
	}


	@Override
	public void j0() {
		super.j0();
		// Uses the shared application context, not the host activity, to look up the component.
		d.b.a.b component = ComponentProvider.getComponent(EvoCashierApp.getSharedContext());
		if (null != component)
			component.a(this);
	}

	@Override
	public void y0() {
		super.y0();
		appComponent.d0(getClass().getSimpleName());
		appComponent.a0(new i().a());
	}

}
