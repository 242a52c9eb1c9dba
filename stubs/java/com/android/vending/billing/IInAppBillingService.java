package com.android.vending.billing;

import android.os.IBinder;

/**
 * Stand-in for the Play store's in-app billing service interface. No store runs here, so
 * nothing is ever bound and there is no service to talk to.
 */
public interface IInAppBillingService {

	class Stub {
		public static IInAppBillingService asInterface(IBinder binder) {
			return null;
		}
	}
}
