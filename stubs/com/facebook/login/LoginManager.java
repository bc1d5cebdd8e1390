// Stand-in for the Facebook SDK's LoginManager. A log-in starts the sign-in screen
// (FacebookActivity) for a result, which comes back through the asking activity's
// onActivityResult and its CallbackManager to the callback registered with that manager. A granted
// log-in adds what it asked for to what the current token holds; an offline one reports an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	// The sign-in's own request code, so that it does not collide with the app's own (0 and up).
	private static final int LOG_IN_REQUEST_CODE = 0xFB01;
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(LOG_IN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				Set<String> granted = new HashSet<>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null) {
					granted.addAll(current.getPermissions());
				}
				AccessToken accessToken = new AccessToken(granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
				AccessToken.setCurrentAccessToken(accessToken);
				callback.onSuccess(new LoginResult(accessToken));
			} else if (data != null && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
				callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
			} else {
				callback.onCancel();
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions)), LOG_IN_REQUEST_CODE);
	}
}
