package com.google.android.gms.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class a extends BroadcastReceiver {
	static Boolean a;

	// Checks once whether the campaign tracking receiver is enabled and caches the result.
	public static boolean a(Context context) {
		boolean enabled;
		com.google.android.gms.common.h.b_2.b(context);
		// The cached answer is returned without another lookup; the first result holds for the
		// life of the process.
		if (a != null) {
			return a;
		}
		// Assigning the field and the local together lets the first call return the fresh result.
		a = enabled = com.google.android.gms.analytics.internal.p.h(context, "com.google.android.gms.analytics.CampaignTrackingReceiver", true);
		return enabled;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
