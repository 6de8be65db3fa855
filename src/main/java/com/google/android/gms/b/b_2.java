package com.google.android.gms.b;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class b_2 extends Service {
	private static Boolean a;

	// Checks once whether the campaign tracking service is enabled and caches the result.
	public static boolean a(Context context) {
		boolean enabled;
		com.google.android.gms.common.h.b_2.b(context);
		if (a != null) {
			return a;
		}
		// The result is cached here, so later changes to the manifest state are not seen until the
		// process restarts.
		a = enabled = com.google.android.gms.analytics.internal.p.p(context, "com.google.android.gms.analytics.CampaignTrackingService");
		return enabled;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
