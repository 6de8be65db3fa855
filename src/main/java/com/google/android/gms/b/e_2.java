/*
 * Holds process-wide analytics settings and forwards activity start and stop events to registered
 * listeners. Adding a listener with u also hooks a lifecycle callback into the Application, but
 * only when the context from i() is an Application, and that callback calls w on start and x on
 * stop for every listener in the set. p applies the log level and dry-run flag from the
 * configuration and then marks the object as initialized. The static runnable list is run and
 * dropped by z under the class lock.
 */
package com.google.android.gms.b;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class e_2 extends n {
	/**
	 * Pending runnables. Once z has run them it sets this to null, so later calls to z find null
	 * and do nothing.
	 */
	private static List<Runnable> k = new ArrayList<Runnable>();
	private boolean f;
	private boolean h;
	private boolean i;
	private volatile boolean j;
	/**
	 * Listeners told of activity starts and stops. Because this is a HashSet, adding the same
	 * listener twice keeps one entry, and the order in which listeners are called is unspecified.
	 */
	private Set<a> g = new HashSet<a>();

	public e_2(com.google.android.gms.analytics.internal.v tracker) {
		super(tracker);
	}

	private com.google.android.gms.analytics.internal.r C() {
		return i().d();
	}

	private com.google.android.gms.analytics.internal.q D() {
		return i().e();
	}

	public static e_2 n(Context context) {
		return com.google.android.gms.analytics.internal.v.c(context).r();
	}

	// Runs each pending runnable once, then drops the list.
	public static void z() {
		// Locking on the class means two concurrent calls cannot both run the list; the second
		// sees null.
		synchronized (e_2.class) {
			List<Runnable> list = k;
			if (list != null) {
				Iterator<Runnable> iterator = k.iterator();
				while (iterator.hasNext()) {
					Runnable runnable = iterator.next();
					runnable.run();
				}
				k = null;
			}
		}
	}

	public String A() {
		com.google.android.gms.common.h.b_2.i("getClientId can not be called from the main thread");
		return this.i().u().Z();
	}

	void B() {
		this.C().g0();
	}

	public void k() {
		this.C().f0();
	}

	@TargetApi(value=14)
	public void l(Application application) {
		// The SDK check guards registerActivityLifecycleCallbacks, which exists from API 14. The
		// flag h stops a second call from registering another callback, which would double every
		// start and stop event.
		if (Build.VERSION.SDK_INT >= 14 && !this.h) {
			b_2 activityCallbacks = new b_2();
			application.registerActivityLifecycleCallbacks(activityCallbacks);
			this.h = true;
		}
	}

	public boolean m() {
		return this.j;
	}

	@Deprecated
	public j o() {
		return com.google.android.gms.analytics.internal.f_2.a();
	}

	public void p() {
		// y runs before f is set, so r reports true only after the configuration has been applied.
		this.y();
		this.f = true;
	}

	public boolean q() {
		return this.i;
	}

	public boolean r() {
		return this.f;
	}

	public l s(int configId) {
		// Each call builds a new l under this object's lock. A positive configId loads a config
		// through n.V and applies it only when non-null; zero or a negative id skips the config. U
		// is called before the session is returned.
		synchronized (this) {
			l session = new l(this.i(), null, null);
			if (configId > 0) {
				com.google.android.gms.analytics.internal.o config = new com.google.android.gms.analytics.internal.n(this.i()).V(configId);
				if (config != null) {
					session.g0(config);
				}
			}
			session.U();
			return session;
		}
	}

	public void t(boolean dryRunEnabled) {
		this.i = dryRunEnabled;
	}

	void u(a activityListener) {
		this.g.add(activityListener);
		// Registration is attempted on every add; l ignores repeats after the first success.
		Context context = this.i().a();
		if (context instanceof Application) {
			this.l((Application) context);
		}
	}

	void v(a activityListener) {
		this.g.remove(activityListener);
	}

	void w(Activity activity) {
		Iterator<a> iterator = this.g.iterator();
		while (iterator.hasNext()) {
			a activityListener = iterator.next();
			activityListener.d(activity);
		}
	}

	void x(Activity activity) {
		Iterator<a> iterator = this.g.iterator();
		while (iterator.hasNext()) {
			a activityListener = iterator.next();
			activityListener.a(activity);
		}
	}

	void y() {
		// Each setting is copied only when its flag (a0 for the log level, c0 for dry run) reports
		// it present; otherwise the current value stays.
		com.google.android.gms.analytics.internal.q config = this.D();
		j logger;
		if (config.a0()) {
			this.o().setLogLevel(config.Y());
		}
		if (config.c0()) {
			this.t(config.d0());
		}
		if (config.a0() && (logger = com.google.android.gms.analytics.internal.f_2.a()) != null) {
			logger.setLogLevel(config.Y());
		}
	}

	@TargetApi(value=14)
	class b_2 implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			e_2.this.w(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			e_2.this.x(activity);
		}
	}

	/**
	 * Listener type held in g, called on activity start (d) and stop (a).
	 */
	static interface a {
		// Called when an activity stops.
		public void a(Activity activity);

		// Called when an activity starts.
		public void d(Activity activity);
	}

}
