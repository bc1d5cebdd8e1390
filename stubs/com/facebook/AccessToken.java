// Stand-in for the Facebook SDK's access token: the permissions a sign-in granted and its expiry.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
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
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
