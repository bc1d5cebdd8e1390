package com.belvatec.barnaparichay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStoreStandIn;

import org.robolectric.shadows.ShadowPackageManager;

class HostBilling {

	/** Registers the store for the billing intent, as the Play Store's service is on a device. */
	static void installStore(Application app, PlayStoreStandIn store) {
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(service, store);
	}
}
