// Stand-in for the Facebook SDK's LoginManager. A log-in grants what it asks for on top of what the
// current token holds, and fails while the device is offline, as the real sign-in does. Results go
// to the last registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!online) {
				if (callback != null) {
					callback.onError(new FacebookException("No network connection"));
				}
				return;
			}
			Set<String> granted = new HashSet<>(permissions);
			AccessToken current = AccessToken.getCurrentAccessToken();
			if (current != null) {
				granted.addAll(current.getPermissions());
			}
			AccessToken accessToken = new AccessToken(granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
			AccessToken.setCurrentAccessToken(accessToken);
			if (callback != null) {
				callback.onSuccess(new LoginResult(accessToken));
			}
		});
	}
}
