// Stand-in for the Facebook SDK's access token: the permissions a sign-in granted and its expiry.
// The current token is kept in the app's own preferences, so it lasts across launches.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
	private static final String STORE = "com.facebook.AccessToken";
	private static final String KEY_PERMISSIONS = "permissions";
	private static final String KEY_EXPIRES = "expires";
	private static AccessToken currentAccessToken;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(Collection<String> permissions, Date expires) {
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
		SharedPreferences.Editor store = FacebookSdk.applicationContext.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().clear();
		if (accessToken != null) {
			store.putStringSet(KEY_PERMISSIONS, accessToken.permissions).putLong(KEY_EXPIRES, accessToken.expires.getTime());
		}
		store.apply();
	}

	// Reads the token the last launch kept, or none.
	static void loadCurrentAccessToken(Context context) {
		SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		Set<String> permissions = store.getStringSet(KEY_PERMISSIONS, null);
		currentAccessToken = permissions == null ? null : new AccessToken(permissions, new Date(store.getLong(KEY_EXPIRES, 0)));
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
