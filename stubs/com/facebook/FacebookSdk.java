// Stand-in for the Facebook SDK's entry point. It keeps the application context, whose files hold
// the Graph stand-in's folder, and loads the access token that an earlier launch kept.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		AccessToken.loadCurrentAccessToken(applicationContext);
	}
}
