// Stand-in for the Facebook SDK's sign-in screen, started for a result by LoginManager. It answers
// at once: while the device is online it grants the permissions asked for, otherwise it reports
// the missing network as an error.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ERROR = "error";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
		} else {
			setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "No network connection"));
		}
		finish();
	}
}
