// Stand-in for Facebook's AccessToken: the token of a signed-in Facebook account (see login.LoginManager).
package com.facebook;

public final class AccessToken {

	private static AccessToken current;

	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/** Token of the signed-in account, null when nobody is signed in. */
	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
